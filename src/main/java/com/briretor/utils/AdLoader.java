package com.briretor.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.briretor.c.ServerUrls;
import com.briretor.config.DebugConfig;
import com.briretor.config.Prefs;
import com.briretor.core.AppEnv;
import com.briretor.d.HttpRequest;
import com.briretor.d.RequestCallback;
import com.briretor.d.RequestExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * The reading-task calls to the server. Each reply is JSON {"code":0, "msg":..., "data":...}; the
 * callback gets the code, the data and the call's reply slots, on the main thread. A code of -1
 * means the server could not be reached or answered with an error; with any code but 0 the data
 * is the server's message and there are no slots (null). The reward calls send the server's config
 * time stored by loadConfig (config_setup); the server answers -7 when its config is newer.
 */
public class AdLoader {

    public interface AdCallback {
        boolean onResult(int clientType, int resultCode, Object data, Object... params);
    }

    /** Config values read under their plain name; all others are stored per app (getKey). */
    private static final List<String> PLAIN_KEYS = Arrays.asList(
            "coin_task_filter", "reward_unit", "use_monitor_control", "ad_task_fail_handle", "promotion_page_url");

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private interface Reply {
        /** Stores what the reply carries and answers the callback's data and slots. */
        Object[] read(JSONObject reply) throws Exception;
    }

