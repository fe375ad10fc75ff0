/*
 * A lesson that carries only a title. Its String id is generated by Hibernate's uuid2 strategy,
 * and ScheduleLessonWare.lessonId and ScheduleRecLesson.lessonIds point to that id.
 */
package cn.gallatec.ott.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import lombok.Data;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
public class ScheduleLesson {

    /**
     * Because the id is generated at insert, a new instance has a null id, which makes
     * BasicRepositoryImpl.update save it as new.
     */
    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;

    /**
     * 课次标题
     */
    private String title;

    /**
     * Creation time, written at insert and excluded from updates.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    @UpdateTimestamp
    private Date gmtModified;
}
