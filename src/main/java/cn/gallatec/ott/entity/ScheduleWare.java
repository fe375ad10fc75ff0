/*
 * A courseware inside a schedule, linked through scheduleId. It holds a code, a title and
 * subtitle, an icon, standard and HD play URLs, a free flag, an integer sort position and a
 * status. The free flag and status are stored by ordinal.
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
public class ScheduleWare {

    /**
     * The database assigns this at insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 所属课程表id
     */
    private Long scheduleId;

    /**
     * 编码
     */
    private String code;

    /**
     * 课件名称
     */
    private String title;

    /**
     * 副标题
     */
    private String subTitle;

    private String icon;

    /**
     * 播放地址
     */
    private String url;

    /**
     * 高清播放地址
     */
    private String HDUrl;

    /**
     * 是否免费
     */
    private FreeEnum free;

    /**
     * A plain integer with no uniqueness rule here; any ordering by it happens in queries.
     */
    private Integer sort;

    private BaseStatusEnum status;

    /**
     * Hibernate sets this on insert; updatable=false keeps it out of UPDATE statements.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
