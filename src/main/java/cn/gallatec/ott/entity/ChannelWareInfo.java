/*
 * Links a courseware id to a channel code and records whether that ware is free on that channel.
 * Hibernate fills in the creation and modification times.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.FreeEnum;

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
public class ChannelWareInfo {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 渠道号
     */
    private String channel;

    /**
     * 课件id
     */
    private Long wareId;

    /**
     * 该渠道下是否免费
     */
    private FreeEnum free;

    /**
     * Hibernate sets this once on insert, and updatable=false keeps it out of UPDATE statements,
     * so later merges cannot change it.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
