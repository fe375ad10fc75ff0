/*
 * Loads the resources of several materials in one call, in a single ascending sort order across
 * all of them.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.ScheduleMaterialResource;

import java.util.List;

public interface ScheduleMaterialResourceRepository extends BasicRepository<ScheduleMaterialResource> {

    List<ScheduleMaterialResource> findByMaterialIdInOrderBySortAsc(List<Long> materialIds);

}
