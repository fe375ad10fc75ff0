/*
 * Persists a course: a title, a code that also serves as the permission product id, a type, icon
 * and cover images, and comma-separated description and keywords. The description allows up to
 * 1000 characters. continuity has no @Enumerated, so JPA stores its ordinal, and reordering the
 * ContinuityEnum constants would change what stored rows mean.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.ContinuityEnum;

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
public class Course {

    /**
     * Identity key generated by the database at insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String title;

    /**
     * 课程编码，即权限的产品id
     */
    private String code;

    /**
     * 课程类型
     */
    private String courseType;

    private String iconImg;

    private String coverImg;

    /**
     * 简介，逗号分隔
     */
    @Column(length = 1000)
    private String description;

    /**
     * 关键词，逗号分隔
     */
    private String keyWords;

    /**
     * 播放策略
     */
    private ContinuityEnum continuity;

    /**
     * Hibernate writes this once at insert; the column is left out of UPDATE statements.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
