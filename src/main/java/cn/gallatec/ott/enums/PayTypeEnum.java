/*
 * Payment channel choices; LIANXIANG is the only constant.
 */
package cn.gallatec.ott.enums;

/**
 * 支付方式
 */
public enum PayTypeEnum {
    LIANXIANG
}
