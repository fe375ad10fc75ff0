/*
 * Serves the schedule screens and their admin pages. recommend builds the weekly index: it loads
 * the recommended-lesson rows for a grade and week, resolves their lessons, and attaches each
 * lesson's wares. Ware paths are converted for one channel, and video URLs are then AES-encrypted
 * before the wares are returned. The current week's schedule wares are added to the same response.
 * Question lookups apply the same channel path conversion, and the list and save methods page or
 * persist single entities through the injected repositories. The class keeps no state of its own
 * beyond those Spring-injected repositories; fetched entities are changed in place before they are
 * returned.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.Schedule;
import cn.gallatec.ott.entity.ScheduleLesson;
import cn.gallatec.ott.entity.ScheduleLessonWare;
import cn.gallatec.ott.entity.ScheduleMaterial;
import cn.gallatec.ott.entity.ScheduleMaterialResource;
import cn.gallatec.ott.entity.ScheduleRecLesson;
import cn.gallatec.ott.entity.ScheduleWare;
import cn.gallatec.ott.entity.ScheduleWareQuestion;
import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.CourseEnum;
import cn.gallatec.ott.enums.EditionEnum;
import cn.gallatec.ott.enums.GradeEnum;
import cn.gallatec.ott.page.OnePage;
import cn.gallatec.ott.repository.ScheduleLessonRepository;
import cn.gallatec.ott.repository.ScheduleLessonWareRepository;
import cn.gallatec.ott.repository.ScheduleMaterialRepository;
import cn.gallatec.ott.repository.ScheduleMaterialResourceRepository;
import cn.gallatec.ott.repository.ScheduleRecLessonRepository;
import cn.gallatec.ott.repository.ScheduleRepository;
import cn.gallatec.ott.repository.ScheduleWareQuestionRepository;
import cn.gallatec.ott.repository.ScheduleWareRepository;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.ScheduleV2Service;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.CurrentWeekUtil;
import cn.gallatec.ott.util.EncryptUtils;
import cn.gallatec.ott.util.PathPrefixConvertUtil;
import cn.gallatec.ott.vo.ScheduleIndexVO;
import cn.gallatec.ott.vo.ScheduleLessonVO;
import cn.gallatec.ott.vo.ScheduleV2VO;
import cn.gallatec.ott.vo.WareQuestionVO;
import cn.gallatec.ott.vo.wx.ScheduleMaterialVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

/**
 * @Description: 课表相关service实现层
 */
@Service
public class ScheduleV2ServiceImpl implements ScheduleV2Service {

    /**
     * Repositories are injected by Spring; every method below reads or writes through them and
     * holds nothing between calls.
     */
    @Autowired
    private ScheduleRecLessonRepository scheduleRecLessonRepository;
    @Autowired
    private ScheduleLessonRepository scheduleLessonRepository;
    @Autowired
    private ScheduleLessonWareRepository scheduleLessonWareRepository;
    @Autowired
    private ScheduleWareQuestionRepository scheduleWareQuestionRepository;
    @Autowired
    private ScheduleMaterialRepository scheduleMaterialRepository;
    @Autowired
    private ScheduleMaterialResourceRepository scheduleMaterialResourceRepository;
    @Autowired
    private ScheduleRepository scheduleRepository;
    @Autowired
    private ScheduleWareRepository scheduleWareRepository;


