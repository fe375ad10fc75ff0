/*
 * A weekly timetable entry with a title, a schedule code, a grade, a week of the year and a
 * status. code and status are stored by ordinal, while grade is stored by constant name, so
 * renaming a GradeEnum constant breaks rows that already exist.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.GradeEnum;
import cn.gallatec.ott.enums.ScheduleCodeEnum;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class Schedule {

    /**
     * Database-generated identity key.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String title;

    /**
     * 课程表编码
     */
    private ScheduleCodeEnum code;

    /**
     * 年级，按名称存储
     */
    @Enumerated(EnumType.STRING)
    private GradeEnum grade;

    /**
     * 周序号（一年中的第几周）
     */
    private Integer weekSeq;

    private BaseStatusEnum status;

    /**
     * Set once by Hibernate on insert.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
