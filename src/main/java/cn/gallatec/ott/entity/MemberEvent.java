/*
 * Logs one member action on a resource, with a single parameter name/value pair, the channel and
 * the device type. Both enums are stored by ordinal. There is only a creation timestamp and no
 * modification time.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.ActionEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

import org.hibernate.annotations.CreationTimestamp;

@Data
@Entity
public class MemberEvent {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String uid;

    /**
     * 行为
     */
    private ActionEnum action;

    /**
     * 访问的资源
     */
    private String resource;

    /**
     * 参数名
     */
    private String paramKey;

    /**
     * 参数值
     */
    private String paramValue;

    /**
     * 渠道号
     */
    private String channel;

    /**
     * 设备类型
     */
    private DeviceTypeEnum deviceType;

    /**
     * The only timestamp on this entity; Hibernate sets it at insert and never rewrites it.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;
}
