package cn.gallatec.ott.enums;

/**
 * 状态：NORMAL 正常，ABNORMAL 作废
 */
public enum BaseStatusEnum {
    NORMAL(0),
    ABNORMAL(1);

    int value;
    BaseStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
