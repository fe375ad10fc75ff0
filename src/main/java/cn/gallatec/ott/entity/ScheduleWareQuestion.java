/*
 * A practice question attached to a schedule ware through wareId. It holds a question image, an
 * icon, an analysis image, an integer sort position and an ordinal-stored status.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.BaseStatusEnum;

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
public class ScheduleWareQuestion {

    /**
     * Generated identity; null marks an unsaved question.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 所属课次资源id
     */
    private Long wareId;

    /**
     * 题目图片
     */
    private String question;

    /**
     * 题目图标
     */
    private String questionIcon;

    /**
     * 解析图片
     */
    private String analyzeImg;

    private Integer sort;

    private BaseStatusEnum status;

    /**
     * Creation time, written once at insert.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
