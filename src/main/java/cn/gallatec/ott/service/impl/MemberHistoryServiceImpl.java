/*
 * Turns a course ware into a viewing-history entry for a user and saves it.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.CourseWare;
import cn.gallatec.ott.entity.MemberHistory;
import cn.gallatec.ott.enums.HistoryTypeEnum;
import cn.gallatec.ott.repository.MemberHistoryRepository;
import cn.gallatec.ott.service.MemberHistoryService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberHistoryServiceImpl implements MemberHistoryService {

    @Autowired
    private MemberHistoryRepository memberHistoryRepository;

    @Override
    public void saveCourseMemberHistory(String uid, CourseWare courseWare, HistoryTypeEnum type) {
        // A fresh entity is built on every call without looking anything up first, so repeated
        // views produce repeated entries. Course id, ware id and title come from the ware, and a
        // null ware throws before anything is saved.
        MemberHistory memberHistory = new MemberHistory();
        memberHistory.setUid(uid);
        memberHistory.setType(type);
        memberHistory.setCourseId(courseWare.getCourseId());
        memberHistory.setWareId(courseWare.getId());
        memberHistory.setTitle(courseWare.getTitle());
        memberHistoryRepository.save(memberHistory);
    }
}
