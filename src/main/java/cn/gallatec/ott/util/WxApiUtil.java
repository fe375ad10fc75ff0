/*
 * Wraps two WeChat web-authorization calls. getWXAccessInfo fills the code into the configured
 * access-token URL template. getWxUserInfo takes the JSON that call returned and fills its
 * access_token and openid into the user-info template. Both go through get, which fetches raw
 * bytes with one shared RestTemplate, parses them and returns null on failure, so callers must
 * check for null before chaining the second call.
 */
package cn.gallatec.ott.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.client.RestTemplate;

/**
 * 微信网页授权工具
 */
public class WxApiUtil {

    private static final Logger log = LoggerFactory.getLogger(WxApiUtil.class);

    private static final RestTemplate REST_TEMPLATE = new RestTemplate();

    /**
     * 以下配置启动时由UtilSettings设置
     */
    static String appId;

    static String secret;

    static String accessTokenUrl;

    static String userInfoUrl;

    /**
     * 用code换取网页授权access_token（含openid、is_snapshotuser），失败返回null
     */
    public static JSONObject getWXAccessInfo(String code) {
        // Placeholders are replaced literally; only the code is URL-encoded, while appId and
        // secret go in exactly as configured.
        return get(accessTokenUrl.replace("{APPID}", appId).replace("{SECRET}", secret)
                .replace("{CODE}", encode(code)));
    }

    /**
     * 用access_token和openid拉取用户信息（unionid、nickname、headimgurl、sex），失败返回null
     */
    public static JSONObject getWxUserInfo(JSONObject access) {
        // A null access argument throws NullPointerException here.
        return get(userInfoUrl.replace("{ACCESS_TOKEN}", encode(access.getString("access_token")))
                .replace("{OPENID}", encode(access.getString("openid"))));
    }

    private static String encode(String value) {
        // String.valueOf turns a null value into the text 'null' instead of failing.
        return URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8);
    }

    /**
     * 微信以text/plain返回JSON，按UTF-8读取；带errcode的返回视为失败
     */
    private static JSONObject get(String url) {
        // 地址中带secret、code、access_token，日志只记路径
        URI uri = URI.create(url);
        // URI.create is outside the try, so a template that is not a valid URI throws
        // IllegalArgumentException to the caller instead of returning null.
        try {
            // Reading raw bytes and decoding them as UTF-8 does not depend on the charset the
            // response declares.
            byte[] body = REST_TEMPLATE.getForObject(uri, byte[].class);
            JSONObject json = body == null ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            // An empty body gives null json. getIntValue returns 0 when errcode is absent, so only
            // a non-zero errcode counts as failure.
            if (json == null || json.getIntValue("errcode") != 0) {
                log.error("wx api failed, path : {}, result : {}", uri.getPath(), json);
                return null;
            }
            return json;
        } catch (Exception e) {
            // Only the exception's class name is logged, not its message.
            log.error("wx api error, path : {}, error : {}", uri.getPath(), e.getClass().getSimpleName());
            return null;
        }
    }
}
