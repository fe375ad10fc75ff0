/*
 * Stores a payment order under an order number that the caller generates. It records the member,
 * the product id and name, the paid amount as a BigDecimal, an ordinal-stored payment status, the
 * third-party order number and the channel.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.PayStatusEnum;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class OrderInfo {

    /**
     * 订单号，由调用方生成
     */
    @Id
    private String id;

    private String uid;

    /**
     * 产品id
     */
    private Long productId;

    /**
     * 产品名称
     */
    private String title;

    /**
     * 支付金额
     */
    private BigDecimal payFee;

    /**
     * 支付状态
     */
    private PayStatusEnum payStatus;

    /**
     * 第三方订单号
     */
    private String thirdPartOrderId;

    /**
     * 渠道号
     */
    private String channel;

    /**
     * Hibernate writes this at insert; updatable=false keeps later status updates from touching
     * it.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
