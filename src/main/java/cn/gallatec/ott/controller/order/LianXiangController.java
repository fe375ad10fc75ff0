/*
 * Takes order-creation requests and two kinds of signed callbacks for the lianxiang payment
 * channel, and hands the resulting order work to OrderService. Creation only copies the caller's
 * uid from the header into the request before delegating. Both callbacks build one text from a
 * fixed set of request fields, with keys sorted, and check it against the request's sign value
 * using RSA2 and the configured public key. Only a verified callback with status "1" changes
 * orders. The reply is the plain text "SUCCESS" or "failure".
 */
package cn.gallatec.ott.controller.order;

import cn.gallatec.ott.entity.OrderInfo;
import cn.gallatec.ott.entity.Product;
import cn.gallatec.ott.enums.PayStatusEnum;
import cn.gallatec.ott.repository.OrderInfoRepository;
import cn.gallatec.ott.repository.ProductRepository;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.OrderService;
import cn.gallatec.ott.vo.order.CreateOrderReq;
import cn.gallatec.ott.vo.order.LXNoticeNotifyReq;
import cn.gallatec.ott.vo.order.LXNotifyReq;

import com.alibaba.fastjson.JSON;
import com.alipay.api.internal.util.AlipaySignature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/order/lianxiang")
public class LianXiangController {

    private static final Logger log = LoggerFactory.getLogger(LianXiangController.class);

    @Value("${pay.lianxiang.mch.id}")
    private String mchId;

    @Value("${pay.lianxiang.app.id}")
    private String appId;

    @Value("${pay.lianxiang.private.key}")
    private String lianxiangPrivateKey;

    @Value("${pay.lianxiang.public.key}")
    private String lianxiangPublicKey;

    @Value("${pay.lianxiang.notify.url}")
    private String payNotify;

    @Autowired
    private OrderService orderService;
    @Autowired
    private OrderInfoRepository orderInfoRepository;
    @Autowired
    private ProductRepository productRepository;


    /**
     * The uid header overwrites any uid sent in the body, so the order is always created for the
     * caller named in the header.
     */
    @PostMapping
    public ApiResult lianxiangCreate(@RequestBody CreateOrderReq createOrderReq, @RequestHeader("uid") String uid){
        createOrderReq.setUid(uid);
        return orderService.lianxiangCreate(createOrderReq);
    }

    /**
     * Handles payment results: it verifies the signature, then either marks an unpaid order as
     * paid or records a renewal against an order that is already paid.
     */
    @RequestMapping("/payNotify")
    public String payNotify(@RequestBody LXNotifyReq notifyReq) throws Exception {
        log.info("lianxiang notify param : {}", JSON.toJSONString(notifyReq));
        // The TreeMap keeps keys in alphabetical order, so the signed text does not depend on the
        // order of the put calls; sign itself is left out because it is the value being checked.
        SortedMap<String, Object> contentObject = new TreeMap<>();
        contentObject.put("mchId", notifyReq.getMchId());
        contentObject.put("appId", notifyReq.getAppId());
        contentObject.put("version", notifyReq.getVersion());
        contentObject.put("signType", notifyReq.getSignType());
        contentObject.put("charSet", notifyReq.getCharSet());
        contentObject.put("nonce", notifyReq.getNonce());
        contentObject.put("mchNo", notifyReq.getMchNo());
        contentObject.put("tradeNo", notifyReq.getTradeNo());
        contentObject.put("serialsNo", notifyReq.getSerialsNo());
        contentObject.put("payFee", notifyReq.getPayFee());
        contentObject.put("payStatus", notifyReq.getPayStatus());
        contentObject.put("payTime", notifyReq.getPayTime());
        Set<Map.Entry<String, Object>> entries = contentObject.entrySet();

        Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
        Map.Entry<String, Object> entry;
        List<String> values =new ArrayList<>();
        while(iterator.hasNext()){
            entry = iterator.next();
            String k = String.valueOf(entry.getKey());
            // String.valueOf turns a null field into the text "null", which is not blank and is
            // joined as k=null; only empty or whitespace values are dropped.
            String v = String.valueOf(entry.getValue());
            if(StringUtils.isNotBlank(k) && StringUtils.isNotBlank(v)){
                values.add(k+"="+v);
            }
        }
        // Keys sort case-sensitively, so the text starts "appId=..&charSet=..&mchId=..&mchNo=.."
        // with mchId before mchNo, because 'I' sorts before 'N'.
        String str = StringUtils.join(values, "&");

        // 调用SDK验证签名
        boolean flag = AlipaySignature.rsaCheck(str, notifyReq.getSign(), lianxiangPublicKey, "UTF-8",
                "RSA2");
        log.info("str check : str={} flag={}", str, flag);

        // A failed signature or any payStatus other than "1" skips all order changes and ends in
        // "failure".
        if(flag && "1".equals(notifyReq.getPayStatus())) { // 支付成功
            OrderInfo orderInfo = orderInfoRepository.find(notifyReq.getMchNo());
            String tradeNo = notifyReq.getTradeNo().toString();
            if(orderInfo!=null){
                // An unpaid order is marked paid with this tradeNo; if updateOrder reports no
                // success, control falls through to "failure".
                if(PayStatusEnum.UNPAID.equals(orderInfo.getPayStatus())){
                    ApiResult apiResult = orderService.updateOrder(notifyReq.getMchNo(), tradeNo);
                    if(apiResult.getSuccess()){
                        return "SUCCESS";
                    }
                }else{
                    // A paid order that gets a new tradeNo is treated as a renewal: a new order is
                    // created for the same uid and product, using the product's channel code, and
                    // that order is then marked paid. A tradeNo that matches the stored one is a
                    // repeat notification and is acknowledged without any change, so retries
                    // create no extra orders.
                    if(!tradeNo.equals(orderInfo.getThirdPartOrderId())){// 新的第三方订单号，按续费生成新订单
                        CreateOrderReq createOrderReq = new CreateOrderReq();
                        createOrderReq.setUid(orderInfo.getUid());
                        Product product = productRepository.find(orderInfo.getProductId());
                        createOrderReq.setChannel(product.getChannelCode());
                        createOrderReq.setProductId(orderInfo.getProductId());
                        String orderId = orderService.lianxiangContinuous(createOrderReq);
                        log.info("lianxiang  continuous  : orderId={} ", orderId);
                        ApiResult apiResult = orderService.updateOrder(orderId, tradeNo);
                        if(apiResult.getSuccess()){
                            return "SUCCESS";
                        }
                    }else{// 同一第三方订单号已处理过
                        return "SUCCESS";
                    }
                }
            }
        }

        // Reached for a bad signature, an unknown mchNo, a status other than "1", or an update
        // that did not succeed.
        return "failure";
    }


