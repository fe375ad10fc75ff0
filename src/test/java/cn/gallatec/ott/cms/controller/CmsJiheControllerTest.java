/*
 * Tests the CMS device endpoints: insertDevice imports jihe_device rows from an xlsx built in
 * memory, and resetDevice unbinds an activated box from its member. Results are checked in the
 * JSON reply, in the jihe_device and jihe_device_log tables, and through the member auth endpoint.
 */
package cn.gallatec.ott.cms.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.gallatec.ott.OttTestSupport;
import com.jayway.jsonpath.JsonPath;
import java.io.ByteArrayOutputStream;
import org.apache.poi.ss.usermodel.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

class CmsJiheControllerTest extends OttTestSupport {

    ResultActions reset(String code) throws Exception {
        return mvc.perform(put("/cms/jihe/resetDevice").contentType(APPLICATION_JSON).content("{\"deviceCode\":\"" + code + "\"}"));
    }

    @Test
    void insertDeviceImportsEachBoxForAYear() throws Exception {
        String code = unique("jh");
        Workbook wb = new XSSFWorkbook();
        Sheet s = wb.createSheet();
        s.createRow(0).createCell(0).setCellValue("渠道");
        Row r = s.createRow(1);
        r.createCell(0).setCellValue("1171");
        r.createCell(1).setCellValue(code);
        // Writes a 12-digit number as a numeric cell; looking it up as num + "" expects the stored
        // code to be plain digits, with no decimal point or exponent.
        long num = java.util.concurrent.ThreadLocalRandom.current().nextLong(100_000_000_000L, 999_999_999_999L);
        Row n = s.createRow(3); // row 2 blank, row 4 without a code
        // The channel here is a number, yet it is still expected to be stored as the text "1171".
        n.createCell(0).setCellValue(1171);
        n.createCell(1).setCellValue(num);
        s.createRow(4).createCell(0).setCellValue("1171");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        mvc.perform(multipart("/cms/jihe/insertDevice").file(new MockMultipartFile("file", "d.xlsx", null, out.toByteArray())))
                .andExpect(jsonPath("$.success").value(true));
        // Expects the defaults status 0, 365 days and no uid; y is 1 only when expire_time equals
        // insert_time plus exactly one year.
        assertThat(jdbc.queryForMap("select channel,status,days,uid,expire_time = insert_time + interval 1 year y from jihe_device where device_code=?", code))
                .containsEntry("channel", "1171").containsEntry("status", 0).containsEntry("days", 365).containsEntry("uid", null).containsEntry("y", 1);
        assertThat(jdbc.queryForObject("select channel from jihe_device where device_code=?", String.class, num + "")).isEqualTo("1171");
        // Rows from one upload share a batch, so a count of 2 shows that the header, blank and
        // code-less rows added nothing.
        assertThat(jdbc.queryForObject("select count(*) from jihe_device where batch=(select batch from jihe_device where device_code=?)", Integer.class, code)).isEqualTo(2);
        mvc.perform(multipart("/cms/jihe/insertDevice").file(new MockMultipartFile("file", "d.txt", null, "x".getBytes())))
                .andExpect(jsonPath("$.code").value(407));
        // An empty .xlsx also gets 407, so the check does not rest on the file extension alone.
        mvc.perform(multipart("/cms/jihe/insertDevice").file(new MockMultipartFile("file", "e.xlsx", null, new byte[0])))
                .andExpect(jsonPath("$.code").value(407));
    }

    @Test
    void resetDeviceTakesBackOnlyAnActivatedBoxsVip() throws Exception {
        String idle = unique("jh"), dead = unique("jh"), used = unique("jh");
        // idle has status 0 and no uid, dead has status 1, and used has status 0 until
        // partnerLogin binds it.
        jdbc.update("insert into jihe_device(channel,device_code,days,status,insert_time,expire_time) values"
                + "('1171',?,365,0,now(),now()+interval 1 year),('1171',?,365,1,now(),now()+interval 1 year),('1171',?,365,0,now(),now()+interval 1 year)", idle, dead, used);
        reset(unique("jh")).andExpect(jsonPath("$.code").value(500)).andExpect(jsonPath("$.message").value("没有导入过这个设备"));
        reset(dead).andExpect(jsonPath("$.code").value(500));
        // A box with no member succeeds with a message and has nothing to reset.
        reset(idle).andExpect(jsonPath("$.success").value(true)).andExpect(jsonPath("$.data").value("用户未激活，无需重置"));
        // Binds used to a new member through partnerLogin; auth type "1" then shows that the box
        // granted VIP time.
        String uid = JsonPath.read(mvc.perform(post("/member/partnerLogin").contentType(APPLICATION_JSON)
                .content("{\"channel\":\"1171\",\"extraOpenId\":\"" + used + "\"}")).andReturn().getResponse().getContentAsString(), "$.data.member.uid");
        mvc.perform(get("/member/auth").header("uid", uid)).andExpect(jsonPath("$.data.type").value("1"));
        reset(used).andExpect(jsonPath("$.success").value(true));
        // isEmpty fails on null, so the reset must leave an empty string in uid, not NULL.
        assertThat(jdbc.queryForObject("select uid from jihe_device where device_code=?", String.class, used)).isEmpty();
        assertThat(jdbc.queryForObject("select count(*) from jihe_device_log where device_code=? and uid=?", Integer.class, used, uid)).isOne();
        // Type "0" again shows that the reset also withdraws the time the box had granted.
        mvc.perform(get("/member/auth").header("uid", uid)).andExpect(jsonPath("$.data.type").value("0"));
    }
}
