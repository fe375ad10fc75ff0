/*
 * Block contract: one read of a user's block by device, channel and block type, a listing of
 * blocks, and lookups and saves for block rows and row items. Row and item lookups take their ids
 * as strings.
 */
package cn.gallatec.ott.service;

import cn.gallatec.ott.entity.BlockRow;
import cn.gallatec.ott.entity.RowItem;
import cn.gallatec.ott.enums.BlockTypeEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.result.ApiResult;

public interface BlockService {

    ApiResult getBlockById(String uid, DeviceTypeEnum deviceType, String channel, BlockTypeEnum blockType);

    ApiResult getBlock();

    ApiResult getBlockRowById(String blockId);

    ApiResult getRowItemById(String rowId);

    ApiResult saveBlockRow(BlockRow blockRow);

    ApiResult updateBlockRow(BlockRow blockRow);

    ApiResult saveRowItem(RowItem rowItem);

    ApiResult updateRowItem(RowItem rowItem);
}
