/*
 * Tests for the LianXiang order flow. It creates an unpaid order through the controller and checks
 * that the returned fields carry a valid SHA256withRSA signature under the configured merchant
 * key. It rejects a create request that has no known product. It pays an order through
 * OrderService.updateOrder, whose second call grants no extra days. It refuses notifications with
 * a bad sign. product() seeds a fresh product and req() builds a create request, and most tests
 * start from these two.
 */
package cn.gallatec.ott.controller.order;

import static java.util.stream.Collectors.joining;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.service.OrderService;
import cn.gallatec.ott.vo.order.CreateOrderReq;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jayway.jsonpath.JsonPath;
import java.math.BigDecimal;
import java.security.*;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.*;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.*;

class LianXiangControllerTest extends OttTestSupport {
    @Autowired OrderService orders;
    /**
     * Base64 PKCS#8 private key from configuration. The public key needed to verify signatures is
     * derived from it.
     */
    @Value("${pay.lianxiang.private.key}") String key;

    /**
     * Inserts a product priced 9.90 for 30 days on channel 1001 under a unique title, then reads
     * back its generated id.
     */
    long product() {
        String t = unique("p");
        jdbc.update("insert into product(title,channel_code,price,days,status) values(?,'1001',9.90,30,0)", t);
        return jdbc.queryForObject("select id from product where title=?", Long.class, t);
    }

    CreateOrderReq req(String uid, Long pid) {
        CreateOrderReq r = new CreateOrderReq();
        r.setUid(uid);
        r.setProductId(pid);
        return r;
    }

    @Test
    void createStoresUnpaidOrderAndSignsRequestWithMerchantKey() throws Exception {
        String uid = unique("u");
        // The response's data object. Its mchNo field is the id of the row in order_info.
        JSONObject d = JSON.parseObject(mvc.perform(post("/order/lianxiang").header("uid", uid).contentType(APPLICATION_JSON)
                .content("{\"productId\":" + product() + "}")).andReturn().getResponse().getContentAsString()).getJSONObject("data");
        assertThat(jdbc.queryForMap("select uid,pay_status,pay_fee from order_info where id=?", d.getString("mchNo")))
                .containsEntry("uid", uid).containsEntry("pay_status", 0).containsEntry("pay_fee", new BigDecimal("9.90"));
        // isEqualByComparingTo ignores scale, so the stored 9.90 equals 9.9.
        assertThat(d.getBigDecimal("payFee")).isEqualByComparingTo("9.9");
        // The sign is removed from d before the string is rebuilt, because it is not part of the
        // signed content.
        byte[] sign = Base64.getDecoder().decode((String) d.remove("sign"));
        // Keys in TreeMap order, fields with blank values dropped, pairs joined as key=value with
        // &. For example {b:2, a:1, c:""} gives "a=1&b=2".
        String str = new TreeMap<>(d).entrySet().stream().filter(e -> !String.valueOf(e.getValue()).isBlank())
                .map(e -> e.getKey() + "=" + e.getValue()).collect(joining("&"));
        KeyFactory f = KeyFactory.getInstance("RSA");
        // The private key is a CRT key, so it holds the modulus and public exponent. The public
        // key is built from those two values.
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) f.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(key)));
        Signature s = Signature.getInstance("SHA256withRSA");
        s.initVerify(f.generatePublic(new RSAPublicKeySpec(k.getModulus(), k.getPublicExponent())));
        s.update(str.getBytes("UTF-8"));
        assertThat(s.verify(sign)).isTrue();
    }

    @Test
    void createNeedsAKnownProduct() throws Exception {
        // An empty body yields code 400, and a product id of -1 that matches no product yields
        // 404.
        mvc.perform(post("/order/lianxiang").header("uid", "u1").contentType(APPLICATION_JSON).content("{}")).andExpect(jsonPath("$.code").value(400));
        mvc.perform(post("/order/lianxiang").header("uid", "u1").contentType(APPLICATION_JSON).content("{\"productId\":-1}")).andExpect(jsonPath("$.code").value(404));
    }

    @Test
    void updateOrderPaysOnceAndGrantsProductDays() throws Exception {
        String uid = unique("u");
        long pid = product();
        // Adds a member row for the uid, which /member/auth reads.
        jdbc.update("insert into member(uid,status) values(?,0)", uid);
        String id = orders.lianxiangContinuous(req(uid, pid));
        assertThat(jdbc.queryForMap("select uid,product_id,pay_status from order_info where id=?", id))
                .containsEntry("uid", uid).containsEntry("product_id", pid).containsEntry("pay_status", 0);
        assertThat(orders.updateOrder(id, "T1").getSuccess()).isTrue();
        assertThat(jdbc.queryForMap("select pay_status,third_part_order_id from order_info where id=?", id))
                .containsEntry("pay_status", 1).containsEntry("third_part_order_id", "T1");
        // After payment the member's auth type is "1". The response is kept so that its endTime
        // can be compared after the repeated update.
        String auth = mvc.perform(get("/member/auth").header("uid", uid)).andExpect(jsonPath("$.data.type").value("1"))
                .andReturn().getResponse().getContentAsString();
        // Calling updateOrder again with the same id still reports success. The unchanged endTime
        // below shows that the product's days were not added twice.
        assertThat(orders.updateOrder(id, "T1").getSuccess()).isTrue();
        mvc.perform(get("/member/auth").header("uid", uid)).andExpect(jsonPath("$.data.endTime").value(JsonPath.<String>read(auth, "$.data.endTime")));
    }

    @Test
    void notifiesWithWrongSignAreRefusedAndChangeNothing() {
        String id = orders.lianxiangContinuous(req(unique("u"), product()));
        // Each pair holds the notify endpoint and the name of the field that carries the paid
        // status.
        for (String[] p : new String[][] {{"payNotify", "payStatus"}, {"noticeNotify", "status"}}) {
            String r;
            try {
                r = mvc.perform(post("/order/lianxiang/" + p[0]).contentType(APPLICATION_JSON)
                        .content("{\"mchNo\":\"" + id + "\",\"tradeNo\":7,\"sign\":\"YmFk\",\"" + p[1] + "\":\"1\"}")).andReturn().getResponse().getContentAsString();
            } catch (Exception e) { // no LianXiang key: the check throws
                r = e.toString();
            }
            // Neither the response body nor the exception text may read SUCCESS.
            assertThat(r).isNotEqualTo("SUCCESS");
        }
        assertThat(jdbc.queryForObject("select pay_status from order_info where id=?", Integer.class, id)).isZero();
    }
}
