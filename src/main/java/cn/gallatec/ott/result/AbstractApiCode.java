/*
 * Keeps an immutable pair of numeric code and message, which subclasses set once through the
 * protected constructor.
 */
package cn.gallatec.ott.result;

/**
 * API返回码基类
 */
public abstract class AbstractApiCode {

    private final int code;

    private final String message;

    protected AbstractApiCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
