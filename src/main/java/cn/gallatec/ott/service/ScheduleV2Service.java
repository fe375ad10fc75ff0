/*
 * Declares schedule lesson services: grade- and edition-based recommendations, questions per
 * lesson or per lesson ware, paged materials, and paged list-and-save pairs for lessons, lesson
 * wares, questions and recommended lessons. Each method returns an ApiResult.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.entity.ScheduleLesson;
import cn.gallatec.ott.entity.ScheduleLessonWare;
import cn.gallatec.ott.entity.ScheduleRecLesson;
import cn.gallatec.ott.entity.ScheduleWareQuestion;
import cn.gallatec.ott.enums.EditionEnum;
import cn.gallatec.ott.enums.GradeEnum;
import cn.gallatec.ott.result.ApiResult;

public interface ScheduleV2Service {
    ApiResult recommend(String deviceCode, GradeEnum grade, EditionEnum edition);

    /**
     * Here grade is a plain String, as in wareQuestionInfo, unlike the GradeEnum taken by
     * recommend and material.
     */
    ApiResult wareQuestion(String grade, Long lessonId);

    ApiResult question(String deviceCode, Long scheduleWareId);

    /**
     * Each list method pairs a filter entity with a boxed page number and page size, and has a
     * matching save method that takes the same entity type.
     */
    ApiResult lessonList(ScheduleLesson lesson, Integer pageNo, Integer pageSize);

    ApiResult saveLesson(ScheduleLesson lesson);

    ApiResult lessonWareList(ScheduleLessonWare lessonWare, Integer pageNo, Integer pageSize);

    ApiResult saveLessonWare(ScheduleLessonWare lessonWare);

    ApiResult questionList(ScheduleWareQuestion quiz, Integer pageNo, Integer pageSize);

    ApiResult saveQuestion(ScheduleWareQuestion quiz);

    ApiResult material(GradeEnum grade, Integer pageNo, Integer pageSize);

    ApiResult recLessonList(ScheduleRecLesson recLesson, Integer pageNo, Integer pageSize);

    ApiResult saveRecLesson(ScheduleRecLesson recLesson);

    ApiResult wareQuestionInfo(String grade, Long lessonId);
}
