/*
 * Tests ScheduleV2Service's CMS saves and paged lists: lessons (where a blank id means insert and
 * the title is searched with LIKE), lesson wares filtered by lesson id, questions filtered by ware
 * id, and rec lessons filtered by lesson ids.
 */
package cn.gallatec.ott.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.entity.*;
import cn.gallatec.ott.page.OnePage;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class ScheduleV2ServiceTest extends OttTestSupport {

    @Autowired
    ScheduleV2Service service;

    @Test
    void saveLessonWithBlankIdInserts_lessonListSearchesTitleLike() {
        String t = unique("t");
        ScheduleLesson l = new ScheduleLesson();
        // A blank id is treated as new, so the save generates a non-blank id.
        l.setId("");
        l.setTitle("a" + t + "b");
        String id = ((ScheduleLesson) service.saveLesson(l).getData()).getId();
        ScheduleLesson q = new ScheduleLesson();
        // t is in the middle of "a"+t+"b", so the title search matches on part of the title.
        q.setTitle(t);
        OnePage<?> p = (OnePage<?>) service.lessonList(q, 1, 10).getData();
        assertThat(id).isNotBlank();
        assertThat(p.getCount()).isEqualTo(1);
        assertThat(p.getList()).extracting("id").containsExactly(id);
    }

    @Test
    void waresQuestionsAndRecLessonsAreSavedAndListedPaged() {
        String k = unique("k");
        ScheduleLessonWare w1 = new ScheduleLessonWare(), w2 = new ScheduleLessonWare(), ex = new ScheduleLessonWare();
        w1.setLessonId(k);
        w1.setSort(2);
        w2.setLessonId(k);
        w2.setSort(1);
        // The example filters by lessonId only, which matches w1 and w2.
        ex.setLessonId(k);
        service.saveLessonWare(w1);
        Long id = ((ScheduleLessonWare) service.saveLessonWare(w2).getData()).getId();
        // Page 2 of size 1 holds the sort-2 ware, so the sort-1 ware comes first.
        OnePage<?> p = (OnePage<?>) service.lessonWareList(ex, 2, 1).getData();
        assertThat(p.getCount()).isEqualTo(2);
        assertThat(p.getList()).extracting("sort").containsExactly(2);
        ScheduleWareQuestion q = new ScheduleWareQuestion(), qx = new ScheduleWareQuestion();
        q.setWareId(id);
        qx.setWareId(id);
        service.saveQuestion(q);
        // saveQuestion fills q's id in place, and the list by ware id must return only that
        // question.
        assertThat(((OnePage<?>) service.questionList(qx, 1, 10).getData()).getList()).extracting("id").containsExactly(q.getId());
        ScheduleRecLesson r = new ScheduleRecLesson(), rx = new ScheduleRecLesson();
        r.setLessonIds(k);
        rx.setLessonIds(k);
        service.saveRecLesson(r);
        // saveRecLesson likewise sets r's id, and listing by the same lesson ids finds only r.
        assertThat(((OnePage<?>) service.recLessonList(rx, 1, 10).getData()).getList()).extracting("id").containsExactly(r.getId());
    }
}
