/*
 * Describes a sellable membership product on a channel: a name, a BigDecimal price, the number of
 * membership days granted, and a status stored by ordinal.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.BaseStatusEnum;

import java.math.BigDecimal;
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
public class Product {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 产品名称
     */
    private String title;

    /**
     * 渠道号
     */
    private String channelCode;

    /**
     * BigDecimal keeps the price exact; its equals also compares scale, so 10.0 and 10.00 are not
     * equal, while compareTo treats them as equal.
     */
    private BigDecimal price;

    /**
     * 会员天数
     */
    private Integer days;

    private BaseStatusEnum status;

    /**
     * Set at insert and excluded from UPDATE statements.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
