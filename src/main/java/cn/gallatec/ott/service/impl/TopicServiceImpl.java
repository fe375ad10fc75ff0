/*
 * Serves topic pages, topic videos and admin edits of topics and their relation entries, and
 * bulk-imports both from an Excel sheet. Reads go through TopicRepository and
 * TopicRelationRepository. For one channel code, image and video paths are rewritten by
 * PathPrefixConvertUtil before anything is returned. Member events and watch history are written
 * on the shared thread pool after the response is built, so those writes never delay or fail a
 * request. The import opens the upload with POI, then walks the sheet and inserts rows directly
 * through DBhelper.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.CourseWare;
import cn.gallatec.ott.entity.Topic;
import cn.gallatec.ott.entity.TopicRelation;
import cn.gallatec.ott.enums.ActionEnum;
import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.ContinuityEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.enums.FreeEnum;
import cn.gallatec.ott.enums.HistoryTypeEnum;
import cn.gallatec.ott.enums.ModuleTypeEnum;
import cn.gallatec.ott.page.OnePage;
import cn.gallatec.ott.repository.CourseRepository;
import cn.gallatec.ott.repository.CourseWareRepository;
import cn.gallatec.ott.repository.TopicRelationRepository;
import cn.gallatec.ott.repository.TopicRepository;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.AuthService;
import cn.gallatec.ott.service.MemberEventService;
import cn.gallatec.ott.service.MemberHistoryService;
import cn.gallatec.ott.service.PlayLogService;
import cn.gallatec.ott.service.TopicService;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.DBhelper;
import cn.gallatec.ott.util.EncryptUtils;
import cn.gallatec.ott.util.PathPrefixConvertUtil;
import cn.gallatec.ott.util.SnowflakeIdUtil;
import cn.gallatec.ott.vo.AuthVO;
import cn.gallatec.ott.vo.TopicPageVO;
import cn.gallatec.ott.vo.VoideUrlVO;

import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import javax.transaction.Transactional;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class TopicServiceImpl implements TopicService {

    private static final Logger log = LoggerFactory.getLogger(TopicServiceImpl.class);

    @Autowired
    private TopicRepository topicRepository;

    @Autowired
    private TopicRelationRepository topicRelationRepository;

    @Autowired
    private MemberEventService memberEventService;


    /**
     * Fire-and-forget pool for event and history logging; tasks submitted here outlive the request
     * that queued them.
     */
    @Autowired
    private ExecutorService threadPoolAsyncTaskExecutor;

    @Autowired
    private AuthService authService;

    @Autowired
    private PlayLogService playLogService;

    @Autowired
    private MemberHistoryService memberHistoryService;

    @Autowired
    private CourseWareRepository courseWareRepository;

    @Autowired
    private CourseRepository courseRepository;


    /**
     * Builds a TopicPageVO from the topic and its NORMAL relations in sort order, then queues an
     * event log keyed by the topic id.
     */
    @Override
    public ApiResult getTopic(String uid, DeviceTypeEnum deviceType, String channel, Long id) {
        if (StringUtils.isBlank(uid)) {
            return ApiResult.error(ApiCode.NO_UID);
        }

        if (Objects.isNull(id)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        final Topic topic = topicRepository.find(id);
        if (Objects.isNull(topic)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        // The rewrite edits the entity returned by the repository, so it runs only after the null
        // check.
        if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
            topic.setIcon(PathPrefixConvertUtil.imageConvert(topic.getIcon()));
            topic.setBgImg(PathPrefixConvertUtil.imageConvert(topic.getBgImg()));
            topic.setCoverImg(PathPrefixConvertUtil.imageConvert(topic.getCoverImg()));
        }

        final List<TopicRelation> topicRelations = topicRelationRepository.getByTopicIdAndStatusOrderBySort(topic.getId(), BaseStatusEnum.NORMAL);
        for (final TopicRelation topicRelation : topicRelations) {
            // Relations of target type 1 are sent without their standard or HD content.
            if (Objects.equals(topicRelation.getTargetType(), 1)) {
                topicRelation.setTargetContent(null);
                topicRelation.setHDTargetContent(null);
            }
        }
        final TopicPageVO topicPageVO = new TopicPageVO();
        topicPageVO.setTopic(topic);
        topicPageVO.setTopicRelations(topicRelations);
        topicPageVO.setModuleType(ModuleTypeEnum.TOPIC);

        //异步
        this.threadPoolAsyncTaskExecutor.execute(() -> memberEventService.saveLog(uid, id + "", ActionEnum.TOPIC, "topic_id", topic.getId() + "", channel, deviceType));
        return ApiResult.ok(topicPageVO);
    }

    /**
     * Returns a VoideUrlVO for one relation; videoneedpost "1" tells the caller playback is
     * blocked or has no URL.
     */
    @Override
    public ApiResult getVideo(String uid, DeviceTypeEnum deviceType, String channel, Long id) {
        if (StringUtils.isBlank(uid)) {
            return ApiResult.error(ApiCode.NO_UID);
        }

        if (Objects.isNull(id)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        TopicRelation topicRelation = topicRelationRepository.find(id);
        if (Objects.isNull(topicRelation)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }

        VoideUrlVO voideUrlVO = new VoideUrlVO();
        voideUrlVO.setVideoid(topicRelation.getId());
        voideUrlVO.setVideoname(topicRelation.getTargetName());
        voideUrlVO.setContinuity(ContinuityEnum.DISCONTINUOUS_PLAY);

        // Paths are converted before encryption, so the encrypted URL below carries the rewritten
        // prefix.
        if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
            topicRelation.setIcon(PathPrefixConvertUtil.imageConvert(topicRelation.getIcon()));
            topicRelation.setWareIcon(PathPrefixConvertUtil.imageConvert(topicRelation.getWareIcon()));
            topicRelation.setTargetContent(PathPrefixConvertUtil.videoConvert(topicRelation.getTargetContent()));
            topicRelation.setHDTargetContent(PathPrefixConvertUtil.videoConvert(topicRelation.getHDTargetContent()));
        }

        String url = EncryptUtils.aesEncrypt(topicRelation.getTargetContent());
        // Paid content is checked against the member order product unless the channel is 1162;
        // auth type "0" returns early, so no history or event is logged for that request.
        if (FreeEnum.UNFREE.equals(topicRelation.getFree()) && !Objects.equals(channel, "1162")) {
            AuthVO auth = authService.getAuth(uid, BaseConstant.KLXT_MEMBER_ORDER_PRODUCT_ID, "0");
            if (StringUtils.equals("0", auth.getType())) {
                voideUrlVO.setVideoneedpost("1");
                return ApiResult.ok(voideUrlVO);
            }
        }

        // The history record reuses the relation's topic id as courseId and its icon as playUrl.
        CourseWare courseWare = new CourseWare();
        courseWare.setCourseId(topicRelation.getTopicId());
        courseWare.setTitle(topicRelation.getTargetName());
        courseWare.setPlayUrl(topicRelation.getIcon());

        this.saveLog(uid, deviceType, channel, topicRelation, courseWare);

        // The play-log service returns the VO that is used from here on, so fields are set on its
        // result, not on the one built above.
        voideUrlVO = playLogService.getPlayLog(uid, id, url, voideUrlVO);

        // A blank content path makes the encrypted url blank as well, and that sets post to "1".
        String post = StringUtils.isBlank(url) ? "1" : "0";
        voideUrlVO.setVideoneedpost(post);
        if (StringUtils.isNotBlank(topicRelation.getHDTargetContent())) {
            voideUrlVO.setHDVideoUrl(EncryptUtils.aesEncrypt(topicRelation.getHDTargetContent()));
        }
        return ApiResult.ok(voideUrlVO);
    }

    @Override
    public ApiResult getTopicList(Topic topic, Integer pageNo, Integer pageSize) {
        if (StringUtils.isNotBlank(topic.getTitle())) {
            topic.setTitle("%" + topic.getTitle() + "%");
        }
        long count = topicRepository.count(topic);
        OnePage<Topic> onePage = new OnePage<Topic>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        List<Topic> topicList = topicRepository.find(topic, onePage.getStart(), onePage.getPageSize());
        if (topicList == null || topicList.size() == 0) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        onePage.setList(topicList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult getTopicById(String id) {
        if (StringUtils.isBlank(id) || !StringUtils.isNumeric(id)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        Topic topic = topicRepository.find(Long.parseLong(id));
        return ApiResult.ok(topic);
    }

    /**
     * Copies the topic's icon onto all its relations in the same transaction. On failure it marks
     * rollback-only and returns an error instead of throwing, so both updates are undone together.
     */
    @Override
    @Transactional
    public ApiResult updateTopic(Topic topic) {
        if (Objects.isNull(topic)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        try {
            topicRepository.update(topic);
            topicRelationRepository.updateByTopicId(topic.getIcon(), topic.getId());
            return ApiResult.ok(topic);
        } catch (Exception e) {
            log.error(e.getMessage());
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public ApiResult saveTopic(Topic topic) {
        if (Objects.isNull(topic)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        try {
            topic = topicRepository.save(topic);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
        return ApiResult.ok(topic);
    }


    @Override
    public ApiResult getTopicRelation(String topicId) {
        if (StringUtils.isBlank(topicId)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        try {
            List<TopicRelation> topicRelationsList = topicRelationRepository.getByTopicIdAndStatusOrderBySort(Long.parseLong(topicId), BaseStatusEnum.NORMAL);
            return ApiResult.ok(topicRelationsList);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public ApiResult saveTopicRelation(TopicRelation topicRelation) {
        if (Objects.isNull(topicRelation)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        try {
            Topic topic = topicRepository.find(topicRelation.getTopicId());
            if (Objects.isNull(topic)) {
                return ApiResult.error(ApiCode.NOT_FOUND);
            }
            topicRelation.setIcon(topic.getIcon());
            topicRelation = topicRelationRepository.save(topicRelation);
            return ApiResult.ok(topicRelation);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public ApiResult updateTopicRelation(TopicRelation topicRelation) {
        if (Objects.isNull(topicRelation)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        try {
            topicRelationRepository.update(topicRelation);
            return ApiResult.ok(topicRelation);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public ApiResult insertExclFile(InputStream  in,String originalFilename) {
        Workbook rwb = null;
        int rows =0;
        try {
            rwb = getWorkbook(in,originalFilename);
            rows = importTopic(rwb);
        } catch (Exception e) {
            e.printStackTrace();
            return ApiResult.error(ApiCode.FILE_UPLOAD_ERROR);
        }
        return ApiResult.ok("导入结束,导入"+rows+"行");
    }

    /**
     * Expects a sheet named "Sheet1" with a header in row 0. A row with a code in column 0 starts
     * a new topic. Every row with a value in column 13 adds a relation under the most recent
     * topic. For example, row 1 with A in column 0 and X in column 13, then row 2 with column 0
     * blank and Y in column 13, gives one topic and two relations, both under A's id, and returns
     * 2.
     */
    public int importTopic(Workbook rwb) {
        int rows = 0;
        int imported = 0;
        try{
            Sheet rs = rwb.getSheet("Sheet1");
            // getLastRowNum is a zero-based index, and cols is only printed.
            rows = rs.getLastRowNum();
            int cols = 0;
            if(rows>0){
                cols = rs.getRow(0).getLastCellNum();
            }
            System.out.println("cols:" + cols + " rows:" + rows);
            DBhelper db = new DBhelper();
            // Relation rows that come before any topic row are attached to this initial id with an
            // empty icon.
            long pId = SnowflakeIdUtil.getSnowflakeIdUtil().nextId();
            String icon = "";
            // rows is the index of the last row, so it is included
            for (int i = 1; i <= rows; i++) {

                Row row = rs.getRow(i);
                // Rows with no relation code are skipped entirely, even if they carry a topic in
                // column 0.
                if (row == null || StringUtils.isBlank(getCell(row.getCell(13)))){
                    continue;
                }
                if (StringUtils.isNotBlank(getCell(row.getCell(0)))) {
                    pId = SnowflakeIdUtil.getSnowflakeIdUtil().nextId();
                    String code = getCell(row.getCell(0));
                    String title = getCell(row.getCell(1));
                    // icon stays set across later rows, so each relation gets the icon of the
                    // topic row above it.
                    icon = getCell(row.getCell(3));
                    icon = "http://image-host.example/ott80/vertical/"+icon+".jpg";
                    String bgImg =  getCell(row.getCell(4));
                    bgImg= "http://image-host.example/ott80/test/"+bgImg+".jpg";
                    String coverImg = getCell(row.getCell(5));
                    coverImg= "http://image-host.example/ott80/test/"+coverImg+".jpg";
                    String template = "TOPIC_TEMPLATE_1";
                    String showType = getCell(row.getCell(6));
                    // Column 6 chooses the template: the literal shown selects TOPIC_TEMPLATE_2,
                    // and anything else keeps TOPIC_TEMPLATE_1.
                    if ("图片".equals(showType)){
                        template = "TOPIC_TEMPLATE_2";
                    }
                    String sql = "insert into topic (id,code,title,icon,bg_img,template_code,status,cover_img) values (?,?,?,?,?,?,?,?)";
                    db.AddU(sql,new String[] {pId+"",code, title,icon,bgImg,template,"1",coverImg});
                }
                long id = SnowflakeIdUtil.getSnowflakeIdUtil().nextId();
                String code = getCell(row.getCell(13));
                String targetName = getCell(row.getCell(14));
                String sort = getCell(row.getCell(15));
                String free = getCell(row.getCell(17));
                // Only the exact literal in column 17 maps to free "1"; blank or any other text
                // maps to "0".
                if ("是".equals(free)){
                    free="1";
                } else {
                    free = "0";
                }
                String targetContent = getCell(row.getCell(18));
                String wareImg = getCell(row.getCell(19));
                // The image name is wrapped in a fixed host prefix and .jpg suffix; the result is
                // built but not inserted.
                wareImg= "http://image-host.example/ott80/test/"+wareImg+".jpg";
                String sql = "insert into topic_relation (id,topic_id,target_content,free,sort,status,code,target_name,icon) values (?,?,?,?,?,?,?,?,?)";
                // All values go in as strings, so sort and free rely on the database to convert
                // them.
                db.AddU(sql,new String[] {id+"",pId + "",targetContent,free,sort,"1",code,targetName,icon});
                imported++;

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return imported;
    }

    /**
     * Both writes run in one pool task, in order: history first, then the video event.
     */
    private void saveLog(String uid, DeviceTypeEnum deviceType, String channel, TopicRelation topicRelation, CourseWare courseWare) {
        this.threadPoolAsyncTaskExecutor.execute(() -> {
            memberHistoryService.saveCourseMemberHistory(uid, courseWare, HistoryTypeEnum.TOPIC);
            memberEventService.saveVideoLog(uid, ActionEnum.VIDEO, "topic_video", topicRelation.getId() + "", channel, deviceType);
        });
    }
    private static final String excel2003L = ".xls";
    private static final String excel2007U = ".xlsx";
    /**
     * The extension is taken from the last dot and compared case-sensitively, so ".XLS" is
     * rejected. A name with no dot makes substring(-1) throw, which insertExclFile reports as an
     * upload error.
     */
    private Workbook getWorkbook(InputStream inStr, String fileName) throws Exception {
        Workbook wb = null;
        String fileType = fileName.substring(fileName.lastIndexOf("."));
        if (excel2003L.equals(fileType)) {
            wb = new HSSFWorkbook(inStr); //2003-
        } else if (excel2007U.equals(fileType)) {
            wb = new XSSFWorkbook(inStr); //2007+
        } else {
            throw new Exception("解析的文件格式有误！");
        }
        return wb;
    }

    /**
     * Forces the cell to string type so numeric cells come back as text; this changes the cell in
     * the workbook. A missing cell yields null, which StringUtils treats as blank.
     */
    private String getCell(Cell cell) {
        if (Objects.nonNull(cell)) {
            cell.setCellType(Cell.CELL_TYPE_STRING);
            return cell.getStringCellValue();
        }
        return null;
    }
}
