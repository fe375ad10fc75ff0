/*
 * Sort direction choices: ascending first, then descending.
 */
package cn.gallatec.ott.enums;

/**
 * 排序方向
 */
public enum BaseOrderEnum {
    ASC, DESC
}
