/*
 * Resolves, creates and logs in members through several entry paths (device binding, union or open
 * id, mobile number, partner extra open id), and also lists members, reads orders and
 * authorisations, and cancels members. Login paths first try local lookups through the
 * repositories. When nothing is found they ask userRepo to register remotely, fall back to remote
 * login if registration returns an empty map, then save a new Member built from the returned "uid"
 * and "eid". Once a member is resolved, saveDevice rebinds the device code to that uid and a login
 * event is written asynchronously on the shared executor. Order and authorisation queries read
 * from remote repos and keep only rows whose title contains the given product name.
 */
package cn.gallatec.ott.service.impl;

import cn.gallatec.ott.entity.JiheDevice;
import cn.gallatec.ott.entity.Member;
import cn.gallatec.ott.entity.MemberDevice;
import cn.gallatec.ott.enums.ActionEnum;
import cn.gallatec.ott.enums.BaseStatusEnum;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.enums.OrderStatusEnum;
import cn.gallatec.ott.enums.ProductVersionEnum;
import cn.gallatec.ott.page.OnePage;
import cn.gallatec.ott.repo.AuthRepo;
import cn.gallatec.ott.repo.OrderRepo;
import cn.gallatec.ott.repo.UserRepo;
import cn.gallatec.ott.repository.CourseRepository;
import cn.gallatec.ott.repository.MemberDeviceRepository;
import cn.gallatec.ott.repository.MemberRepository;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.AuthService;
import cn.gallatec.ott.service.JiheDeviceService;
import cn.gallatec.ott.service.MemberEventService;
import cn.gallatec.ott.service.MemberService;
import cn.gallatec.ott.service.OrderService;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.vo.AuthVO;
import cn.gallatec.ott.vo.MemberAuthReq;
import cn.gallatec.ott.vo.MemberLoginReq;
import cn.gallatec.ott.vo.MemberLoginResp;
import cn.gallatec.ott.vo.MemberMobileLoginReq;
import cn.gallatec.ott.vo.order.MemberAuthVO;
import cn.gallatec.ott.vo.order.MemberOrderVO;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class MemberServiceImpl implements MemberService {

    private static final Logger log = LoggerFactory.getLogger(MemberServiceImpl.class);

    @Autowired
    private MemberRepository memberRepository;

    /**
     * Holds device-to-uid bindings: read at login to find a member by device code and type, and
     * rewritten by saveDevice.
     */
    @Autowired
    private MemberDeviceRepository memberDeviceRepository;
    /**
     * Remote account service for register, login, mobile binding and logout; its login and
     * register calls return maps carrying at least "uid" and "eid".
     */
    @Autowired
    private UserRepo userRepo;


    @Autowired
    private AuthService authService;

    @Autowired
    private OrderService orderService;

    /**
     * Used only for fire-and-forget login and logout logging, so the response does not wait on the
     * log write.
     */
    @Autowired
    private ExecutorService threadPoolAsyncTaskExecutor;

    @Autowired
    private MemberEventService memberEventService;

    /**
     * Looked up by extra open id (treated as a serial number) with status 0, both to find an
     * already bound uid and to activate devices in partnerLogin.
     */
    @Autowired
    private JiheDeviceService jiheDeviceService;

    @Autowired
    private OrderRepo orderRepo;
    @Autowired
    private AuthRepo authRepo;

    @Autowired
    private CourseRepository courseRepository;


    /**
     * Resolves the member in this order: device binding, then unionId, then openId, and only then
     * remote registration. A resolved member always has its device rebound and a login event
     * queued before the ok result is returned.
     */
    @Override
    public ApiResult loginOrRegister(MemberLoginReq memberReq) {
        String deviceCode = memberReq.getDeviceCode();
        long startTime = System.currentTimeMillis();
        log.info("{} enter register time : {}", deviceCode, startTime);
        // Only an explicit visitor=false demands a unionId: visitor=false with a blank unionId
        // gives PARAMETER_ERROR, while visitor=null with a blank unionId continues as a visitor.
        if (Objects.nonNull(memberReq.getVisitor()) && !memberReq.getVisitor() && StringUtils.isBlank(memberReq.getUnionId())) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        Member member;
        MemberDevice memberDevice = memberDeviceRepository.findByDeviceCodeAndType(memberReq.getDeviceCode(), memberReq.getDeviceType());
        log.info("{} find device time : {}", deviceCode, System.currentTimeMillis() - startTime);
        if (Objects.isNull(memberDevice)) {
            // With no device binding and no unionId, the device code itself becomes the remote
            // user key; isExt is false, so the code is not stored on the member.
            if (StringUtils.isBlank(memberReq.getUnionId())) {
                member = userKeyLoginOrRegister(memberReq.getChannel(), memberReq.getDeviceCode(), Boolean.FALSE);
                log.info("{} userKeyLoginOrRegister time : {}", deviceCode, System.currentTimeMillis() - startTime);
            } else {
                // If the unionId is not found, the member may exist under the openId; the unionId
                // is then written back so the next login hits the unionId lookup directly.
                member = memberRepository.findByUnionIdOne(memberReq.getUnionId());
                if (member == null){
                    member = memberRepository.findByOpenId(memberReq.getOpenId());
                    if (member != null){
                        member.setUnionId(memberReq.getUnionId());
                        memberRepository.update(member);
                    }
                }
            }

        } else {
            // A device-bound member who has no unionId is swapped for the member that owns the
            // request's unionId; that lookup can return null, which sends the flow to remote
            // registration below.
            member = memberRepository.find(memberDevice.getUid());
            if (member != null && StringUtils.isBlank(member.getUnionId())
                && StringUtils.isNotBlank(memberReq.getUnionId())){
                member = memberRepository.findByUnionIdOne(memberReq.getUnionId());
            }
        }
        log.info("{} find member time : {}", deviceCode, System.currentTimeMillis() - startTime);
        // Reached when every local lookup failed, including a device-bound member replaced by a
        // null unionId lookup.
        if (Objects.isNull(member)) {
            log.info("memberReq : {}", memberReq);
            member = loginOrRegisterMember(memberReq);
            log.info("{} loginOrRegisterMember time : {}", deviceCode, System.currentTimeMillis() - startTime);
        }
        // Null here means remote registration and remote login both returned an empty map.
        if (Objects.isNull(member)){
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }

        MemberLoginResp memberLoginResp = new MemberLoginResp();
        boolean visitor = Boolean.TRUE;
        // extraOpenId、unionId、mobileNo 均为空是游客，任一不为空则不是游客
        if (StringUtils.isNotBlank(member.getExtraOpenId()) || StringUtils.isNotBlank(member.getUnionId())
                || StringUtils.isNotBlank(member.getMobileNo())){
            visitor = Boolean.FALSE;
        }
        memberLoginResp.setVisitor(visitor);
        memberLoginResp.setMember(member);
        // Runs only after the member is resolved, because the binding needs its uid; it replaces
        // any older binding for this device or for this uid and type.
        saveDevice(member.getUid(), memberReq.getDeviceCode(), memberReq.getDeviceType());
        log.info("{} saveDevice time : {}", deviceCode, System.currentTimeMillis() - startTime);

        // The uid is copied into a local because member is reassigned above and cannot be captured
        // by the lambda.
        String uid = member.getUid();
        threadPoolAsyncTaskExecutor.execute(() ->
            memberEventService.saveLoginLog(uid, ActionEnum.LOGIN, memberReq.getChannel(), memberReq.getDeviceType())
        );

        return ApiResult.ok(memberLoginResp);
    }


    /**
     * The lookup result is handed to ApiResult.ok without a null check, so an unknown number still
     * gives an ok result.
     */
    @Override
    public ApiResult findMemberByMobileNo(String mobileNo) {
        Member member = memberRepository.findByMobileNo(mobileNo);
        return ApiResult.ok(member);
    }

    @Override
    public ApiResult findByUid(String uid) {
        Member member = memberRepository.find(uid);
        return ApiResult.ok(member);
    }


    /**
     * Both mobile number and device code are required. The response always marks the member as not
     * a visitor, since a mobile number identifies them.
     */
    @Override
    public ApiResult mobileNoLoginOrRegister(MemberMobileLoginReq memberLoginReq) {
        if (StringUtils.isBlank(memberLoginReq.getMobileNo()) || StringUtils.isBlank(memberLoginReq.getDeviceCode())){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        Member member = memberRepository.findByMobileNo(memberLoginReq.getMobileNo());

        if (Objects.isNull(member)) {
            // Only called when no local member has this number; the remote account is keyed by the
            // mobile number itself.
            member = mobileLoginOrRegister(memberLoginReq.getChannel(), memberLoginReq.getMobileNo());
        }
        if (Objects.isNull(member)){
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }

        saveDevice(member.getUid(), memberLoginReq.getDeviceCode(), memberLoginReq.getDeviceType());

        // 记录登录日志
        Member finalMember = member;
        threadPoolAsyncTaskExecutor.execute(() ->
                memberEventService.saveLoginLog(finalMember.getUid(), ActionEnum.LOGIN, memberLoginReq.getChannel(), memberLoginReq.getDeviceType())
        );

        MemberLoginResp memberLoginResp = new MemberLoginResp();
        memberLoginResp.setVisitor(Boolean.FALSE);
        memberLoginResp.setMember(member);

        return ApiResult.ok(memberLoginResp);
    }

    /**
     * 手机登录注册
     *
     * @param channel   渠道号
     * @param mobileNo 手机号
     */
    private Member mobileLoginOrRegister(final String channel, final String mobileNo) {
        Map<String, String> userInfo;
        // 通过unitStation注册用户
        userInfo = userRepo.userKeyRegister(channel, mobileNo);

        // 注册失败，走登录逻辑
        if (CollectionUtils.isEmpty(userInfo)) {
            userInfo = userRepo.userKeyLogin(channel, mobileNo);
            if (CollectionUtils.isEmpty(userInfo)) {
                return null;
            }
        }

        Member member = new Member();
        member.setUid(userInfo.get("uid"));
        member.setEid(userInfo.get("eid"));
        member.setMobileNo(mobileNo);
        member.setStatus(BaseStatusEnum.NORMAL);
        member.setChannel(channel);
        member.setGender(1);
        member = memberRepository.save(member);
        return member;
    }

    /**
     * Checks run in this order: both arguments present, member exists, member has no mobile yet,
     * number not held by another member. Only then is the number set, free membership granted, the
     * member updated locally, and the binding pushed to userRepo.
     */
    @Override
    public ApiResult mobileNoBind(String uid, String mobileNo) {
        if (StringUtils.isBlank(uid) || StringUtils.isBlank(mobileNo)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        Member member = memberRepository.find(uid);
        if (Objects.isNull(member)) {
            return ApiResult.error(ApiCode.NO_UID);
        }

        // A member who already has any mobile number gets the same MOBILE_EXIST code as a number
        // taken by someone else.
        if (StringUtils.isNotBlank(member.getMobileNo())){
            return ApiResult.error(ApiCode.MOBILE_EXIST);
        }


        Member mobileMember = memberRepository.findByMobileNo(mobileNo);
        if (Objects.nonNull(mobileMember)){
            return ApiResult.error(ApiCode.MOBILE_EXIST);
        }

        member.setMobileNo(mobileNo);

        // The grant runs before the local update and uses the member's own channel; the reason
        // text is a fixed label.
        orderService.giveFreeVip(member.getUid(), "绑定送会员", member.getChannel());

        member = memberRepository.update(member);

        // The remote bind uses the channel, openId and unionId of the member returned by update,
        // together with the new number.
        userRepo.bindMobile(member.getChannel(), member.getOpenId(), member.getUnionId(), mobileNo);

        return ApiResult.ok(member);
    }

    /**
     * Deletes only the binding that matches both device code and uid, queues a LOG_OUT event with
     * no channel or device type, and returns ok whether or not a row was removed.
     */
    @Override
    public ApiResult logOut(String deviceCode, String uid) {
        memberDeviceRepository.deleteByDeviceCodeAndUid(deviceCode, uid);
        threadPoolAsyncTaskExecutor.execute(() ->
                memberEventService.saveLoginLog(uid, ActionEnum.LOG_OUT, null, null)
        );
        return ApiResult.ok();
    }


    /**
     * Needs a local member, otherwise it returns NOT_RESOURSE. The authorisation is fetched for
     * the fixed member order product id with type "0" and returned as is, so it may be null.
     */
    @Override
    public ApiResult auth(String uid, String courseId) {
        Member member = memberRepository.find(uid);
        if (Objects.isNull(member)) {
            return ApiResult.error(ApiCode.NOT_RESOURSE);
        }
        AuthVO authVO = null;

        authVO = authService.getAuth(uid, BaseConstant.KLXT_MEMBER_ORDER_PRODUCT_ID, "0");
        log.info("auth info uid :{} , : {}", uid, JSONObject.toJSONString(authVO));

        return ApiResult.ok(authVO);
    }

    /**
     * With an extra open id, the member comes first from a status-0 device already bound to a uid,
     * then from the member holding that extra open id, and last from remote registration with
     * isExt true, which stores the id on the member. Without it, the device code is the remote
     * user key. Device activation and membership days follow for the two partner channels.
     */
    @Override
    public ApiResult partnerLogin(MemberLoginReq loginReq) {

        Member member ;
        if (StringUtils.isNotBlank(loginReq.getExtraOpenId())){
            JiheDevice dbJiheDevice = jiheDeviceService.getByDeviceCodeAndStatus(loginReq.getExtraOpenId(), 0);
            if (Objects.nonNull(dbJiheDevice) && StringUtils.isNotBlank(dbJiheDevice.getUid())){
                member = memberRepository.find(dbJiheDevice.getUid());
            }else {
                member = memberRepository.findByExtraOpenId(loginReq.getExtraOpenId());
                if (Objects.isNull(member)){
                    member = userKeyLoginOrRegister(loginReq.getChannel(), loginReq.getExtraOpenId(), Boolean.TRUE);
                }
            }
        }else {
            member = userKeyLoginOrRegister(loginReq.getChannel(), loginReq.getDeviceCode(), Boolean.FALSE);
        }
        if (Objects.isNull(member)){
            return ApiResult.error(ApiCode.UNKNOWN_ERROR);
        }

        log.info("StringUtils.isNotBlank(loginReq.getExtraOpenId()): {}", StringUtils.isNotBlank(loginReq.getExtraOpenId()));
        // Activation applies only to the two partner channel codes and only when an extra open id
        // was sent; the member null check repeats the guard above.
        if ((BaseConstant.KLXT_Jihe_CHANNEL_CODE.equals(loginReq.getChannel()) || BaseConstant.KLXT_Simini_CHANNEL_CODE.equals(loginReq.getChannel()))
                && Objects.nonNull(member) && StringUtils.isNotBlank(loginReq.getExtraOpenId())){
            // 处理激活逻辑  serialNo=extraOpenId
            log.info("serialNo: {}", loginReq.getExtraOpenId());
            JiheDevice jiheDevice = jiheDeviceService.getByDeviceCodeAndStatus(loginReq.getExtraOpenId(), 0);
            log.info("jiheDevice: {}", jiheDevice);
            if (Objects.nonNull(jiheDevice)){
                // Only a device with no uid is activated, so a serial number grants days once;
                // after activation, later logins take the bound-uid branch at the top of the
                // method.
                if (StringUtils.isBlank(jiheDevice.getUid())){
                    long nowTime = new Date().getTime();
                    long expireTime = jiheDevice.getExpireTime().getTime();
                    log.info("nowTime: {}", nowTime);
                    log.info("expireTime: {}", expireTime);
                    // Remaining days use integer division, rounding down: expiry 2.5 days ahead
                    // gives 216000000 / 86400000 = 2, so "2" days are granted; expiry less than
                    // one day ahead gives "0".
                    if (expireTime > nowTime){
                        long intervalMilli = expireTime - nowTime;
                        //转换成天数
                        String days = String.valueOf(intervalMilli / (1000 * 60 * 60 * 24));
                        log.info("days: {}", days);
                        ApiResult apiResult = orderService.giveDaysVip(member.getUid(), loginReq.getChannel()+"渠道送"+days+"天会员", member.getChannel(), days);
                        log.info("apiResult: {}", apiResult);
                        // The device is bound to the uid and stamped only when the grant succeeds,
                        // so a failed grant leaves it free for a later try.
                        if (apiResult.getSuccess()){
                            jiheDevice.setUid(member.getUid());
                            jiheDevice.setActivateTime(new Date());
                            jiheDeviceService.update(jiheDevice);
                            log.info("jiheDevice: {}", jiheDevice.toString());
                        }
                    }
                }
            }
        }

        MemberLoginResp memberLoginResp = new MemberLoginResp();
        // Unlike loginOrRegister, the visitor flag here ignores mobileNo, so a member with only a
        // mobile number is reported as a visitor.
        boolean visitor = Boolean.TRUE;
        if (StringUtils.isNotBlank(member.getExtraOpenId()) || StringUtils.isNotBlank(member.getUnionId())){
            visitor = Boolean.FALSE;
        }
        memberLoginResp.setVisitor(visitor);
        memberLoginResp.setMember(member);
        saveDevice(member.getUid(), loginReq.getDeviceCode(), loginReq.getDeviceType());

        String uid = member.getUid();
        threadPoolAsyncTaskExecutor.execute(() ->
                memberEventService.saveLoginLog(uid, ActionEnum.LOGIN, loginReq.getChannel(), loginReq.getDeviceType())
        );

        return ApiResult.ok(memberLoginResp);
    }


    /**
     * Registers remotely with channel, openId and unionId, falling back to wxLogin; the new member
     * takes its mobile from the remote map's "mobile" entry and its profile (avatar, nick name,
     * gender) from the request.
     */
    private Member loginOrRegisterMember(MemberLoginReq memberReq) {
        Map<String, String> userInfo;
        // 通过unitStation注册用户
        userInfo = userRepo.wxRegister(memberReq.getChannel(), memberReq.getOpenId(), memberReq.getUnionId());

        // 注册失败，走登录逻辑
        if (CollectionUtils.isEmpty(userInfo)) {
            userInfo = userRepo.wxLogin(memberReq.getChannel(), memberReq.getOpenId(), memberReq.getUnionId());
            if (CollectionUtils.isEmpty(userInfo)) {
                return null;
            }
        }

        Member member = new Member();
        member.setUid(userInfo.get("uid"));
        member.setEid(userInfo.get("eid"));
        member.setMobileNo(userInfo.get("mobile"));
        member.setAvatar(memberReq.getAvatar());
        member.setNickName(memberReq.getNickName());
        member.setOpenId(memberReq.getOpenId());
        member.setUnionId(memberReq.getUnionId());
        member.setChannel(memberReq.getChannel());
        member.setStatus(BaseStatusEnum.NORMAL);
        member.setGender(memberReq.getGender());
        member = memberRepository.save(member);
        return member;
    }

    /**
     * 外链用户登录注册
     *
     * @param channel   渠道号
     * @param userKey 用户标识（设备号或外部openId）
     */
    private Member userKeyLoginOrRegister(final String channel, final String userKey, final boolean isExt) {
        Map<String, String> userInfo;
        // 通过unitStation注册用户
        userInfo = userRepo.userKeyRegister(channel, userKey);

        // 注册失败，走登录逻辑
        if (CollectionUtils.isEmpty(userInfo)) {
            userInfo = userRepo.userKeyLogin(channel, userKey);
            if (CollectionUtils.isEmpty(userInfo)) {
                return null;
            }
        }

        Member member = new Member();
        member.setUid(userInfo.get("uid"));
        member.setEid(userInfo.get("eid"));
        member.setStatus(BaseStatusEnum.NORMAL);
        member.setChannel(channel);
        member.setGender(1);
        if (isExt) {
            member.setExtraOpenId(userKey);
        }
        member = memberRepository.save(member);
        return member;
    }


    /**
     * Keeps at most one binding per device code and type and one per uid and type. It deletes the
     * device's current row (whoever owns it), then the uid's current row for this type, then
     * writes a fresh row. Example: uid A bound to D1 logs in on D2 of the same type, so D2's old
     * row and A's D1 row are removed and A-D2 is written. A blank device code does nothing.
     */
    public void saveDevice(final String uid, final String deviceCode, DeviceTypeEnum deviceType) {
        if (StringUtils.isNotBlank(deviceCode)) {
            long startTime = System.currentTimeMillis();
            log.info("save device {} , enter time : {}", deviceCode, startTime);
            MemberDevice dbUserDevice = memberDeviceRepository.findByDeviceCodeAndType(deviceCode, deviceType);
            log.info("save device {} , find device time : {}", deviceCode, System.currentTimeMillis() - startTime);
            if (Objects.nonNull(dbUserDevice)) {
                memberDeviceRepository.deleteById(dbUserDevice.getId());
            }
            log.info("save device {} , delete device time : {}", deviceCode, System.currentTimeMillis() - startTime);

            // 通过uid 和 设备类型查询对应UserDevice
            MemberDevice memberDevice = memberDeviceRepository.findByUidAndType(uid, deviceType);
            log.info("save device {} , find user device time : {}", deviceCode, System.currentTimeMillis() - startTime);
            if (Objects.nonNull(memberDevice)) {
                memberDeviceRepository.delete(memberDevice);
            }
            log.info("save device {} , delete user device time : {}", deviceCode, System.currentTimeMillis() - startTime);

            MemberDevice userDevice = new MemberDevice();
            userDevice.setDeviceCode(deviceCode);
            userDevice.setUid(uid);
            userDevice.setType(deviceType);
            memberDeviceRepository.update(userDevice);

            log.info("save device {} , update device time : {}", deviceCode, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public ApiResult<OnePage<Member>> getMemberList(Member member, Integer pageNum, Integer pageSize){
        // The total is counted first, so an empty filter result returns an empty page without
        // running the list query.
        Long count = memberRepository.count(member);
        OnePage<Member> onePage = new OnePage(count, pageNum, pageSize);
        //未查找到会员
        if(count == 0)
            return ApiResult.ok(onePage);
        // Offset and size come from OnePage's paging of the count. A positive count with an empty
        // list gives NOT_FOUND rather than an empty page.
        List<Member> memberList = memberRepository.find(member, Long.valueOf(onePage.getStart()), onePage.getPageSize());
        if(memberList == null || memberList.size() == 0){
            return ApiResult.error(ApiCode.NOT_FOUND);
        }
        onePage.setList(memberList);
        return ApiResult.ok(onePage);
    }

    @Override
    public ApiResult getMemberOrder(String uid, String productName, ProductVersionEnum productVersion) {
        // The uid and product version are required; the version's name selects the orders.
        if(StringUtils.isBlank(uid) || Objects.isNull(productVersion)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        // Fetches a single page of up to 2000 orders; anything beyond that is never seen by the
        // title filter below.
        List<HashMap<String, String>> orderList = orderRepo.getUserOrderPage(uid, productVersion.getName(), 1, 2000);
        List<MemberOrderVO> list = new ArrayList<>();
        orderList.stream().forEach(obj -> {
            String title = obj.get("title");
            boolean flag = false;
            // Only rows whose non-blank title contains productName are kept; rows with a blank
            // title are dropped.
            if (!StringUtils.isBlank(title)){
                flag = title.contains(productName);
            }
            if (flag){
                MemberOrderVO memberOrder = new MemberOrderVO();
                memberOrder.setUid(obj.get("uid"));
                memberOrder.setProductName(obj.get("title"));
                // String.valueOf turns a missing field into the text "null" rather than leaving it
                // null.
                memberOrder.setAddDays(String.valueOf(obj.get("addDays")));
                memberOrder.setVersion(obj.get("appVer"));
                memberOrder.setPrice(String.valueOf(obj.get("price")));
                memberOrder.setCreateTime(String.valueOf(obj.get("createTime")));
                memberOrder.setUpdateTime(String.valueOf(obj.get("updateTime")));
                String status = String.valueOf(obj.get("status"));
                // 状态（0-未支付 1-取消 2-已支付）
                if ("0".equals(status)){
                    memberOrder.setOrderStatus(OrderStatusEnum.UNPAID);
                }else if("1".equals(status)){
                    memberOrder.setOrderStatus(OrderStatusEnum.CANCEL);
                }else if ("2".equals(status)){
                    memberOrder.setOrderStatus(OrderStatusEnum.PAID);
                }

                list.add(memberOrder);
            }

        });
        return ApiResult.ok(list);
    }

    /**
     * Queries authorisations with type "0" and an empty pid, then keeps rows whose title contains
     * productName. When the remote call fails or returns no rows, the result is still ok with an
     * empty list.
     */
    @Override
    public ApiResult getMemberAuth(String uid, String productName) {
        if(StringUtils.isBlank(uid)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        Map map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("bizCode", BaseConstant.BIZ_CODE);
        map.put("type", "0");
        map.put("pid", "");
        ApiResult apiResult = authRepo.findIaasAuth(map);

        // 创建子集合vo
        List<MemberAuthVO> authList = new ArrayList<>();
        // 权限系统访问成功
        if(apiResult.getSuccess()){
            // 查询成功，解析参数
            List<Map<String, String>> resultDataList = (List<Map<String, String>>) apiResult.getData();
            if (resultDataList != null && resultDataList.size() > 0){
                for (Map<String, String> obj : resultDataList) {
                    //记录标题中包含productName才返回
                    String title = obj.get("title");
                    boolean flag = false;
                    if (!StringUtils.isBlank(title)){
                        flag = title.contains(productName);
                    }
                    if (flag){
                        MemberAuthVO memberAuthVO = new MemberAuthVO();
                        memberAuthVO.setUid(obj.get("uid"));
                        memberAuthVO.setProductName(obj.get("title"));
                        memberAuthVO.setStartTime(String.valueOf(obj.get("startTime")));
                        memberAuthVO.setEndTime(String.valueOf(obj.get("endTime")));
                        memberAuthVO.setCreateTime(String.valueOf(obj.get("createTime")));
                        memberAuthVO.setUpdateTime(String.valueOf(obj.get("updateTime")));

                        authList.add(memberAuthVO);
                    }
                }
            }
        }
        return ApiResult.ok(authList);
    }

    @Override
    public ApiResult insertMemberAuth(MemberAuthReq memberAuthReq) {
        // uid, title and addDays are all required; a null request is rejected before any getter is
        // called.
        if (Objects.isNull(memberAuthReq) || StringUtils.isBlank(memberAuthReq.getUid())
                || StringUtils.isBlank(memberAuthReq.getTitle()) || StringUtils.isBlank(memberAuthReq.getAddDays())){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        // 构造新增权限请求
        Map<String, String> map = new HashMap<>();
        map.put("uid", memberAuthReq.getUid());
        map.put("title", memberAuthReq.getTitle());
        map.put("addDays", memberAuthReq.getAddDays());
        map.put("bizCode", BaseConstant.BIZ_CODE);
        map.put("pid", BaseConstant.KLXT_MEMBER_ORDER_PRODUCT_ID);
        map.put("type", "0");
        // The request targets the fixed member order product id with type "0". The repo's int
        // result is wrapped in ok whatever its value.
        int result = authRepo.updateIaasAuth(map);
        return ApiResult.ok(result);
    }

    /**
     * Returns an existing local member as is. Otherwise it registers the number remotely under the
     * fixed channel "1141", switching to remote login when the answer is _C_MOBILE_EXIST, and
     * saves a new NORMAL member with gender 1.
     */
    @Override
    public ApiResult mobileRegister(String mobileNo) {

        Member dbMember = memberRepository.findByMobileNo(mobileNo);
        if (Objects.nonNull(dbMember)){
            return ApiResult.ok(dbMember);
        }

        ApiResult apiResult = userRepo.registerByMobile(mobileNo, "1141");
        // Read before the success check, so for a failure other than _C_MOBILE_EXIST this holds
        // whatever the failed call returned; an empty or null map then ends in SERVER_ERROR.
        Map<String, String> userInfo = (Map<String, String>) apiResult.getData();
        if (!apiResult.getSuccess() && Objects.equals(apiResult.getCode(), ApiCode._C_MOBILE_EXIST)){
            ApiResult loginResult = userRepo.loginByMobile(mobileNo);
            // A failed mobile login is returned unchanged, keeping its original code.
            if (!loginResult.getSuccess()){
                return loginResult;
            }
            userInfo = (Map<String, String>) loginResult.getData();
        }

        if (CollectionUtils.isEmpty(userInfo)) {
            return ApiResult.error(ApiCode.SERVER_ERROR);
        }

        dbMember = new Member();
        dbMember.setUid(userInfo.get("uid"));
        dbMember.setEid(userInfo.get("eid"));
        dbMember.setChannel("1141");
        dbMember.setMobileNo(mobileNo);
        dbMember.setStatus(BaseStatusEnum.NORMAL);
        dbMember.setGender(1);
        dbMember = memberRepository.save(dbMember);
        // A null from save is reported as OPERATION_FAIL.
        if (Objects.isNull(dbMember)){
            return ApiResult.error(ApiCode.OPERATION_FAIL);
        }
        return ApiResult.ok(dbMember);
    }

    /**
     * Persists the member as passed, with no validation, and returns what update gives back.
     */
    @Override
    public ApiResult updateMember(Member member) {
        member = memberRepository.update(member);
        return ApiResult.ok(member);
    }

    @Override
    public ApiResult info(String uid) {
        Member member = memberRepository.find(uid);
        return ApiResult.ok(member);
    }

    /**
     * Follows loginOrRegister's lookup but keys on openId instead of unionId and never registers.
     * A member that is not found comes back as null with visitor true; device rebinding and the
     * login event happen only for a found member.
     */
    @Override
    public ApiResult info(MemberLoginReq memberReq) {
        String deviceCode = memberReq.getDeviceCode();
        long startTime = System.currentTimeMillis();
        log.info("{} enter login time : {}", deviceCode, startTime);
        // Only an explicit visitor=false demands an openId; visitor=null with a blank openId
        // continues.
        if (Objects.nonNull(memberReq.getVisitor()) && !memberReq.getVisitor() && StringUtils.isBlank(memberReq.getOpenId())) {
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }
        Member member = null;
        MemberDevice memberDevice = memberDeviceRepository.findByDeviceCodeAndType(memberReq.getDeviceCode(), memberReq.getDeviceType());
        log.info("{} find device time : {}", deviceCode, System.currentTimeMillis() - startTime);
        if (Objects.isNull(memberDevice)) {
            if (StringUtils.isNotBlank(memberReq.getOpenId())){
                member = memberRepository.findByOpenId(memberReq.getOpenId());
            }
        } else {
            member = memberRepository.find(memberDevice.getUid());
            // A device-bound member with no openId is replaced by the member owning the request's
            // openId, which may be null.
            if (member != null && StringUtils.isBlank(member.getOpenId()) && StringUtils.isNotBlank(memberReq.getOpenId())){
                member = memberRepository.findByOpenId(memberReq.getOpenId());
            }
        }
        log.info("{} find member time : {}", deviceCode, System.currentTimeMillis() - startTime);

        MemberLoginResp memberLoginResp = new MemberLoginResp();
        boolean visitor = Boolean.TRUE;

        if (Objects.nonNull(member)){
            // extraOpenId、openId、mobileNo 均为空是游客，任一不为空则不是游客
            if (StringUtils.isNotBlank(member.getExtraOpenId()) || StringUtils.isNotBlank(member.getOpenId())
                    || StringUtils.isNotBlank(member.getMobileNo())) {
                visitor = Boolean.FALSE;
            }
            saveDevice(member.getUid(), memberReq.getDeviceCode(), memberReq.getDeviceType());

            String uid = member.getUid();
            threadPoolAsyncTaskExecutor.execute(() ->
                    memberEventService.saveLoginLog(uid, ActionEnum.LOGIN, memberReq.getChannel(), memberReq.getDeviceType())
            );
        }

        memberLoginResp.setVisitor(visitor);
        memberLoginResp.setMember(member);

        log.info("{} saveDevice time : {}", deviceCode, System.currentTimeMillis() - startTime);

        return ApiResult.ok(memberLoginResp);
    }

    /**
     * Marks the local member ABNORMAL before asking userRepo to log the uid out remotely. If the
     * remote call fails, its result is returned and the local status change stays in place.
     */
    @Override
    public ApiResult logoutMember(String uid) {
        if (StringUtils.isBlank(uid)){
            return ApiResult.error(ApiCode.PARAMETER_ERROR);
        }

        Member member = memberRepository.getByUid(uid);
        if (Objects.isNull(member)){
            return ApiResult.error(ApiCode.NO_UID);
        }
        member.setStatus(BaseStatusEnum.ABNORMAL);
        memberRepository.update(member);

        ApiResult apiResult  = userRepo.logoutByUid(uid);
        if (apiResult.getSuccess()){
            return ApiResult.ok("注销成功！");
        }
        return apiResult;
    }

}