    /**
     * Returns one ScheduleIndexVO holding the filtered recommended lessons with their wares, plus
     * the current week's schedule wares from findSchedule.
     */
    @Override
    public ApiResult recommend(String channel, GradeEnum grade, EditionEnum edition) {
        // Base rows are always read with the ordinal of EDUCATION_DEPARTMENT_EDU, whatever edition
        // was asked for; if the current week has none, the previous week's base rows are used
        // instead.
        List<ScheduleRecLesson> recLessons = scheduleRecLessonRepository.findByGradeAndWeekSeq(grade.name(), EditionEnum.EDUCATION_DEPARTMENT_EDU.ordinal(), CurrentWeekUtil.currentWeek());
        if(CollectionUtils.isEmpty(recLessons)){
            recLessons = scheduleRecLessonRepository.findByGradeAndWeekSeq(grade.name(), EditionEnum.EDUCATION_DEPARTMENT_EDU.ordinal(), CurrentWeekUtil.currentWeek()-1);
        }
        // For any other edition, that edition's current-week rows are appended to the base rows,
        // with no fallback to an earlier week.
        if(!Objects.equals(edition, EditionEnum.EDUCATION_DEPARTMENT_EDU)){
            List<ScheduleRecLesson> lessons = scheduleRecLessonRepository.findByGradeAndWeekSeq(grade.name(), edition.ordinal(), CurrentWeekUtil.currentWeek());
            recLessons.addAll(lessons);
        }
        List<String> lessonIds = new ArrayList<>();
        // Non-math rows always pass this filter, while math rows pass only when their edition
        // equals the requested one. For example, a request for edition E keeps a math row of
        // edition E and drops a math row of the base edition.
        recLessons.forEach(recLesson ->{
            // 数学课 还要校验版本是否一致
            if(!Objects.equals(CourseEnum.MATH, recLesson.getCourse()) ||
                    (Objects.equals(CourseEnum.MATH, recLesson.getCourse()) && Objects.equals(recLesson.getEdition(), edition))){
                lessonIds.addAll(recLesson.getLessonIdList());
            }
        });
        List<ScheduleLesson> scheduleLessons = scheduleLessonRepository.findByIds(lessonIds);
        // Collectors.toMap throws IllegalStateException on duplicate keys, so this relies on
        // findByIds returning each lesson id at most once.
        Map<String, ScheduleLesson> lessonMap = scheduleLessons.stream().collect(Collectors.toMap(ScheduleLesson::getId, lesson -> lesson));
        List<ScheduleV2VO> scheduleV2VOS = new ArrayList<>();
        // The filter must stay identical to the one that built lessonIds; otherwise a row could
        // reach here whose lessons were never loaded into lessonMap.
        recLessons.forEach(recLesson ->{
            // 数学课 还要校验版本是否一致
            if(!Objects.equals(CourseEnum.MATH, recLesson.getCourse()) ||
                    (Objects.equals(CourseEnum.MATH, recLesson.getCourse()) && Objects.equals(recLesson.getEdition(), edition))){
                // 课表表-返回
                ScheduleV2VO scheduleV2VO = new ScheduleV2VO();
                scheduleV2VO.setScheduleRecLesson(recLesson);
                // 课次表-返回
                List<ScheduleLessonVO> scheduleLessonVOS = new ArrayList<>();
                List<String> lessonIdList = recLesson.getLessonIdList();
                lessonIdList.forEach(lessonId ->{
                    ScheduleLessonVO scheduleLessonVO = new ScheduleLessonVO();
                    // lessonMap.get returns null for an id that findByIds did not return, so such
                    // a lesson VO carries a null lesson but still gets its wares.
                    scheduleLessonVO.setScheduleLesson(lessonMap.get(lessonId));
                    // 课次资源表-返回
                    List<ScheduleLessonWare> scheduleLessonWareList = scheduleLessonWareRepository.findByLessonIdAndStatusOrderBySortAsc(lessonId, BaseStatusEnum.NORMAL);
                    scheduleLessonWareList.forEach(ware -> {
                        // Path conversion runs before encryption so that the converter sees plain
                        // paths; swapping the two steps would feed ciphertext to the converter.
                        if(BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)){
                            ware.setContent(PathPrefixConvertUtil.imageConvert(ware.getContent()));
                            ware.setVideoUrl(PathPrefixConvertUtil.videoConvert(ware.getVideoUrl()));
                            ware.setHDVideoUrl(PathPrefixConvertUtil.videoConvert(ware.getHDVideoUrl()));
                        }
                        // The HD URL is encrypted only inside this branch, so a ware with a blank
                        // standard URL keeps its HD URL unencrypted.
                        if(StringUtils.isNotBlank(ware.getVideoUrl())){
                            ware.setVideoUrl(EncryptUtils.aesEncrypt(ware.getVideoUrl()));
                            if(StringUtils.isNotBlank(ware.getHDVideoUrl())){
                                ware.setHDVideoUrl(EncryptUtils.aesEncrypt(ware.getHDVideoUrl()));
                            }
                        }
                    });
                    scheduleLessonVO.setScheduleLessonWareList(scheduleLessonWareList);
                    scheduleLessonVOS.add(scheduleLessonVO);
                });
                scheduleV2VO.setScheduleLessonVOS(scheduleLessonVOS);
                scheduleV2VOS.add(scheduleV2VO);
            }
        });

