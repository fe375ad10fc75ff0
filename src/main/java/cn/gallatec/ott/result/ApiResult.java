/*
 * Response wrapper whose static factories fill success, code and message in one step. The ok
 * variants set the OK code, with optional data and no message; the error variants take a code and
 * message either directly or from an ApiCode.
 */
package cn.gallatec.ott.result;

import lombok.Data;

/**
 * API统一返回结果
 */
@Data
public class ApiResult<T> {

    private Boolean success;

    private Integer code;

    private String message;

    private T data;

    public static <T> ApiResult<T> ok() {
        return ok(null);
    }

    public static <T> ApiResult<T> ok(T data) {
        ApiResult<T> result = new ApiResult<>();
        result.setSuccess(Boolean.TRUE);
        result.setCode(ApiCode.OK.getCode());
        result.setData(data);
        return result;
    }

    public static <T> ApiResult<T> error(ApiCode apiCode) {
        return error(apiCode, null);
    }

    public static <T> ApiResult<T> error(ApiCode apiCode, T data) {
        // Delegates so that code and message both come from the ApiCode, then attaches the
        // optional payload.
        ApiResult<T> result = error(apiCode.getCode(), apiCode.getMessage());
        result.setData(data);
        return result;
    }

    public static <T> ApiResult<T> error(int code, String message) {
        ApiResult<T> result = new ApiResult<>();
        result.setSuccess(Boolean.FALSE);
        result.setCode(code);
        result.setMessage(message);
        return result;
    }
}
