/*
 * Each constant carries a Chinese display label, which getName returns and which is separate from
 * the enum's own name().
 */
package cn.gallatec.ott.enums;

/**
 * 首页板块类型，name 为板块标题
 */
public enum BlockTypeEnum {
    PAY("付费"),
    PRESCHOOL("学前"),
    PRIMARY("小学"),
    MIDDLE("中学");

    String name;
    BlockTypeEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
