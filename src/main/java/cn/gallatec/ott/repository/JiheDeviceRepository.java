/*
 * Derived-query lookups of one JiheDevice by device code, optionally also requiring an exact
 * status value.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.JiheDevice;

import org.springframework.data.repository.query.Param;

public interface JiheDeviceRepository extends BasicRepository<JiheDevice> {

    JiheDevice getByDeviceCodeAndStatus(@Param("device_code") String deviceCode, @Param("status") int status);

    JiheDevice getByDeviceCode(@Param("device_code") String deviceCode);

}
