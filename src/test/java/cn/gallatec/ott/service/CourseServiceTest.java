/*
 * Tests CourseService: saving courses, paged search on part of the title, an update that keeps the
 * fields it leaves unset, and code 404 for an unknown id.
 */
package cn.gallatec.ott.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.entity.Course;
import cn.gallatec.ott.page.OnePage;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class CourseServiceTest extends OttTestSupport {
    @Autowired
    CourseService s;

    @Test
    void cmsListSearchesTitleInPagesAndUpdateKeepsUnsetFields() {
        String t = unique("cs");
        Course a = new Course();
        a.setTitle(t + "a");
        a.setCode("x");
        long id = ((Course) s.saveCourse(a).getData()).getId();
        Course b = new Course();
        b.setTitle("b" + t);
        s.saveCourse(b);
        Course q = new Course();
        // A tail of t, contained in both "t+a" and "b+t", so both courses match.
        q.setTitle(t.substring(3));
        // Page 2 with size 1: the count covers both matches while the list holds one.
        OnePage<Course> p = (OnePage<Course>) s.getCourseList(q, 2, 1).getData();
        assertThat(p.getCount()).isEqualTo(2);
        assertThat(p.getList()).hasSize(1).allMatch(c -> c.getTitle().contains(t));
        Course u = new Course();
        u.setId(id);
        u.setTitle("new");
        s.updateCourse(u);
        Course got = (Course) s.getCourseById(id + "").getData();
        assertThat(got.getTitle()).isEqualTo("new");
        assertThat(got.getCode()).isEqualTo("x");
        // Id 0 finds no course and yields code 404.
        assertThat(s.getCourseById("0").getCode()).isEqualTo(404);
    }
}
