/*
 * Single-schedule lookups, either by school-stage code walking back from a week or by grade for
 * one exact week.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.Schedule;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ScheduleRepository extends BasicRepository<Schedule> {

    /**
     * Walks back from weekSeq: offset 0 with size 1 gives the latest active schedule at or before
     * that week, and offset 1 gives the one before it.
     */
    @Query(value = "select * from schedule where code = :code and status = 0 and week_seq <= :weekSeq order by week_seq desc, id desc limit :offset, :size", nativeQuery = true)
    Schedule oneWeekSeqIsDesc(@Param("code") int code, @Param("offset") int offset, @Param("size") int size, @Param("weekSeq") int weekSeq);

    /**
     * Needs an exact week match. When several active rows match, the highest id wins; when none
     * match, the result is null.
     */
    @Query(value = "select * from schedule where grade = :grade and week_seq = :weekSeq and status = 0 order by id desc limit 1", nativeQuery = true)
    Schedule oneWeekSeqData(@Param("grade") String grade, @Param("weekSeq") int weekSeq);

}
