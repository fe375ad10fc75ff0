/*
 * Counts and pages schedule materials for one grade, from the first week up to a given week.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.ScheduleMaterial;
import cn.gallatec.ott.enums.GradeEnum;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ScheduleMaterialRepository extends BasicRepository<ScheduleMaterial> {

    /**
     * Counts the grade's NORMAL-status materials in weeks up to and including weekSeq, for example
     * weeks 1 to 5 when weekSeq is 5.
     */
    @Query("select count(m) from ScheduleMaterial m where m.grade = :grade and m.weekSeq <= :weekSeq and m.status = cn.gallatec.ott.enums.BaseStatusEnum.NORMAL")
    Long countByGradeAndWeekSeqLessThanEqual(@Param("grade") GradeEnum grade, @Param("weekSeq") Integer weekSeq);

    /**
     * Newest week comes first, with id breaking ties. Offset and size are limit arguments, so
     * offset 20 with size 10 returns rows 21 to 30. Grade is passed as a string to match the
     * stored column, and status 0 keeps only active rows.
     */
    @Query(value = "select * from schedule_material where grade = :grade and week_seq <= :weekSeq and status = 0 order by week_seq desc, id desc limit :offset, :size", nativeQuery = true)
    List<ScheduleMaterial> findMaterial(@Param("grade") String grade, @Param("weekSeq") int weekSeq, @Param("offset") int offset, @Param("size") int size);

}
