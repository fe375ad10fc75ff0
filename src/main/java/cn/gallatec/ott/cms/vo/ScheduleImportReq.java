/*
 * Form payload for a schedule import: a title, a schedule code, a week number and the uploaded
 * spreadsheet file.
 */
package cn.gallatec.ott.cms.vo;

import cn.gallatec.ott.enums.ScheduleCodeEnum;
import lombok.Data;
import org.springframework.web.multipart.MultipartFile;

@Data
public class ScheduleImportReq {

    private String title;

    private ScheduleCodeEnum scheduleCode;

    /**
     * 周序号
     */
    private Integer weekSeq;

    /**
     * 课件 Excel（.xls/.xlsx）
     */
    private MultipartFile file;
}
