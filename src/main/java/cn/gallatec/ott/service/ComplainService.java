/*
 * Declares how a complaint is submitted; the answer is an ApiResult typed to Complain.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.entity.Complain;
import cn.gallatec.ott.result.ApiResult;

public interface ComplainService {

    ApiResult<Complain> postComplain(Complain complain);
}
