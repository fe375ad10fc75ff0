/*
 * Index data: this week's recommended schedules, each a ScheduleV2VO, together with this week's
 * schedule wares.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.ScheduleWare;
import lombok.Data;

import java.util.List;

@Data
public class ScheduleIndexVO {

    /**
     * 本周推荐课表
     */
    private List<ScheduleV2VO> scheduleList;

    /**
     * 本周课程表课件
     */
    private List<ScheduleWare> scheduleWareList;
}
