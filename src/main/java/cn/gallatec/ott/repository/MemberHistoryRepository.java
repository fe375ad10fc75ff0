/*
 * Persistence for viewing-history entries, with only inherited operations.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.MemberHistory;

public interface MemberHistoryRepository extends BasicRepository<MemberHistory> {
}
