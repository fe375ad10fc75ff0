package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.TargetTypeEnum;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import lombok.Data;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class RowItem {

    /**
     * Identity key generated by the database at insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 所属行id
     */
    private Long rowId;

    /**
     * 显示内容
     */
    private String content;

    private String icon;

    /**
     * 跳转目标类型
     */
    private TargetTypeEnum targetType;

    /**
     * 跳转目标内容
     */
    private String targetContent;

    /**
     * 扩展信息（JSON）
     */
    private String feature;

    private Integer sort;

    /**
     * Defaults to NORMAL, so a fresh RowItem used as a query example matches only NORMAL rows
     * unless status is set to null.
     */
    private BaseStatusEnum status = BaseStatusEnum.NORMAL;

    /**
     * 京东渠道图标，仅用于入参
     */
    @Transient
    private String jdIcon;

    /**
     * 扩展信息，仅用于入参
     */
    @Transient
    private JSONObject featureMap;

    /**
     * Written at insert; the column is not updatable.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
