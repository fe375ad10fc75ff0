package cn.gallatec.ott.service;

import cn.gallatec.ott.vo.VoideUrlVO;

/**
 * 播放记录
 */
public interface PlayLogService {

    /**
     * 设置播放地址与该会员上次播放到的位置
     */
    VoideUrlVO getPlayLog(String uid, Long videoId, String url, VoideUrlVO voideUrlVO);
}
