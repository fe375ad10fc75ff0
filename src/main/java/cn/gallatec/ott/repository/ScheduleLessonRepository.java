/*
 * Schedule lessons keyed by string ids, with a batch load from a list of ids.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicStringRepository;
import cn.gallatec.ott.entity.ScheduleLesson;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ScheduleLessonRepository extends BasicStringRepository<ScheduleLesson> {

    /**
     * The query applies no ordering, so results need not follow the order of the ids passed.
     */
    @Query("select l from ScheduleLesson l where l.id in :ids")
    List<ScheduleLesson> findByIds(@Param("ids") List<String> ids);

}
