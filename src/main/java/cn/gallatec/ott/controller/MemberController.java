/*
 * Handles member accounts under /member, mostly by delegating to MemberService: login or
 * registration, WeChat QR-code OAuth, SMS verification codes and mobile binding, profile updates,
 * logout and permission checks. SMS codes are kept in Redis under VERIFICATION_CODE_PREFIX plus
 * the mobile number for three minutes. sendSms writes these codes, and the mobile login and bind
 * paths read them back and compare them with the submitted code. The WeChat flow starts in qrCode,
 * which encodes an authorize URL whose redirect carries the device details. It finishes in
 * wxLoginOrRegister, which exchanges the OAuth code for an openid and user info before logging in
 * or binding.
 */
package cn.gallatec.ott.controller;

import cn.gallatec.ott.entity.Member;
import cn.gallatec.ott.enums.DeviceTypeEnum;
import cn.gallatec.ott.repo.UserRepo;
import cn.gallatec.ott.repository.MemberRepository;
import cn.gallatec.ott.result.ApiCode;
import cn.gallatec.ott.result.ApiResult;
import cn.gallatec.ott.service.MemberService;
import cn.gallatec.ott.util.BaseConstant;
import cn.gallatec.ott.util.QRCodeUtil;
import cn.gallatec.ott.util.SmsUtil;
import cn.gallatec.ott.util.WxApiUtil;
import cn.gallatec.ott.vo.MemberCheckMobileNoReq;
import cn.gallatec.ott.vo.MemberLoginReq;
import cn.gallatec.ott.vo.MemberMobileLoginReq;
import cn.gallatec.ott.vo.MemberWxLoginReq;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyuncs.exceptions.ClientException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.repository.query.Param;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/member")
public class MemberController {
  private static final Logger log = LoggerFactory.getLogger(MemberController.class);

  /**
   * 微信授权登录通知地址
   */
  @Value("${wx.login.notify.url}")
  private String wxNotifyUrl;
  /**
   * 微信授权登录地址
   */
  @Value("${wx.login.authorize.url}")
  private String authorizeUrl;
  /**
   * 微信公众号 appId
   */
  @Value("${wx.gallatec.appid.gzh}")
  private String appId;
  /**
   * 微信公众号 appsecret
   */
  @Value("${wx.gallatec.secret.gzh}")
  private String appSecret;

  @Value("${wx.login.access.token.url}")
  private String accessTokenUrl;

  @Value("${wx.login.user.info.url}")
  private String userInfoUrl;

  @Autowired
  private MemberService memberService;

  @Autowired
  private UserRepo userRepo;

  /**
   * String-to-string Redis access that holds the SMS verification codes, keyed by
   * VERIFICATION_CODE_PREFIX plus the mobile number.
   */
  @Autowired
  private RedisTemplate<String, String> redisTemplate;

  /**
   * In this class it is used only to check whether an openid already belongs to a member during
   * WeChat binding.
   */
  @Autowired
  MemberRepository memberRepository;


  /**
   * The whole request is logged as JSON before it is handed to the service unchanged.
   */
  @PostMapping
  public ApiResult loginOrRegister(@RequestBody MemberLoginReq loginReq) {
    log.info("登录注册接口 loginOrRegister：{}", JSON.toJSONString(loginReq));
    return memberService.loginOrRegister(loginReq);
  }

  /**
   * Unlike the POST variant, the request object is bound from query parameters rather than from a
   * JSON body.
   */
  @GetMapping
  public ApiResult info(MemberLoginReq loginReq) {
    log.info("登录接口 login：{}", JSON.toJSONString(loginReq));
    return memberService.info(loginReq);
  }

  @PostMapping("/partnerLogin")
  public ApiResult partnerLoginOrRegister(@RequestBody MemberLoginReq loginReq) {
    return memberService.partnerLogin(loginReq);
  }

