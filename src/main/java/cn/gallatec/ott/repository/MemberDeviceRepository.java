/*
 * Spring Data derives these queries from the method names: lookups by device code or uid within a
 * device type, and a delete by device code and uid that carries @Transactional because derived
 * deletes need a transaction.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.MemberDevice;
import cn.gallatec.ott.enums.DeviceTypeEnum;

import org.springframework.transaction.annotation.Transactional;

public interface MemberDeviceRepository extends BasicRepository<MemberDevice> {

    MemberDevice findByDeviceCodeAndType(String deviceCode, DeviceTypeEnum type);

    MemberDevice findByUidAndType(String uid, DeviceTypeEnum type);

    @Transactional
    void deleteByDeviceCodeAndUid(String deviceCode, String uid);

}
