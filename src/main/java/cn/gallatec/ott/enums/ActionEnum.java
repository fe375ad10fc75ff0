/*
 * Member action kinds for MemberEvent, stored there by ordinal position.
 */
package cn.gallatec.ott.enums;

/**
 * 会员行为
 */
public enum ActionEnum {
    INDEX, COURSE, VIDEO, SCHEDULE, TOPIC, LOGIN, LOG_OUT
}
