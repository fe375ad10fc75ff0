/*
 * Three school-stage codes, each carrying a lowercase string key; schedule queries take the code
 * as an int, so reordering constants changes which code each one maps to.
 */
package cn.gallatec.ott.enums;

/**
 * 课程表编码，序号为存储的 code
 */
public enum ScheduleCodeEnum {
    PRESCHOOL("preschool"),
    PRIMARY("primary"),
    MIDDLE("middle");

    String key;
    ScheduleCodeEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
