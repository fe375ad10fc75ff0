/*
 * Tests ScheduleService. getSchedule for MIDDLE picks the newest schedule that has twelve wares,
 * hides their URLs, moves icons to the image host on channel 1150, and caches the result in redis.
 * getVideo returns a URL depending on the ware's free flag, the channel and membership. An Excel
 * import creates a schedule and its wares, which the CMS list, update and find then read back. W
 * is the shared schedule_ware insert.
 */
package cn.gallatec.ott.service;

import static cn.gallatec.ott.enums.BaseStatusEnum.NORMAL;
import static cn.gallatec.ott.enums.DeviceTypeEnum.TV;
import static cn.gallatec.ott.enums.ScheduleCodeEnum.*;
import static cn.gallatec.ott.util.EncryptUtils.aesEncrypt;
import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.cms.vo.ScheduleImportReq;
import cn.gallatec.ott.entity.*;
import cn.gallatec.ott.util.*;
import cn.gallatec.ott.vo.*;
import com.alibaba.fastjson.JSONObject;
import java.util.List;
import java.util.function.BiFunction;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

class ScheduleServiceTest extends OttTestSupport {
    @Autowired
    ScheduleService s;
    @Autowired
    OrderService orders;
    /**
     * Parameter order: schedule_id, sort, status, free, url, hdurl, icon.
     */
    static final String W = "insert into schedule_ware (schedule_id,sort,status,free,url,hdurl,icon) values (?,?,?,?,?,?,?)";

    @Test
    void pageTakesNewestScheduleWith12WaresHidesUrlsAndCaches() {
        String key = BaseConstant.SCHEDULE_PAGE + MIDDLE.getKey(), t = unique("s");
        // The cache entry is deleted so that the call below computes the page and writes it again.
        redis.delete(key);
        int wk = CurrentWeekUtil.currentWeek();
        jdbc.update("insert into schedule (code,week_seq,status,title) values (2,?,0,?),(2,?,0,?)", wk, t, wk, t);
        // Both schedules share the title and week, so newest is the one inserted second.
        List<Long> ids = jdbc.queryForList("select id from schedule where title=? order by id", Long.class, t);
        long old = ids.get(0), newest = ids.get(1);
        // old gets twelve normal wares, with sorts 12 down to 1 and an icon. newest gets eleven,
        // since i = 1 is skipped. old is expected to be chosen, so a schedule with fewer than
        // twelve wares is passed over.
        for (int i = 1; i <= 12; i++) {
            jdbc.update(W, old, 13 - i, 0, 0, "v", "h", "http://img/a.png");
            if (i > 1) jdbc.update(W, newest, i, 0, 0, "v", null, null);
        }
        // A thirteenth ware with status 1 does not count toward old's twelve.
        jdbc.update(W, old, 0, 1, 0, "v", null, null);
        ScheduleVO v = (ScheduleVO) s.getSchedule(unique("u"), TV, "1150", MIDDLE).getData();
        assertThat(v.getSchedule().getId()).isEqualTo(old);
        // The wares come back in ascending sort even though they were inserted in descending
        // order.
        assertThat(v.getScheduleWares()).hasSize(12).allMatch(w -> w.getUrl() == null && w.getHDUrl() == null
                && w.getIcon().equals("http://tj-image-host.example/a.png")).extracting(ScheduleWare::getSort).isSorted();
        assertThat(JSONObject.parseObject(redis.opsForValue().get(key), ScheduleVO.class).getSchedule().getId()).isEqualTo(old);
    }

    @Test
    void unfreeVideoNeedsMemberOrFreeChannel() {
        String u = unique("u");
        // Both wares use the unique uid as icon so they can be found again. f is free (free=1) and
        // nf is not.
        jdbc.update(W, 0, 1, 0, 1, "v/f", null, u);
        jdbc.update(W, 0, 2, 0, 0, "v/u", "v/h", u);
        List<Long> ids = jdbc.queryForList("select id from schedule_ware where icon=? order by sort", Long.class, u);
        long f = ids.get(0), nf = ids.get(1);
        BiFunction<String, Long, VoideUrlVO> get = (ch, id) -> (VoideUrlVO) s.getVideo(u, TV, ch, id).getData();
        assertThat(get.apply("c", f).getVideourl()).isEqualTo(aesEncrypt("v/f"));
        // A non-member on channel c asking for the non-free ware gets videoneedpost "1".
        assertThat(get.apply("c", nf).getVideoneedpost()).isEqualTo("1");
        // On channel 1162 the non-free URL is returned without membership.
        assertThat(get.apply("1162", nf).getVideourl()).isEqualTo(aesEncrypt("v/u"));
        // A 30-day VIP grant opens the non-free ware on channel c, including its HD URL.
        orders.giveDaysVip(u, "t", "c", "30");
        VoideUrlVO v = get.apply("c", nf);
        assertThat(v.getVideourl()).isEqualTo(aesEncrypt("v/u"));
        assertThat(v.getHDVideoUrl()).isEqualTo(aesEncrypt("v/h"));
    }

    @Test
    void excelImportSavesScheduleAndWaresAndCmsListsFindsUpdates() throws Exception {
        String t = unique("sc");
        XSSFWorkbook wb = new XSSFWorkbook();
        // Row 0 is a header. The data row's cells map to code c1 (cell 1), title w (cell 3), sort
        // (cell 5) and URL v/i (cell 6).
        var sh = wb.createSheet("课件");
        sh.createRow(0).createCell(1).setCellValue("h");
        var row = sh.createRow(1);
        String[] v = {"", "c1", "s", "w", "是", "", "v/i"};
        for (int i = 0; i < v.length; i++) row.createCell(i).setCellValue(v[i]);
        // Cell 5 is overwritten with the number 2, which is read as the ware's sort.
        row.getCell(5).setCellValue(2);
        var out = new java.io.ByteArrayOutputStream();
        wb.write(out);
        ScheduleImportReq req = new ScheduleImportReq();
        req.setTitle(t);
        req.setScheduleCode(PRIMARY);
        req.setWeekSeq(7);
        req.setFile(new MockMultipartFile("file", "k.xlsx", null, out.toByteArray()));
        s.importSchedule(req);
        Schedule q = new Schedule();
        q.setTitle(t.substring(3));
        Schedule got = s.scheduleList(q, 1, 10).getData().getList().get(0);
        assertThat(got).matches(x -> x.getTitle().equals(t) && x.getCode() == PRIMARY && x.getWeekSeq() == 7);
        ScheduleWare wq = new ScheduleWare();
        wq.setScheduleId(got.getId());
        assertThat(s.scheduleWareList(wq).getData()).singleElement().matches(x -> x.getCode().equals("c1") && x.getTitle().equals("w")
                && x.getSort() == 2 && x.getUrl().equals("v/i"));
        Schedule up = new Schedule();
        up.setId(got.getId());
        up.setStatus(NORMAL);
        // Only the status is set. The title must stay unchanged.
        s.update(up);
        assertThat(s.findById(got.getId()).getData()).matches(x -> x.getStatus() == NORMAL && x.getTitle().equals(t));
    }
}
