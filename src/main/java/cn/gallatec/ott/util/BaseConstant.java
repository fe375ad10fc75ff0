/*
 * Shared string constants: the verification-code and cache-key prefixes, and the base-platform
 * product id and business code that grantVip sends.
 */
package cn.gallatec.ott.util;

/**
 * 常量
 */
public class BaseConstant {

    /**
     * 短信验证码缓存前缀
     */
    public static final String VERIFICATION_CODE_PREFIX = "ott:verification:code:";

    /**
     * 基础平台业务编码
     */
    public static final String BIZ_CODE = "KLXT";

    /**
     * 课乐学堂会员产品id
     */
    public static final String KLXT_MEMBER_ORDER_PRODUCT_ID = "10001";

    /**
     * 课乐学堂同梯渠道
     */
    public static final String KLXT_TJ_UNICOM_CHANNEL_CODE = "1150";

    /**
     * 课乐学堂同梯业务id
     */
    public static final String KLXT_TJ_UNICOM_SERVICE_ID = "KLXT_TJ_001";

    /**
     * 极盒渠道
     */
    public static final String KLXT_Jihe_CHANNEL_CODE = "1171";

    /**
     * 斯密尼渠道
     */
    public static final String KLXT_Simini_CHANNEL_CODE = "1172";

    /**
     * 首页板块缓存
     */
    public static final String PAY_BLOCK = "ott:block:pay";
    /**
     * One cache key per school stage, alongside the pay block key; unlike the play-URL keys, these
     * have no trailing colon.
     */
    public static final String PRESCHOOL_BLOCK = "ott:block:preschool";
    public static final String PRIMARY_SCHOOL_BLOCK = "ott:block:primary";
    public static final String MIDDLE_SCHOOL_BLOCK = "ott:block:middle";

    /**
     * 课程播放地址缓存：免费 / 全部
     */
    public static final String COURSE_PLAY_URL_FREE = "ott:course:play:free:";
    /**
     * These end in a colon, so they work as prefixes: appending 42 gives ott:course:play:all:42.
     */
    public static final String COURSE_PLAY_URL_ALL = "ott:course:play:all:";

    /**
     * 课程表页面缓存
     */
    public static final String SCHEDULE_PAGE = "ott:schedule:page:";
}
