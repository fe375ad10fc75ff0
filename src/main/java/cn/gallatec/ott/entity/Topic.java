/*
 * A topic page: a code, a title, icon, background and cover images, a page template code and an
 * ordinal-stored status. TopicRelation rows refer to a topic through topicId.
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
public class Topic {

    /**
     * Identity key generated by the database.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 编码
     */
    private String code;

    private String title;

    private String icon;

    private String bgImg;

    private String coverImg;

    /**
     * 页面模板
     */
    private String templateCode;

    private BaseStatusEnum status;

    /**
     * Set by Hibernate on insert and left out of updates.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