    private static void request(String path, boolean get, final AdCallback callback, final Reply reply, String... params) {
        Uri.Builder uri = Uri.parse(ServerUrls.getBaseUrl() + path).buildUpon()
                .appendQueryParameter("appId", String.valueOf(AppEnv.appId))
                .appendQueryParameter("userId", String.valueOf(Prefs.getAccount().getUserId()));
        for (int i = 0; i + 1 < params.length; i += 2) {
            uri.appendQueryParameter(params[i], String.valueOf(params[i + 1]));
        }
        HttpRequest request = new HttpRequest(uri.build().toString(), new RequestCallback() {
            @Override
            public void onProgress(int requestType, int callbackType, int flags, Object object) {
            }

            @Override
            public void onComplete(int requestType, int statusCode, Object object, Object extra) {
                int code = -1;
                Object[] result = null;
                try {
                    if (statusCode == 200) {
                        JSONObject json = new JSONObject(object.toString());
                        code = json.optInt("code", -1);
                        if (code == 0 && reply != null) {
                            result = reply.read(json);
                        } else {
                            result = new Object[] {json.optString("msg")};
                        }
                    }
                } catch (Exception e) {
                    code = -1;
                }
                if (callback == null) {
                    return;
                }
                final int resultCode = code;
                final Object[] values = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCode != 0) {
                            callback.onResult(0, resultCode, values == null ? null : values[0], (Object[]) null);
                            return;
                        }
                        callback.onResult(0, resultCode, values[0], Arrays.copyOfRange(values, 1, values.length));
                    }
                });
            }
        });
        request.setGet(get);
        RequestExecutor.getInstance().execute(request);
    }

    /** Stores the server's task config and the server's time of that config (config_setup). */
    public static void loadConfig(AdCallback callback) {
        request("/api/task/config", true, callback, new Reply() {
            @Override
            public Object[] read(JSONObject reply) throws Exception {
                JSONObject config = reply.getJSONObject("data");
                for (Iterator<String> it = config.keys(); it.hasNext(); ) {
                    String name = it.next();
                    String key = PLAIN_KEYS.contains(name) ? name : DebugConfig.getKey(name);
                    Object value = config.get(name);
                    if (value instanceof Boolean) {
                        Prefs.putBoolean(key, (Boolean) value);
                    } else if (value instanceof Integer) {
                        Prefs.putInt(key, (Integer) value);
                    } else if (value instanceof Number) {
                        Prefs.putFloat(key, ((Number) value).floatValue());
                    } else {
                        Prefs.putString(key, String.valueOf(value));
                    }
                }
                Prefs.putLong(DebugConfig.getKey("config_setup"), reply.getLong("setup"));
                return new Object[] {config};
            }
        });
    }

    /** Stores the coin task (Prefs.getTaskInfo(1)). */
    public static void fetchCoinTasks(AdCallback callback) {
        request("/api/task/coin", true, callback, new Reply() {
            @Override
            public Object[] read(JSONObject reply) {
                JSONObject task = reply.optJSONObject("data");
                if (task == null) {
                    Prefs.removeKeys(new String[] {"task_info_1"});
                } else {
                    Prefs.putString("task_info_1", task.toString());
                }
                return new Object[] {task};
            }
        });
    }

    /** Stores the reader's account (Prefs.getAccount()). */
    public static void fetchAccount(AdCallback callback) {
        request("/api/user/account", true, callback, new Reply() {
            @Override
            public Object[] read(JSONObject reply) throws Exception {
                JSONObject account = reply.getJSONObject("data");
                Prefs.putString("account", account.toString());
                return new Object[] {account};
            }
        });
    }

    /** data: the task status (0 = the task runs again); params[0]: the continue-read flag. */
    public static void queryTaskStatus(AdCallback callback) {
        request("/api/task/status", true, callback, new Reply() {
            @Override
            public Object[] read(JSONObject reply) throws Exception {
                JSONObject data = reply.getJSONObject("data");
                return new Object[] {data.getInt("status"), data.getInt("continueRead")};
            }
        });
    }

    /** data: the coin balance. */
    public static void fetchCoinBalance(AdCallback callback) {
        request("/api/user/balance", true, callback, new Reply() {
            @Override
            public Object[] read(JSONObject reply) throws Exception {
                return new Object[] {reply.getJSONObject("data").get("balance")};
            }
        });
    }

    /** data: the server's message. */
    public static void completeCoinTask(AdCallback callback, long taskId, int count) {
        request("/api/task/coin/complete", false, callback, new Reply() {
            @Override
            public Object[] read(JSONObject reply) {
                return new Object[] {reply.optString("msg")};
            }
        }, "taskId", String.valueOf(taskId), "count", String.valueOf(count));
    }

    /** data: the reward message; params[0]: the message when the project is not valid. */
    public static void reportExtraReward(AdCallback callback, String bookId, int chapterId, int taskId, String clickCount,
                                         String duration, String bookName, int rewardType, int rewardCount, String passFlag) {
        request("/api/task/extra", false, callback, new Reply() {
            @Override
            public Object[] read(JSONObject reply) throws Exception {
                JSONObject data = reply.getJSONObject("data");
                return new Object[] {data.optString("message"), data.optString("invalidMessage")};
            }
        }, "bookId", bookId, "chapterId", String.valueOf(chapterId), "taskId", String.valueOf(taskId),
                "clickCount", clickCount, "duration", duration, "bookName", bookName,
                "rewardType", String.valueOf(rewardType), "rewardCount", String.valueOf(rewardCount), "passFlag", passFlag,
                "configSetup", configSetup());
    }

    /**
     * data: the reward message; params: [1] passed (1) or failed (0), [3] continue-read flag,
     * [4] the reward list, [5] the message when the project is not valid, [6] the JSON text for
     * the page's onReportEndSuccess.
     */
    public static void reportTaskReward(AdCallback callback, String bookId, int chapterId, int taskId, String clickCount,
                                        String duration, String bookName, int rewardType, int rewardCount, String passFlag,
                                        String callbackParam) {
        request("/api/task/reward", false, callback, new Reply() {
            @Override
            public Object[] read(JSONObject reply) throws Exception {
                JSONObject data = reply.getJSONObject("data");
                JSONArray rewards = data.optJSONArray("rewardList");
                JSONObject end = data.optJSONObject("endSuccess");
                return new Object[] {data.optString("message"), null, data.getInt("passed"), null,
                        data.optInt("continueRead", 1), rewards == null ? new JSONArray() : rewards,
                        data.optString("invalidMessage"), end == null ? null : end.toString()};
            }
        }, "bookId", bookId, "chapterId", String.valueOf(chapterId), "taskId", String.valueOf(taskId),
                "clickCount", clickCount, "duration", duration, "bookName", bookName,
                "rewardType", String.valueOf(rewardType), "rewardCount", String.valueOf(rewardCount), "passFlag", passFlag,
                "callbackParam", callbackParam, "configSetup", configSetup());
    }

    private static String configSetup() {
        return String.valueOf(Prefs.getLong(DebugConfig.getKey("config_setup"), 0));
    }

    /** kind 0: the detection or the ad visit failed; 1: the server refused an easy-mode reward. */
    public static void reportTaskFail(int taskId, String clickCount, String duration, int kind) {
        send("/api/task/fail", "taskId", String.valueOf(taskId), "clickCount", clickCount,
                "duration", duration, "kind", String.valueOf(kind));
    }

    public static void reportProgress(String bookId, int chapterId) {
        send("/api/read/progress", "bookId", bookId, "chapterId", String.valueOf(chapterId));
    }

    /** POSTs the parameters (name, value, ...) to the server's path; nothing waits for the answer. */
    public static void send(String path, String... params) {
        request(path, false, null, null, params);
    }
}
