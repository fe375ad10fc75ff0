/*
 * Tracks an imported device serial number by channel and batch, along with the membership days it
 * grants. It records import, expiry and activation times, and uid stays empty until a member
 * activates the device. status starts at 0, so a new instance used as a query example in
 * BasicRepositoryImpl filters on status 0 unless status is set to null.
 */
package cn.gallatec.ott.entity;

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
public class JiheDevice {

    /**
     * Database-generated identity; null before insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 渠道号
     */
    private String channel;

    /**
     * 设备序列号
     */
    private String deviceCode;

    /**
     * 导入批次
     */
    private String batch;

    /**
     * 激活的会员uid，空为未激活
     */
    private String uid;

    /**
     * 赠送会员天数
     */
    private Integer days;

    /**
     * 导入时间
     */
    private Date insertTime;

    /**
     * 过期时间
     */
    private Date expireTime;

    /**
     * 激活时间
     */
    private Date activateTime;

    /**
     * 状态：0 正常，1 作废
     */
    private Integer status = 0;

    /**
     * Set on insert by Hibernate and kept out of updates.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
