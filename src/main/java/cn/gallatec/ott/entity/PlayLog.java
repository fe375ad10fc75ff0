/*
 * Records the last playback position in seconds for a member on a course and a courseware,
 * together with the ware name. It carries only a creation time.
 */
package cn.gallatec.ott.entity;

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
public class PlayLog {

    /**
     * Database identity; each saved instance without an id becomes a new row.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String uid;

    /**
     * 课程id
     */
    private Long courseId;

    /**
     * 课件id
     */
    private Long courseWareId;

    /**
     * 课件名称
     */
    private String names;

    /**
     * 最后播放位置（秒）
     */
    private Long playTime;

    /**
     * Creation time, set once by Hibernate on insert.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;
}
