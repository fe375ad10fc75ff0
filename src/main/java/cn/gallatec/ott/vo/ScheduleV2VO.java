/*
 * One recommended lesson together with its lesson views, each of which holds a lesson and its
 * wares.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.ScheduleRecLesson;
import lombok.Data;

import java.util.List;

@Data
public class ScheduleV2VO {

    private ScheduleRecLesson scheduleRecLesson;

    private List<ScheduleLessonVO> scheduleLessonVOS;
}
