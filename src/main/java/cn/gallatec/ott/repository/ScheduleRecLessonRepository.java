/*
 * Finds the recommended lessons for one grade, textbook edition and week.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.ScheduleRecLesson;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ScheduleRecLessonRepository extends BasicRepository<ScheduleRecLesson> {

    /**
     * Edition is compared as an int, the ordinal form that EditionEnum is stored in. The week must
     * match exactly, and status 0 keeps only active rows.
     */
    @Query(value = "select * from schedule_rec_lesson where grade = :grade and edition = :edition and week_seq = :weekSeq and status = 0", nativeQuery = true)
    List<ScheduleRecLesson> findByGradeAndWeekSeq(@Param("grade") String grade, @Param("edition") int edition, @Param("weekSeq") int weekSeq);

}
