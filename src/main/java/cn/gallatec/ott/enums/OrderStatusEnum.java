/*
 * Three order states on the base platform: unpaid, cancelled and paid.
 */
package cn.gallatec.ott.enums;

/**
 * 基础平台订单状态
 */
public enum OrderStatusEnum {
    UNPAID, CANCEL, PAID
}
