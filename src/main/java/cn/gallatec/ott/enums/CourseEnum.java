/*
 * Subject of a ScheduleRecLesson, persisted by ordinal: CHINESE 0, MATH 1, ENGLISH 2.
 */
package cn.gallatec.ott.enums;

/**
 * 科目
 */
public enum CourseEnum {
    CHINESE, MATH, ENGLISH
}
