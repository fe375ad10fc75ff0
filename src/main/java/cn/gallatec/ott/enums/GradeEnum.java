/*
 * Six grade values that filter schedule material counts by grade.
 */
package cn.gallatec.ott.enums;

/**
 * 年级
 */
public enum GradeEnum {
    FIRST, SECOND, THIRD, FOURTH, FIFTH, SIXTH
}
