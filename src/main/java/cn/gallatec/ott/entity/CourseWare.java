/*
 * A playable unit belonging to a course through courseId. It holds standard and HD play URLs, a
 * free flag, an integer sort position and a status. Both enum fields have no @Enumerated and are
 * stored by ordinal.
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
public class CourseWare {

    /**
     * Identity key assigned by the database; it stays null until the first insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 所属课程id
     */
    private Long courseId;

    private String title;

    /**
     * 播放地址
     */
    private String playUrl;

    /**
     * 高清播放地址
     */
    private String HDPlayUrl;

    /**
     * 是否免费
     */
    private FreeEnum free;

    private Integer sort;

    private BaseStatusEnum status;

    /**
     * Creation time, filled in by Hibernate on insert and never rewritten by updates.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
