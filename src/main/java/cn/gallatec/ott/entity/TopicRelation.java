/*
 * An entry inside a topic, linked through topicId. It holds a code and a name, an integer target
 * type, standard and HD play URLs, a topic icon and a ware icon, a free flag, a sort position and
 * a status. The free flag and status are stored by ordinal.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.BaseStatusEnum;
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
public class TopicRelation {

    /**
     * Generated by the database; a null value marks an unsaved entry.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 所属专题id
     */
    private Long topicId;

    /**
     * 编码
     */
    private String code;

    /**
     * 名称
     */
    private String targetName;

    /**
     * 目标类型，1 时页面不返回播放地址
     */
    private Integer targetType;

    /**
     * 播放地址
     */
    private String targetContent;

    /**
     * 高清播放地址
     */
    private String HDTargetContent;

    /**
     * 图标，取自专题
     */
    private String icon;

    /**
     * 课件图标
     */
    private String wareIcon;

    /**
     * 是否免费
     */
    private FreeEnum free;

    /**
     * A plain integer position within the topic; this class does not enforce uniqueness.
     */
    private Integer sort;

    private BaseStatusEnum status;

    /**
     * Written at insert and protected from updates by updatable=false.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
