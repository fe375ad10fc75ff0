/*
 * RowItem queries: a row's items with a given status in sort order, and a bulk status change for a
 * whole row.
 */
package cn.gallatec.ott.repository;

import cn.gallatec.ott.data.BasicRepository;
import cn.gallatec.ott.entity.RowItem;
import cn.gallatec.ott.enums.BaseStatusEnum;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface RowItemRepository extends BasicRepository<RowItem> {
    List<RowItem> getByRowIdAndStatusOrderBySort(@Param("rowId") Long rowId, @Param("status") BaseStatusEnum enableStatus);

    @Modifying
    @Query("update RowItem set status = :status where rowId = :rowId")
    int updateByRowId(@Param("status")BaseStatusEnum statusEnum, @Param("rowId")Long rowId);

}
