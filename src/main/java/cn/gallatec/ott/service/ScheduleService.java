/*
 * Schedule operations for two audiences. Users read one school stage's schedule and a ware's
 * video, keyed by device and channel. Admins page, look up, update and bulk-import schedules, and
 * list and update schedule wares; paged results come back wrapped in OnePage.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.cms.vo.ScheduleImportReq;
import cn.gallatec.ott.entity.Schedule;
import cn.gallatec.ott.entity.ScheduleWare;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.enums.ScheduleCodeEnum;
import cn.gallatec.ott.page.OnePage;
import cn.gallatec.ott.result.ApiResult;

import java.util.List;

public interface ScheduleService {

    ApiResult getSchedule(String uid, DeviceTypeEnum deviceType, String channel, ScheduleCodeEnum code);

    ApiResult getVideo(String uid, DeviceTypeEnum deviceType, String channel, Long id);

    ApiResult<OnePage<Schedule>> scheduleList(Schedule schedule, Integer pageNo, Integer pageSize);

    ApiResult<Schedule> findById(Long id);

    ApiResult<Schedule> update(Schedule schedule);

    ApiResult<List<ScheduleWare>> scheduleWareList(ScheduleWare scheduleWare);

    ApiResult<ScheduleWare> updateScheduleWare(ScheduleWare scheduleWare);

    ApiResult importSchedule(ScheduleImportReq scheduleImportReq);
}
