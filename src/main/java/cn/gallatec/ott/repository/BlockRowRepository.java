/*
 * Derived query that returns one block's rows with the given status, ordered by their sort field.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.BlockRow;
import cn.gallatec.ott.enums.BaseStatusEnum;

import java.util.List;

public interface BlockRowRepository extends BasicRepository<BlockRow> {

    List<BlockRow> getByBlockIdAndStatusOrderBySort(Long blockId, BaseStatusEnum status);

}
