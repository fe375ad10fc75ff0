/*
 * Records one viewing-history entry for a user from a course ware.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.entity.CourseWare;
import cn.gallatec.ott.enums.HistoryTypeEnum;

/**
 * 会员观看历史
 */
public interface MemberHistoryService {

    void saveCourseMemberHistory(String uid, CourseWare courseWare, HistoryTypeEnum type);
}
