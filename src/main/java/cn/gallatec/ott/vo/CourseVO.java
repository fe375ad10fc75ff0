/*
 * Bundles one Course with its CourseWare list, its module type and an AuthVO describing the
 * caller's access; description and keyWords hold comma-separated text already split into lists.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.Course;
import cn.gallatec.ott.entity.CourseWare;
import cn.gallatec.ott.enums.ModuleTypeEnum;
import lombok.Data;

import java.util.List;

@Data
public class CourseVO {

    private String courseType;

    /**
     * 课程简介（按逗号拆分）
     */
    private List<String> description;

    /**
     * 关键词（按逗号拆分）
     */
    private List<String> keyWords;

    private Course course;

    private List<CourseWare> courseWares;

    private ModuleTypeEnum moduleType;

    /**
     * 会员权限
     */
    private AuthVO auth;
}
