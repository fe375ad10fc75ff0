/*
 * Response view pairing one BlockRow with the RowItem list shown in that row.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.BlockRow;
import cn.gallatec.ott.entity.RowItem;
import lombok.Data;

import java.util.List;

@Data
public class BlockRowVO {

    private BlockRow blockRow;

    private List<RowItem> rowItemList;
}
