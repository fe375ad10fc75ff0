package cn.gallatec.ott.service;

/**
 * Declares the single operation that refreshes the hot-play ranking, which HotTopScheduler runs
 * every hour.
 */
public interface HotTopService {

    /**
     * 更新热播排行
     */
    void updateHotTop();
}
