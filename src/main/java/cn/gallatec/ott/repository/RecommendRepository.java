/*
 * Persistence for recommend rows, with no queries beyond the inherited base.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.Recommend;

public interface RecommendRepository extends BasicRepository<Recommend> {
}
