/*
 * Serves a screen layout made of a block, its rows and each row's items, and lets callers create
 * and edit rows and items. getBlockById finds the block by the enum's name and loads normal-status
 * rows and then, row by row, normal-status items, each in sort order. It nests them into
 * BlockRowVO and BlockVO, rewrites icon paths for one channel, and hands a member event to a
 * thread pool. saveRowItem and updateRowItem turn a jdIcon or a featureMap into the item's feature
 * JSON before saving. Null or blank input gives PARAMETER_ERROR and caught exceptions give
 * UNKNOWN_ERROR. getBlockRowById, getRowItemById, saveBlockRow and updateBlockRow catch nothing,
 * so their parse and repository errors reach the caller.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.Block;
import cn.gallatec.ott.entity.BlockRow;
import cn.gallatec.ott.entity.RowItem;
import cn.gallatec.ott.enums.ActionEnum;
import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.BlockTypeEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.enums.TargetTypeEnum;
import cn.gallatec.ott.repository.BlockRepository;
import cn.gallatec.ott.repository.BlockRowRepository;
import cn.gallatec.ott.repository.CourseRepository;
import cn.gallatec.ott.repository.RowItemRepository;
import cn.gallatec.ott.repository.ScheduleRepository;
import cn.gallatec.ott.repository.TopicRepository;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.BlockService;
import cn.gallatec.ott.service.MemberEventService;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.PathPrefixConvertUtil;
import cn.gallatec.ott.vo.BlockRowVO;
import cn.gallatec.ott.vo.BlockVO;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class BlockServiceImpl implements BlockService {

    private static final Logger log = LoggerFactory.getLogger(BlockServiceImpl.class);

    @Autowired
    BlockRepository blockRepository;
    @Autowired
    BlockRowRepository blockRowRepository;
    @Autowired
    RowItemRepository rowItemRepository;
    @Autowired
    CourseRepository courseRepository;
    @Autowired
    ScheduleRepository scheduleRepository;
    @Autowired
    TopicRepository topicRepository;
    @Autowired
    RedisTemplate<String, String> redisTemplate;
    @Autowired
    private MemberEventService memberEventService;
    /**
     * Runs the event logging in getBlockById off the request thread.
     */
    @Autowired
    private ExecutorService threadPoolAsyncTaskExecutor;

    @Override
    public ApiResult getBlockById(String uid, DeviceTypeEnum deviceType, String channel, BlockTypeEnum blockType) {
        // A null blockType would fail at getName below, so it is rejected first.
        if (Objects.isNull(blockType)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        Object jsonStr = null;
        try {
            String key = "";
            if (BlockTypeEnum.PAY == blockType) {
                key = BaseConstant.PAY_BLOCK;
            } else if (BlockTypeEnum.PRESCHOOL == blockType) {
                key = BaseConstant.PRESCHOOL_BLOCK;
            } else if (BlockTypeEnum.PRIMARY == blockType) {
                key = BaseConstant.PRIMARY_SCHOOL_BLOCK;
            } else if (BlockTypeEnum.MIDDLE == blockType) {
                key = BaseConstant.MIDDLE_SCHOOL_BLOCK;
            }
            // If no block has this title and the lookup yields null, getId throws and the catch
            // returns UNKNOWN_ERROR.
            Block block = blockRepository.getByTitle(blockType.getName());
            List<BlockRow> blockRowList = blockRowRepository.getByBlockIdAndStatusOrderBySort(block.getId(), BaseStatusEnum.NORMAL);
            List<BlockRowVO> blockRowVOList = new ArrayList<>();
            // Issues one item query per row, so the query count grows with the number of normal
            // rows.
            blockRowList.stream().forEach(obj -> {
                List<RowItem> rowItemList = rowItemRepository.getByRowIdAndStatusOrderBySort(obj.getId(), BaseStatusEnum.NORMAL);
                // 拼接课乐学堂同梯渠道icon前缀
                if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
                    for (RowItem rowItem : rowItemList) {
                        rowItem.setIcon(PathPrefixConvertUtil.imageConvert(rowItem.getIcon()));
                    }
                }
                BlockRowVO blockRowVO = new BlockRowVO();
                blockRowVO.setBlockRow(obj);
                blockRowVO.setRowItemList(rowItemList);
                blockRowVOList.add(blockRowVO);
            });
            BlockVO blockVO = new BlockVO();
            blockVO.setBlock(block);
            blockVO.setBlockRowList(blockRowVOList);
            JSONObject.toJSONString(blockVO);
            // The event is queued before the response is built; an exception inside the task
            // happens on a pool thread and never reaches the catch below, so it cannot change this
            // result.
            threadPoolAsyncTaskExecutor.execute(() -> {
                memberEventService.saveInitialLog(uid, blockType, ActionEnum.INDEX, channel, deviceType);
            });
            return ApiResult.ok(blockVO);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("首页查询数据异常：{}", e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public ApiResult getBlock() {
        List<Block> blockList = null;
        try {
            // Failures are logged by message only and turned into UNKNOWN_ERROR.
            blockList = blockRepository.getBlock();
            return ApiResult.ok(blockList);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public ApiResult getBlockRowById(String blockId) {
        if (StringUtils.isBlank(blockId)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // A non-numeric id such as "12a" makes Long.parseLong throw NumberFormatException, which
        // is not caught here.
        List<BlockRow> blockRowList = blockRowRepository.getByBlockIdAndStatusOrderBySort(Long.parseLong(blockId), BaseStatusEnum.NORMAL);
        return ApiResult.ok(blockRowList);
    }

    @Override
    public ApiResult getRowItemById(String rowId) {
        if (StringUtils.isBlank(rowId)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // Same parsing rule as getBlockRowById: blank ids are rejected, non-numeric ones throw.
        List<RowItem> rowItemList = rowItemRepository.getByRowIdAndStatusOrderBySort(Long.parseLong(rowId), BaseStatusEnum.NORMAL);
        return ApiResult.ok(rowItemList);
    }

    @Override
    public ApiResult saveBlockRow(BlockRow blockRow) {
        if (Objects.isNull(blockRow)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // Returns the entity the repository gives back, not the argument.
        blockRow = blockRowRepository.save(blockRow);
        return ApiResult.ok(blockRow);
    }

    @Override
    public ApiResult updateBlockRow(BlockRow blockRow) {
        if (Objects.isNull(blockRow)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        blockRow = blockRowRepository.update(blockRow);
        return ApiResult.ok(blockRow);
    }

    @Override
    public ApiResult saveRowItem(RowItem rowItem) {
        if (Objects.isNull(rowItem)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        try {
            TargetTypeEnum targetType = rowItem.getTargetType();
            String targetContent = rowItem.getTargetContent();
            String imageName = rowItem.getIcon();
            if (targetType == TargetTypeEnum.SCHEDULE) {
                imageName = targetContent;
            }

            // A jdIcon "a.png" becomes the feature {"2018":"a.png"}.
            if (StringUtils.isNotBlank(rowItem.getJdIcon())) {
                Map<String, String> feature = new HashMap<>();
                feature.put("2018", rowItem.getJdIcon());
                rowItem.setFeature(JSONObject.toJSONString(feature));
            }
            // Runs after the jdIcon step, so a non-empty featureMap replaces that JSON and the
            // jdIcon is dropped.
            if (rowItem.getFeatureMap() != null && rowItem.getFeatureMap().size() > 0) {
                rowItem.setFeature(rowItem.getFeatureMap().toJSONString());
            }

            rowItem = rowItemRepository.save(rowItem);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return ApiResult.ok(rowItem);
    }

    @Override
    public ApiResult updateRowItem(RowItem rowItem) {
        if (Objects.isNull(rowItem)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        RowItem updateRowItem = null;
        try {
            // Loads the stored item and copies fields onto it; content, target, sort and status
            // are always overwritten, even with null values from the request.
            updateRowItem = rowItemRepository.find(rowItem.getId());
            updateRowItem.setContent(rowItem.getContent());
            updateRowItem.setTargetContent(rowItem.getTargetContent());
            updateRowItem.setTargetType(rowItem.getTargetType());
            updateRowItem.setSort(rowItem.getSort());
            updateRowItem.setStatus(rowItem.getStatus());
            // A blank icon keeps the stored one, so an icon is only ever replaced, never cleared,
            // through this path.
            if (StringUtils.isNotBlank(rowItem.getIcon())) {
                updateRowItem.setIcon(rowItem.getIcon());
            }
            // Same precedence as saveRowItem: a non-empty featureMap below overrides the jdIcon
            // feature.
            if (StringUtils.isNotBlank(rowItem.getJdIcon())) {
                Map<String, String> feature = new HashMap<>();
                feature.put("2018", rowItem.getJdIcon());
                updateRowItem.setFeature(JSONObject.toJSONString(feature));
            }

            if (rowItem.getFeatureMap() != null && rowItem.getFeatureMap().size() > 0) {
                updateRowItem.setFeature(rowItem.getFeatureMap().toJSONString());
            }

            // If the id was not found and the lookup returned null, the setters above throw and
            // the caller gets UNKNOWN_ERROR.
            updateRowItem = rowItemRepository.update(updateRowItem);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return ApiResult.ok(updateRowItem);
    }
}
