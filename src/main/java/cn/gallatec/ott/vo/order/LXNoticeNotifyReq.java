/*
 * Payment-status notification body: merchant and app ids, signature fields, the merchant and
 * provider order numbers, and a status of '1' for paid or '2' for closed together with its change
 * time. The status arrives as text, so it must be compared as a string.
 */
package cn.gallatec.ott.vo.order;

import lombok.Data;

@Data
public class LXNoticeNotifyReq {

    /**
     * 商户号
     */
    private Long mchId;

    /**
     * 商户应用id
     */
    private Long appId;

    /**
     * 签名
     */
    private String sign;

    /**
     * 签名类型
     */
    private String signType;

    /**
     * 版本号
     */
    private String version;

    private String charSet;

    /**
     * 随机字符串
     */
    private String nonce;

    /**
     * 商户订单号
     */
    private String mchNo;

    /**
     * 乐心订单号
     */
    private Long tradeNo;

    /**
     * 状态：1 支付成功，2 关闭
     */
    private String status;

    /**
     * 状态变更时间
     */
    private String changeTime;
}
