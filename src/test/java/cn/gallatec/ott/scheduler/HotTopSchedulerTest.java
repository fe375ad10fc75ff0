/*
 * Tests that HotTopScheduler.updateHotTop rebuilds the first row of block 12 from today's plays.
 * The tables are cleared and one row_item "old" is placed in the sort-1 row of block 12. The test
 * then logs plays for five wares, then for a sixth, and calls the scheduler after each step. It
 * checks that "old" survives five wares but is set to status 1 at six, replaced by six items in
 * order of play count.
 */
package cn.gallatec.ott.scheduler;

import static org.assertj.core.api.Assertions.assertThat;

import cn.gallatec.ott.OttTestSupport;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class HotTopSchedulerTest extends OttTestSupport {
    @Autowired HotTopScheduler scheduler;

    /**
     * Logs as many plays as the ware number, on course 77. For example, play(3) adds three rows
     * for ware 3.
     */
    void play(int ware) {
        for (int n = 0; n < ware; n++) {
            jdbc.update("insert into play_log(course_id,course_ware_id,names,gmt_created) values(77,?,?,now())", ware, "w" + ware);
        }
    }

    @Test
    void sixWaresPlayedTodayReplaceBlock12FirstRowInPlayOrder() {
        // Empties these tables so that only the plays logged below are counted.
        for (String t : new String[] {"play_log", "category", "category_relation"}) jdbc.update("delete from " + t);
        jdbc.update("delete from row_item where row_id in (select id from block_row where block_id in (12,14))");
        jdbc.update("delete from block_row where block_id in (12,14)");
        jdbc.update("insert into category(code,status) values(1,0)");
        // Links course 77 to the single new category.
        jdbc.update("insert into category_relation select 77, id from category");
        jdbc.update("insert into block_row(block_id,sort,status) values(12,2,0),(12,1,0)");
        // The sort-1 row is the block's first row, and the one the scheduler is expected to
        // replace.
        long row = jdbc.queryForObject("select id from block_row where block_id=12 and sort=1", Long.class);
        jdbc.update("insert into row_item(row_id,content,sort,status) values(?,'old',1,0)", row);
        // Plays for only five distinct wares, which must leave "old" in place.
        for (int w = 1; w <= 5; w++) play(w);
        scheduler.updateHotTop();
        assertThat(jdbc.queryForList("select content from row_item where row_id=? and status=0", String.class, row)).containsExactly("old");
        play(6);
        scheduler.updateHotTop();
        assertThat(jdbc.queryForObject("select status from row_item where row_id=? and content='old'", Integer.class, row)).isOne();
        // Each string joins content, target_type, target_content and feature. In sort order the
        // items run from w6 down to w1, so the most played ware comes first.
        assertThat(jdbc.queryForList("select concat(content,target_type,target_content,feature) from row_item where row_id=? and status=0 order by sort", String.class, row))
                .containsExactly("w61277{\"wareId\":\"6\"}", "w51277{\"wareId\":\"5\"}", "w41277{\"wareId\":\"4\"}",
                        "w31277{\"wareId\":\"3\"}", "w21277{\"wareId\":\"2\"}", "w11277{\"wareId\":\"1\"}");
    }
}
