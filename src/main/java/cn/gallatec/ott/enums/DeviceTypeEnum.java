/*
 * Device kinds for MemberDevice and MemberEvent, each stored by ordinal position.
 */
package cn.gallatec.ott.enums;

/**
 * 设备类型
 */
public enum DeviceTypeEnum {
    TV, PHONE, PAD, PC
}
