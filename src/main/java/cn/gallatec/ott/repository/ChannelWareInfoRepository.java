/*
 * Per-channel ware records, looked up singly or in batches by ware id, optionally filtered by the
 * free flag.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.ChannelWareInfo;
import cn.gallatec.ott.enums.FreeEnum;

import java.util.List;

public interface ChannelWareInfoRepository extends BasicRepository<ChannelWareInfo> {

    List<ChannelWareInfo> findByChannelAndWareIdIn(String channel, List<Long> wareIds);

    /**
     * Returns null when nothing matches; Spring Data throws if more than one row matches.
     */
    ChannelWareInfo findByChannelAndWareIdAndFree(String channel, Long wareId, FreeEnum free);

    List<ChannelWareInfo> findByChannelAndWareIdInAndFree(String channel, List<Long> wareIds, FreeEnum free);

}
