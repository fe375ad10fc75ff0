/*
 * Local payment state: new orders start UNPAID and become SUCCESS after payment.
 */
package cn.gallatec.ott.enums;

/**
 * 支付状态
 */
public enum PayStatusEnum {
    UNPAID, SUCCESS
}
