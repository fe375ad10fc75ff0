/*
 * Integration tests that call the v2 schedule endpoints through MockMvc against a real database
 * and check the JSON they return. Each test seeds its own rows with jdbc. Values come from
 * unique() so they cannot match other data, and a test first deletes the rows of any grade it
 * owns, which lets contains() check exact lists. Requests carry a channel header. On channel 1150
 * the endpoints return rewritten video and image hosts, while on the other channels URLs are
 * either AES-encrypted or returned as stored. The tests cover the weekly index and its edition
 * filter, the fallback to last week, ware questions, single questions on two paths, and paged
 * materials.
 */
package cn.gallatec.ott.controller;

import static cn.gallatec.ott.util.CurrentWeekUtil.currentWeek;
import static cn.gallatec.ott.util.EncryptUtils.aesEncrypt;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.gallatec.ott.OttTestSupport;
import org.junit.jupiter.api.Test;

class ScheduleV2ControllerTest extends OttTestSupport {

    @Test
    void indexGivesThisWeeksLessonsAndWaresEncrypted_mathOnlyOfTheAskedEdition() throws Exception {
        // Rows are seeded at the current week so that the index treats them as this week's
        // lessons.
        int w = currentWeek();
        String l = unique("l"), m = unique("m");
        // With the old FIFTH rows gone, only the three rec lessons inserted below can match grade
        // FIFTH.
        jdbc.update("delete from schedule_rec_lesson where grade='FIFTH'");
        jdbc.update("insert into schedule_lesson (id,title) values (?,?),(?,?)", l, l, m, m);
        // Both wares belong to lesson l, but the second has status 1, so only the first URL may
        // come back.
        jdbc.update("insert into schedule_lesson_ware (lesson_id,video_url,sort,status) values (?,?,1,0),(?,'x',2,1)", l, "http://v/" + l, l);
        // Course 0 comes back as CHINESE and course 1 as MATH, and edition 0 as
        // EDUCATION_DEPARTMENT_EDU and edition 1 as PEOPLE_EDU. MATH has a row in both editions,
        // yet only one MATH entry may appear in the list.
        jdbc.update("insert into schedule_rec_lesson (course,edition,grade,week_seq,lesson_ids,status) values (0,0,'FIFTH',?,?,0),(1,0,'FIFTH',?,?,0),(1,1,'FIFTH',?,?,0)", w, l, w, m, w, m);
        jdbc.update("insert into schedule (grade,week_seq,status,title) values ('FIFTH',?,0,?)", w, l);
        // The insert-select takes the id of the schedule just inserted, found by its unique title,
        // so the ware attaches to it.
        jdbc.update("insert into schedule_ware (schedule_id,url,sort,status) select id,?,1,0 from schedule where title=?", "http://s/" + l, l);
        // Lesson ware and schedule ware URLs come back AES-encrypted, so the expected values are
        // aesEncrypt of the plain URLs.
        mvc.perform(get("/schedule/v2/index?grade=FIFTH").header("channel", "1001"))
                .andExpect(jsonPath("$.data.scheduleList[*].scheduleRecLesson.course", contains("CHINESE", "MATH")))
                .andExpect(jsonPath("$.data.scheduleList[0].scheduleLessonVOS[*].scheduleLesson.title", contains(l)))
                .andExpect(jsonPath("$.data.scheduleList[0].scheduleLessonVOS[0].scheduleLessonWareList[*].videoUrl", contains(aesEncrypt("http://v/" + l))))
                .andExpect(jsonPath("$.data.scheduleWareList[*].url", contains(aesEncrypt("http://s/" + l))));
        // When PEOPLE_EDU is asked for, MATH switches to its edition-1 row, while CHINESE keeps
        // its only row at edition 0.
        mvc.perform(get("/schedule/v2/index?grade=FIFTH&edition=PEOPLE_EDU").header("channel", "1001"))
                .andExpect(jsonPath("$.data.scheduleList[*].scheduleRecLesson.course", contains("CHINESE", "MATH")))
                .andExpect(jsonPath("$.data.scheduleList[*].scheduleRecLesson.edition", contains("EDUCATION_DEPARTMENT_EDU", "PEOPLE_EDU")));
    }

