/*
 * Repository for JiheDevice log records, with only the inherited BasicRepository operations.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.JiheDeviceLog;

public interface JiheDeviceLogRepository extends BasicRepository<JiheDeviceLog> {
}
