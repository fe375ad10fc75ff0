/*
 * Two GET endpoints under /wx/schedule pass the request inputs straight to ScheduleV2Service and
 * return its ApiResult unchanged.
 */
package cn.gallatec.ott.controller.wx;

import cn.gallatec.ott.enums.GradeEnum;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.ScheduleV2Service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/wx/schedule")
public class WxScheduleController {

    @Autowired
    private ScheduleV2Service scheduleV2Service;

    /**
     * 数学选择题目练习
     *
     * @param channel
     * @param questionId
     * @return
     */
    @GetMapping("/question")
    public ApiResult question(@RequestHeader(name = "channel") String channel, Long questionId) {
        // The channel header is required, so Spring rejects a request without it before this runs;
        // questionId comes from the query string and is null if it is absent.
        return this.scheduleV2Service.question(channel, questionId);
    }

    /**
     * 根据年级来获取素材
     * @param grade
     * @param pageNo
     * @param pageSize
     * @return
     */
    @GetMapping("/material")
    public ApiResult material(GradeEnum grade, Integer pageNo, Integer pageSize) {
        // Spring binds grade from the query parameter by the enum constant's name; pageNo and
        // pageSize stay null when they are omitted and are passed on as they are.
        return this.scheduleV2Service.material(grade, pageNo, pageSize);
    }
}
