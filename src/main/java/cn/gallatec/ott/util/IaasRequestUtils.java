/*
 * Supports calls to the base platform: one method builds JSON request headers from a map, and the
 * other unwraps a ResponseEntity into its ApiResult body or replaces it with a SERVER_ERROR
 * result.
 */
package cn.gallatec.ott.util;

import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * 基础平台请求工具
 */
public class IaasRequestUtils {

    private static final Logger log = LoggerFactory.getLogger(IaasRequestUtils.class);

    /**
     * 组装JSON请求头，map中每一项作为一个请求头
     */
    public static HttpHeaders map2HttpHeaders(Map<String, String> headerMap) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // HttpHeaders.add appends, so a Content-Type entry in the map sits beside application/json
        // rather than replacing it; a null map throws.
        headerMap.forEach(headers::add);
        return headers;
    }

    /**
     * 检查基础平台返回：2xx且有返回体时返回该结果，否则返回错误
     */
    public static ApiResult checkIaasResult(ResponseEntity<ApiResult> requestResult) {
        // A null response, a non-2xx status and a missing body all lead to the error result; only
        // the status is logged.
        if (requestResult != null && requestResult.getStatusCode().is2xxSuccessful() && requestResult.getBody() != null) {
            return requestResult.getBody();
        }
        log.error("iaas request failed, status : {}", requestResult == null ? null : requestResult.getStatusCode());
        return ApiResult.error(ApiCode.SERVER_ERROR);
    }
}
