/*
 * Carries a mobile number and the text-message code to check against it.
 */
package cn.gallatec.ott.vo;

import lombok.Data;

@Data
public class MemberCheckMobileNoReq {

    /**
     * 手机号
     */
    private String mobileNo;

    /**
     * 短信验证码
     */
    private String code;
}
