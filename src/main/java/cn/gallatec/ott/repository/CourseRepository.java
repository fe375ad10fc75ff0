/*
 * Loads the courses recommended under any of the given products.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.Course;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CourseRepository extends BasicRepository<Course> {

    /**
     * Grouping by course keeps one row per course even when several products recommend it. Each
     * course is ranked by its lowest active recommend sort value.
     */
    @Query(value = "select c.* from course c join recommend r on r.course_id = c.id where r.product_id in (:productIds) and r.status = 0 group by c.id order by min(r.sort)", nativeQuery = true)
    List<Course> getRecommendCourse(@Param("productIds") List<Long> productIds);

}
