/*
 * Lists one lesson's wares with the given status in ascending sort order; the lesson id is a
 * string.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.ScheduleLessonWare;
import cn.gallatec.ott.enums.BaseStatusEnum;

import java.util.List;

public interface ScheduleLessonWareRepository extends BasicRepository<ScheduleLessonWare> {

    List<ScheduleLessonWare> findByLessonIdAndStatusOrderBySortAsc(String lessonId, BaseStatusEnum status);

}
