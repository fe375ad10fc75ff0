/*
 * Defines the fixed set of result codes the API returns, each pairing a numeric code with a
 * Chinese user-facing message held by the AbstractApiCode base. Every code appears twice: once as
 * an int constant for places that need the bare number, and once as a shared ApiCode instance
 * built from it, so callers reuse these singletons instead of creating new ones. The numbers are
 * not unique: 500 and 506 each back two instances, so for those codes only the message tells them
 * apart.
 */
package cn.gallatec.ott.result;

/**
 * API返回码
 *
 */
public class ApiCode extends AbstractApiCode{

    /**
     * Takes the message first and the code second, then passes them to the base constructor in the
     * opposite order, so keep this swap in mind when adding codes. Because it is protected, only
     * subclasses and classes in this package can define further codes.
     */
    protected ApiCode(String message, int code) {
        super(code, message);
    }
    //正常返回
    public static final int _C_OK = 200;
    /**
     * The success code carries a null message, so any code that reads the message must allow for
     * null here.
     */
    public static final ApiCode OK = new ApiCode(null,_C_OK);

    public static final int _C_NOT_FOUND = 404;
    public static final ApiCode NOT_FOUND = new ApiCode("请求资源不存在",_C_NOT_FOUND);

    //服务器错误
    public static final int _C_UNKNOWN_ERROR = 500;
    /**
     * Shares the number 500 with SERVER_ERROR further down. The two differ only in their message:
     * this one reports an internal server error, and the other asks the user to try again later.
     */
    public static final ApiCode UNKNOWN_ERROR = new ApiCode("服务端内部错误",_C_UNKNOWN_ERROR);
    //未绑定手机号
    public static final int _C_NO_MOBILE = 505;
    public static final ApiCode NO_MOBILE = new ApiCode("未绑定手机号",_C_NO_MOBILE);

    //手机号异常
    public static final int _C_MOBILE_ERROR = 506;
    /**
     * Uses 506, the same number as NO_UID, so a client that checks only the number sees a
     * mobile-number error and a missing user as one case.
     */
    public static final ApiCode MOBILE_ERROR = new ApiCode("手机号码异常",_C_MOBILE_ERROR);

    //不明原因
    public static final int _C_SERVER_ERROR = 500;
    public static final ApiCode SERVER_ERROR = new ApiCode("网络正忙,请稍后再试......", _C_SERVER_ERROR);

    // 参数错误
    public static final int _C_PARAMETER_ERROR = 400;
    public static final ApiCode PARAMETER_ERROR = new ApiCode("参数错误", _C_PARAMETER_ERROR);

    //未认证错误
    public static final int _C_UNAUTHORIZED = 401;
    public static final ApiCode UNAUTHORIZED = new ApiCode("未认证",_C_UNAUTHORIZED);

    //token失效
    public static final int _C_INVALID_TOKEN = 402;
    public static final ApiCode INVALID_TOKEN = new ApiCode("无效的Token",_C_INVALID_TOKEN);

    //访问被拒绝
    public static final int _C_ACCESS_DENIED = 403;
    public static final ApiCode ACCESS_DENIED = new ApiCode("访问被拒绝",_C_ACCESS_DENIED);

    //签名错误
    public static final int _C_SIGNATURE_ERROR = 510;
    public static final ApiCode SIGNATURE_ERROR = new ApiCode("签名错误",_C_SIGNATURE_ERROR);

    //接口已升级
    public static final int _C_API_UPGRADE = 520;
    public static final ApiCode API_UPGRADE = new ApiCode("接口已升级",_C_API_UPGRADE);
    //appId不存在
    public static final int _C_APPID_NOT_EXIST = 530;
    public static final ApiCode APPID_NOT_EXIST = new ApiCode("应用id不存在",_C_APPID_NOT_EXIST);
    //手机号已存在
    public static final int _C_MOBILE_EXIST = 430;
    public static final ApiCode MOBILE_EXIST = new ApiCode("手机号已存在",_C_MOBILE_EXIST);
    //记录已存在
    public static final int _C_RECORD_EXIST = 531;
    public static final ApiCode RECORD_EXIST = new ApiCode("记录已存在",_C_RECORD_EXIST);