  /**
   * The header uid overwrites any uid in the body, so only the header decides which uid the
   * service receives.
   */
  @PutMapping
  @ResponseBody
  public ApiResult updateUser(@RequestHeader(name = "uid") String uid, @RequestBody Member member) {
    member.setUid(uid);
    return memberService.updateMember(member);
  }

  @GetMapping("/qrCode")
  public ApiResult qrCode(String channel, String deviceCode, String serialNo, String uid) {
    // The four values are appended raw, and a missing one is appended as the text null. The whole
    // notify URL is then encoded once so it can sit inside the authorize URL. For example, with
    // channel=c1 and deviceCode=d1 the result starts wxNotifyUrl?channel=c1&deviceCode=d1, and
    // after encoding its ? and & become %3F and %26.
    StringBuilder notify = new StringBuilder(wxNotifyUrl);
    notify.append("?");
    notify.append("channel=").append(channel);
    notify.append("&deviceCode=").append(deviceCode);
    notify.append("&serialNo=").append(serialNo);
    notify.append("&uid=").append(uid);
    String url = null;
    try {
      url = URLEncoder.encode(notify.toString(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    // The placeholders in the configured authorize URL are replaced literally, and deviceCode
    // doubles as the OAuth state value.
    String wxUrl = authorizeUrl.replace("{APPID}", appId)
                    .replace("{REDIRECT_URI}", url)
                    .replace("{STATE}", deviceCode);
    // The client receives the QRCodeUtil output for the authorize URL, not the URL string itself.
    return ApiResult.ok(QRCodeUtil.generateQRCode(wxUrl));
  }

  @PostMapping("/wxLogin")
  public ApiResult wxLoginOrRegister(@RequestBody  MemberWxLoginReq loginReq) {
    // Code, channel and deviceCode are required, while serialNo, uid and bindWx are optional.
    if (StringUtils.isBlank(loginReq.getCode())||StringUtils.isBlank(loginReq.getChannel())
                    ||StringUtils.isBlank(loginReq.getDeviceCode())) {
      return ApiResult.error(ApiCode.PARAMETER_ERROR);
    }
    // The OAuth code is exchanged for an access object, and a null result is reported as
    // UNKNOWN_ERROR.
    JSONObject accessObject = WxApiUtil.getWXAccessInfo(loginReq.getCode());
    if (Objects.isNull(accessObject)) {
      return ApiResult.error(ApiCode.UNKNOWN_ERROR);
    }
    // 只记录openid，不记录access_token等凭证
    log.info("微信登录接口 wxLogin：{}", accessObject.getString("openid"));
    // When the access object carries is_snapshotuser equal to "1", the login is refused with
    // USER_WEIXIN_LOGIN before any user info is requested.
    String is_snapshotuser = accessObject.getString("is_snapshotuser");
    if("1".equals(is_snapshotuser)){
      return ApiResult.error(ApiCode.USER_WEIXIN_LOGIN);
    }
    // The openid comes from the access object, while unionid, avatar, gender and nickname come
    // from the user info. The built request is always tagged as a TV device.
    JSONObject jsonObject=WxApiUtil.getWxUserInfo(accessObject);
    log.info("微信用户信息 jsonObject：{}", JSON.toJSONString(jsonObject));
    MemberLoginReq memberLoginReq = new MemberLoginReq();
    memberLoginReq.setChannel(loginReq.getChannel());
    memberLoginReq.setDeviceCode(loginReq.getDeviceCode());
    memberLoginReq.setSerialNo(loginReq.getSerialNo());
    memberLoginReq.setDeviceType(DeviceTypeEnum.TV);
    memberLoginReq.setUnionId(jsonObject.getString("unionid"));
    memberLoginReq.setOpenId(accessObject.getString("openid"));
    memberLoginReq.setAvatar(jsonObject.getString("headimgurl"));
    memberLoginReq.setGender(jsonObject.getInteger("sex"));
    memberLoginReq.setNickName(jsonObject.getString("nickname"));
    // A true bindWx binds the WeChat identity to the member given by uid instead of logging in. A
    // null or false value falls through to login or registration.
    if (loginReq.getBindWx() != null && loginReq.getBindWx()) {
      // 完成wx绑定
      if (StringUtils.isBlank(loginReq.getUid())) {
        return ApiResult.error(ApiCode.OPERATION_FAIL);
      }
      // 绑定的openId可能已绑定过其他EID
      Member byOpenId = memberRepository.findByOpenIdOne(memberLoginReq.getOpenId());
      // An openid already held by a member blocks the bind, and that member's eid is returned with
      // the error.
      if (byOpenId != null) {
        return ApiResult.error(ApiCode.USER_WEIXIN_BIND_ERROR, byOpenId.getEid());
      }
      // The update carries only uid, openid and unionid.
      Member member = new Member();
      member.setUid(loginReq.getUid());
      member.setOpenId(memberLoginReq.getOpenId());
      member.setUnionId(memberLoginReq.getUnionId());
      return memberService.updateMember(member);
    }
    return memberService.loginOrRegister(memberLoginReq);
  }

  /**
   * Goes through sendSms, so no new code is sent while one is still cached for the number.
   */
  @GetMapping("/verificationCode/{mobileNo}")
  public ApiResult verificationCode(@PathVariable("mobileNo") String mobileNo){
    return sendSms(mobileNo);
  }

  @PostMapping("/mobileNo/login")
  public ApiResult mobileNoLogin(@RequestBody MemberMobileLoginReq memberLoginReq){
    String code = memberLoginReq.getCode();
    String mobileNo = memberLoginReq.getMobileNo();
    if(StringUtils.isBlank(code) || StringUtils.isBlank(mobileNo)){
      return ApiResult.error(ApiCode.PARAMETER_ERROR);
    }
    // The code must still be in Redis: an expired or never-sent code yields UNKNOWN_ERROR, and a
    // mismatch yields VERIFICATION_CODE_ERROR.
    String cacheCode = redisTemplate.opsForValue().get(BaseConstant.VERIFICATION_CODE_PREFIX + mobileNo);
    if(StringUtils.isBlank(cacheCode)){
      return ApiResult.error(ApiCode.UNKNOWN_ERROR);
    }
    if(!Objects.equals(code,cacheCode)){
      return ApiResult.error(ApiCode.VERIFICATION_CODE_ERROR);
    }
    return memberService.mobileNoLoginOrRegister(memberLoginReq);
  }

  /**
   *
   * @param mobileNo 手机号
   */
  @GetMapping("/bind/verificationCode/{mobileNo}")
  public ApiResult bindVerificationCode(@PathVariable("mobileNo")String mobileNo, @RequestHeader("uid")String uid){
    // 判断手机号是否已绑定其他EID
    ApiResult<Member> apiResult = memberService.findMemberByMobileNo(mobileNo);
    // A number already owned by any member stops the request with MOBILE_EXIST, and this is
    // checked before the caller's own record.
    if (apiResult.getSuccess() && Objects.nonNull(apiResult.getData())) {
      return ApiResult.error(ApiCode.MOBILE_EXIST);
    }
    // 判断当前UID是否已经绑定eid
    apiResult = memberService.findByUid(uid);
    // A code is sent only when the caller's member exists and has no mobile number yet. An
    // existing number gives RECORD_EXIST, and an unknown uid gives NO_UID.
    if (apiResult.getSuccess() && !Objects.isNull(apiResult.getData())) {
      Member member = apiResult.getData();
      if (StringUtils.isNotBlank(member.getMobileNo())) {
        return ApiResult.error(ApiCode.RECORD_EXIST);
      }
      return sendSms(mobileNo);
    }
    return ApiResult.error(ApiCode.NO_UID);
  }

  /**
   * 手机号绑定
   * @param bindReq 绑定请求信息
   */
  @PostMapping("/mobileNo/bind")
  public ApiResult mobileNoBind(@RequestHeader("uid")String uid,@RequestBody MemberCheckMobileNoReq bindReq){
    String code = bindReq.getCode();
    String mobileNo = bindReq.getMobileNo();
    // Binding uses checkVerificationCode, so it fails with the same codes as mobile login when the
    // cached code is missing or differs.
    ApiResult apiResult = checkVerificationCode(code,mobileNo);
    if (!apiResult.getSuccess()) {
      return apiResult;
    }
    return memberService.mobileNoBind(uid,bindReq.getMobileNo());
  }

  /**
   * 注销接口
   * @param deviceCode 设备码deviceCode
   * @param uid 用户唯一标识
   */
  @GetMapping("/logOut")
  public ApiResult logOut(String deviceCode,@RequestHeader("uid")String uid){
    // deviceCode comes from the query string and uid from the header, and both reach the service
    // unchanged.
    return memberService.logOut(deviceCode,uid);
  }

  /**
   * 查询用户权限接口
   * @param uid 用户唯一标识
   * @param courseId 资源id
   */
  @GetMapping("/auth")
  public ApiResult auth(@RequestHeader("uid") String uid,String courseId){
    // courseId is an optional query parameter passed on as a string.
    return memberService.auth(uid,courseId);
  }

  /**
   * Returns ok only when both values are non-blank and the submitted code equals the one cached
   * for the number; the cached code stays in Redis.
   */
  private ApiResult checkVerificationCode(String code, String mobileNo) {
    if(StringUtils.isBlank(code) || StringUtils.isBlank(mobileNo)){
      return ApiResult.error(ApiCode.PARAMETER_ERROR);
    }
    String cacheCode = redisTemplate.opsForValue().get(BaseConstant.VERIFICATION_CODE_PREFIX + mobileNo);
    if(StringUtils.isBlank(cacheCode)){
      return ApiResult.error(ApiCode.UNKNOWN_ERROR);
    }
    if(!Objects.equals(code,cacheCode)){
      return ApiResult.error(ApiCode.VERIFICATION_CODE_ERROR);
    }
    return ApiResult.ok();
  }

  private ApiResult sendSms(String mobileNo) {
    String code = redisTemplate.opsForValue().get(BaseConstant.VERIFICATION_CODE_PREFIX + mobileNo);
    // Returns ok without sending while a non-blank code is cached, so repeated requests within the
    // three-minute window reuse the first code.
    if (StringUtils.isNotBlank(code)) {
      return ApiResult.ok();
    }
    try {
      // SmsUtil returns the code it sent. A failed result is passed back as is, and nothing is
      // cached.
      ApiResult<String> apiResult = SmsUtil.sendSms(mobileNo);
      if (!apiResult.getSuccess()) {
        return apiResult;
      }
      code = apiResult.getData();
      // The code is stored only after a successful send and expires after three minutes. That
      // period is both the login window and the resend interval.
      redisTemplate.opsForValue().set(BaseConstant.VERIFICATION_CODE_PREFIX + mobileNo, code, 3, TimeUnit.MINUTES);
    } catch (ClientException e) {
      // A ClientException from the SMS client is logged with its message and mapped to
      // OPERATION_FAIL.
      log.error("send sms is error ! message : {}" , e.getMessage());
      return ApiResult.error(ApiCode.OPERATION_FAIL);
    }
    return ApiResult.ok();
  }

  @PostMapping("/getMobile")
  public ApiResult getMobile(@Param("accessToken") String accessToken, @Param("outId") String outId){
    // The access token and outId go to UserRepo with no checks here.
    return userRepo.getMobile(accessToken, outId);
  }

  @PostMapping("/logoff")
  public ApiResult logout(@RequestHeader("uid") String uid){
    // This POST /logoff is separate from GET /logOut: it takes only the uid header and logs it
    // before the service call.
    log.info("logoff : {}", uid);
    return  memberService.logoutMember(uid);
  }

  @GetMapping("/info")
  public ApiResult getByUid(@RequestHeader("uid") String uid) {
    return memberService.findByUid(uid);
  }

}
