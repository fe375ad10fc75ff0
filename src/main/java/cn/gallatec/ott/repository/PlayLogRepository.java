/*
 * Play history queries: by id, by course, the latest play of one courseware for a user, and a
 * short hot list.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.PlayLog;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface PlayLogRepository extends BasicRepository<PlayLog> {

  PlayLog findById(@Param("id") String id);

  List<PlayLog> findByCourseId(@Param("course_id") Long courses_id);

  PlayLog findFirstByUidAndCourseWareIdOrderByGmtCreatedDesc(String uid, Long courseWareId);

  /**
   * Counts plays since the start of yesterday (DATE truncates NOW() minus one day) for courses in
   * categories with the given code and status 0. Rows are grouped by courseware, and the six most
   * played are returned.
   */
  @Query(
          value = "select * from play_log where gmt_created > DATE(NOW() - INTERVAL 1 DAY) and course_id in(select course_id from category_relation where category_id in (select id from category where code = :code and `status` = 0)) group by course_ware_id order by count(course_ware_id) desc limit 0,6",
          nativeQuery = true
  )
  List<PlayLog> playHotTop(@Param("code") Integer code);

}
