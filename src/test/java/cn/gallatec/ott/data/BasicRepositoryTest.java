/*
 * Checks the generic repository behaviour through CourseRepository and MemberRepository. It covers
 * query by example with exact or % LIKE matching, counting, paging with sorting, and update, which
 * inserts when the id is missing or unknown and otherwise copies only the non-null properties. It
 * also checks that saving a list stores every entity.
 */
package cn.gallatec.ott.data;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.entity.Course;
import cn.gallatec.ott.entity.Member;
import cn.gallatec.ott.repository.CourseRepository;
import cn.gallatec.ott.repository.MemberRepository;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;

class BasicRepositoryTest extends OttTestSupport {

    @Autowired
    CourseRepository courses;
    @Autowired
    MemberRepository members;

    @Test
    void exampleMatchesNonNullPropertiesAndLikeOnPercent_pagedAndSorted() {
        String k = unique("k");
        jdbc.update("insert into course (title,code) values (?,'A'),(?,'A'),(?,'B')", k + 1, k + 2, k + 3);
        Course ex = new Course();
        ex.setTitle(k);
        // A bare k matches no title, because the titles are k1, k2 and k3 and the match is exact.
        assertThat(courses.count(ex)).isZero();
        // A trailing % turns the title into a LIKE condition that matches all three rows.
        ex.setTitle(k + "%");
        assertThat(courses.find(ex)).hasSize(3);
        // The code adds an equality condition. Only k1 and k2 have code A.
        ex.setCode("A");
        assertThat(courses.count(ex)).isEqualTo(2);
        // Sorted by title descending, the rows are k2, k1. Arguments (1, 1) return k1, the second
        // row.
        assertThat(courses.find(ex, 1, 1, Sort.by(Sort.Direction.DESC, "title"))).extracting("title").containsExactly(k + 1);
        assertThat(courses.find(-1L)).isNull();
    }

    @Test
    void updateInsertsWithoutOrWithUnknownId_elseCopiesOnlyNonNullProperties() {
        String k = unique("k");
        Course c = new Course(), unknown = new Course(), part = new Course();
        c.setTitle(k);
        c.setCode("A");
        Long id = courses.update(c).getId();
        // Long.MAX_VALUE matches no row, so this update inserts a second course with title k.
        unknown.setId(Long.MAX_VALUE);
        unknown.setTitle(k);
        courses.update(unknown);
        assertThat(jdbc.queryForObject("select count(*) from course where title=?", Integer.class, k)).isEqualTo(2);
        part.setId(id);
        part.setCode("B");
        // part sets only id and code, so the stored title k must stay.
        courses.update(part);
        assertThat(courses.find(id)).extracting("title", "code").containsExactly(k, "B");
        Member m = new Member(), mp = new Member();
        m.setUid(k);
        m.setNickName("n");
        m.setMobileNo("m");
        members.update(m);
        mp.setUid(k);
        mp.setNickName("n2");
        // The second member sets only nickName, so the earlier mobileNo "m" is kept.
        members.update(mp);
        assertThat(members.find(k)).extracting("nickName", "mobileNo").containsExactly("n2", "m");
    }

    @Test
    void saveListStoresEvery() {
        Course a = new Course(), b = new Course();
        // Both courses are empty. save must assign ids that find can then load.
        assertThat(courses.save(List.of(a, b))).allMatch(c -> courses.find(c.getId()) != null);
    }
}
