/*
 * Login request from a device, carrying optional WeChat and partner identities and profile fields;
 * visitor marks a guest login. The boxed Integer and Boolean fields stay null when the client
 * leaves them out.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.enums.DeviceTypeEnum;
import lombok.Data;

@Data
public class MemberLoginReq {

    /**
     * 设备码
     */
    private String deviceCode;

    private DeviceTypeEnum deviceType;

    /**
     * 渠道号
     */
    private String channel;

    /**
     * 设备序列号
     */
    private String serialNo;

    /**
     * 微信 unionId
     */
    private String unionId;

    /**
     * 微信 openId
     */
    private String openId;

    /**
     * 合作方用户标识
     */
    private String extraOpenId;

    /**
     * 头像
     */
    private String avatar;

    /**
     * 性别
     */
    private Integer gender;

    private String nickName;

    /**
     * 是否游客
     */
    private Boolean visitor;
}
