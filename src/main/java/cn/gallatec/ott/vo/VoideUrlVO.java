/*
 * Play information for one video: id and name, encrypted normal and HD addresses, last played
 * position, a payment flag of '0' or '1', and the continuity strategy.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.enums.ContinuityEnum;
import lombok.Data;

@Data
public class VoideUrlVO {

    private Long videoid;

    private String videoname;

    /**
     * 播放地址（加密）
     */
    private String videourl;

    /**
     * 上次播放到的位置
     */
    private Long videoplaytime;

    /**
     * 是否需要付费：0 否，1 是
     */
    private String videoneedpost;

    /**
     * 播放策略
     */
    private ContinuityEnum continuity;

    /**
     * 高清播放地址（加密）
     */
    private String HDVideoUrl;
}
