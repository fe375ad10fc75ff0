/*
 * Wraps the HTTP calls to outside authorization services made with RestTemplate. Three methods
 * call iaas URLs to look up, update, and count purchases, and one posts to the tj unicom URL. Each
 * iaas response passes through IaasRequestUtils.checkIaasResult before it is reduced to an
 * ApiResult, a 0/1 flag, or a count. Only findIaasAuth catches exceptions; the other methods let
 * them propagate to the caller.
 */
package cn.gallatec.ott.repo;

import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.IaasRequestUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class AuthRepo {

    private static final Logger log = LoggerFactory.getLogger(AuthRepo.class);

    @Autowired
    RestTemplate restTemplate;

    @Value("${iaas.single.find.auth.url}")
    private String findAuthUrl;


    @Value("${iaas.update.auth.url}")
    private String updateAuthUrl;


    @Value("${iaas.find.auth.user.buy.count.url}")
    private String userBuyCountAuthURL;

    @Value("${tj.unicom.auth.url}")
    private String tjAuthUrl;


    public ApiResult findIaasAuth(Map<String, String> param) {
        ApiResult apiResult = null;
        try {
            // With a Map argument, getForEntity fills in the URI template variables named in
            // findAuthUrl; map entries that the template does not name are not sent.
            ResponseEntity<ApiResult> requestResult = restTemplate.getForEntity(findAuthUrl, ApiResult.class, param);
            apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        } catch (Exception e) {
            log.info("iaas find auth is error!", e);
            apiResult = ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return apiResult;

    }

    public int updateIaasAuth(Map<String, String> param) {
        // Each call sends a fresh random requestId header; the double-brace block builds that
        // one-entry map inline.
        HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
            {
                put("requestId", UUID.randomUUID().toString());
            }
        }));
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(updateAuthUrl, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);

        // Returns 1 only when the call succeeded and returned data; a null data value counts as 0
        // even when the call succeeded.
        if (apiResult.getSuccess() && !Objects.isNull(apiResult.getData())) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 根据bizcode用户在有效期内的购买次数
     *
     * @param uidList
     * @param endTime
     * @return
     */
    public Integer userBuyCountByBizCode(List<String> uidList, Date endTime) {
        Map<String, Object> param = new HashMap<>();
        param.put("uidList", uidList);
        param.put("bizCode", BaseConstant.BIZ_CODE);
        param.put("type", "0");
        // The end of the window is moved three days later, so an endTime on the 10th is sent as
        // the 13th.
        param.put("endTime", DateUtils.addDays(endTime, 3));
        HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(new HashMap<String, String>() {
            {
                put("requestId", UUID.randomUUID().toString());
            }
        }));
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(userBuyCountAuthURL, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        if (apiResult.getSuccess() && !Objects.isNull(apiResult.getData())) {

            // The data is read back as text and parsed, so "5" gives 5; text that is not a number
            // throws NumberFormatException to the caller.
            Integer count = NumberUtils.createInteger(apiResult.getData().toString());
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Posts the param map as the body with no extra headers and returns the body's "result" field,
     * which is null when the body is empty or the field is missing.
     */
    public Integer findTjUnicomAuthInfo(Map<String, String> param) {
        HttpEntity httpEntity = new HttpEntity<Map>(param);
        log.info("tj auth param : {}", JSONObject.toJSONString(param));
        ResponseEntity<JSONObject> requestResult = restTemplate.postForEntity(tjAuthUrl, httpEntity, JSONObject.class);
        log.info("tj auth result : {}", requestResult.getBody());
        JSONObject resultBody = requestResult.getBody();
        if (Objects.isNull(resultBody)) {
            return null;
        }
        Integer result = resultBody.getInteger("result");
        return result;
    }
}
