/*
 * Declares order handling: creating orders (including continuous and partner-specific ones),
 * pricing courses and member products, updating and cancelling orders, granting VIP days, and
 * syncing external orders. Most methods return an ApiResult.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.enums.PayTypeEnum;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.vo.order.CreateOrderReq;
import cn.gallatec.ott.vo.order.SyncOrderVO;

/**
 * 下单
 */
public interface OrderService {


    ApiResult create(CreateOrderReq orderReq);

    ApiResult memberProduct(String appId, String deviceCode);

    ApiResult coursePrice(String appId, Long courseId, String uid);

    /**
     * updateOrder is overloaded; the second form, declared further down, also takes a device code
     * alongside the order id and status.
     */
    ApiResult updateOrder(String orderId, String status);

    ApiResult createContinuousOrder(CreateOrderReq req);

    ApiResult memberOrderHistory(String deviceCode);

    ApiResult updateContinuousOrder(Long memberId, String orderId, String status, String errorMsg);

    ApiResult cancelContinuousOrder(Long memberId);

    /**
     * The day count is passed as a String, here and in giveDaysVip.
     */
    ApiResult giveFreeVip(String mobileNo, String deviceCode, String day);

    ApiResult giveDaysVip(String memberId, String deviceCode, String day, String path);

    /**
     * continuousOrder and its DangBei and ChuangWei variants return void, so their results show
     * only through side effects or exceptions.
     */
    void continuousOrder();

    void continuousDangBeiOrder();

    ApiResult iaasOrderInfo(String orderId);

    ApiResult updateEfunPayOrder(String orderSn);

    ApiResult syncOrder(SyncOrderVO syncOrderVO);

    ApiResult createSyncTjUnicomOrder(PayTypeEnum payType, String deviceCode, String subscribeId);

    ApiResult sign(CreateOrderReq orderReq);

    ApiResult chuangweiCreate(CreateOrderReq orderReq);

    void continuousChuangWeiOrder();

    ApiResult updateOrder(String orderId, String status, String deviceCode);

    ApiResult lianxiangCreate(CreateOrderReq orderReq);

    /**
     * Unlike the other creation methods, this returns a bare String instead of an ApiResult.
     */
    String lianxiangContinuous(CreateOrderReq orderReq);
}
