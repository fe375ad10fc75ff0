/*
 * Spring creates this component once. Its constructor copies the data source and the ali.* and
 * wx.* properties into the package-private static fields of DBhelper, SmsUtil and WxApiUtil, so
 * those static helpers work only after this bean exists. A property without a value stops startup,
 * because none of the placeholders has a default.
 */
package cn.gallatec.ott.util;

import com.aliyuncs.profile.DefaultProfile;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 启动时把配置交给静态工具类（DBhelper、SmsUtil、WxApiUtil），并把阿里云短信、号码认证指向ali.endpoint
 */
@Component
public class UtilSettings {

    public UtilSettings(DataSource dataSource,
                        @Value("${ali.accessKeyId}") String accessKeyId,
                        @Value("${ali.accessKeySecret}") String accessKeySecret,
                        @Value("${ali.sms.signName}") String signName,
                        @Value("${ali.sms.templateCode}") String templateCode,
                        @Value("${ali.endpoint}") String aliEndpoint,
                        @Value("${wx.gallatec.appid.gzh}") String wxAppId,
                        @Value("${wx.gallatec.secret.gzh}") String wxSecret,
                        @Value("${wx.login.access.token.url}") String wxAccessTokenUrl,
                        @Value("${wx.login.user.info.url}") String wxUserInfoUrl) {
        DBhelper.dataSource = dataSource;
        SmsUtil.accessKeyId = accessKeyId;
        SmsUtil.accessKeySecret = accessKeySecret;
        SmsUtil.signName = signName;
        SmsUtil.templateCode = templateCode;
        WxApiUtil.appId = wxAppId;
        WxApiUtil.secret = wxSecret;
        WxApiUtil.accessTokenUrl = wxAccessTokenUrl;
        WxApiUtil.userInfoUrl = wxUserInfoUrl;
        // 全局登记，UserRepo.getMobile自建的客户端同样生效
        DefaultProfile.addEndpoint(SmsUtil.REGION_ID, "Dysmsapi", aliEndpoint);
        // Both the SMS and Dypnsapi products are registered under SmsUtil.REGION_ID, so any client
        // created for that region uses ali.endpoint.
        DefaultProfile.addEndpoint(SmsUtil.REGION_ID, "Dypnsapi", aliEndpoint);
    }
}
