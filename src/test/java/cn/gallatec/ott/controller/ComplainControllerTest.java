/*
 * Checks that POST /complain stores a member_complain row built from the JSON body.
 */
package cn.gallatec.ott.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.gallatec.ott.OttTestSupport;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ComplainControllerTest extends OttTestSupport {

    @Test
    void complainIsStoredWithTheUidHeaderAndAppCode1001() throws Exception {
        String uid = unique("u");
        // The body also carries appCode "9" and uid "x", but the stored row must have the uid
        // header and app_code "1001", so the server overrides both fields.
        mvc.perform(post("/complain").header("uid", uid).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"appCode\":\"9\",\"uid\":\"x\",\"type\":\"2\",\"description\":\"lag\",\"mobile\":\"13900000000\"}"))
                .andExpect(jsonPath("$.success").value(true));
        // singleElement requires exactly one row for this uid.
        assertThat(jdbc.queryForList("select app_code,type,description,mobile from member_complain where uid=?", uid))
                .singleElement().isEqualTo(java.util.Map.of("app_code", "1001", "type", "2", "description", "lag", "mobile", "13900000000"));
    }
}
