/*
 * Checks whether a user holds access rights through AuthRepo and reports the answer as an AuthVO
 * whose type is "0" for no access and "1" for access. getAuth sends a parameter map to the repo
 * and reads the first returned record's endTime. getTjAuth signs the request with a SHA-256 hash
 * over a timestamp and counts only a repo result of 0 as access. Exceptions are printed and not
 * rethrown, so both methods return the AuthVO as filled so far.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.repo.AuthRepo;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.AuthService;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.Encrypt;
import cn.gallatec.ott.vo.AuthVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthServiceImpl implements AuthService{
	private static final Logger log = LoggerFactory.getLogger(AuthServiceImpl.class);
	@Autowired
	AuthRepo authRepo;
	
	@Override
	public AuthVO getAuth(String uid,String pid,String type){
		AuthVO authVO = null;
		try {
			// Type starts at "0", so a failed call, an unsuccessful result or an empty list all
			// report no access.
			authVO = new AuthVO();
			authVO.setType("0");
			Map map = new HashMap<>();
			map.put("uid",uid);
			map.put("bizCode", BaseConstant.BIZ_CODE);
			map.put("pid",pid);
			map.put("type",type);
			ApiResult apiResult = authRepo.findIaasAuth(map);
			if(apiResult.getSuccess()) {
				List<Map<String, Object>> authList = (List<Map<String, Object>>) apiResult.getData();
				// Only the first record counts; a null or empty list leaves type "0" and endTime
				// unset.
				if (null != authList && authList.size() > 0) {
					Map<String, Object> authMap = authList.get(0);
					authVO.setType("1");
					authVO.setEndTime(authMap.get("endTime").toString());
                }
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return authVO;
	}
	
	/**
	 * 课乐学堂同梯查询权限
	 */
	@Override
	public ApiResult getTjAuth(String userId, String carrierId){
		AuthVO authVO = null;
		try {
			authVO = new AuthVO();
			authVO.setType("0");
			Map<String,String> map = new HashMap<>();
			map.put("spId", "96596");
			map.put("userId", userId);
			map.put("carrierId", carrierId);
			map.put("contentId", BaseConstant.KLXT_TJ_UNICOM_SERVICE_ID);
			// 当前时间：yyyyMMddHHmmss
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String format = sdf.format(new Date());
			// The hash covers a fixed prefix, the userId and the timestamp, and the plain 14-digit
			// timestamp is appended after the hash, so for userId "u1" the signature is
			// SHA256(prefix + "u1" + ts) + ts.
			String sign = "9659696596" + userId + format;
			String s = Encrypt.String2SHA256(sign);
			map.put("signature", s+format);
			//调用同梯接口
			Integer r = authRepo.findTjUnicomAuthInfo(map);
			// The nonNull check keeps a null result from failing on unboxing; any value other than
			// 0 leaves type "0".
			if(Objects.nonNull(r) && r == 0) {
				authVO.setType("1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns ok even when the remote call threw, so callers must read the type field rather
		// than the result code.
		return ApiResult.ok(authVO);
	}
}
