/*
 * WeChat login request: the authorization code plus channel and device details; when bindWx is
 * set, uid names the existing user to bind.
 */
package cn.gallatec.ott.vo;

import lombok.Data;

@Data
public class MemberWxLoginReq {

    /**
     * 微信授权 code
     */
    private String code;

    /**
     * 渠道号
     */
    private String channel;

    /**
     * 设备码
     */
    private String deviceCode;

    /**
     * 设备序列号
     */
    private String serialNo;

    /**
     * 是否为绑定微信
     */
    private Boolean bindWx;

    /**
     * 绑定微信的用户
     */
    private String uid;
}
