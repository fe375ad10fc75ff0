/*
 * Serves course detail, video playback, recommendation and admin list/save/update requests for
 * courses and their videos (course wares), returning every outcome wrapped in an ApiResult.
 * Playback runs getVideo, then continuousPlay or discontinuousPlay depending on the course's
 * continuity setting; both rely on getAuth to decide whether locked videos get a URL. A ware can
 * be free either through its own free flag or through a per-channel ChannelWareInfo row. Play URLs
 * are AES-encrypted before leaving the service, and one channel code also gets image and video
 * path prefixes rewritten. Member history and event logs are written asynchronously on a shared
 * executor.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.ChannelWareInfo;
import cn.gallatec.ott.entity.Course;
import cn.gallatec.ott.entity.CourseWare;
import cn.gallatec.ott.entity.OrderInfo;
import cn.gallatec.ott.enums.ActionEnum;
import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.ContinuityEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.enums.FreeEnum;
import cn.gallatec.ott.enums.HistoryTypeEnum;
import cn.gallatec.ott.enums.ModuleTypeEnum;
import cn.gallatec.ott.enums.PayStatusEnum;
import cn.gallatec.ott.page.OnePage;
import cn.gallatec.ott.repository.ChannelWareInfoRepository;
import cn.gallatec.ott.repository.CourseRepository;
import cn.gallatec.ott.repository.CourseWareRepository;
import cn.gallatec.ott.repository.OrderInfoRepository;
import cn.gallatec.ott.repository.RecommendRepository;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.AuthService;
import cn.gallatec.ott.service.CourseService;
import cn.gallatec.ott.service.MemberEventService;
import cn.gallatec.ott.service.MemberHistoryService;
import cn.gallatec.ott.service.PlayLogService;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.EncryptUtils;
import cn.gallatec.ott.util.PathPrefixConvertUtil;
import cn.gallatec.ott.vo.AuthVO;
import cn.gallatec.ott.vo.CourseVO;
import cn.gallatec.ott.vo.VoideUrlVO;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class CourseServiceImpl implements CourseService {

    private static final Logger log = LoggerFactory.getLogger(CourseServiceImpl.class);

    @Autowired
    private CourseRepository courseRepository;

    @Autowired
    private CourseWareRepository courseWareRepository;

    @Autowired
    private MemberHistoryService memberHistoryService;

    @Autowired
    private MemberEventService memberEventService;

    @Autowired
    private AuthService authService;

    @Autowired
    private PlayLogService playLogService;

    /**
     * Shared pool that runs the event and history log writes, so a request returns without waiting
     * for them.
     */
    @Autowired
    private ExecutorService threadPoolAsyncTaskExecutor;

    /**
     * Caches the per-course ware lists as JSON strings, under separate keys for the free and the
     * member lists.
     */
    @Autowired
    private RedisTemplate<String, String> redisTemplate;

    @Autowired
    private OrderInfoRepository orderInfoRepository;

    @Autowired
    private RecommendRepository recommendRepository;

    @Autowired
    private ChannelWareInfoRepository channelWareInfoRepository;

    @Override
    public ApiResult getCourse(String uid, DeviceTypeEnum deviceType, String channel, Long id) {
        // A blank uid is checked first, so it gives NO_UID even when id is also missing.
        if (StringUtils.isBlank(uid)) {
            return ApiResult.error(ApiCode.NO_UID);
        }
        if (Objects.isNull(id)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        Course course = courseRepository.find(id);
        if (Objects.isNull(course)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        // Only this channel gets its image paths rewritten; the Course entity is changed in place
        // before it is placed in the response.
        if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
            course.setIconImg(PathPrefixConvertUtil.imageConvert(course.getIconImg()));
            course.setCoverImg(PathPrefixConvertUtil.imageConvert(course.getCoverImg()));
        }
        // Only NORMAL-status wares are listed, in sort order; their URLs are cleared so the detail
        // response never carries playable links.
        List<CourseWare> courseWares = courseWareRepository.getByCourseIdAndStatusOrderBySort(course.getId(), BaseStatusEnum.NORMAL);
        List<Long> wareIds = new ArrayList<>();
        courseWares.forEach(courseWare -> {
            courseWare.setPlayUrl(null);
            courseWare.setHDPlayUrl(null);
            wareIds.add(courseWare.getId());
        });
        // Per-channel overrides: a matching row replaces the ware's own free flag, and wares with
        // no row keep theirs. Collectors.toMap throws IllegalStateException if two rows share a
        // ware id, so this relies on at most one row per channel and ware.
        List<ChannelWareInfo> channelWareInfoList = channelWareInfoRepository.findByChannelAndWareIdIn(channel, wareIds);
        Map<Long, FreeEnum> freeMap = channelWareInfoList.stream().collect(Collectors.toMap(ChannelWareInfo::getWareId, channelWareInfo -> channelWareInfo.getFree()));
        courseWares.forEach(courseWare -> {
            FreeEnum freeEnum = freeMap.get(courseWare.getId());
            if (Objects.nonNull(freeEnum)) {
                courseWare.setFree(freeEnum);
            }
        });
        // Splits the description on commas: "a,b" gives ["a","b"], "a" gives ["a"], and null or ""
        // gives an empty list. String.split drops trailing empty pieces, so "a,b," also gives
        // ["a","b"].
        List<String> descriptionList = new ArrayList<>();
        String descriptions = course.getDescription();
        if (StringUtils.isNotEmpty(descriptions)) {
            if (StringUtils.contains(descriptions, ",")) {
                String[] description = descriptions.split("\\,");
                Collections.addAll(descriptionList, description);
            } else {
                descriptionList.add(descriptions);
            }
        }
        List<String> keyWordList = new ArrayList<>();
        String keyWords = course.getKeyWords();
        // Keywords follow the same comma rules as the description.
        if (StringUtils.isNotEmpty(keyWords) && StringUtils.contains(keyWords, ",")) {
            String[] keyWord = keyWords.split("\\,");
            Collections.addAll(keyWordList, keyWord);
        } else if (StringUtils.isNotEmpty(keyWords)) {
            keyWordList.add(keyWords);
        }

        CourseVO courseVO = new CourseVO();
        courseVO.setCourseType(course.getCourseType());
        courseVO.setDescription(descriptionList);
        courseVO.setKeyWords(keyWordList);
        courseVO.setCourse(course);
        courseVO.setCourseWares(courseWares);
        courseVO.setModuleType(ModuleTypeEnum.COURSE);
        // getAuth reads only the ware's course id, and every ware here shares it, so the last ware
        // stands in for the whole course; a course with no wares gets a null auth.
        AuthVO auth = courseWares.isEmpty() ? null : getAuth(uid, courseWares.get(courseWares.size() - 1), channel);
        courseVO.setAuth(auth);
        // The event log runs on the pool after the response object is built, so a logging failure
        // does not change the result.
        threadPoolAsyncTaskExecutor.execute(() -> {
            memberEventService.saveLog(uid, id + "", ActionEnum.COURSE, "course_id", course.getId() + "", channel, deviceType);
        });
        return ApiResult.ok(courseVO);
    }

    @Override
    public ApiResult getVideo(String uid, DeviceTypeEnum deviceType, String channel, Long id) {
        if (StringUtils.isBlank(uid)) {
            return ApiResult.error(ApiCode.NO_UID);
        }
        if (Objects.isNull(id)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // The video id is resolved to its ware first, then to its parent course, because the
        // course's continuity setting decides which playback shape is returned.
        CourseWare courseWare = courseWareRepository.find(id);
        if (Objects.isNull(courseWare)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        Course course = courseRepository.find(courseWare.getCourseId());
        if (Objects.isNull(course)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
            course.setIconImg(PathPrefixConvertUtil.imageConvert(course.getIconImg()));
            course.setCoverImg(PathPrefixConvertUtil.imageConvert(course.getCoverImg()));
            courseWare.setPlayUrl(PathPrefixConvertUtil.videoConvert(courseWare.getPlayUrl()));
            courseWare.setHDPlayUrl(PathPrefixConvertUtil.videoConvert(courseWare.getHDPlayUrl()));
        }
        // Continuous courses return a list of every ware in the course, discontinuous ones return
        // a single object, and any other continuity value gives DATA_ERROR.
        if (ContinuityEnum.CONTINUOUS_PLAY == course.getContinuity()) {
            List<VoideUrlVO> voideUrlVOS = continuousPlay(uid, deviceType, channel, courseWare);
            return ApiResult.ok(voideUrlVOS);
        } else if (ContinuityEnum.DISCONTINUOUS_PLAY == course.getContinuity()) {
            VoideUrlVO voideUrlVO = this.discontinuousPlay(uid, deviceType, channel, courseWare);
            voideUrlVO.setContinuity(course.getContinuity());
            return ApiResult.ok(voideUrlVO);
        } else {
            return ApiResult.error(ApiCode.DATA_ERROR);
        }
    }

    /**
     * 非连续播放：单个视频
     *
     * @param uid        会员ID
     * @param deviceType 设备类型
     * @param channel    渠道
     * @param courseWare 视频实体
     */
    private VoideUrlVO discontinuousPlay(String uid, DeviceTypeEnum deviceType, String channel, CourseWare courseWare) {
        // Fills id, name and continuity up front, so even the locked response that asks for
        // payment still names the video.
        VoideUrlVO voideUrlVO = new VoideUrlVO();
        voideUrlVO.setVideoid(courseWare.getId());
        voideUrlVO.setVideoname(courseWare.getTitle());
        voideUrlVO.setContinuity(ContinuityEnum.DISCONTINUOUS_PLAY);
        if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
            courseWare.setPlayUrl(PathPrefixConvertUtil.videoConvert(courseWare.getPlayUrl()));
            courseWare.setHDPlayUrl(PathPrefixConvertUtil.videoConvert(courseWare.getHDPlayUrl()));
        }
        // The play is logged before the access check, so locked attempts are recorded too.
        this.saveLog(uid, deviceType, channel, courseWare);
        ChannelWareInfo channelWareInfo = channelWareInfoRepository.findByChannelAndWareIdAndFree(channel, courseWare.getId(), FreeEnum.FREE);
        // A ware counts as free when its own flag is FREE or a FREE row exists for this channel;
        // only when neither holds is the member's authorisation consulted.
        if (!FreeEnum.FREE.equals(courseWare.getFree()) && Objects.isNull(channelWareInfo)) {
            AuthVO auth = getAuth(uid, courseWare, channel);
            // Auth type "0" means not authorised: videoneedpost "1" is returned without any URL.
            if (StringUtils.equals("0", auth.getType())) {
                voideUrlVO.setVideoneedpost("1");
                return voideUrlVO;
            }else {
                String url = EncryptUtils.aesEncrypt(courseWare.getPlayUrl());
                // getPlayLog gets the encrypted URL and the partly filled object, and its return
                // value replaces voideUrlVO, so fields are set on that returned object afterwards.
                voideUrlVO = playLogService.getPlayLog(uid, courseWare.getId(), url, voideUrlVO);
                voideUrlVO.setVideoneedpost("0");
                // The HD URL is optional; a blank one is left unset rather than encrypted.
                if(StringUtils.isNotBlank(courseWare.getHDPlayUrl())){
                    voideUrlVO.setHDVideoUrl(EncryptUtils.aesEncrypt(courseWare.getHDPlayUrl()));
                }
                return voideUrlVO;
            }
        }
        // Free wares, and locked ones the member may open, take this same encrypt-and-playlog
        // path.
        String url = EncryptUtils.aesEncrypt(courseWare.getPlayUrl());
        voideUrlVO = playLogService.getPlayLog(uid, courseWare.getId(), url, voideUrlVO);
        voideUrlVO.setVideoneedpost("0");
        if(StringUtils.isNotBlank(courseWare.getHDPlayUrl())){
            voideUrlVO.setHDVideoUrl(EncryptUtils.aesEncrypt(courseWare.getHDPlayUrl()));
        }
        return voideUrlVO;
    }


    /**
     * 连续播放：同课程视频
     *
     * @param uid        会员ID
     * @param deviceType 设备类型
     * @param channel    渠道
     * @param courseWare 视频实体
     */

    private List<VoideUrlVO> continuousPlay(String uid, DeviceTypeEnum deviceType, String channel, CourseWare courseWare) {
        List<CourseWare> courseWareList;
        // Authorisation is checked once for the requested ware and applied to the whole course
        // list.
        AuthVO auth = getAuth(uid, courseWare, channel);
        if (StringUtils.equals("0", auth.getType())) {
            //非会员
            courseWareList = getRedisFreeCourseWareList(courseWare, channel);
            if (courseWareList != null) {
                List<Long> wareIds = new ArrayList<>();
                courseWareList.forEach(ware -> wareIds.add(ware.getId()));
                // One query fetches the channel FREE rows for all wares in the list, so the free
                // test below needs no query per ware.
                List<ChannelWareInfo> channelWareInfos = channelWareInfoRepository.findByChannelAndWareIdInAndFree(channel, wareIds, FreeEnum.FREE);
                List<Long> freeWareIds = new ArrayList<>();
                if (!CollectionUtils.isEmpty(channelWareInfos)) {
                    channelWareInfos.forEach(channelWareInfo -> freeWareIds.add(channelWareInfo.getWareId()));
                }
                courseWareList.forEach(ware -> {
                    // A ware that is neither free by its own flag nor by a channel row has both
                    // URLs cleared; the blank URL later turns into videoneedpost "1".
                    if (!Objects.equals(FreeEnum.FREE, ware.getFree()) && !freeWareIds.contains(ware.getId())) {
                        ware.setPlayUrl(null);
                        ware.setHDPlayUrl(null);
                    } else {
                        // For this channel the path prefix must be rewritten before encrypting,
                        // because the encrypted string can no longer be rewritten.
                        if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
                            ware.setPlayUrl(PathPrefixConvertUtil.videoConvert(ware.getPlayUrl()));
                            ware.setPlayUrl(EncryptUtils.aesEncrypt(ware.getPlayUrl()));
                            ware.setHDPlayUrl(PathPrefixConvertUtil.videoConvert(ware.getHDPlayUrl()));
                            if(StringUtils.isNotBlank(ware.getHDPlayUrl())){
                                ware.setHDPlayUrl(EncryptUtils.aesEncrypt(ware.getHDPlayUrl()));
                            }
                        } else {
                            ware.setPlayUrl(EncryptUtils.aesEncrypt(ware.getPlayUrl()));
                            if(StringUtils.isNotBlank(ware.getHDPlayUrl())){
                                ware.setHDPlayUrl(EncryptUtils.aesEncrypt(ware.getHDPlayUrl()));
                            }
                        }
                    }
                });
            }
        } else {
            //会员
            courseWareList = getRedisAllCourseWareList(courseWare);
            if (courseWareList != null) {
                for (CourseWare ware : courseWareList) {
                    if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
                        ware.setPlayUrl(PathPrefixConvertUtil.videoConvert(ware.getPlayUrl()));
                        ware.setPlayUrl(EncryptUtils.aesEncrypt(ware.getPlayUrl()));
                        ware.setHDPlayUrl(PathPrefixConvertUtil.videoConvert(ware.getHDPlayUrl()));
                        if(StringUtils.isNotBlank(ware.getHDPlayUrl())){
                            ware.setHDPlayUrl(EncryptUtils.aesEncrypt(ware.getHDPlayUrl()));
                        }
                    } else {
                        ware.setPlayUrl(EncryptUtils.aesEncrypt(ware.getPlayUrl()));
                        if(StringUtils.isNotBlank(ware.getHDPlayUrl())){
                            ware.setHDPlayUrl(EncryptUtils.aesEncrypt(ware.getHDPlayUrl()));
                        }

                    }
                }
            }
        }
        // Builds one entry per ware with playtime fixed at 0. Here the URL is copied from the
        // ware, unlike discontinuousPlay, which sends it through getPlayLog.
        List<VoideUrlVO> voideUrlVOS = new ArrayList<>();
        courseWareList.forEach((CourseWare ware) -> {
            VoideUrlVO voideUrlVO = new VoideUrlVO();
            voideUrlVO.setVideoid(ware.getId());
            voideUrlVO.setVideoname(ware.getTitle());
            voideUrlVO.setVideoplaytime(0L);
            String playUrl = ware.getPlayUrl();
            voideUrlVO.setVideourl(playUrl);
            // Needpost follows the URL: a cleared ware gives "1", a ware with an encrypted URL
            // gives "0".
            String post = StringUtils.isBlank(playUrl) ? "1" : "0";
            voideUrlVO.setVideoneedpost(post);
            voideUrlVO.setContinuity(ContinuityEnum.CONTINUOUS_PLAY);
            voideUrlVO.setHDVideoUrl(ware.getHDPlayUrl());
            voideUrlVOS.add(voideUrlVO);
        });
        // Only the ware that was requested is logged, not the whole list.
        this.saveLog(uid, deviceType, channel, courseWare);
        return voideUrlVOS;
    }

    private List<CourseWare> getRedisFreeCourseWareList(CourseWare courseWare, String channel) {
        List<CourseWare> courseWareList;
        // The key is the free-list prefix plus the course id, so all wares of one course share one
        // entry.
        String urlFreeKey = BaseConstant.COURSE_PLAY_URL_FREE + courseWare.getCourseId();
        String urlFreeValue = redisTemplate.opsForValue().get(urlFreeKey);
        // On a miss or an empty value the list is loaded and stored; an empty list is serialised
        // as "[]", which is not empty, so it is cached too.
        if (StringUtils.isEmpty(urlFreeValue)) {
            courseWareList = courseWareRepository.findByCourseIdOrderBySortAsc(courseWare.getCourseId());
            urlFreeValue = JSONObject.toJSONString(courseWareList);
            redisTemplate.opsForValue().set(urlFreeKey, urlFreeValue, 5, TimeUnit.MINUTES);
        } else {
            // On a hit, fresh CourseWare objects are parsed from JSON, so the URL changes made by
            // the caller never reach the cache.
            courseWareList = JSONObject.parseArray(urlFreeValue, CourseWare.class);
        }
        return courseWareList;
    }

    private List<CourseWare> getRedisAllCourseWareList(CourseWare courseWare) {
        List<CourseWare> courseWareList;
        String urlAllKey = BaseConstant.COURSE_PLAY_URL_ALL + courseWare.getCourseId();
        String urlAllValue = redisTemplate.opsForValue().get(urlAllKey);
        if (StringUtils.isEmpty(urlAllValue)) {
            // Unlike the free list, this one keeps only NORMAL-status wares, and it lives for 5
            // hours instead of 5 minutes.
            courseWareList = courseWareRepository.getByCourseIdAndStatusOrderBySort(courseWare.getCourseId(), BaseStatusEnum.NORMAL);
            urlAllValue = JSONObject.toJSONString(courseWareList);
            redisTemplate.opsForValue().set(urlAllKey, urlAllValue, 5, TimeUnit.HOURS);
        } else {
            courseWareList = JSONObject.parseArray(urlAllValue, CourseWare.class);
        }
        return courseWareList;
    }

    /**
     * 获取权限结果
     *
     * @param uid
     * @param courseWare
     */
    private AuthVO getAuth(String uid, CourseWare courseWare, String channel) {

        // Requests on channel "1162" get auth type "1" directly, with no call to authService.
        if (Objects.equals(channel, "1162")) {
            AuthVO temp = new AuthVO();
            temp.setType("1");
            return temp;
        }
        // Membership of the product id is tried first; only when that returns type "0" is access
        // to the course's own code checked, with "2" as the third argument instead of "0".
        AuthVO auth = authService.getAuth(uid, BaseConstant.KLXT_MEMBER_ORDER_PRODUCT_ID, "0");
        if (StringUtils.equals("0", auth.getType())) {
            Course course = courseRepository.find(courseWare.getCourseId());
            auth = authService.getAuth(uid, course.getCode(), "2");
        }
        return auth;
    }

    /**
     * Runs both writes on the pool, in order, in one task; the lambda captures the same courseWare
     * object the caller goes on to change.
     */
    private void saveLog(String uid, DeviceTypeEnum deviceType, String channel, CourseWare courseWare) {
        threadPoolAsyncTaskExecutor.execute(() -> {
            memberHistoryService.saveCourseMemberHistory(uid, courseWare, HistoryTypeEnum.COURSE);
            memberEventService.saveVideoLog(uid, ActionEnum.VIDEO, "course_video", courseWare.getId() + "", channel, deviceType);
        });
    }

    @Override
    public ApiResult recommend(String uid, String channel) {
        if (StringUtils.isBlank(uid)) {
            // A blank uid here gives PARAMETER_ERROR, not the NO_UID that getCourse and getVideo
            // use.
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // Product ids are collected from successful orders, newest modification first.
        List<OrderInfo> orderInfoList = orderInfoRepository.getByUidAndPayStatusOrderByGmtModifiedDesc(uid, PayStatusEnum.SUCCESS);
        List<Long> ids = new ArrayList<>();
        orderInfoList.stream().forEach(orderInfo -> ids.add(orderInfo.getProductId()));
        // A user with no successful orders gets -1 as the single id, so the list passed to
        // getRecommendCourse is never empty.
        if (ids.size() == 0) {
            ids.add(-1L);
        }
        List<Course> courseList = courseRepository.getRecommendCourse(ids);
        // The image rewrite is applied to each recommended course in place before the list is
        // returned.
        if (BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)) {
            for (Course course:courseList){
                course.setIconImg(PathPrefixConvertUtil.imageConvert(course.getIconImg()));
                course.setCoverImg(PathPrefixConvertUtil.imageConvert(course.getCoverImg()));
            }
        }
        return ApiResult.ok(courseList);
    }

    @Override
    public ApiResult getCourseList(Course course, Integer pageNo, Integer pageSize) {
        // A null filter becomes an empty Course, which applies no conditions.
        if (Objects.isNull(course)) {
            course = new Course();
        }
        // Wraps the title in % signs for a contains-style match, so "math" becomes "%math%"; the
        // caller's Course object is changed in place.
        if (StringUtils.isNotBlank(course.getTitle())) {
            course.setTitle("%" + course.getTitle() + "%");
        }
        // Counts first so OnePage can work out the offset; a count of 0 returns the empty page
        // without running the list query.
        long count = courseRepository.count(course);
        OnePage onePage = new OnePage(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        // Rows are ordered by gmtModified descending and start at the offset OnePage computes from
        // pageNo and pageSize.
        List<Course> courseList = courseRepository.find(course, Long.valueOf(onePage.getStart()),
                onePage.getPageSize(), Sort.by(Sort.Direction.DESC, "gmtModified"));
        // A page past the end, where count is above zero but nothing is returned, gives NOT_FOUND
        // instead of an empty page.
        if (courseList == null || courseList.size() == 0) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        onePage.setList(courseList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult getCourseById(String courseId) {
        // isNumeric accepts digits only, so "-1" and "1.0" both give PARAMETER_ERROR.
        if (StringUtils.isBlank(courseId) || !StringUtils.isNumeric(courseId)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        Course course = courseRepository.find(Long.parseLong(courseId));
        if (Objects.isNull(course)) {
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        return ApiResult.ok(course);
    }

    @Override
    public ApiResult saveCourse(Course course) {
        if (Objects.isNull(course)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // Any failure from the repository is logged by message only and turned into UNKNOWN_ERROR;
        // the saved entity it returns replaces the argument.
        try {
            course = courseRepository.save(course);
            return ApiResult.ok(course);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
    }

    @Override
    public ApiResult updateCourse(Course course) {
        if (Objects.isNull(course)) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // Same handling as saveCourse: the returned entity replaces the argument, and any
        // exception becomes UNKNOWN_ERROR after its message is logged.
        try {
            course = courseRepository.update(course);
            return ApiResult.ok(course);
        } catch (Exception e) {
            log.error(e.getMessage());
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }
    }
}
