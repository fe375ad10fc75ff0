/*
 * Play strategy for Course, stored there by ordinal: continuous 0, discontinuous 1.
 */
package cn.gallatec.ott.enums;

/**
 * 播放策略：连续播放 / 非连续播放
 */
public enum ContinuityEnum {
    CONTINUOUS_PLAY, DISCONTINUOUS_PLAY
}
