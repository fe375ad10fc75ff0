package cn.gallatec.ott.enums;

/**
 * 状态：NORMAL 正常(0)，ABNORMAL 作废(1)，按序号存储
 */
public enum BaseStatusEnum {
    NORMAL,
    ABNORMAL
}
