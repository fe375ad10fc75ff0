/*
 * Tests BlockService. The first test builds a fresh MIDDLE block with rows and items of mixed sort
 * and status, reads it for channel 1150, and checks three things: status-1 entries are dropped and
 * the rest are sorted, icons get the image host, and a member_event row appears afterwards. The
 * CMS getters must return the same data. The second test saves and updates rows and items and
 * checks what is stored in block_row and row_item, including the feature JSON.
 */
package cn.gallatec.ott.service;

import static cn.gallatec.ott.enums.BlockTypeEnum.MIDDLE;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import cn.gallatec.ott.OttTestSupport;
import cn.gallatec.ott.entity.*;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.vo.BlockVO;
import com.alibaba.fastjson.JSONObject;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BlockServiceTest extends OttTestSupport {
    @Autowired
    BlockService s;

    @Test
    void homePageHasNormalRowsAndItemsInOrderTjIconsAndLogsEvent() throws Exception {
        String u = unique("u"), r = "insert into block_row (block_id,sort,status) values (?,?,?)", i = "insert into row_item (row_id,sort,status,icon) values (?,?,?,?)";
        // Removes the other MIDDLE blocks, except 12 and 14, so that the lookup by MIDDLE finds
        // the block inserted below.
        jdbc.update("delete from block where title=? and id not in (12,14)", MIDDLE.getName());
        // The new id is above every block id and every block_id in block_row, and at least 100001,
        // so no leftover rows point at it.
        long b = jdbc.queryForObject("select greatest(100000, (select coalesce(max(id), 0) from block), (select coalesce(max(block_id), 0) from block_row)) + 1", Long.class);
        jdbc.update("insert into block (id,title,status) values (?,?,0)", b, MIDDLE.getName());
        jdbc.update(r, b, 2, 0);
        jdbc.update(r, b, 1, 0);
        jdbc.update(r, b, 0, 1);
        List<Long> ids = jdbc.queryForList("select id from block_row where block_id=? order by id", Long.class, b);
        // ids are in insert order: sort 2, sort 1, sort 0. So r1 is the sort-1 row and r2 the
        // sort-2 row, and r1, r2 is the expected ascending order.
        long r1 = ids.get(1), r2 = ids.get(0);
        jdbc.update(i, r1, 2, 0, "http://img/a.png");
        jdbc.update(i, r1, 1, 0, null);
        jdbc.update(i, r1, 0, 1, null);
        BlockVO v = (BlockVO) s.getBlockById(u, DeviceTypeEnum.TV, "1150", MIDDLE).getData();
        assertThat(v.getBlockRowList()).extracting(x -> x.getBlockRow().getId()).containsExactly(r1, r2);
        assertThat(v.getBlockRowList().get(0).getRowItemList()).extracting(RowItem::getSort, RowItem::getIcon)
                .containsExactly(tuple(1, null), tuple(2, "http://tj-image-host.example/a.png"));
        String ev = "select count(*) from member_event where uid=? and resource='MIDDLE'";
        // The event row appears after the call returns. The loop polls every 100 ms for up to 50
        // tries, about five seconds.
        for (int n = 0; n < 50 && jdbc.queryForObject(ev, Integer.class, u) == 0; n++) Thread.sleep(100);
        assertThat(jdbc.queryForObject(ev, Integer.class, u)).isEqualTo(1);
        assertThat((List<Block>) s.getBlock().getData()).extracting(Block::getId).contains(b);
        assertThat((List<BlockRow>) s.getBlockRowById(b + "").getData()).extracting(BlockRow::getId).containsExactly(r1, r2);
        assertThat((List<RowItem>) s.getRowItemById(r1 + "").getData()).extracting(RowItem::getSort).containsExactly(1, 2);
    }

    @Test
    void cmsSavesAndUpdatesRowsAndItemsJdIconInFeature() {
        BlockRow row = new BlockRow();
        // -1 is not a real block. The row is stored with the id it is given.
        row.setBlockId(-1L);
        long rid = ((BlockRow) s.saveBlockRow(row).getData()).getId();
        BlockRow ru = new BlockRow();
        ru.setId(rid);
        ru.setSort(5);
        // Only sort is set, so block_id stays -1.
        s.updateBlockRow(ru);
        assertThat(jdbc.queryForMap("select * from block_row where id=?", rid)).containsEntry("block_id", -1L).containsEntry("sort", 5);
        RowItem it = new RowItem();
        it.setRowId(rid);
        it.setIcon("i");
        it.setJdIcon("jd.png");
        long id = ((RowItem) s.saveRowItem(it).getData()).getId();
        // The jdIcon ends up inside the feature JSON, and status defaults to 0.
        assertThat(jdbc.queryForMap("select * from row_item where id=?", id)).containsEntry("feature", "{\"2018\":\"jd.png\"}").containsEntry("status", 0);
        RowItem iu = new RowItem();
        iu.setId(id);
        iu.setContent("c");
        iu.setFeatureMap(JSONObject.parseObject("{\"k\":\"v\"}"));
        // The feature map replaces the stored feature, while the unset icon keeps "i".
        s.updateRowItem(iu);
        assertThat(jdbc.queryForMap("select * from row_item where id=?", id)).containsEntry("content", "c").containsEntry("icon", "i").containsEntry("feature", "{\"k\":\"v\"}");
    }
}