    @Test
    void indexFallsBackToLastWeekWhenThisWeekHasNone() throws Exception {
        String l = unique("l");
        // SIXTH gets a single rec lesson, one week before the current one, so an answer can only
        // come from the fallback to last week.
        jdbc.update("delete from schedule_rec_lesson where grade='SIXTH'");
        jdbc.update("insert into schedule_lesson (id,title) values (?,?)", l, l);
        jdbc.update("insert into schedule_rec_lesson (course,edition,grade,week_seq,lesson_ids,status) values (0,0,'SIXTH',?,?,0)", currentWeek() - 1, l);
        mvc.perform(get("/schedule/v2/index?grade=SIXTH").header("channel", "1001"))
                .andExpect(jsonPath("$.data.scheduleList[0].scheduleLessonVOS[*].scheduleLesson.title", contains(l)));
    }

    @Test
    void wareAndWareQuestionGiveNormalQuestionsInSortOrder_tjHosts() throws Exception {
        String c = unique("c");
        // The ware has no lesson. It is found again by its unique content to learn its generated
        // id.
        jdbc.update("insert into schedule_lesson_ware (content,video_url,sort,status) values (?,'http://v.x/a.mp4',1,0)", c);
        Long id = jdbc.queryForObject("select id from schedule_lesson_ware where content=?", Long.class, c);
        // Three questions, in the order q2 (sort 2), q1 (sort 1) and q0 (sort 0, status 1). The
        // expected q1, q2 shows that status-1 rows are dropped and the rest are sorted by
        // ascending sort.
        jdbc.update("insert into schedule_ware_question (ware_id,question,sort,status) values (?,'q2',2,0),(?,'q1',1,0),(?,'q0',0,1)", id, id, id);
        mvc.perform(get("/schedule/v2/ware?wareId=" + id).header("channel", "1001"))
                .andExpect(jsonPath("$.data[*].question", contains("q1", "q2")));
        mvc.perform(get("/schedule/v2/wareQuestion?wareId=" + id).header("channel", "1150"))
                .andExpect(jsonPath("$.data.lessonWare.videoUrl").value("http://tj-video-host.example/a.mp4"))
                .andExpect(jsonPath("$.data.questionList[*].question", contains("http://tj-image-host.example/q1", "http://tj-image-host.example/q2")));
    }

    @Test
    void questionOnBothPaths_tjChannelGetsItsImageHost() throws Exception {
        String q = unique("http://img.x/q");
        jdbc.update("insert into schedule_ware_question (question,status) values (?,0)", q);
        Long id = jdbc.queryForObject("select id from schedule_ware_question where question=?", Long.class, q);
        mvc.perform(get("/schedule/v2/question?questionId=" + id).header("channel", "1001"))
                .andExpect(jsonPath("$.data.question").value(q));
        mvc.perform(get("/wx/schedule/question?questionId=" + id).header("channel", "1150"))
                .andExpect(jsonPath("$.data.question").value("http://tj-image-host.example" + q.substring(12)));
    }

    @Test
    void materialPagesTheGradesMaterialsUpToThisWeek() throws Exception {
        int w = currentWeek();
        jdbc.update("delete from schedule_material where grade='THIRD'");
        // Four THIRD materials: weeks w-1, w and w+1 with status 0, and week w with status 1. A
        // count of 2 means the future week and the status-1 row are both left out.
        jdbc.update("insert into schedule_material (grade,week_seq,status) values ('THIRD',?,0),('THIRD',?,0),('THIRD',?,0),('THIRD',?,1)", w - 1, w, w + 1, w);
        // Only the normal week-w material gets a resource with sort 7, so the first page's
        // resources can be told apart.
        jdbc.update("insert into schedule_material_resource (material_id,sort) select id,7 from schedule_material where grade='THIRD' and week_seq=? and status=0", w);
        // Page 1 of size 1 holds week w and page 2 holds week w-1, so the newest week comes first.
        mvc.perform(get("/wx/schedule/material?grade=THIRD&pageNo=1&pageSize=1"))
                .andExpect(jsonPath("$.data.count").value(2))
                .andExpect(jsonPath("$.data.list[*].material.weekSeq", contains(w)))
                .andExpect(jsonPath("$.data.list[0].resources[*].sort", contains(7)));
        mvc.perform(get("/wx/schedule/material?grade=THIRD&pageNo=2&pageSize=1"))
                .andExpect(jsonPath("$.data.list[*].material.weekSeq", contains(w - 1)));
    }
}
