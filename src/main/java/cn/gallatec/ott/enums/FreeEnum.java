package cn.gallatec.ott.enums;

/**
 * 是否免费
 */
public enum FreeEnum {
    UNFREE(0),
    FREE(1);

    int value;
    FreeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
