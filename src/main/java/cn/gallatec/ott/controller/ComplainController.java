/*
 * Accepts complaint submissions on POST /complain, stamping each with the caller's uid header and
 * a fixed app code before handing it to ComplainService.
 */
package cn.gallatec.ott.controller;

import cn.gallatec.ott.entity.Complain;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.ComplainService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/complain")
public class ComplainController {

  private static final Logger log = LoggerFactory.getLogger(ComplainController.class);

  @Autowired
  private ComplainService complainService;

  @PostMapping
  public ApiResult postComplain(@RequestHeader(name = "uid") String uid, @RequestBody Complain complain) {
    // Any app code or uid sent in the body is overwritten, so both come only from the server
    // constant and the required uid header.
    complain.setAppCode("1001");
    complain.setUid(uid);
    return complainService.postComplain(complain);
  }


}
