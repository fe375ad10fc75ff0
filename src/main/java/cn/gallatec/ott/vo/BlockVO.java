/*
 * Nests a Block with its rows, each a BlockRowVO.
 */
package cn.gallatec.ott.vo;

import cn.gallatec.ott.entity.Block;
import lombok.Data;

import java.util.List;

@Data
public class BlockVO {

    private Block block;

    private List<BlockRowVO> blockRowList;
}