    //参数验证不通过
    public static final int _C_PARAMETER_INVALID = 540;
    public static final ApiCode PARAMETER_INVALID = new ApiCode("参数验证不通过",_C_PARAMETER_INVALID);

    //操作失败
    public static final int _C_OPERATION_FAIL = 550;
    public static final ApiCode OPERATION_FAIL = new ApiCode("操作失败",_C_OPERATION_FAIL);

    // 用户对应资源为空
    public static final int _c_RESOURCE_NULL = 600;
    public static final ApiCode RESOURCE_NULL = new ApiCode("用户对应资源为空",_c_RESOURCE_NULL);
    //短信验证
    public static final int _c_SIGN = 555;
    public static final ApiCode SIGN = new ApiCode("获取验证码过于频繁",_c_SIGN);
    //验证码错误
    public static final int _C_VERIFICATION_CODE_ERROR = 556;
    public static final ApiCode VERIFICATION_CODE_ERROR =  new ApiCode("验证码错误",_C_VERIFICATION_CODE_ERROR);

    //暂无数据
    public static final int _C_NOT_RESOURSE = 300;
    public static final ApiCode NOT_RESOURSE = new ApiCode("暂无数据",_C_NOT_RESOURSE);
    //没有找到相关用户
    public static final int _c_NO_UID = 506;
    public static final ApiCode NO_UID = new ApiCode("没有找到相关用户",_c_NO_UID);
    //没有找到相关用户
    public static final int _C_PASSWORD_ERROR = 507;
    /**
     * Its message is identical to NO_UID's, so only the number 507 separates the two.
     */
    public static final ApiCode PASSWORD_ERROR = new ApiCode("没有找到相关用户",_C_PASSWORD_ERROR);
    //权限
    public static final int U_USER_ERROR = 508;
    public static final ApiCode USER_ERROR = new ApiCode("没有权限",U_USER_ERROR);

    //文件过大
    public static final int _C_FILE_TO_BIG = 405;
    public static final ApiCode FILE_TO_BIG = new ApiCode("文件过大",_C_FILE_TO_BIG);
    //文件上传失败
    public static final int _C_FILE_UPLOAD_ERROR = 407;
    public static final ApiCode FILE_UPLOAD_ERROR = new ApiCode("上传文件失败",_C_FILE_UPLOAD_ERROR);
    //没有相关deviceCode信息
    public static final int _C_DEVICE_ERROR = 700;
    public static final ApiCode  DEVICE_ERROR = new ApiCode("没有相关deviceCode信息",_C_DEVICE_ERROR);
    //数据异常
    public static final int _C_DATA_ERROR = 701;
    public static final ApiCode DATA_ERROR = new ApiCode("数据异常",_C_DATA_ERROR);

    public static final int _C_UNIONID_ERROR = 703;
    /**
     * The message starts with a space, and that space is part of the text handed to callers.
     */
    public static final ApiCode UNIONID_ERROR = new ApiCode(" unionId为空",_C_UNIONID_ERROR);

    public static final int _C_NO_CHANNEL = 704;
    public static final ApiCode NO_CHANNEL = new ApiCode("渠道号不存在",_C_NO_CHANNEL);

    public static final int _C_GIVE_VOUVHER = 705;
    public static final ApiCode GIVE_VOUVHER = new ApiCode("已领取",_C_GIVE_VOUVHER);

    public static final int _C_USER_WEIXIN_LOGIN = 706;
    public static final ApiCode USER_WEIXIN_LOGIN = new ApiCode("虚拟账号",_C_USER_WEIXIN_LOGIN);

    public static final int _C_USER_WEIXIN_BIND_ERROR = 707;
    public static final ApiCode USER_WEIXIN_BIND_ERROR = new ApiCode("已绑定微信",_C_USER_WEIXIN_BIND_ERROR);
}