    /**
     * Handles status-change notices. The signed text is built in the same way, but with status and
     * changeTime in place of the payment fields.
     */
    @RequestMapping("/noticeNotify")
    public String noticeNotify(@RequestBody LXNoticeNotifyReq notifyReq) throws Exception {
        log.info("lianxiang notice notify param : {}", JSON.toJSONString(notifyReq));
        SortedMap<String, Object> contentObject = new TreeMap<>();
        contentObject.put("mchId", notifyReq.getMchId());
        contentObject.put("appId", notifyReq.getAppId());
        contentObject.put("version", notifyReq.getVersion());
        contentObject.put("signType", notifyReq.getSignType());
        contentObject.put("charSet", notifyReq.getCharSet());
        contentObject.put("nonce", notifyReq.getNonce());
        contentObject.put("mchNo", notifyReq.getMchNo());
        contentObject.put("tradeNo", notifyReq.getTradeNo());
        contentObject.put("status", notifyReq.getStatus());
        contentObject.put("changeTime", notifyReq.getChangeTime());
        Set<Map.Entry<String, Object>> entries = contentObject.entrySet();

        Iterator<Map.Entry<String, Object>> iterator = entries.iterator();
        Map.Entry<String, Object> entry;
        List<String> values =new ArrayList<>();
        while(iterator.hasNext()){
            entry = iterator.next();
            String k = String.valueOf(entry.getKey());
            String v = String.valueOf(entry.getValue());
            if(StringUtils.isNotBlank(k) && StringUtils.isNotBlank(v)){
                values.add(k+"="+v);
            }
        }
        String str = StringUtils.join(values, "&");

        // 调用SDK验证签名
        boolean flag = AlipaySignature.rsaCheck(str, notifyReq.getSign(), lianxiangPublicKey, "UTF-8",
                "RSA2");
        log.info("str check : str={} flag={}", str, flag);

        // Status "1" updates the order by mchNo directly, without the unpaid and renewal checks
        // that payNotify makes.
        if(flag && "1".equals(notifyReq.getStatus())) { // 支付成功
            ApiResult apiResult = orderService.updateOrder(notifyReq.getMchNo(), notifyReq.getTradeNo().toString());
            if(apiResult.getSuccess()){
                return "SUCCESS";
            }
        }
        // Status "2" is acknowledged without looking at the signature result and without touching
        // the order.
        if("2".equals(notifyReq.getStatus())){ //关闭
            return "SUCCESS";
        }
        return "failure";
    }

}
