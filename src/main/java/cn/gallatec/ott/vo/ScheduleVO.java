/*
 * Bundles a Schedule with its ScheduleWare list and the module type it is shown under.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.Schedule;
import cn.gallatec.ott.entity.ScheduleWare;
import cn.gallatec.ott.enums.ModuleTypeEnum;
import lombok.Data;

import java.util.List;

@Data
public class ScheduleVO {

    private Schedule schedule;

    private List<ScheduleWare> scheduleWares;

    private ModuleTypeEnum moduleType;
}
