/*
 * Login by mobile number and text-message code, also carrying the device code, device type and
 * channel of the login.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.enums.DeviceTypeEnum;
import lombok.Data;

@Data
public class MemberMobileLoginReq {

    /**
     * 手机号
     */
    private String mobileNo;

    /**
     * 短信验证码
     */
    private String code;

    /**
     * 设备码
     */
    private String deviceCode;

    private DeviceTypeEnum deviceType;

    /**
     * 渠道号
     */
    private String channel;
}
