/*
 * Declares course and video lookups filtered by device code, device type, edition and grade, along
 * with per-user recommendations and the paged listing, fetching, saving and updating of courses.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.entity.Course;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.result.ApiResult;

public interface CourseService {

    ApiResult getCourse(String deviceCode, DeviceTypeEnum deviceType, String editionId, Long gradeId);

    ApiResult getVideo(String deviceCode, DeviceTypeEnum deviceType, String editionId, Long gradeId);

    ApiResult recommend(String deviceCode, String uid);

    ApiResult getCourseList(Course course, Integer pageNo, Integer pageSize);

    ApiResult getCourseById(String courseId);

    ApiResult saveCourse(Course course);

    ApiResult updateCourse(Course course);
}
