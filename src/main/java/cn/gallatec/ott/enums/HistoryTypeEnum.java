/*
 * Kind of viewing-history entry, set on every saved member history record.
 */
package cn.gallatec.ott.enums;

/**
 * 观看历史类型
 */
public enum HistoryTypeEnum {
    COURSE, TOPIC
}
