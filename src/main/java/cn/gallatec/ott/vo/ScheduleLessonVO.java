/*
 * Pairs one ScheduleLesson with its ScheduleLessonWare list; ScheduleV2VO holds a list of these.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.ScheduleLesson;
import cn.gallatec.ott.entity.ScheduleLessonWare;
import lombok.Data;

import java.util.List;

@Data
public class ScheduleLessonVO {

    private ScheduleLesson scheduleLesson;

    private List<ScheduleLessonWare> scheduleLessonWareList;
}
