/*
 * Stores a member complaint in the member_complain table: the app code, member uid, complaint
 * type, a description of up to 1000 characters and a contact phone number.
 */
package cn.gallatec.ott.entity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

import org.hibernate.annotations.CreationTimestamp;
import org.hibernate.annotations.UpdateTimestamp;

@Data
@Entity
@Table(name = "member_complain")
public class Complain {

    /**
     * The database assigns the identity key; it is null until insert, so
     * BasicRepositoryImpl.update treats such an instance as new.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * 应用编码
     */
    private String appCode;

    private String uid;

    /**
     * 投诉类型
     */
    private String type;

    /**
     * 投诉内容
     */
    @Column(length = 1000)
    private String description;

    /**
     * 联系电话
     */
    private String mobile;

    /**
     * Written by Hibernate at insert; updatable=false keeps later saves from altering it.
     */
    @CreationTimestamp
    @Column(updatable = false)
    private Date gmtCreated;

    /**
     * Hibernate refreshes this value on each update of the row.
     */
    @UpdateTimestamp
    private Date gmtModified;
}
