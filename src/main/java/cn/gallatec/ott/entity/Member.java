/*
 * Holds a member, keyed by a uid string that the caller supplies rather than the database
 * generating it. It stores platform and WeChat identifiers, a partner user id, profile fields, the
 * registration channel and a status kept by ordinal.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.BaseStatusEnum;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class Member {

    /**
     * There is no generator, so uid must be set before saving. BasicRepositoryImpl.update looks
     * the uid up and saves the object as given when no row has it.
     */
    @Id
    private String uid;

    /**
     * 基础平台用户eid
     */
    private String eid;

    private String mobileNo;

    private String nickName;

    private String avatar;

    private Integer gender;

    /**
     * 微信公众号openId
     */
    private String openId;

    /**
     * 微信unionId
     */
    private String unionId;

    /**
     * 合作方用户标识
     */
    private String extraOpenId;

    /**
     * 注册渠道
     */
    private String channel;

    private BaseStatusEnum status;

    /**
     * Written once by Hibernate at insert; updatable=false protects it from merges.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
