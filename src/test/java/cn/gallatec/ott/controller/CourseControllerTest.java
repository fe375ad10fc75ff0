/*
 * Tests the course endpoints against rows seeded by JDBC: the course page, single and continuous
 * video playback behind the paywall, and recommendations. Membership comes from
 * OrderService.giveDaysVip, and the expected URLs are aesEncrypt of the stored paths.
 */
package cn.gallatec.ott.controller;

import static cn.gallatec.ott.util.BaseConstant.*;
import static cn.gallatec.ott.util.EncryptUtils.aesEncrypt;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.service.OrderService;
import java.sql.Statement;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.test.web.servlet.ResultActions;

class CourseControllerTest extends OttTestSupport {
    @Autowired
    OrderService orders;
    /**
     * Sets the parameter order for ins(W, ...): course, free flag, sort, status, play URL, HD URL.
     */
    static final String W = "insert into course_ware (course_id,free,sort,status,play_url,hdplay_url) values (?,?,?,?,?,?)";

    long ins(String sql, Object... a) {
        var k = new GeneratedKeyHolder();
        // Binds each argument to its 1-based position and asks the driver for the generated
        // auto-increment key, which ins returns.
        jdbc.update(c -> { var p = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS); for (int i = 0; i < a.length; i++) p.setObject(i + 1, a[i]); return p; }, k);
        return k.getKey().longValue();
    }

    ResultActions call(String path, String uid, String ch) throws Exception {
        return mvc.perform(get(path).header("uid", uid).header("deviceType", "TV").header("channel", ch));
    }

    @Test
    void coursePageHidesUrlsAndTakesFreeFlagPerChannel() throws Exception {
        String ch = unique("c");
        // With continuity 1, /course/video answers with one object; the continuous test uses 0 and
        // gets a list under $.data instead.
        long c = ins("insert into course (code,continuity) values (?,1)", unique("p"));
        // w2 is inserted before w1 but has sort 2, and the third ware has status 1, so the page
        // must list w1 and then w2 only.
        long w2 = ins(W, c, 0, 2, 0, "v/2", "v/2h");
        long w1 = ins(W, c, 0, 1, 0, "v/1", null);
        ins(W, c, 0, 3, 1, "v/3", null);
        // Only channel ch marks w2 as free, so the flags read UNFREE then FREE even though both
        // wares store 0.
        ins("insert into channel_ware_info (channel,ware_id,free) values (?,?,1)", ch, w2);
        call("/course/" + c, unique("u"), ch).andExpect(jsonPath("$.data.courseWares[*].id").value(contains((int) w1, (int) w2)))
                .andExpect(jsonPath("$.data.courseWares[*].free").value(contains("UNFREE", "FREE")))
                .andExpect(jsonPath("$.data.courseWares[1].playUrl").doesNotExist())
                .andExpect(jsonPath("$.data.auth.type").value("0"));
        // Course id 0 is expected to give code 300.
        call("/course/0", "u", ch).andExpect(jsonPath("$.code").value(300));
        // A course with no wares still returns its course object.
        long empty = ins("insert into course (code) values (?)", unique("p"));
        call("/course/" + empty, "u", ch).andExpect(jsonPath("$.data.course.id").value((int) empty));
    }

    @Test
    void singleVideoPaywalledUnlessFreeWareOrChannelOrMember() throws Exception {
        String ch = unique("c"), free = unique("c"), u = unique("u");
        long c = ins("insert into course (code,continuity) values (?,1)", unique("p"));
        long wf = ins(W, c, 1, 1, 0, "v/f", null);
        long wu = ins(W, c, 0, 2, 0, "v/u", "v/uh");
        ins("insert into channel_ware_info (channel,ware_id,free) values (?,?,1)", free, wu);
        // A free ware gives a non-member the encrypted URL and videoneedpost "0".
        call("/course/video/" + wf, u, ch).andExpect(jsonPath("$.data.videourl").value(aesEncrypt("v/f")))
                .andExpect(jsonPath("$.data.videoneedpost").value("0"));
        // A paid ware in a plain channel gives videoneedpost "1" and no URL.
        call("/course/video/" + wu, u, ch).andExpect(jsonPath("$.data.videoneedpost").value("1"))
                .andExpect(jsonPath("$.data.videourl").doesNotExist());
        // Both the channel with the free override and channel "1162" receive the URL.
        for (String okCh : new String[] {free, "1162"})
            call("/course/video/" + wu, u, okCh).andExpect(jsonPath("$.data.videourl").value(aesEncrypt("v/u")));
        // Thirty days of VIP then unlock both the URL and the HD URL.
        orders.giveDaysVip(u, "t", ch, "30");
        call("/course/video/" + wu, u, ch).andExpect(jsonPath("$.data.videourl").value(aesEncrypt("v/u")))
                .andExpect(jsonPath("$.data.hdvideoUrl").value(aesEncrypt("v/uh")));
    }

    @Test
    void continuousVideoNonMemberGetsFreeUrlsMemberAll() throws Exception {
        String u = unique("u");
        long c = ins("insert into course (code,continuity) values (?,0)", unique("p"));
        // Drops any cached free or full URL list for this course id, so the first call builds it
        // from the rows inserted below.
        redis.delete(java.util.List.of(COURSE_PLAY_URL_FREE + c, COURSE_PLAY_URL_ALL + c));
        ins(W, c, 1, 1, 0, "v/a", null);
        long w = ins(W, c, 0, 2, 0, "v/b", "v/bh");
        // A non-member gets the whole list, with the free ware's URL and null for the paid one.
        call("/course/video/" + w, u, "c").andExpect(jsonPath("$.data[*].videourl").value(contains(aesEncrypt("v/a"), null)));
        // After the grant, both calls must show the paid URLs, so the member is not served the
        // list cached for the non-member.
        orders.giveDaysVip(u, "t", "c", "30");
        for (int i = 0; i < 2; i++) // second call reads the Redis cache
            call("/course/video/" + w, u, "c").andExpect(jsonPath("$.data[1].videourl").value(aesEncrypt("v/b")))
                    .andExpect(jsonPath("$.data[1].hdvideoUrl").value(aesEncrypt("v/bh")));
    }

    @Test
    void recommendListsCoursesPairedWithPaidProductsOnly() throws Exception {
        String u = unique("u");
        long paid = ins("insert into product (title) values ('p')"), unpaid = ins("insert into product (title) values ('p')");
        long c = ins("insert into course (code) values ('r')"), c2 = ins("insert into course (code) values ('r')");
        jdbc.update("insert into recommend (product_id,course_id,sort,status) values (?,?,1,0),(?,?,1,0)", paid, c, unpaid, c2);
        // u paid for one product (pay_status 1) and not the other (0); only the course paired with
        // the paid product should be recommended.
        jdbc.update("insert into order_info (id,uid,product_id,pay_status) values (?,?,?,1),(?,?,?,0)", unique("o"), u, paid, unique("o"), u, unpaid);
        call("/course/recommend", u, "c").andExpect(jsonPath("$.data[*].id").value(contains((int) c)));
        // A uid without orders gets an empty list.
        call("/course/recommend", unique("u"), "c").andExpect(jsonPath("$.data.length()").value(0));
    }
}
