/*
 * Builds one member event per call and saves it. Every public method funnels into saveLog and
 * passes null for the fields it does not record.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.MemberEvent;
import cn.gallatec.ott.enums.ActionEnum;
import cn.gallatec.ott.enums.BlockTypeEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.repository.MemberEventRepository;
import cn.gallatec.ott.service.MemberEventService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MemberEventServiceImpl implements MemberEventService {

    @Autowired
    private MemberEventRepository memberEventRepository;

    @Override
    public void saveLog(String uid, String resource, ActionEnum action, String paramKey, String paramValue, String channel, DeviceTypeEnum deviceType) {
        // Copies each argument straight onto a new entity with no checks, so null arguments are
        // stored as null.
        MemberEvent memberEvent = new MemberEvent();
        memberEvent.setUid(uid);
        memberEvent.setResource(resource);
        memberEvent.setAction(action);
        memberEvent.setParamKey(paramKey);
        memberEvent.setParamValue(paramValue);
        memberEvent.setChannel(channel);
        memberEvent.setDeviceType(deviceType);
        memberEventRepository.save(memberEvent);
    }

    @Override
    public void saveInitialLog(String uid, BlockTypeEnum blockType, ActionEnum action, String channel, DeviceTypeEnum deviceType) {
        // The block type's constant name is stored as the resource string; a null blockType throws
        // NullPointerException before anything is saved.
        saveLog(uid, blockType.name(), action, null, null, channel, deviceType);
    }

    @Override
    public void saveVideoLog(String uid, ActionEnum action, String paramKey, String paramValue, String channel, DeviceTypeEnum deviceType) {
        // Video events carry only their key/value pair and have no resource.
        saveLog(uid, null, action, paramKey, paramValue, channel, deviceType);
    }

    @Override
    public void saveLoginLog(String uid, ActionEnum action, String channel, DeviceTypeEnum deviceType) {
        // Login events keep only the user, action, channel and device.
        saveLog(uid, null, action, null, null, channel, deviceType);
    }
}
