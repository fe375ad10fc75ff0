package cn.gallatec.ott.enums;

/**
 * 课本版本，EDUCATION_DEPARTMENT_EDU 为默认版本，按序号存储
 */
public enum EditionEnum {
    EDUCATION_DEPARTMENT_EDU, // 部编版
    PEOPLE_EDU, // 人教版
    BEIJING_NORMAL_EDU, // 北师大版
    JIANGSU_EDU // 苏教版
}
