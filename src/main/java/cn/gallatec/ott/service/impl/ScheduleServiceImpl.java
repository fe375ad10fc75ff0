/*
 * Serves weekly course schedules and their wares to clients and lets administrators page, edit and
 * import them. getSchedule reads a JSON schedule page from Redis by schedule code and, on a miss,
 * uses findSchedule, which steps through stored schedules until one has exactly twelve normal
 * wares, blanks their play URLs and caches the result for a minute. getVideo builds the playback
 * response with AES-encrypted URLs, checking membership auth first for unfree wares. View and play
 * events are logged on the shared executor so logging does not delay the response. importSchedule
 * saves a Schedule and then turns the rows of an uploaded spreadsheet into its wares within one
 * transaction.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.cms.vo.ScheduleImportReq;
import cn.gallatec.ott.entity.Schedule;
import cn.gallatec.ott.entity.ScheduleWare;
import cn.gallatec.ott.enums.ActionEnum;
import cn.gallatec.ott.enums.BaseOrderEnum;
import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.ContinuityEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.enums.FreeEnum;
import cn.gallatec.ott.enums.ModuleTypeEnum;
import cn.gallatec.ott.enums.ScheduleCodeEnum;
import cn.gallatec.ott.helper.SortHelper;
import cn.gallatec.ott.page.OnePage;
import cn.gallatec.ott.repository.ScheduleRepository;
import cn.gallatec.ott.repository.ScheduleWareRepository;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.AuthService;
import cn.gallatec.ott.service.MemberEventService;
import cn.gallatec.ott.service.PlayLogService;
import cn.gallatec.ott.service.ScheduleService;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.CurrentWeekUtil;
import cn.gallatec.ott.util.EncryptUtils;
import cn.gallatec.ott.util.PathPrefixConvertUtil;
import cn.gallatec.ott.vo.AuthVO;
import cn.gallatec.ott.vo.ScheduleVO;
import cn.gallatec.ott.vo.VoideUrlVO;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ScheduleServiceImpl implements ScheduleService {

    private static final Logger log = LoggerFactory.getLogger(ScheduleServiceImpl.class);

    /**
     * Matched exactly against the text from the last dot of the upload's name, so the case must
     * match too.
     */
    private static final String EXCEL_2003 = ".xls";
    private static final String EXCEL_2007 = ".xlsx";

    @Autowired
    private ScheduleRepository scheduleRepository;

    @Autowired
    private ScheduleWareRepository scheduleWareRepository;

    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Autowired
    private MemberEventService memberEventService;

    /**
     * Runs the member event logging off the request thread.
     */
    @Autowired
    private ExecutorService threadPoolAsyncTaskExecutor;

    @Autowired
    private AuthService authService;

    @Autowired
    private PlayLogService playLogService;

    @Override
    public ApiResult getSchedule(String uid, DeviceTypeEnum deviceType, String channel, ScheduleCodeEnum code) {
        if(StringUtils.isBlank(uid)){
            return ApiResult.error(ApiCode.NO_UID);
        }
        if(Objects.isNull(code)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        ScheduleVO scheduleVO = null;
        // The cache key depends only on the code, so every uid and channel shares one cached page.
        String scheduleKey = BaseConstant.SCHEDULE_PAGE + code.getKey();
        String strSchedule = redisTemplate.opsForValue().get(scheduleKey);
        if(StringUtils.isEmpty(strSchedule)){
            scheduleVO = findSchedule(code, 0, scheduleKey);
        }else{
            scheduleVO = JSONObject.parseObject(strSchedule, ScheduleVO.class);
        }
        if(Objects.isNull(scheduleVO)){
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        // The id comes from the cached copy when there is one, so the logged id is whatever
        // schedule was cached.
        Long id = scheduleVO.getSchedule().getId();
        threadPoolAsyncTaskExecutor.execute(() -> memberEventService.saveLog(uid, code.toString(), ActionEnum.SCHEDULE,
                "schedule_id", id+"", channel, deviceType));
        // The icon conversion runs on each request after the cache read, so the cached JSON keeps
        // the stored icon paths and other channels are unaffected.
        if(BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)){
            List<ScheduleWare> scheduleWares = scheduleVO.getScheduleWares();
            for (ScheduleWare scheduleWare : scheduleWares) {
                scheduleWare.setIcon(PathPrefixConvertUtil.imageConvert(scheduleWare.getIcon()));
            }
        }
        return ApiResult.ok(scheduleVO);
    }

    @Override
    public ApiResult getVideo(String uid, DeviceTypeEnum deviceType, String channel, Long id) {
        if(StringUtils.isBlank(uid)){
            return ApiResult.error(ApiCode.NO_UID);
        }
        if(Objects.isNull(id)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        ScheduleWare scheduleWare = scheduleWareRepository.find(id);
        if(Objects.isNull(scheduleWare)){
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        VoideUrlVO voideUrlVO = new VoideUrlVO();
        voideUrlVO.setVideoid(scheduleWare.getId());
        voideUrlVO.setVideoname(scheduleWare.getTitle());
        //连续播放策略
        voideUrlVO.setContinuity(ContinuityEnum.DISCONTINUOUS_PLAY);
        if(BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)){
            scheduleWare.setIcon(PathPrefixConvertUtil.imageConvert(scheduleWare.getIcon()));
            scheduleWare.setUrl(PathPrefixConvertUtil.videoConvert(scheduleWare.getUrl()));
            scheduleWare.setHDUrl(PathPrefixConvertUtil.videoConvert(scheduleWare.getHDUrl()));
        }
        // Encrypted before the auth check, after any channel path conversion, so the encrypted URL
        // uses the converted address.
        String url =  EncryptUtils.aesEncrypt(scheduleWare.getUrl());
        AuthVO auth = null;
        // Only unfree wares are gated, and channel "1162" skips the gate; when auth type is "0"
        // the reply carries only id, name and videoneedpost "1", with no URL and no play log.
        if(FreeEnum.UNFREE.equals(scheduleWare.getFree())){
            if(!Objects.equals(channel, "1162")) {
                auth = authService.getAuth(uid, BaseConstant.KLXT_MEMBER_ORDER_PRODUCT_ID, "0");
                if (StringUtils.equals("0", auth.getType())) {
                    voideUrlVO.setVideoneedpost("1");
                    return ApiResult.ok(voideUrlVO);
                }
            }
        }
        saveLog(uid, deviceType, channel, scheduleWare);
        voideUrlVO = playLogService.getPlayLog(uid, id, url, voideUrlVO);
        // A blank play URL also yields videoneedpost "1", the same flag as the auth refusal.
        String post = StringUtils.isBlank(url) ? "1" : "0";
        voideUrlVO.setVideoneedpost(post);
        if(StringUtils.isNotBlank(scheduleWare.getHDUrl())){
            voideUrlVO.setHDVideoUrl(EncryptUtils.aesEncrypt(scheduleWare.getHDUrl()));
        }
        return ApiResult.ok(voideUrlVO);
    }
    @Override
    public ApiResult<OnePage<Schedule>> scheduleList(Schedule schedule, Integer pageNo, Integer pageSize) {
        if(StringUtils.isNotBlank(schedule.getTitle())){
            // This writes the LIKE pattern back into the caller's Schedule, so a title "abc"
            // becomes "%abc%" for both the count and the find.
            schedule.setTitle("%" + schedule.getTitle() + "%");
        }
        long count = scheduleRepository.count(schedule);
        OnePage<Schedule> onePage = new OnePage<>(count, pageNo, pageSize);
        // With no matches the empty page is returned without running the list query.
        if(count == 0){
            return ApiResult.ok(onePage);
        }
        // The LinkedHashMap keeps insertion order, so weekSeq descending is the primary sort and
        // gmtCreated ascending only breaks ties.
        List<Schedule> scheduleList = scheduleRepository.find(schedule, onePage.getStart(), onePage.getPageSize(), SortHelper.sortMap2Sort(
               new LinkedHashMap<String, BaseOrderEnum>(){
                   {
                       put("weekSeq", BaseOrderEnum.DESC);
                       put("gmtCreated", BaseOrderEnum.ASC);
                   }
               }
        ));
        onePage.setList(scheduleList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult<Schedule> findById(Long id) {
        if(Objects.isNull(id)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        Schedule schedule = scheduleRepository.find(id);
        return ApiResult.ok(schedule);
    }

    @Override
    public ApiResult<Schedule> update(Schedule schedule) {
        Schedule update = scheduleRepository.update(schedule);
        return ApiResult.ok(update);
    }

    @Override
    public ApiResult<List<ScheduleWare>> scheduleWareList(ScheduleWare scheduleWare) {
        List<ScheduleWare> scheduleWares = scheduleWareRepository.find(scheduleWare);
        return ApiResult.ok(scheduleWares);
    }

    @Override
    public ApiResult<ScheduleWare> updateScheduleWare(ScheduleWare scheduleWare) {
        ScheduleWare update = scheduleWareRepository.update(scheduleWare);
        return ApiResult.ok(update);
    }

    @Override
    @Transactional
    public ApiResult importSchedule(ScheduleImportReq scheduleImportReq) {
        Schedule schedule = new Schedule();
        schedule.setTitle(scheduleImportReq.getTitle());
        schedule.setCode(scheduleImportReq.getScheduleCode());
        schedule.setWeekSeq(scheduleImportReq.getWeekSeq());
        schedule = scheduleRepository.save(schedule);
        if(Objects.isNull(schedule)){
            return ApiResult.error(ApiCode.OPERATION_FAIL);
        }
        List<ScheduleWare> saveWare = importScheduleWare(schedule, scheduleImportReq.getFile());
        return ApiResult.ok(saveWare);
    }

    private List<ScheduleWare> importScheduleWare(Schedule schedule, MultipartFile file) {
        Workbook wb = getWorkbook(file);
        // Only the sheet named "课件" is read; an unreadable file or a missing sheet both end in the
        // same exception.
        Sheet sheet = Objects.isNull(wb) ? null : wb.getSheet("课件");
        if (Objects.isNull(sheet)) {
            throw new IllegalArgumentException("解析的文件格式有误！");
        }
        // getLastRowNum is zero-based, so the loop runs from 1 to it inclusive, skipping the
        // header row and keeping the last row; a sheet with header only gives an empty list.
        int rows= sheet.getLastRowNum();
        List<ScheduleWare> scheduleWareList = new ArrayList<>();
        for(int i=1;i<=rows;i++){
            Row row = sheet.getRow(i);
            if (Objects.isNull(row)) {
                continue;
            }
            // Columns 0 and 4 are not read.
            String code = getCell(row.getCell(1));//编码
            String subTitle = getCell(row.getCell(2));//副标题
            String wareTitle = getCell(row.getCell(3));//课件名称
            String free = "否";//是否免费
            FreeEnum isFree = free=="是"?FreeEnum.FREE:FreeEnum.UNFREE;
            String sort = getCell(row.getCell(5));//排序
            String playUrl = getCell(row.getCell(6));//播放地址
            ScheduleWare scheduleWare = new ScheduleWare();
            scheduleWare.setScheduleId(schedule.getId());
            scheduleWare.setCode(code);
            scheduleWare.setTitle(wareTitle);
            scheduleWare.setFree(isFree);
            scheduleWare.setSubTitle(subTitle);
            // createInteger returns null for a null cell, but a text value that is not a number
            // throws NumberFormatException.
            scheduleWare.setSort(NumberUtils.createInteger(sort));
            scheduleWare.setUrl(playUrl);
            scheduleWareList.add(scheduleWare);
        }
        IOUtils.closeQuietly(wb);
        List<ScheduleWare> scheduleWares = scheduleWareRepository.save(scheduleWareList);
        return scheduleWares;
    }

    /**
     * Text cells are trimmed; numeric cells are cut to an int, so 3.7 becomes "3"; blank, boolean,
     * formula and other types give null.
     */
    private String getCell(Cell cell) {
        if(Objects.nonNull(cell)) {
            CellType cellType = cell.getCellTypeEnum();
            if (cellType == CellType.STRING) {
                return cell.getStringCellValue().trim();
            } else if (cellType == CellType.NUMERIC) {
                int numericCellValue = (int) cell.getNumericCellValue();
                return numericCellValue + "";
            }
        }
        return null;
    }

    private Workbook getWorkbook(MultipartFile file) {
        Workbook workbook = null;
        String fileName = file.getOriginalFilename();
        // With no dot, lastIndexOf gives -1 and Math.max makes the whole name the type, which
        // matches neither constant, so null is returned; "a.b.xlsx" yields ".xlsx".
        String fileType = fileName.substring(Math.max(0, fileName.lastIndexOf(".")));
        try {
            if (EXCEL_2003.equals(fileType)) {
                workbook = new HSSFWorkbook(file.getInputStream());
            } else if (EXCEL_2007.equals(fileType)) {
                workbook = new XSSFWorkbook(file.getInputStream());
            }
        } catch (IOException e) {
            // The IOException is logged and swallowed, leaving null so the caller reports a bad
            // file format.
            log.error("find input stream is error , {}", e.getMessage(), e);
        }
        return workbook;
    }

    private void saveLog(String uid, DeviceTypeEnum deviceType, String channel, ScheduleWare scheduleWare) {
        threadPoolAsyncTaskExecutor.execute(() -> memberEventService.saveVideoLog(uid, ActionEnum.VIDEO,
                "schedule_video", scheduleWare.getId()+"",  channel, deviceType));
    }

    /**
     * Recurses with offset+1 each time a candidate lacks exactly twelve normal wares, until one
     * qualifies or the repository returns null; e.g. if offset 0 has 11 wares and offset 1 has 12,
     * the offset 1 schedule is returned.
     */
    private ScheduleVO findSchedule(ScheduleCodeEnum code, int offset, String scheduleKey) {
        int weekSeq = CurrentWeekUtil.currentWeek();
        // Asks for one schedule at the given offset, passing the code's ordinal and the current
        // week number.
        Schedule schedule = scheduleRepository.oneWeekSeqIsDesc(code.ordinal(), offset, 1, weekSeq);
        if(Objects.isNull(schedule)){
            // A single space is stored, not an empty value, so for 20 seconds getSchedule's
            // isEmpty check treats the key as present and does not query the database again.
            redisTemplate.opsForValue().set(scheduleKey, " ", 20, TimeUnit.SECONDS);
            return null;
        }
        List<ScheduleWare> scheduleWares = scheduleWareRepository.getByScheduleIdAndStatusOrderBySortAsc(schedule.getId(), BaseStatusEnum.NORMAL);
        // A null or empty list and any count other than 12 are both skipped.
        if(CollectionUtils.isEmpty(scheduleWares) || 12 != scheduleWares.size()){
            return findSchedule(code, ++offset , scheduleKey);
        }
        // URLs are blanked before the page is cached and returned, so play addresses reach clients
        // only through getVideo in encrypted form.
        scheduleWares.forEach(scheduleWare -> {
            scheduleWare.setUrl(null);
            scheduleWare.setHDUrl(null);
        });
        ScheduleVO scheduleVO = new ScheduleVO();
        scheduleVO.setSchedule(schedule);
        scheduleVO.setScheduleWares(scheduleWares);
        scheduleVO.setModuleType(ModuleTypeEnum.SCHEDULE);
        String strSchedule = JSONObject.toJSONString(scheduleVO);
        // The full page lives one minute, against 20 seconds for the no-result marker.
        redisTemplate.opsForValue().set(scheduleKey, strSchedule,  1, TimeUnit.MINUTES);
        return scheduleVO;
    }

}
