/*
 * A recommendation of lessons for one subject, textbook edition, grade and week of the year. The
 * lesson ids are kept as a comma-separated string of up to 1000 characters. The subject, edition
 * and status are stored by ordinal, while the grade is stored by name. getLessonIdList turns the
 * string into a list that callers can change.
 */
package cn.gallatec.ott.entity;

import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.CourseEnum;
import cn.gallatec.ott.enums.EditionEnum;
import cn.gallatec.ott.enums.GradeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class ScheduleRecLesson {

    /**
     * Generated identity key.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 科目
     */
    private CourseEnum course;

    /**
     * 课本版本
     */
    private EditionEnum edition;

    /**
     * 年级，按名称存储
     */
    @Enumerated(EnumType.STRING)
    private GradeEnum grade;

    /**
     * 周序号（一年中的第几周）
     */
    private Integer weekSeq;

    /**
     * 推荐的课次id，逗号分隔
     */
    @Column(length = 1000)
    private String lessonIds;

    private BaseStatusEnum status;

    /**
     * Set once at insert.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;

    /**
     * The null-or-empty case yields an empty list. The result is copied into an ArrayList, so
     * callers can add or remove entries without touching lessonIds.
     */
    public List<String> getLessonIdList() {
        // split treats each comma and each space as a separator and merges runs of them, so "a1,
        // b2,,c3" gives [a1, b2, c3] with no empty tokens.
        return new ArrayList<>(Arrays.asList(StringUtils.split(StringUtils.defaultString(lessonIds), ", ")));
    }
}
