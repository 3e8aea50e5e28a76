/*
 * Performs one process-wide initialization shared by every caller. The first init call sends an
 * HTTP GET for the app configuration, stores per-slot settings and initializes the novel SDK.
 * Calls arriving while that request is pending are only queued in callbacks, and all queued
 * callbacks are answered together. After success, later calls are answered at once. After failure
 * the state returns to 0, so the next init call sends a new request. slotConfigs is read by the
 * reward loader through getSlotConfig.
 */
package io.dcloud.sdk.poly.adapter.yuemeng;

import android.content.Context;
import android.text.TextUtils;

import com.briretor.ad.AdErrorCode;
import com.briretor.c.ServerUrls;
import com.briretor.d.HttpRequest;
import com.briretor.d.RequestExecutor;
import com.briretor.views.YmConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class YuemengInitializer {
    public interface InitCallback {
        /**
         * 初始化成功回调
         */
        void onSuccess();

        /**
         * 初始化失败回调
         *
         * @param errorCode 错误码
         */
        void onFailure(int errorCode, String errorMsg);
    }

    // 0->unload;  1->inloading; 2->success
    private static int initState = 0;
    /**
     * A HashSet, so registering the same callback instance twice results in only one notification.
     */
    private static Set<InitCallback> callbacks = new HashSet<>();
    /**
     * Keyed by adp_id; each value holds the channel slot code and reward setting. Filled only from
     * a successful response, and entries are kept across later retries.
     */
    private static Map<String, Map<String, Object>> slotConfigs = new HashMap<>();

    public static Map<String, Object> getSlotConfig(String adpId) {
        return slotConfigs.get(adpId);
    }

    private static synchronized void notifySuccess() {
        // Each callback is invoked and then removed, so it fires at most once. Its exceptions are
        // swallowed so the remaining callbacks still run. The state becomes 2 only after the queue
        // is drained.
        Iterator<InitCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            InitCallback callback = iterator.next();
            try {
                callback.onSuccess();
            } catch (Throwable ignore) {
            }
            iterator.remove();
        }
        initState = 2;
    }

    private static synchronized void dispatchFailure(int errorCode, String errorMsg) {
        Iterator<InitCallback> iterator = callbacks.iterator();
        while (iterator.hasNext()) {
            InitCallback callback = iterator.next();
            try {
                callback.onFailure(errorCode, errorMsg);
            } catch (Throwable ignore) {
            }
            iterator.remove();
        }
        // Resetting to 0 lets the next init call start a fresh request instead of waiting forever.
        initState = 0;
    }

    /**
     * Non-synchronized entry used from the HTTP callback; it forwards to the synchronized
     * dispatchFailure.
     */
    static void notifyFailure(int errorCode, String errorMsg) {
        dispatchFailure(errorCode, errorMsg);
    }

    public static synchronized void init(Context context, String appId, InitCallback callback) {
        // The callback is queued before the state check. A caller arriving during loading is then
        // answered when the request completes, and in state 2 notifySuccess drains it immediately.
        callbacks.add(callback);

        if (initState == 1) {
            return;
        }

        if (initState == 2) {
            YuemengInitializer.notifySuccess();
            return;
        }
        // Marking the state as loading before sending the request makes concurrent callers only
        // queue.
        initState = 1;

        // An empty appId fails all queued callbacks at once and resets the state to 0.
        if (TextUtils.isEmpty(appId)) {
            YuemengErrorCode errorCode = YuemengErrorCode.AD_INIT_APPID_INVALID;
            YuemengInitializer.dispatchFailure(errorCode.getErrorCode(), errorCode.getErrorMsg());
            return;
        }

        try {
            String requestUrl = ServerUrls.getBaseUrl() + "/api/open/app?appId=" + appId;
            HttpRequest request = new HttpRequest(requestUrl, new com.briretor.d.RequestCallback() {
                @Override
                public void onProgress(int requestType, int callbackType, int flags, Object object) {

                }

                @Override
                public void onComplete(int requestType, int statusCode, Object object, Object extra) {
                    // Status 200 goes to parsing. A negative status is reported with the SDK's
                    // network error code. Any other status, such as 404 or 500, becomes 20003.
                    if (statusCode == 200) {
                        handleInitResponse(context, object.toString());
                    } else if (statusCode < 0) {
                        AdErrorCode networkError = AdErrorCode.AD_NETWORK_ERROR;
                        notifyFailure(networkError.getCode(), networkError.getMessage());
                    } else {
                        YuemengErrorCode errorCode = YuemengErrorCode.AD_SERVER_ERROR;
                        notifyFailure(errorCode.getErrorCode(), errorCode.getErrorMsg());
                    }
                }
            });
            request.setGet(true);
            RequestExecutor.getInstance().execute(request);
        } catch (Throwable throwable) {
            YuemengErrorCode errorCode = YuemengErrorCode.AD_INIT_EXCEPTION;
            YuemengInitializer.dispatchFailure(errorCode.getErrorCode(), errorCode.getErrorMsg());
        }
    }

    /**
     * getJSONObject and getString throw when "data" or "novelId" is missing. The catch below turns
     * that, and any malformed JSON, into 20000.
     */
    private static void handleInitResponse(Context context, String responseStr) {
        try {
            JSONObject root = new JSONObject(responseStr);
            JSONObject data = root.getJSONObject("data");
            String novelId = data.getString("novelId");
            if (TextUtils.isEmpty(novelId)) {
                YuemengErrorCode errorCode = YuemengErrorCode.AD_INIT_APPID_UNREGISTER;
                YuemengInitializer.dispatchFailure(errorCode.getErrorCode(), errorCode.getErrorMsg());
                return;
            }
            JSONArray codes = data.optJSONArray("codes");
            if (codes != null) {
                for (int i = 0; i < codes.length(); i++) {
                    JSONObject code = codes.getJSONObject(i);
                    String adpId = code.optString("adp_id");
                    String channelSlotId = code.optString("adChannalCode");
                    // Example: {"adp_id":"a1","adChannalCode":"c1"} stores a1 →
                    // {adChannalCode:"c1", reward_setting:"0"}. An entry missing either id is
                    // skipped.
                    String rewardSetting = code.optString("reward_setting", "0");
                    if (!TextUtils.isEmpty(adpId) && !TextUtils.isEmpty(channelSlotId)) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("adChannalCode", channelSlotId);
                        map.put("reward_setting", rewardSetting);
                        slotConfigs.put(adpId, map);
                    }
                }
            }
            // The novel SDK is initialized before callbacks are notified, so success listeners
            // find it ready.
            YmConfig.initNovel(context, novelId);
            YuemengInitializer.notifySuccess();
        } catch (Throwable throwable) {
            YuemengErrorCode errorCode = YuemengErrorCode.AD_INIT_APPID_UNREGISTER;
            YuemengInitializer.dispatchFailure(errorCode.getErrorCode(), errorCode.getErrorMsg());
        }
    }
}
