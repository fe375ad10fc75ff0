/*
 * Links a member uid to a device code and a device type; the type is stored by ordinal. Each link
 * is its own row with a generated id.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.DeviceTypeEnum;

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
public class MemberDevice {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String uid;

    /**
     * 设备号
     */
    private String deviceCode;

    /**
     * 设备类型
     */
    private DeviceTypeEnum type;

    /**
     * Creation time, set on insert and excluded from UPDATE statements.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
