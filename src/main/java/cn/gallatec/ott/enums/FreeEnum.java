/*
 * Free-or-paid flag used to filter channel ware lookups.
 */
package cn.gallatec.ott.enums;

/**
 * 是否免费：UNFREE(0)，FREE(1)，按序号存储
 */
public enum FreeEnum {
    UNFREE,
    FREE
}
