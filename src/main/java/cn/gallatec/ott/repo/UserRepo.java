/*
 * Wraps remote user-center HTTP calls (login, register, mobile binding, logout) and a phone-number
 * lookup through the aliyuncs GetMobile request. The WeChat and userKey methods build a map body
 * and headers, post them with the shared RestTemplate, pass the response through
 * IaasRequestUtils.checkIaasResult, and then unpack the data. Login data is read as a list whose
 * first element is the user, while register and bind data are read as one map; in all three, null
 * signals failure. Binding a mobile needs a login first, because the login result supplies the
 * token and uid. The mobile and logout methods return ApiResult directly instead of a map.
 */
package cn.gallatec.ott.repo;

import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.util.IaasRequestUtils;

import com.alibaba.fastjson.JSON;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dypnsapi.model.v20170525.GetMobileRequest;
import com.aliyuncs.dypnsapi.model.v20170525.GetMobileResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.exceptions.ServerException;
import com.aliyuncs.profile.DefaultProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.RestTemplate;

/**
 * A Spring singleton whose only state is injected configuration and the RestTemplate, so
 * concurrent callers share nothing else.
 */
@Service
public class UserRepo {

    private static final Logger log = LoggerFactory.getLogger(UserRepo.class);

    /**
     * Endpoint that login and loginByMobile post to.
     */
    @Value("${iaas.ucenter.login.url}")
    private String loginUrl;

    /**
     * Endpoint that register and registerByMobile post to.
     */
    @Value("${iaas.ucenter.register.url}")
    private String registerUrl;

    /**
     * Template URL; bindMobile puts the user's uid in place of {UID} before posting.
     */
    @Value("${iaas.ucenter.bind.mobile.url}")
    private String bindMobileUrl;

    /**
     * Key pair for the profile that getMobile builds again on every call.
     */
    @Value("${ali.accessKeyId}")
    private String accessKeyId;

    @Value("${ali.accessKeySecret}")
    private String accessKeySecret;

    /**
     * Template whose first URI variable logoutByUid fills with the uid through RestTemplate
     * expansion.
     */
    @Value("${iaas.user.logout.url}")
    private String logoutUrl;

    @Autowired
    private RestTemplate restTemplate;

