/*
 * Lists a course's wares in sort order, either filtered by status or across every status.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.CourseWare;
import cn.gallatec.ott.enums.BaseStatusEnum;

import java.util.List;

public interface CourseWareRepository extends BasicRepository<CourseWare> {

    List<CourseWare> getByCourseIdAndStatusOrderBySort(Long courseId, BaseStatusEnum status);

    List<CourseWare> findByCourseIdOrderBySortAsc(Long courseId);

}
