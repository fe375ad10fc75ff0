/*
 * Rebuilds two hot-ranking rows from play-log rankings. Block 12 is filled from playHotTop(1) and
 * block 14 from playHotTop(2). Each uses the first NORMAL row of its block in sort order. A pass
 * first marks that row's existing items ABNORMAL, then saves one course-ware item per play log in
 * ranking order, so the new items replace the visible list. A block is left as it was when fewer
 * than six logs come back or it has no NORMAL row.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.BlockRow;
import cn.gallatec.ott.entity.PlayLog;
import cn.gallatec.ott.entity.RowItem;
import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.TargetTypeEnum;
import cn.gallatec.ott.repository.BlockRowRepository;
import cn.gallatec.ott.repository.PlayLogRepository;
import cn.gallatec.ott.repository.RowItemRepository;
import cn.gallatec.ott.service.HotTopService;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class HotTopServiceImpl implements HotTopService {
    private static final Logger log = LoggerFactory.getLogger(HotTopServiceImpl.class);
    @Autowired
    BlockRowRepository blockRowRepository;
    @Autowired
    RowItemRepository rowItemRepository;
    @Autowired
    PlayLogRepository playLogRepository;



    /**
     * Both passes share one transaction, so a runtime exception thrown while building the block 14
     * items also rolls back the block 12 changes.
     */
    @Override
    @Transactional
    public void updateHotTop() {
        List<BlockRow> blockRowList = blockRowRepository.getByBlockIdAndStatusOrderBySort(12L,BaseStatusEnum.NORMAL);
        List<PlayLog> playLogs = playLogRepository.playHotTop(1);
        // Six is the minimum ranking size: with five logs, the old items stay active. Only the
        // first row, the one with the lowest sort, is refreshed.
        if(playLogs != null && playLogs.size()>=6 && blockRowList != null && blockRowList.size() > 0){
            BlockRow blockRow = blockRowList.get(0);
            // Old items are retired before the inserts; without this step the row would carry both
            // the previous and the new ranking.
            rowItemRepository.updateByRowId(BaseStatusEnum.ABNORMAL,blockRow.getId());
            for (int i = 0; i < playLogs.size(); i++) {
                PlayLog playLog = playLogs.get(i);
                RowItem rowItem = new RowItem();
                rowItem.setRowId(blockRow.getId());
                rowItem.setContent(playLog.getNames());
                rowItem.setTargetType(TargetTypeEnum.COURSE_WARE);
                rowItem.setTargetContent(playLog.getCourseId().toString());
                // Sort is 1-based and follows the ranking order, so the first log gets sort 1.
                rowItem.setSort(i+1);
                Map<String, String> feature = new HashMap<>();
                // The course-ware id goes into the feature JSON as a string, as {"wareId":"<id>"},
                // while the target content holds the course id.
                feature.put("wareId",playLog.getCourseWareId().toString());
                rowItem.setFeature(JSONObject.toJSONString(feature));
                rowItemRepository.save(rowItem);
            }
        }
        // The second pass runs whether or not the first one met its threshold.
        List<BlockRow> blockRowList1 = blockRowRepository.getByBlockIdAndStatusOrderBySort(14L,BaseStatusEnum.NORMAL);
        List<PlayLog> playLogs2 = playLogRepository.playHotTop(2);
        if(playLogs2 != null && playLogs2.size()>=6 && blockRowList1 != null && blockRowList1.size() > 0){
            BlockRow blockRow = blockRowList1.get(0);
            rowItemRepository.updateByRowId(BaseStatusEnum.ABNORMAL,blockRow.getId());
            for (int i = 0; i < playLogs2.size(); i++) {
                PlayLog playLog = playLogs2.get(i);
                RowItem rowItem = new RowItem();
                rowItem.setRowId(blockRow.getId());
                rowItem.setContent(playLog.getNames());
                rowItem.setTargetType(TargetTypeEnum.COURSE_WARE);
                rowItem.setTargetContent(playLog.getCourseId().toString());
                rowItem.setSort(i+1);
                Map<String, String> feature = new HashMap<>();
                feature.put("wareId",playLog.getCourseWareId().toString());
                rowItem.setFeature(JSONObject.toJSONString(feature));
                rowItemRepository.save(rowItem);
            }
        }
    }
}
