/*
 * Request to give the user uid a titled access for addDays more days, with addDays sent as text.
 */
package cn.gallatec.ott.vo;

import lombok.Data;

@Data
public class MemberAuthReq {

    private String uid;

    /**
     * 权限标题
     */
    private String title;

    /**
     * 增加天数
     */
    private String addDays;
}
