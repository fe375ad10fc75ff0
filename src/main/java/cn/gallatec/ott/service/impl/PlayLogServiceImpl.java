/*
 * Fills a video response with its play URL and the user's last recorded play position for that
 * video.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.PlayLog;
import cn.gallatec.ott.repository.PlayLogRepository;
import cn.gallatec.ott.service.PlayLogService;
import cn.gallatec.ott.vo.VoideUrlVO;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PlayLogServiceImpl implements PlayLogService {

    @Autowired
    private PlayLogRepository playLogRepository;

    @Override
    public VoideUrlVO getPlayLog(String uid, Long videoId, String url, VoideUrlVO voideUrlVO) {
        // Only the newest log by creation time is read; older logs are ignored.
        PlayLog playLog = playLogRepository.findFirstByUidAndCourseWareIdOrderByGmtCreatedDesc(uid, videoId);
        voideUrlVO.setVideourl(url);
        // Playback resumes from 0 when there is no log, or when the log has no play time.
        voideUrlVO.setVideoplaytime(Objects.isNull(playLog) || Objects.isNull(playLog.getPlayTime()) ? 0L : playLog.getPlayTime());
        // Changes and returns the same object that was passed in.
        return voideUrlVO;
    }
}
