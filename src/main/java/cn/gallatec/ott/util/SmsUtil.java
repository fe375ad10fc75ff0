/*
 * Sends a verification code by text message through the Alibaba Cloud SDK. The credentials, sign
 * name and template code come from static fields that UtilSettings fills at startup. Each call
 * builds a fresh client and an HTTPS request. The code is not stored anywhere, so the caller must
 * keep the code returned in the ok result to check it later. A ClientException from the SDK
 * propagates to the caller.
 */
package cn.gallatec.ott.util;

import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;

import com.alibaba.fastjson.JSON;
import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.ProtocolType;
import com.aliyuncs.profile.DefaultProfile;

import java.security.SecureRandom;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 阿里云短信工具
 */
public class SmsUtil {

    private static final Logger log = LoggerFactory.getLogger(SmsUtil.class);

    /**
     * UtilSettings registers the SMS endpoints under this same region, so clients built from it
     * reach the configured endpoint.
     */
    static final String REGION_ID = "cn-hangzhou";

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 以下配置启动时由UtilSettings设置
     */
    static String accessKeyId;

    static String accessKeySecret;

    static String signName;

    static String templateCode;

    /**
     * 发送4位短信验证码，成功时返回验证码
     */
    public static ApiResult<String> sendSms(String mobileNo) throws ClientException {
        // nextInt(10000) gives 0 to 9999 and %04d pads it to four digits, so 42 becomes '0042'.
        String code = String.format("%04d", RANDOM.nextInt(10000));
        SendSmsRequest request = new SendSmsRequest();
        request.setSysProtocol(ProtocolType.HTTPS);
        request.setPhoneNumbers(mobileNo);
        request.setSignName(signName);
        request.setTemplateCode(templateCode);
        // The template receives JSON such as {"code":"0042"}.
        request.setTemplateParam(JSON.toJSONString(Collections.singletonMap("code", code)));
        SendSmsResponse response = new DefaultAcsClient(DefaultProfile.getProfile(REGION_ID, accessKeyId, accessKeySecret))
                .getAcsResponse(request);
        // Any answer other than the exact code OK is logged with the service's code and message
        // and reported as OPERATION_FAIL.
        if ("OK".equals(response.getCode())) {
            return ApiResult.ok(code);
        }
        log.error("send sms failed, mobileNo : {}, code : {}, message : {}", mobileNo, response.getCode(), response.getMessage());
        return ApiResult.error(ApiCode.OPERATION_FAIL);
    }
}
