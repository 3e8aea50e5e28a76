package com.briretor.ad;

/**
 * Error codes of the SDK's ad loads, passed on to JS and to the uni-ad host.
 */
public enum AdErrorCode {
    AD_NO_FILL(40001, "无广告填充"),
    AD_REQUEST_EXCEPTION(40002, "广告请求异常"),
    AD_NETWORK_ERROR(40003, "网络错误");

    private final int code;
    private final String message;

    AdErrorCode(int code, String message) {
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
