/*
 * Drives the member endpoints end to end: device, mobile, wxLogin and partner logins, profile
 * update, QR code, verification codes, mobile binding, auth, logout and logoff. Results are
 * checked in the JSON reply, in the member, member_device and jihe_device rows through JDBC, in
 * Redis keys, and through UserRepo for the account side. Verification codes are planted directly
 * in Redis, so no message has to be received, and VIP time comes from OrderService.giveDaysVip, a
 * box or a mobile binding.
 */
package cn.gallatec.ott.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.repo.UserRepo;
import cn.gallatec.ott.service.OrderService;
import cn.gallatec.ott.util.BaseConstant;
import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jayway.jsonpath.JsonPath;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class MemberControllerTest extends OttTestSupport {

    /**
     * Redis key prefix for verification codes; the key for a number is CODE followed by that
     * number.
     */
    static final String CODE = BaseConstant.VERIFICATION_CODE_PREFIX;

    @Autowired
    OrderService orderService;

    @Autowired
    UserRepo userRepo;

    /**
     * Builds a JSON object from alternating keys and values, so send(url, uid, "a", "1", "b", "2")
     * posts {"a":"1","b":"2"}; an odd count fails on the missing value. The uid header is sent
     * even when it is empty.
     */
    ResultActions send(String url, String uid, String... kv) throws Exception {
        Map<String, String> body = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            body.put(kv[i], kv[i + 1]);
        }
        return mvc.perform(post(url).header("uid", uid).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    /**
     * Reads one JsonPath value from the response body; T is inferred from the assignment, so a
     * wrong type shows up as a ClassCastException there.
     */
    static <T> T read(ResultActions r, String path) throws Exception {
        return JsonPath.read(r.andReturn().getResponse().getContentAsString(), path);
    }

    /**
     * A device login on channel 1001 with a fresh device code yields a visitor member's uid.
     */
    String login(String device) throws Exception {
        return read(send("/member", "", "deviceCode", device, "deviceType", "TV", "channel", "1001"), "$.data.member.uid");
    }

    static String mobile() {
        // Returns "139" plus the random number padded to eight digits, so 42 gives "139" followed
        // by "00000042", eleven characters in all.
        return String.format("139%08d", ThreadLocalRandom.current().nextInt(100_000_000));
    }

    @Test
    void deviceLoginRegistersVisitorAndSavesDevice() throws Exception {
        String d = unique("d");
        String uid = read(send("/member", "", "deviceCode", d, "deviceType", "TV", "channel", "1001")
                .andExpect(jsonPath("$.data.visitor").value(true)), "$.data.member.uid");
        // The device row must point at the new uid, and the member must get a non-blank eid.
        assertThat(jdbc.queryForObject("select uid from member_device where device_code = ?", String.class, d)).isEqualTo(uid);
        assertThat(jdbc.queryForObject("select eid from member where uid = ?", String.class, uid)).isNotBlank();
    }

    @Test
    void wechatAndMobileLoginsAreNoVisitors() throws Exception {
        String un = unique("un");
        // Adding unionId and openId makes the same device login a non-visitor login.
        send("/member", "", "deviceCode", unique("d"), "deviceType", "TV", "channel", "1001", "unionId", un, "openId", unique("o"))
                .andExpect(jsonPath("$.data.visitor").value(false)).andExpect(jsonPath("$.data.member.unionId").value(un));
        String m = mobile();
        // Planting the code in Redis lets the mobile login verify it without sending anything.
        redis.opsForValue().set(CODE + m, "1234");
        send("/member/mobileNo/login", "", "mobileNo", m, "code", "1234", "deviceCode", unique("d"), "deviceType", "TV", "channel", "1001")
                .andExpect(jsonPath("$.data.visitor").value(false)).andExpect(jsonPath("$.data.member.mobileNo").value(m));
        // Exactly one member row must hold the number.
        assertThat(jdbc.queryForObject("select count(*) from member where mobile_no = ?", Integer.class, m)).isEqualTo(1);
    }

    @Test
    void knownDeviceLogsSameMemberInAgain() throws Exception {
        String d = unique("d"), uid = login(d);
        // A change made directly in the table survives the second login, so the known device is
        // matched to its member rather than registered again.
        jdbc.update("update member set nick_name = 'kept' where uid = ?", uid);
        send("/member", "", "deviceCode", d, "deviceType", "TV", "channel", "1001")
                .andExpect(jsonPath("$.data.member.uid").value(uid)).andExpect(jsonPath("$.data.member.nickName").value("kept"));
    }

    @Test
    void infoFindsMemberOfDevice() throws Exception {
        String d = unique("d"), uid = login(d);
        // Looks the member up by the deviceCode and deviceType parameters alone, without a uid
        // header.
        mvc.perform(get("/member").param("deviceCode", d).param("deviceType", "TV"))
                .andExpect(jsonPath("$.data.member.uid").value(uid)).andExpect(jsonPath("$.data.visitor").value(true));
    }

    @Test
    void infoOfUnknownDeviceIsVisitorWithoutMember() throws Exception {
        // An unknown device yields visitor true and no member object.
        mvc.perform(get("/member").param("deviceCode", unique("d")).param("deviceType", "TV"))
                .andExpect(jsonPath("$.data.visitor").value(true)).andExpect(jsonPath("$.data.member").doesNotExist());
    }

    @Test
    void jiheBoxGivesItsDaysOnce() throws Exception {
        String sn = unique("sn");
        // Seeds an unbound box with status 0, 365 days and no uid.
        jdbc.update("insert into jihe_device (channel, device_code, status, expire_time, days) values ('1171', ?, 0, now() + interval 1 year, 365)", sn);
        String uid = read(send("/member/partnerLogin", "", "channel", "1171", "extraOpenId", sn, "deviceCode", unique("d"), "deviceType", "TV")
                .andExpect(jsonPath("$.data.visitor").value(false)), "$.data.member.uid");
        // The partner login stores the new member's uid on the box.
        assertThat(jdbc.queryForObject("select uid from jihe_device where device_code = ?", String.class, sn)).isEqualTo(uid);
        String end = read(mvc.perform(get("/member/auth").header("uid", uid)).andExpect(jsonPath("$.data.type").value("1")), "$.data.endTime");
        // Logging in again with the same box from another device returns the same member, and the
        // unchanged endTime shows the days are not added twice.
        send("/member/partnerLogin", "", "channel", "1171", "extraOpenId", sn, "deviceCode", unique("d"), "deviceType", "TV")
                .andExpect(jsonPath("$.data.member.uid").value(uid));
        mvc.perform(get("/member/auth").header("uid", uid)).andExpect(jsonPath("$.data.endTime").value(end));
        String lost = unique("sn");
        // A box already bound to some other uid is expected to fail with 500.
        jdbc.update("insert into jihe_device (channel, device_code, status, expire_time, days, uid) values ('1171', ?, 0, now() + interval 1 year, 365, ?)", lost, unique("u"));
        send("/member/partnerLogin", "", "channel", "1171", "extraOpenId", lost, "deviceCode", unique("d"), "deviceType", "TV")
                .andExpect(jsonPath("$.code").value(500));
    }

    @Test
    void updateMemberKeepsFieldsMissingFromBody() throws Exception {
        String uid = login(unique("d"));
        // The body sets only nickName; channel, status and eid must keep their stored values and
        // must not be cleared by the absent fields.
        mvc.perform(put("/member").header("uid", uid).contentType(MediaType.APPLICATION_JSON).content("{\"nickName\":\"n1\"}"))
                .andExpect(jsonPath("$.data.nickName").value("n1")).andExpect(jsonPath("$.data.channel").value("1001"));
        assertThat(jdbc.queryForMap("select nick_name, channel, eid, status from member where uid = ?", uid))
                .containsEntry("nick_name", "n1").containsEntry("channel", "1001").containsEntry("status", 0)
                .extracting(r -> r.get("eid")).isNotNull();
    }

    @Test
    void qrCodeEncodesWxAuthorizeUrlWithDevice() throws Exception {
        String d = unique("d");
        // data holds a Base64 PNG, decoded here with ZXing; the PURE_BARCODE hint tells it the
        // image contains only the code.
        String png = read(mvc.perform(get("/member/qrCode").param("channel", "1001").param("deviceCode", d)), "$.data");
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(
                ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(png)))))),
                Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The device code must appear URL-encoded inside the authorize URL, so "&deviceCode=d1"
        // would appear as "%26deviceCode%3Dd1".
        assertThat(url).contains("appid=wx0000000000000000", URLEncoder.encode("&deviceCode=" + d, StandardCharsets.UTF_8));
    }

    @Test
    void wxLoginRegistersWechatMember() throws Exception {
        // A fresh code registers a non-visitor member with both openId and unionId set.
        send("/member/wxLogin", "", "code", unique("c"), "channel", "1001", "deviceCode", unique("d"))
                .andExpect(jsonPath("$.data.visitor").value(false))
                .andExpect(jsonPath("$.data.member.openId").isNotEmpty()).andExpect(jsonPath("$.data.member.unionId").isNotEmpty());
    }

    @Test
    void wxRefusesSnapshotUserAndBindsOnlyFreeOpenId() throws Exception {
        // A code built with the "snapshot" prefix is expected to be refused with 706.
        send("/member/wxLogin", "", "code", unique("snapshot"), "channel", "1001", "deviceCode", unique("d"))
                .andExpect(jsonPath("$.code").value(706));
        String c = unique("c"), uid = login(unique("d"));
        // Logging in with code c first makes another member the owner of that openId.
        String openId = read(send("/member/wxLogin", "", "code", c, "channel", "1001", "deviceCode", unique("d")), "$.data.member.openId");
        // Binding uid with the same code c is expected to fail with 707.
        send("/member/wxLogin", "", "code", c, "channel", "1001", "deviceCode", unique("d"), "bindWx", "true", "uid", uid)
                .andExpect(jsonPath("$.code").value(707));
        // A fresh code binds to uid; here data is the member itself, not wrapped under member as
        // in the login replies.
        send("/member/wxLogin", "", "code", unique("c"), "channel", "1001", "deviceCode", unique("d"), "bindWx", "true", "uid", uid)
                .andExpect(jsonPath("$.data.uid").value(uid)).andExpect(jsonPath("$.data.openId").isNotEmpty())
                .andExpect(jsonPath("$.data.channel").value("1001"));
        // The stored open_id is set and differs from the other member's.
        assertThat(jdbc.queryForObject("select open_id from member where uid = ?", String.class, uid)).isNotBlank().isNotEqualTo(openId);
    }

    @Test
    void verificationCodeIsKeptInRedis() throws Exception {
        String m = mobile();
        redis.delete(CODE + m);
        mvc.perform(get("/member/verificationCode/" + m)).andExpect(jsonPath("$.success").value(true));
        // The stored code is four digits and expires within 180 seconds; getExpire reports
        // seconds.
        assertThat(redis.opsForValue().get(CODE + m)).matches("\\d{4}");
        assertThat(redis.getExpire(CODE + m)).isBetween(1L, 180L);
    }

    @Test
    void mobileLoginRefusesWrongOrUnsentCode() throws Exception {
        String m = mobile();
        redis.opsForValue().set(CODE + m, "1234");
        // A wrong code is expected to give 556.
        send("/member/mobileNo/login", "", "mobileNo", m, "code", "4321", "deviceCode", unique("d")).andExpect(jsonPath("$.code").value(556));
        // With the key deleted, any code, even the one stored before, is expected to give 500.
        redis.delete(CODE + m);
        send("/member/mobileNo/login", "", "mobileNo", m, "code", "1234", "deviceCode", unique("d")).andExpect(jsonPath("$.code").value(500));
        send("/member/mobileNo/login", "", "mobileNo", m, "code", "9999", "deviceCode", unique("d")).andExpect(jsonPath("$.code").value(500));
        // Neither attempt may create a member for the number.
        assertThat(jdbc.queryForObject("select count(*) from member where mobile_no = ?", Integer.class, m)).isZero();
    }

    @Test
    void bindVerificationCodeIsSentForUidWithoutMobile() throws Exception {
        String m = mobile(), uid = login(unique("d"));
        redis.delete(CODE + m);
        // A uid without a mobile number may request a bind code.
        mvc.perform(get("/member/bind/verificationCode/" + m).header("uid", uid)).andExpect(jsonPath("$.success").value(true));
        assertThat(redis.opsForValue().get(CODE + m)).matches("\\d{4}");
    }

    @Test
    void mobileBindGivesFreeVipAndBindsAtIaas() throws Exception {
        // The member is created through a unionId and openId login, so it is not a visitor.
        String uid = read(send("/member", "", "deviceCode", unique("d"), "deviceType", "TV", "channel", "1001",
                "unionId", unique("un"), "openId", unique("o")), "$.data.member.uid");
        String m = mobile();
        redis.opsForValue().set(CODE + m, "1234");
        send("/member/mobileNo/bind", uid, "mobileNo", m, "code", "1234").andExpect(jsonPath("$.data.mobileNo").value(m));
        // Binding alone grants VIP time: auth type "1" with an endTime.
        mvc.perform(get("/member/auth").header("uid", uid))
                .andExpect(jsonPath("$.data.type").value("1")).andExpect(jsonPath("$.data.endTime").isNotEmpty());
        // The account side also knows the number, since logging in with it yields the same uid.
        assertThat(((Map<?, ?>) userRepo.loginByMobile(m).getData()).get("uid")).isEqualTo(uid);
    }

    @Test
    void bindRefusesTakenMobileAndUidWithMobile() throws Exception {
        String m = mobile(), owner = unique("u"), other = login(unique("d"));
        // owner already holds number m, inserted directly with status 0.
        jdbc.update("insert into member (uid, mobile_no, status) values (?, ?, 0)", owner, m);
        redis.opsForValue().set(CODE + m, "1234");
        // A code request for a taken number gives 430, and a uid that already has a number gives
        // 531 for any other number; binding a taken number also gives 430.
        mvc.perform(get("/member/bind/verificationCode/" + m).header("uid", other)).andExpect(jsonPath("$.code").value(430));
        mvc.perform(get("/member/bind/verificationCode/" + mobile()).header("uid", owner)).andExpect(jsonPath("$.code").value(531));
        send("/member/mobileNo/bind", other, "mobileNo", m, "code", "1234").andExpect(jsonPath("$.code").value(430));
        // A wrong code on a free number gives 500.
        send("/member/mobileNo/bind", other, "mobileNo", mobile(), "code", "9999").andExpect(jsonPath("$.code").value(500));
        // None of these attempts may set other's number.
        assertThat(jdbc.queryForObject("select mobile_no from member where uid = ?", String.class, other)).isNull();
    }

    @Test
    void logOutForgetsDevice() throws Exception {
        String d = unique("d"), uid = login(d);
        mvc.perform(get("/member/logOut").param("deviceCode", d).header("uid", uid)).andExpect(jsonPath("$.success").value(true));
        // Logout removes the device's member_device row.
        assertThat(jdbc.queryForObject("select count(*) from member_device where device_code = ?", Integer.class, d)).isZero();
    }

    @Test
    void authIsType1WithEndTimeOnlyWhenEntitled() throws Exception {
        String uid = login(unique("d"));
        // A fresh member has type "0" until 30 days are granted.
        mvc.perform(get("/member/auth").header("uid", uid)).andExpect(jsonPath("$.data.type").value("0"));
        orderService.giveDaysVip(uid, "t", "1001", "30");
        mvc.perform(get("/member/auth").header("uid", uid))
                .andExpect(jsonPath("$.data.type").value("1")).andExpect(jsonPath("$.data.endTime").isNotEmpty());
        // An unknown uid is expected to give code 300.
        mvc.perform(get("/member/auth").header("uid", unique("u"))).andExpect(jsonPath("$.code").value(300));
    }

    @Test
    void getMobileAnswersTokensNumberOrError() throws Exception {
        String m = mobile();
        // A token of the form "t:" plus a number is expected to resolve to that number, and any
        // other token to an unsuccessful reply.
        mvc.perform(post("/member/getMobile").param("accessToken", "t:" + m).param("outId", "1")).andExpect(jsonPath("$.data").value(m));
        mvc.perform(post("/member/getMobile").param("accessToken", "bad").param("outId", "1")).andExpect(jsonPath("$.success").value(false));
    }

    @Test
    void logoffClosesAccountAndIaasLogin() throws Exception {
        String d = unique("d"), uid = login(d);
        mvc.perform(post("/member/logoff").header("uid", uid)).andExpect(jsonPath("$.success").value(true));
        // Logoff sets member status to 1, and the account-side device login for channel 1001 then
        // returns null.
        assertThat(jdbc.queryForObject("select status from member where uid = ?", Integer.class, uid)).isEqualTo(1);
        assertThat(userRepo.userKeyLogin("1001", d)).isNull();
    }

    @Test
    void infoByUid() throws Exception {
        String uid = login(unique("d"));
        // Lookup by the uid header returns the member with its stored channel.
        mvc.perform(get("/member/info").header("uid", uid))
                .andExpect(jsonPath("$.data.uid").value(uid)).andExpect(jsonPath("$.data.channel").value("1001"));
    }
}
