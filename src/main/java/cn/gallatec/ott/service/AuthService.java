/*
 * Declares device authorization lookups by app id and device code, one of which also takes a
 * token.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.vo.AuthVO;

public interface AuthService {


    AuthVO getAuth(String appId, String deviceCode, String token);

    ApiResult getTjAuth(String appId, String deviceCode);

}
