package cn.gallatec.ott.enums;

/**
 *
 * 跳转目标类型
 * LIBRARY  图书馆课程
 * PAY  支付
 * TOPIC  文字专题
 */
public enum TargetTypeEnum {
    LIBRARY("图书馆课程"),
    PAY("支付"),
    TOPIC("文字专题"),
    SCHEDULE("课程表"),//课程表
    URL("URL"),
    EXPERT("专家号"),//专家号
    OPUS("作品"),//作品
    SHOP("机构"),//机构
    SALE_COURSE("售卖课程"),//售卖课程
    IMAGE_DETAIL("图片"),//图片
    WECHART("小程序"),//小程序
    IMAGE_TOPIC("图片专题"),//图片专题
    COURSE_WARE("课程课件"),//课程课件
    TOPIC_WARE("专题课件"),//专题课件
    VIDEO("视频"),//视频
    NOTHING("不跳转");//不跳转

    String name;
    TargetTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the Chinese display name, not the constant name, so logs and concatenation show the
     * label, while valueOf still needs the constant name.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
