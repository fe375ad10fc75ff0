/*
 * A piece of lesson content tied to a lesson through its UUID string lessonId. It holds an image,
 * standard and HD video URLs, an integer sort position and an ordinal-stored status.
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
public class ScheduleLessonWare {

    /**
     * Identity key generated by the database.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 所属课次id
     */
    private String lessonId;

    /**
     * 图片内容
     */
    private String content;

    /**
     * 视频地址
     */
    private String videoUrl;

    /**
     * 高清视频地址
     */
    private String HDVideoUrl;

    private Integer sort;

    private BaseStatusEnum status;

    /**
     * Hibernate sets this on insert, and updatable=false keeps it unchanged.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
