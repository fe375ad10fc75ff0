/*
 * Pairs one lesson ware with its list of ScheduleWareQuestion entries.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.ScheduleLessonWare;
import cn.gallatec.ott.entity.ScheduleWareQuestion;
import lombok.Data;

import java.util.List;

@Data
public class WareQuestionVO {

    private ScheduleLessonWare lessonWare;

    private List<ScheduleWareQuestion> questionList;
}
