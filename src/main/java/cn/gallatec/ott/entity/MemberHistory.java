/*
 * Stores a member history entry whose type is kept by ordinal. It points at a course or topic id,
 * optionally a ware id, and a title, with creation and modification times filled in by Hibernate.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.HistoryTypeEnum;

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
public class MemberHistory {

    /**
     * Generated identity; a null value marks an unsaved entry for BasicRepositoryImpl.update.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String uid;

    /**
     * 历史类型
     */
    private HistoryTypeEnum type;

    /**
     * 课程或专题id
     */
    private Long courseId;

    /**
     * 课件id
     */
    private Long wareId;

    private String title;

    /**
     * Set once at insert by Hibernate.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
