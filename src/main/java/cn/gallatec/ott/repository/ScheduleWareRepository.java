/*
 * Lists one schedule's wares with the given status in ascending sort order.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.ScheduleWare;
import cn.gallatec.ott.enums.BaseStatusEnum;

import java.util.List;

public interface ScheduleWareRepository extends BasicRepository<ScheduleWare> {

    List<ScheduleWare> getByScheduleIdAndStatusOrderBySortAsc(Long scheduleId, BaseStatusEnum status);

}
