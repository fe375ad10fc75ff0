/*
 * Records member actions. saveLog takes every field, and the other three methods are narrower
 * entry points for initial-page, video and login events, which leave out the fields they do not
 * use.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.enums.ActionEnum;
import cn.gallatec.ott.enums.BlockTypeEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;

/**
 * 会员行为日志
 */
public interface MemberEventService {

    void saveLog(String uid, String resource, ActionEnum action, String paramKey, String paramValue, String channel, DeviceTypeEnum deviceType);

    void saveInitialLog(String uid, BlockTypeEnum blockType, ActionEnum action, String channel, DeviceTypeEnum deviceType);

    void saveVideoLog(String uid, ActionEnum action, String paramKey, String paramValue, String channel, DeviceTypeEnum deviceType);

    void saveLoginLog(String uid, ActionEnum action, String channel, DeviceTypeEnum deviceType);
}