        ScheduleIndexVO scheduleIndexVO = new ScheduleIndexVO();
        scheduleIndexVO.setScheduleList(scheduleV2VOS);
        // findSchedule returns null when no schedule exists for the grade and week, so
        // scheduleWareList can be null in the response.
        scheduleIndexVO.setScheduleWareList(findSchedule(grade));
        return ApiResult.ok(scheduleIndexVO);
    }

    /**
    * @Description: 查询看启示当前时间对应课表下的课件
    */
    private List<ScheduleWare> findSchedule(GradeEnum grade) {
        // Looks up the grade's schedule for the current week; with no match the method returns
        // null rather than an empty list.
        int weekSeq = CurrentWeekUtil.currentWeek();
        Schedule schedule = scheduleRepository.oneWeekSeqData(grade.name(), weekSeq);
        if(Objects.isNull(schedule)){
            return null;
        }
        List<ScheduleWare> scheduleWares = scheduleWareRepository.getByScheduleIdAndStatusOrderBySortAsc(schedule.getId(), BaseStatusEnum.NORMAL);
        scheduleWares.forEach(scheduleWare ->{
            // The standard URL is encrypted without a blank check, while the HD URL is encrypted
            // only when it is not blank.
            scheduleWare.setUrl(EncryptUtils.aesEncrypt(scheduleWare.getUrl()));
            if(StringUtils.isNotBlank(scheduleWare.getHDUrl())) {
                scheduleWare.setHDUrl(EncryptUtils.aesEncrypt(scheduleWare.getHDUrl()));
            }
        });
        return scheduleWares;
    }

    /**
     * Returns the NORMAL-status questions of one ware in ascending sort order, with image fields
     * converted only for the KLXT_TJ_UNICOM channel code.
     */
    @Override
    public ApiResult wareQuestion(String channel, Long wareId) {
        List<ScheduleWareQuestion> questions = scheduleWareQuestionRepository.findByWareIdAndStatusOrderBySortAsc(wareId, BaseStatusEnum.NORMAL);

        // Other channels get the stored paths unchanged.
        if(BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)){
            for(ScheduleWareQuestion scheduleWareQuestion : questions){
                scheduleWareQuestion.setQuestion(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getQuestion()));
                scheduleWareQuestion.setQuestionIcon(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getQuestionIcon()));
                scheduleWareQuestion.setAnalyzeImg(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getAnalyzeImg()));
            }
        }
        return ApiResult.ok(questions);
    }

    /**
     * Fetches one question by id and, for the same channel code, converts its three image fields
     * in the same way as wareQuestion.
     */
    @Override
    public ApiResult question(String channel, Long questionId) {
        ScheduleWareQuestion scheduleWareQuestion = scheduleWareQuestionRepository.find(questionId);
        if(BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)){
            scheduleWareQuestion.setQuestion(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getQuestion()));
            scheduleWareQuestion.setQuestionIcon(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getQuestionIcon()));
            scheduleWareQuestion.setAnalyzeImg(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getAnalyzeImg()));
        }
        return ApiResult.ok(scheduleWareQuestion);
    }

    /**
     * Pages lessons matching the example entity, newest gmtModified first.
     */
    @Override
    public ApiResult lessonList(ScheduleLesson scheduleLesson, Integer pageNo, Integer pageSize) {
        // Wraps the title in % wildcards, so "math" becomes "%math%" and matches any title
        // containing it. The passed object is changed in place, so count and find use the same
        // pattern.
        if(StringUtils.isNotBlank(scheduleLesson.getTitle())){
            scheduleLesson.setTitle("%" + scheduleLesson.getTitle() + "%");
        }
        // The total is counted first because OnePage derives its start offset from count, pageNo
        // and pageSize; a zero count returns the empty page and skips the second query.
        long count = scheduleLessonRepository.count(scheduleLesson);
        OnePage<ScheduleLesson> onePage = new OnePage<>(count, pageNo, pageSize);
        if(count == 0){
            return ApiResult.ok(onePage);
        }
        List<ScheduleLesson> scheduleLessons = scheduleLessonRepository.find(scheduleLesson, (long) onePage.getStart(), onePage.getPageSize(), Sort.by(Sort.Direction.DESC, "gmtModified"));
        onePage.setList(scheduleLessons);
        return ApiResult.ok(onePage);
    }

    /**
     * Saves a lesson through the repository's update and returns what it hands back.
     */
    @Override
    public ApiResult saveLesson(ScheduleLesson scheduleLesson) {
        // A blank id (empty or whitespace) is replaced with null, so the repository never receives
        // a blank string as the id.
        if(StringUtils.isBlank(scheduleLesson.getId())){
            scheduleLesson.setId(null);
        }
        ScheduleLesson lesson = scheduleLessonRepository.update(scheduleLesson);
        return ApiResult.ok(lesson);
    }

    /**
     * Pages wares matching the example entity in ascending sort order, using the same
     * count-then-find steps as lessonList.
     */
    @Override
    public ApiResult lessonWareList(ScheduleLessonWare scheduleLessonWare, Integer pageNo, Integer pageSize) {
        long count = scheduleLessonWareRepository.count(scheduleLessonWare);
        OnePage<ScheduleLessonWare> onePage = new OnePage<>(count, pageNo, pageSize);
        if(count == 0){
            return ApiResult.ok(onePage);
        }
        List<ScheduleLessonWare> scheduleLessons = scheduleLessonWareRepository.find(scheduleLessonWare, (long) onePage.getStart(), onePage.getPageSize(), Sort.by(Sort.Direction.ASC, "sort"));
        onePage.setList(scheduleLessons);
        return ApiResult.ok(onePage);
    }

    /**
     * Persists a ware through update and returns the result without changing any fields.
     */
    @Override
    public ApiResult saveLessonWare(ScheduleLessonWare scheduleLessonWare) {
        ScheduleLessonWare lessonWare = scheduleLessonWareRepository.update(scheduleLessonWare);
        return ApiResult.ok(lessonWare);
    }

    /**
     * Pages questions matching the example entity in ascending sort order; a zero count returns an
     * empty page.
     */
    @Override
    public ApiResult questionList(ScheduleWareQuestion scheduleWareQuestion, Integer pageNo, Integer pageSize) {
        long count = scheduleWareQuestionRepository.count(scheduleWareQuestion);
        OnePage<ScheduleWareQuestion> onePage = new OnePage<>(count, pageNo, pageSize);
        if(count == 0){
            return ApiResult.ok(onePage);
        }
        List<ScheduleWareQuestion> scheduleLessons = scheduleWareQuestionRepository.find(scheduleWareQuestion, (long) onePage.getStart(), onePage.getPageSize(), Sort.by(Sort.Direction.ASC, "sort"));
        onePage.setList(scheduleLessons);
        return ApiResult.ok(onePage);
    }

    /**
     * Persists a question through update and returns the repository's result.
     */
    @Override
    public ApiResult saveQuestion(ScheduleWareQuestion scheduleWareQuestion) {
        ScheduleWareQuestion wareQuestion = scheduleWareQuestionRepository.update(scheduleWareQuestion);
        return ApiResult.ok(wareQuestion);
    }

    /**
     * Pages the grade's materials whose week sequence is at or before the current week, each
     * paired with its resources.
     */
    @Override
    public ApiResult material(GradeEnum grade, Integer pageNo, Integer pageSize) {
        // The count takes the grade enum while findMaterial below takes grade.name(); both must
        // select the same rows for the page totals to match the list.
        Long count = scheduleMaterialRepository
                .countByGradeAndWeekSeqLessThanEqual(grade, CurrentWeekUtil.currentWeek());
        OnePage<ScheduleMaterialVO> onePage = new OnePage<>(count, pageNo, pageSize);
        if (count == 0) {
            return ApiResult.ok(onePage);
        }
        List<ScheduleMaterial> materials = scheduleMaterialRepository.findMaterial(grade.name(),
                CurrentWeekUtil.currentWeek(), onePage.getStart(), onePage.getPageSize());
        //搜索资源
        List<Long> materialIds = new ArrayList<>();
        materials.forEach(scheduleMaterial -> materialIds.add(scheduleMaterial.getId()));
        List<ScheduleMaterialResource> scheduleMaterialResourceList =
                scheduleMaterialResourceRepository.findByMaterialIdInOrderBySortAsc(materialIds);
        // Groups resources by material id. Because the query is ordered by sort, each group keeps
        // ascending sort order. For example, resources (m1, s1), (m2, s1), (m1, s2) become m1 ->
        // [s1, s2] and m2 -> [s1].
        Map<Long, List<ScheduleMaterialResource>> resourceMap = new HashMap<>();
        scheduleMaterialResourceList.forEach(res -> {
            List<ScheduleMaterialResource> resources = resourceMap.get(res.getMaterialId());
            if (CollectionUtils.isEmpty(resources)) {
                resources = new ArrayList<>();
            }
            resourceMap.remove(res.getMaterialId());
            resources.add(res);
            resourceMap.put(res.getMaterialId(), resources);
        });
        List<ScheduleMaterialVO> materialVOList = new ArrayList<>();
        materials.forEach(scheduleMaterial -> {
            ScheduleMaterialVO scheduleMaterialVO = new ScheduleMaterialVO();
            scheduleMaterialVO.setMaterial(scheduleMaterial);
            // A material with no resources gets null here, not an empty list.
            scheduleMaterialVO.setResources(resourceMap.get(scheduleMaterial.getId()));
            materialVOList.add(scheduleMaterialVO);
        });
        onePage.setList(materialVOList);
        return ApiResult.ok(onePage);
    }

    /**
     * Pages recommended-lesson rows matching the example, highest weekSeq first.
     */
    @Override
    public ApiResult recLessonList(ScheduleRecLesson scheduleRecLesson, Integer pageNo, Integer pageSize) {
        long count = scheduleRecLessonRepository.count(scheduleRecLesson);
        OnePage<ScheduleRecLesson> onePage = new OnePage<>(count, pageNo, pageSize);
        if(count == 0){
            return ApiResult.ok(onePage);
        }
        List<ScheduleRecLesson> scheduleLessons = scheduleRecLessonRepository.find(scheduleRecLesson, (long) onePage.getStart(), onePage.getPageSize(), Sort.by(Sort.Direction.DESC, "weekSeq"));
        onePage.setList(scheduleLessons);
        return ApiResult.ok(onePage);
    }

    /**
     * Persists a recommended-lesson row through update and returns the saved entity.
     */
    @Override
    public ApiResult saveRecLesson(ScheduleRecLesson scheduleRecLesson) {
        ScheduleRecLesson update = scheduleRecLessonRepository.update(scheduleRecLesson);
        return ApiResult.ok(update);
    }

    /**
     * Returns one ware together with its NORMAL-status questions. The same channel conversion as
     * recommend is applied to both, but unlike recommend the video URLs here are left unencrypted.
     */
    @Override
    public ApiResult wareQuestionInfo(String channel, Long wareId) {
        // The ware is looked up by the same id that is used to select its questions.
        ScheduleLessonWare lessonWare = scheduleLessonWareRepository.find(wareId);
        List<ScheduleWareQuestion> questions = scheduleWareQuestionRepository.findByWareIdAndStatusOrderBySortAsc(wareId, BaseStatusEnum.NORMAL);

        if(BaseConstant.KLXT_TJ_UNICOM_CHANNEL_CODE.equals(channel)){
            lessonWare.setContent(PathPrefixConvertUtil.imageConvert(lessonWare.getContent()));
            lessonWare.setVideoUrl(PathPrefixConvertUtil.videoConvert(lessonWare.getVideoUrl()));
            lessonWare.setHDVideoUrl(PathPrefixConvertUtil.videoConvert(lessonWare.getHDVideoUrl()));
            for(ScheduleWareQuestion scheduleWareQuestion : questions){
                scheduleWareQuestion.setQuestion(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getQuestion()));
                scheduleWareQuestion.setQuestionIcon(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getQuestionIcon()));
                scheduleWareQuestion.setAnalyzeImg(PathPrefixConvertUtil.imageConvert(scheduleWareQuestion.getAnalyzeImg()));
            }
        }
        WareQuestionVO wareQuestionVO = new WareQuestionVO();
        wareQuestionVO.setLessonWare(lessonWare);
        wareQuestionVO.setQuestionList(questions);
        return ApiResult.ok(wareQuestionVO);
    }

}
