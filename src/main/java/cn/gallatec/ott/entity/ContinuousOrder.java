/*
 * Records one deduction under a recurring-payment contract: an order number, the contract number,
 * the product id, the deduction day kept as text, and a payment status. The status has no
 * @Enumerated, so it is stored as an ordinal.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.PayStatusEnum;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class ContinuousOrder {

    /**
     * Generated by the database on insert; a null id tells BasicRepositoryImpl.update to insert a
     * new row.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 订单号
     */
    private String orderId;

    /**
     * 签约协议号
     */
    private String contractId;

    /**
     * 产品id
     */
    private Long productId;

    /**
     * 扣款日
     */
    private String opTime;

    /**
     * 扣款状态
     */
    private PayStatusEnum status;

    /**
     * Set at insert time and excluded from updates by updatable=false.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
