/*
 * Pairs a purchased product with a course to recommend, and gives each pairing an integer sort
 * position and a status stored by ordinal.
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
public class Recommend {

    /**
     * Generated by the database on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 已购产品id
     */
    private Long productId;

    /**
     * 推荐的课程id
     */
    private Long courseId;

    private Integer sort;

    private BaseStatusEnum status;

    /**
     * Hibernate sets this on insert; updatable=false keeps it fixed afterwards.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
