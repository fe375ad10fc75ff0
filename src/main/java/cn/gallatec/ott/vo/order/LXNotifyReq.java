/*
 * Plain data holder for a payment notification: merchant and app ids, signature fields, order and
 * trade numbers, amount, status, time and an attach string.
 */
package cn.gallatec.ott.vo.order;

import lombok.Data;

import java.math.BigDecimal;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field.
 */
@Data
public class LXNotifyReq {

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

    /**
     * Kept as a plain String, not a Charset.
     */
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
     * 乐心流水号
     */
    private String serialsNo;

    /**
     * 交易金额
     */
    private BigDecimal payFee;

    /**
     * 交易状态
     */
    private String payStatus;

    /**
     * 交易时间
     */
    private String payTime;

    /**
     * 附加参数
     */
    private String attach;
}
