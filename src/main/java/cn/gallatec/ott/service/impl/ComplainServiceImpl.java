/*
 * Saves a complaint by inserting its app code, uid, type, description and mobile into
 * member_complain through a DBhelper made for each call. Only a SQLException while creating the
 * helper gives UNKNOWN_ERROR; AddU's outcome is not checked.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.Complain;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.ComplainService;
import cn.gallatec.ott.util.DBhelper;

import java.sql.SQLException;

import org.springframework.stereotype.Service;

@Service
public class ComplainServiceImpl  implements ComplainService {

	@Override
	public ApiResult<Complain> postComplain(Complain complain) {
		
		DBhelper db = null;
		try {
			db = new DBhelper();
		} catch (SQLException e) {
			e.printStackTrace();
			return ApiResult.error(ApiCode.UNKNOWN_ERROR);
		} 
			// Values are bound in the same order as the listed columns.
			db.AddU("insert into member_complain (app_code,uid,type,description,mobile) values (?,?,?,?,?)", new String[] { complain.getAppCode(), complain.getUid(),complain.getType() ,complain.getDescription() , complain.getMobile() });
		
		return ApiResult.ok();
	}

}
