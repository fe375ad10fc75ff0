/*
 * Fetches one page of a user's orders from the base platform over HTTP and returns them as string
 * maps. The method does not throw: an unsuccessful reply, null data or any exception gives an
 * empty list, which the caller cannot tell apart from a user who has no orders.
 */
package cn.gallatec.ott.repo;

import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.util.IaasRequestUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
public class OrderRepo {

    private static final Logger log = LoggerFactory.getLogger(OrderRepo.class);

    @Autowired
    RestTemplate restTemplate;

    /**
     * URL template read from configuration; RestTemplate fills its placeholders by name from the
     * parameter map.
     */
    @Value("${iaas.user.order.page.url}")
    private String userOrderPageUrl;

    /**
     * 基础平台中用户的订单（分页）
     */
    public List<HashMap<String, String>> getUserOrderPage(String uid, String appVer, int pageNo, int pageSize) {
        Map<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("appVer", appVer);
        param.put("pageNo", pageNo);
        param.put("pageSize", pageSize);
        try {
            // Map entries act as URI template variables, so a parameter reaches the request only
            // if the URL has a placeholder with the same name.
            ResponseEntity<ApiResult> requestResult = restTemplate.getForEntity(userOrderPageUrl, ApiResult.class, param);
            ApiResult apiResult = IaasRequestUtils.checkIaasResult(requestResult);
            // Both a true success flag and non-null data are required. A null success flag throws
            // on unboxing, and the catch below handles it.
            if (apiResult.getSuccess() && apiResult.getData() != null) {
                return (List<HashMap<String, String>>) apiResult.getData();
            }
        } catch (Exception e) {
            // Only the exception message is logged, and control falls through to the empty list.
            log.error("iaas user order page is error : {}", e.getMessage());
        }
        return new ArrayList<>();
    }
}
