/*
 * Handles LIANXIANG orders and free membership grants. lianxiangCreate validates the request and
 * saves an UNPAID order through saveOrder. It then returns the payment fields together with an
 * RSA2 signature over them. updateOrder later marks that order SUCCESS, but only after grantVip
 * has the base platform add the product's days. The gift methods call grantVip directly and create
 * no order, and the remaining interface methods throw UnsupportedOperationException.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.OrderInfo;
import cn.gallatec.ott.entity.Product;
import cn.gallatec.ott.enums.PayStatusEnum;
import cn.gallatec.ott.enums.PayTypeEnum;
import cn.gallatec.ott.repo.AuthRepo;
import cn.gallatec.ott.repository.OrderInfoRepository;
import cn.gallatec.ott.repository.ProductRepository;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.OrderService;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.SnowflakeIdUtil;
import cn.gallatec.ott.vo.order.CreateOrderReq;
import cn.gallatec.ott.vo.order.SyncOrderVO;

import com.alipay.api.internal.util.AlipaySignature;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class OrderServiceImpl implements OrderService {

    private static final Logger log = LoggerFactory.getLogger(OrderServiceImpl.class);

    /**
     * 绑定手机号赠送的会员天数
     */
    private static final String FREE_VIP_DAYS = "7";

    /**
     * Payment settings from configuration: the merchant id, app id and notify URL go into the
     * signed content, while the private key is used only to sign it.
     */
    @Value("${pay.lianxiang.mch.id}")
    private String mchId;

    @Value("${pay.lianxiang.app.id}")
    private String appId;

    @Value("${pay.lianxiang.private.key}")
    private String lianxiangPrivateKey;

    @Value("${pay.lianxiang.notify.url}")
    private String payNotify;

    @Autowired
    private OrderInfoRepository orderInfoRepository;

    @Autowired
    private ProductRepository productRepository;

    /**
     * Sends membership grants to the base platform; every caller here treats a return value of 1
     * as success.
     */
    @Autowired
    private AuthRepo authRepo;

    /**
     * 联想下单：保存未支付订单，返回签名后的支付请求
     */
    @Override
    public ApiResult lianxiangCreate(CreateOrderReq orderReq) {
        // A blank uid or a missing product id is rejected before any lookup or save.
        if (StringUtils.isBlank(orderReq.getUid()) || Objects.isNull(orderReq.getProductId())) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        Product product = productRepository.find(orderReq.getProductId());
        if (Objects.isNull(product)) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        // The order is saved before signing, so if signing fails below, an UNPAID order row is
        // still left behind.
        OrderInfo orderInfo = saveOrder(orderReq, product);
        // TreeMap keeps its keys sorted, which fixes the field order of the signed string: appId,
        // mchId, mchNo, nonce, notifyUrl, payFee, signType.
        SortedMap<String, Object> content = new TreeMap<>();
        content.put("mchId", mchId);
        content.put("appId", appId);
        content.put("mchNo", orderInfo.getId());
        content.put("payFee", product.getPrice());
        content.put("notifyUrl", payNotify);
        // 32 hex characters: a random UUID with its four dashes removed.
        content.put("nonce", UUID.randomUUID().toString().replace("-", ""));
        // signType is itself part of the string that gets signed.
        content.put("signType", "RSA2");
        // Entries whose printed value is blank are dropped, but a null value prints as "null" and
        // is kept. For example, appId=a and mchId=m become "appId=a&mchId=m&...".
        String str = content.entrySet().stream().filter(entry -> StringUtils.isNotBlank(String.valueOf(entry.getValue())))
                .map(entry -> entry.getKey() + "=" + entry.getValue()).collect(Collectors.joining("&"));
        try {
            // sign is added only after the string is built, so it is not part of what it signs;
            // the returned map holds the request fields plus sign.
            content.put("sign", AlipaySignature.rsaSign(str, lianxiangPrivateKey, "UTF-8", "RSA2"));
        } catch (Exception e) {
            // Only the exception message is logged, and the caller gets SIGNATURE_ERROR.
            log.error("lianxiang sign is error : {}", e.getMessage());
            return ApiResult.error(ApiCode.SIGNATURE_ERROR);
        }
        // The result data is the sorted map itself, including the order id and the generated
        // nonce.
        return ApiResult.ok(content);
    }

    /**
     * 联想续费：生成新的未支付订单，返回订单号
     */
    @Override
    public String lianxiangContinuous(CreateOrderReq orderReq) {
        // Unlike lianxiangCreate, nothing is validated here, so an unknown product id reaches
        // saveOrder as null and throws NullPointerException there.
        Product product = productRepository.find(orderReq.getProductId());
        // Returns only the new order id; no signed payload is built.
        return saveOrder(orderReq, product).getId();
    }

    /**
     * 支付成功：订单置为成功并记录第三方订单号，按产品天数开通会员
     */
    @Override
    public ApiResult updateOrder(String orderId, String thirdPartOrderId) {
        // Order ids are strings, matching the string-keyed order repository.
        OrderInfo orderInfo = orderInfoRepository.find(orderId);
        if (Objects.isNull(orderInfo)) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        // An order that is already paid is returned as it is, so a repeated success notice grants
        // no extra days.
        if (PayStatusEnum.SUCCESS.equals(orderInfo.getPayStatus())) {
            return ApiResult.ok(orderInfo);
        }
        // The product's days set the length of the grant; a 30-day product sends addDays "30".
        Product product = productRepository.find(orderInfo.getProductId());
        // Membership is granted before the order is changed. If grantVip does not return 1, the
        // order stays UNPAID and the call can be repeated.
        if (grantVip(orderInfo.getUid(), orderInfo.getTitle(), String.valueOf(product.getDays())) != 1) {
            return ApiResult.error(ApiCode.OPERATION_FAIL);
        }
        orderInfo.setPayStatus(PayStatusEnum.SUCCESS);
        orderInfo.setThirdPartOrderId(thirdPartOrderId);
        // The data returned is whatever the repository's update gives back.
        return ApiResult.ok(orderInfoRepository.update(orderInfo));
    }

    /**
     * 渠道赠送会员天数
     */
    @Override
    public ApiResult giveDaysVip(String uid, String title, String channel, String days) {
        // The gift is logged before the platform call, so a failed grant still shows up here.
        log.info("give days vip : uid={} channel={} days={}", uid, channel, days);
        // Any return value other than 1 counts as failure.
        return grantVip(uid, title, days) == 1 ? ApiResult.ok() : ApiResult.error(ApiCode.OPERATION_FAIL);
    }

    /**
     * 绑定手机号赠送会员
     */
    @Override
    public ApiResult giveFreeVip(String uid, String title, String channel) {
        // A fixed seven-day gift that goes through the same path as channel gifts.
        return giveDaysVip(uid, title, channel, FREE_VIP_DAYS);
    }

    private OrderInfo saveOrder(CreateOrderReq orderReq, Product product) {
        OrderInfo orderInfo = new OrderInfo();
        // Snowflake ids are numeric longs, stored here in their string form.
        orderInfo.setId(String.valueOf(SnowflakeIdUtil.getSnowflakeIdUtil().nextId()));
        orderInfo.setUid(orderReq.getUid());
        orderInfo.setProductId(product.getId());
        orderInfo.setTitle(product.getTitle());
        // The price is copied when the order is created, so a later change to the product price
        // does not alter this order.
        orderInfo.setPayFee(product.getPrice());
        orderInfo.setChannel(orderReq.getChannel());
        // Every new order starts UNPAID; in this class only updateOrder moves it to SUCCESS.
        orderInfo.setPayStatus(PayStatusEnum.UNPAID);
        // The saved entity is returned, and both callers read its id.
        return orderInfoRepository.save(orderInfo);
    }

    /**
     * Builds the base-platform request from a fixed product id, type "0" and business code, plus
     * the user, title and number of days to add. It returns the repository's status code, and
     * callers expect 1 for success.
     */
    private int grantVip(String uid, String title, String days) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("pid", BaseConstant.KLXT_MEMBER_ORDER_PRODUCT_ID);
        map.put("type", "0");
        map.put("bizCode", BaseConstant.BIZ_CODE);
        map.put("title", title);
        map.put("addDays", days);
        return authRepo.updateIaasAuth(map);
    }

    // 以下下单方式不在本服务内

    @Override
    public ApiResult create(CreateOrderReq orderReq) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult memberProduct(String appId, String deviceCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult coursePrice(String appId, Long courseId, String uid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult createContinuousOrder(CreateOrderReq req) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult memberOrderHistory(String deviceCode) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult updateContinuousOrder(Long memberId, String orderId, String status, String errorMsg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult cancelContinuousOrder(Long memberId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void continuousOrder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void continuousDangBeiOrder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult iaasOrderInfo(String orderId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult updateEfunPayOrder(String orderSn) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult syncOrder(SyncOrderVO syncOrderVO) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult createSyncTjUnicomOrder(PayTypeEnum payType, String deviceCode, String subscribeId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult sign(CreateOrderReq orderReq) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult chuangweiCreate(CreateOrderReq orderReq) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void continuousChuangWeiOrder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ApiResult updateOrder(String orderId, String status, String deviceCode) {
        throw new UnsupportedOperationException();
    }
}
