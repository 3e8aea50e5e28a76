package io.dcloud.sdk.poly.adapter.yuemeng;

/**
 * Fixed codes 20000 to 20006, each paired with a Chinese message, that the Yuemeng initializer and
 * reward loader pass to their failure callbacks.
 */
public enum YuemengErrorCode {
    AD_INIT_APPID_UNREGISTER(20000, "appId未注册"),
    AD_INIT_APPID_INVALID(20001, "appId无效"),
    AD_POSID_INVALID(20002, "posId无效"),
    AD_SERVER_ERROR(20003, "服务器内部错误"),
    AD_INIT_EXCEPTION(20004, "初始化异常"),
    AD_REWARDAD_SHOW_INVALID(20005, "广告已被展示或素材过期无效"),
    AD_REWARDAD_SHOW_EXCEPTION(20006, "广告展示异常");

    private final int errorCode;
    private final String errorMsg;

    YuemengErrorCode(int code, String msg) {
        this.errorCode = code;
        this.errorMsg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
