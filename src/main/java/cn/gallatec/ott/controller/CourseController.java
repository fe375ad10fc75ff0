/*
 * Serves course data under /course by reading the caller's uid, device type and channel from
 * request headers and forwarding them, with the path id, to CourseService. Spring converts the
 * deviceType header to DeviceTypeEnum, so a value that names no constant fails binding before the
 * service is reached.
 */
package cn.gallatec.ott.controller;

import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.CourseService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/course")
public class CourseController {

  @Autowired
  private CourseService courseService;


  /**
   * Course detail and video lookups take the same three required headers and differ only in the
   * service method they call.
   */
  @GetMapping("/{id}")
  public ApiResult getCourse(@RequestHeader("uid") String uid, @RequestHeader(name = "deviceType") DeviceTypeEnum deviceType,
                             @RequestHeader(name = "channel") String channel, @PathVariable(name = "id") Long id) {
    return courseService.getCourse(uid, deviceType, channel, id);
  }

  @GetMapping("/video/{id}")
  public ApiResult getVideo(@RequestHeader("uid") String uid, @RequestHeader(name = "deviceType") DeviceTypeEnum deviceType,
                              @RequestHeader(name = "channel") String channel, @PathVariable(name = "id") Long id) {
    return courseService.getVideo(uid, deviceType, channel, id);
  }

  /**
   * Recommendations need only uid and channel, with no device type and no id.
   */
  @GetMapping(value = "/recommend")
  public ApiResult getRecommend(@RequestHeader("uid") String uid,@RequestHeader(name = "channel") String channel) {
    return courseService.recommend(uid,channel);
  }

}
