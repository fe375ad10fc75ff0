/*
 * Serves schedule endpoints under /schedule/v2. Each endpoint is keyed by the required channel
 * header and passes its query parameters to ScheduleV2Service. Only the index endpoint adjusts its
 * input, supplying a default textbook edition.
 */
package cn.gallatec.ott.controller;

import cn.gallatec.ott.enums.EditionEnum;
import cn.gallatec.ott.enums.GradeEnum;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.ScheduleV2Service;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/schedule/v2")
public class ScheduleV2Controller {

  @Autowired
  private ScheduleV2Service scheduleV2Service;

  /**
   * grade and edition bind from query parameters by enum constant name. grade may be null when
   * absent and is passed on as it is.
   */
  @GetMapping(value = "/index")
  public ApiResult recommend(@RequestHeader(name = "channel") String channel, GradeEnum grade, EditionEnum edition) {
    // 未传edition则使用默认课本版本
    if (Objects.isNull(edition)) {
      edition = EditionEnum.EDUCATION_DEPARTMENT_EDU;
    }
    return scheduleV2Service.recommend(channel, grade, edition);
  }

  /**
   * wareId and questionId are optional query parameters, so these endpoints may forward null to
   * the service.
   */
  @GetMapping(value = "/ware")
  public ApiResult wareQuestion(@RequestHeader(name = "channel") String channel, Long wareId) {
    return scheduleV2Service.wareQuestion(channel, wareId);
  }

  @GetMapping(value = "/question")
  public ApiResult question(@RequestHeader(name = "channel") String channel, Long questionId) {
    return scheduleV2Service.question(channel, questionId);
  }

  @GetMapping(value = "/wareQuestion")
  public ApiResult wareQuestionInfo(@RequestHeader(name = "channel") String channel, Long wareId) {
    return scheduleV2Service.wareQuestionInfo(channel, wareId);
  }

}
