/*
 * Three page module kinds: course, schedule and topic.
 */
package cn.gallatec.ott.enums;

/**
 * 页面模块类型
 */
public enum ModuleTypeEnum {
    COURSE, SCHEDULE, TOPIC
}
