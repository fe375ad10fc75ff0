/*
 * Rebuilds the hot-play ranking on a fixed schedule by calling the ranking service once an hour.
 */
package cn.gallatec.ott.scheduler;

import cn.gallatec.ott.service.HotTopService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 热播排行
 */
@Component
public class HotTopScheduler {
    private static final Logger log = LoggerFactory.getLogger(HotTopScheduler.class);

    @Autowired
    private HotTopService hotTopService;

    /**
     * Runs at second 0, minute 0 of every hour. Any exception is caught and logged at info level,
     * so a failed run does not stop later runs.
     */
    @Scheduled(cron = "0 0 */1 * * ?")
    public void updateHotTop(){
        try {
            hotTopService.updateHotTop();
        }catch (Exception e){
            log.info("更新热播排行");
            log.info(e.getMessage());
        }
    }
}
