/*
 * Attaches a resource to a material through materialId and gives it a sort position; the entity
 * holds nothing beyond that and its timestamps.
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
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class ScheduleMaterialResource {

    /**
     * Database identity, null until inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 所属素材id
     */
    private Long materialId;

    private Integer sort;

    /**
     * Written once at insert time.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
