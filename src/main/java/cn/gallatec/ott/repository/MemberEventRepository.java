/*
 * Persistence for member event entries; it declares no queries of its own.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.MemberEvent;

public interface MemberEventRepository extends BasicRepository<MemberEvent> {
}