    /**
     * Logs in with entryType "2", sending the openId as entry along with the unionId. Returns the
     * first user map of the response, or null.
     */
    public Map<String, String> wxLogin(String channel, String openId, String unionId) {
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, openId, unionId, "2");
        return login(httpEntity);
    }

    /**
     * Same login flow with entryType "3": the userKey is the entry, and wechatUnionId is sent with
     * a null value.
     */
    public Map<String, String> userKeyLogin(String channel, String userKey) {
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, userKey, null, "3");
        return login(httpEntity);
    }

    /**
     * Registers with entryType "2" and returns the platform's data map, or null on failure or
     * empty data.
     */
    public Map<String, String> wxRegister(String channel, String openId, String unionId) {
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, openId, unionId, "2");
        return register(httpEntity);
    }

    /**
     * Registers with entryType "3" and the userKey as entry; the null rules are the same as for
     * wxRegister.
     */
    public Map<String, String> userKeyRegister(String channel, String userKey) {
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, userKey, null, "3");
        return register(httpEntity);
    }

    /**
     * Binding needs the caller's token and uid, so it first logs in with the same WeChat identity.
     * A null or empty login result returns null here, and no bind request is sent.
     */
    public Map<String, String> bindMobile(String channel, String openId, String unionId, String mobileNo) {
        HttpEntity<String> httpEntity = fillLoginOrRegisterHttpEntity(channel, openId, unionId, "2");
        Map<String, String> userInfo = login(httpEntity);
        if (CollectionUtils.isEmpty(userInfo)) {
            return null;
        }
        String token = userInfo.get("token");
        String uid = userInfo.get("uid");
        HttpEntity<String> bindHttpEntity = fillBindMobileHttpEntity(token, mobileNo);
        return bindMobile(bindHttpEntity, uid);
    }

    /**
     * Builds the bind body, with the mobile number in the "text" field next to the token. Unlike
     * login, it sends no dist header, only a fresh requestId.
     */
    private HttpEntity<String> fillBindMobileHttpEntity(String token, String mobileNo) {
        Map<String, Object> param = new HashMap();
        param.put("token", token);
        param.put("text", mobileNo);
        HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(
            new HashMap<String, String>() {{
                put("requestId", UUID.randomUUID().toString());
            }}));
        return httpEntity;
    }

    private Map<String, String> bindMobile(HttpEntity<String> httpEntity, String uid) {
        // the configured URL is a template containing a {UID} placeholder
        String url = bindMobileUrl.replace("{UID}", uid);
        // Bind data is read as a single map, unlike login, where it is a list.
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(url, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("loginUrl request param : {} ;result : {}", httpEntity.getBody(), JSON.toJSONString(apiResult));
        Map map = (Map) apiResult.getData();
        // Null when the platform reports failure or returns no data.
        if (apiResult.getSuccess() && Objects.nonNull(map)) {
            return map;
        }
        return null;
    }

    private Map<String, String> login(HttpEntity<String> httpEntity) {
        // Response data is expected as a list of user maps, and only the first is used. For data
        // [{uid:a},{uid:b}] the caller gets {uid:a}, and an empty or null list gives null.
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(loginUrl, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("loginUrl request param : {} ;result : {}", httpEntity.getBody(), JSON.toJSONString(apiResult));
        List<Map> list = (ArrayList) apiResult.getData();
        if (apiResult.getSuccess() && Objects.nonNull(list) && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Builds the shared login/register request. entry carries the openId or userKey, entryType
     * selects the identity type, and wechatUnionId may be null. The headers carry the channel as
     * dist and a random requestId, so each call gets its own id.
     */
    private HttpEntity<String> fillLoginOrRegisterHttpEntity(String dist, String entry, String unionId, String entryType) {
        Map<String, Object> param = new HashMap();
        param.put("entry", entry);
        param.put("entryType", entryType);
        param.put("wechatUnionId", unionId);
        HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(
            new HashMap<String, String>() {{
                put("dist", dist);
                put("requestId", UUID.randomUUID().toString());
            }}));
        return httpEntity;
    }

    /**
     * Returns the data map only when the result is non-null and successful and the map is
     * non-empty; every other case gives null.
     */
    private Map<String, String> register(HttpEntity<String> httpEntity) {
        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(registerUrl, httpEntity, ApiResult.class);
        ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
        log.info("register request openId : {} ;result : {}", httpEntity.getBody(), JSON.toJSONString(apiResult));
        if (Objects.isNull(apiResult) || !apiResult.getSuccess()) {
            return null;
        }
        Map<String, String> userInfo = (Map<String, String>) apiResult.getData();
        if (CollectionUtils.isEmpty(userInfo)) {
            return null;
        }
        return userInfo;
    }


    /**
     * 根据mobile注册
     */
    public ApiResult registerByMobile(String mobile, String channelCode) {

        // Registers by mobile with entryType "1" under the channel's dist header. The checked
        // result is returned unchanged, so callers read success and data themselves.
        Map<String, String> headMap = new HashMap();
        headMap.put("requestId", UUID.randomUUID().toString());
        headMap.put("dist", channelCode);
        HttpHeaders httpHeaders = IaasRequestUtils.map2HttpHeaders(headMap);

        Map<String, String> param = new HashMap<>();
        param.put("entry", mobile);
        param.put("entryType", "1");

        HttpEntity<String> httpEntity = new HttpEntity(param, httpHeaders);

        log.info("param:{}", JSON.toJSONString(param));
        log.info("httpHeaders:{}", JSON.toJSONString(httpHeaders));

        ResponseEntity<ApiResult> requestResult = restTemplate.postForEntity(registerUrl, httpEntity, ApiResult.class);

        return IaasRequestUtils.checkIaasResult(requestResult);

    }

    /**
     * 根据mobile登录
     */
    public ApiResult loginByMobile(String mobile) {

        // Mobile login sends no dist header; it sends ckpasswd "false" with entryType "1".
        Map<String, String> headMap = new HashMap();
        headMap.put("requestId", UUID.randomUUID().toString());
        HttpHeaders httpHeaders = IaasRequestUtils.map2HttpHeaders(headMap);

        Map<String, String> param = new HashMap<>();
        param.put("entry", mobile);
        param.put("entryType", "1");
        param.put("ckpasswd", "false");

        HttpEntity<String> httpEntity = new HttpEntity(param, httpHeaders);

        log.info("param:{}", JSON.toJSONString(param));
        log.info("httpHeaders:{}", JSON.toJSONString(httpHeaders));

        ResponseEntity<ApiResult> userKeyRequestResult = restTemplate.postForEntity(loginUrl, httpEntity, ApiResult.class);

        ApiResult apiResult = IaasRequestUtils.checkIaasResult(userKeyRequestResult);

        // As in login, the data is a list of user maps.
        List<Map> userInfo = (ArrayList) apiResult.getData();

        // A failed call, or a null or empty list, all become OPERATION_FAIL.
        if (!apiResult.getSuccess() || Objects.isNull(userInfo) || userInfo.isEmpty()) {
            return ApiResult.error(ApiCode.OPERATION_FAIL);
        }

        Map<String, String> userMap = userInfo.get(0);

        // A first element that is null or an empty map gives NO_MOBILE instead, which separates a
        // found-but-empty user from a failed call.
        if (CollectionUtils.isEmpty(userMap)) {
            return ApiResult.error(ApiCode.NO_MOBILE);
        }

        return ApiResult.ok(userMap);


    }

    /**
     * Exchanges a client access token for the phone number through the aliyuncs GetMobile request.
     * It builds a new client from the configured keys on each call and uses region cn-hangzhou for
     * both the profile and the request.
     */
    public ApiResult getMobile(String accessToken, String outId) {
        DefaultProfile profile = DefaultProfile.getProfile("cn-hangzhou", accessKeyId, accessKeySecret);

        IAcsClient client = new DefaultAcsClient(profile);

        GetMobileRequest request = new GetMobileRequest();

        request.setRegionId("cn-hangzhou");
        request.setAccessToken(accessToken);
        request.setOutId(outId);

        log.info("Request = accessToken:{}，outId：{}，");

        try {
            GetMobileResponse response = client.getAcsResponse(request);

            log.info("Response = mobile:{}，", response.getGetMobileResultDTO().getMobile());
            // On success, the mobile from the result DTO becomes the ok payload.
            return ApiResult.ok(response.getGetMobileResultDTO().getMobile());
        } catch (ServerException e) {
            e.printStackTrace();
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.SERVER_ERROR);
        } catch (ClientException e) {
            System.out.println("ErrCode:" + e.getErrCode());
            System.out.println("ErrMsg:" + e.getErrMsg());
            System.out.println("RequestId:" + e.getRequestId());
            log.error("{},ErrCode:{}，ErrMsg：{},RequestId:{}", e.getMessage(), e.getErrCode(), e.getErrMsg(), e.getRequestId());
            return ApiResult.error(ApiCode.SERVER_ERROR);
        }

    }


    /**
     * Posts an empty body to the logout template, with the uid as its URI variable. Any exception
     * from the request or from checkIaasResult becomes OPERATION_FAIL instead of propagating.
     */
    public ApiResult logoutByUid(String uid) {
        try {
            Map param = new HashMap();
            HttpEntity<String> httpEntity = new HttpEntity(param, IaasRequestUtils.map2HttpHeaders(
                new HashMap<String, String>() {{
                    put("requestId", UUID.randomUUID().toString());
                }}));

            ResponseEntity<ApiResult> requestResult = restTemplate.exchange(logoutUrl, HttpMethod.POST, httpEntity, ApiResult.class, uid);

            ApiResult parseResult = IaasRequestUtils.checkIaasResult(requestResult);
            log.info("请求基础平台 ： orderId : {} , result : {}", JSON.toJSONString(uid), JSON.toJSONString(parseResult));
            return parseResult;
        } catch (Exception e) {
            log.error("update order is error : {}", e.getMessage());
            return ApiResult.error(ApiCode.OPERATION_FAIL);
        }
    }

}
