/*
 * Stand-in for the reading-task part of the SDK's server (/api/task/, /api/user/, /api/read/), which
 * cannot be had here. Each app id under "reading" in server-data.json has its config, coin task,
 * account, balance and task state; the server keeps in memory what it is sent (rewards, coin-task
 * runs, fails, chapters read) and answers from that. Not a rebuild of the real service.
 */
package com.briretor.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class TaskApi implements StubServer.Api {
    private final JSONObject apps;
    /** When this server's config was set up: a client whose stored config time is older gets -7. */
    private final long configTime = System.currentTimeMillis();

    TaskApi(JSONObject data) throws Exception {
        apps = data.getJSONObject("reading");
    }

    @Override
    public String answer(String path, Map<String, String> params) throws Exception {
        String appId = String.valueOf(params.get("appId"));
        if (!apps.has(appId)) {
            // an unknown app has an empty config: no tasks, no account
            apps.put(appId, new JSONObject().put("config", new JSONObject()));
        }
        JSONObject app = apps.getJSONObject(appId);
        JSONObject config = app.getJSONObject("config");
        String unit = config.optString("reward_unit", "金币");
        switch (path) {
            case "/api/task/config":
                return reply(0, null, config).put("setup", configTime).toString();
            case "/api/task/coin":
                return reply(0, null, app.optJSONObject("coinTask")).toString();
            case "/api/user/account":
                return reply(0, null, app.optJSONObject("account")).toString();
            case "/api/user/balance":
                return reply(0, null, new JSONObject().put("balance", app.optInt("balance"))).toString();
            case "/api/task/status":
                return reply(0, null, new JSONObject().put("status", app.optInt("status"))
                        .put("continueRead", app.optInt("continueRead", 1))).toString();
            case "/api/task/coin/complete": {
                JSONObject task = app.optJSONObject("coinTask");
                int count = Integer.parseInt(params.get("count"));
                if (task == null || task.getLong("taskId") != Long.parseLong(params.get("taskId"))
                        || task.getInt("count") < count) {
                    return reply(1, "没有可做的金币任务", null).toString();
                }
                task.put("count", task.getInt("count") - count);
                int coins = Integer.parseInt(task.getString("coinAmount")) * count;
                addCoins(app, coins);
                return reply(0, "金币任务完成+" + coins + unit + "，还剩" + task.getInt("count") + "次", null).toString();
            }
            case "/api/task/reward":
                return reward(app, config, unit, params);
            case "/api/task/extra": {
                if (stale(params)) {
                    return reply(-7, "config changed", null).toString();
                }
                int left = config.optInt("extra_reward_count");
                if (left <= 0) {
                    return reply(1, "没有额外奖励了", null).toString();
                }
                config.put("extra_reward_count", left - 1);
                int coins = app.optInt("extraCoins");
                addCoins(app, coins);
                return reply(0, null, new JSONObject().put("message", "额外奖励+" + coins + unit)
                        .put("invalidMessage", app.optString("invalidMessage"))).toString();
            }
            case "/api/task/fail":
                // a failed visit or a refused easy-mode reward: the task has to be done again
                app.put("fails", app.optInt("fails") + 1).put("status", 0).put("continueRead", 0);
                return reply(0, null, null).toString();
            case "/api/read/progress":
                app.put("chaptersRead", app.optInt("chaptersRead") + 1)
                        .put("lastRead", params.get("bookId") + "/" + params.get("chapterId"));
                return reply(0, null, null).toString();
            default:
                return null;
        }
    }

    /**
     * Passed when the reported seconds (a number or a comma list, summed) reach the config's
     * read_seconds, or when the reader read read_chapters chapters since the last reward.
     */
    private String reward(JSONObject app, JSONObject config, String unit, Map<String, String> params) throws Exception {
        if (stale(params)) {
            return reply(-7, "config changed", null).toString();
        }
        int seconds = 0;
        for (String part : String.valueOf(params.get("duration")).split(",")) {
            seconds += part.matches("\\d+") ? Integer.parseInt(part) : 0;
        }
        int chapters = config.optInt("read_chapters");
        boolean passed = seconds >= config.optInt("read_seconds")
                || (chapters > 0 && app.optInt("chaptersRead") >= chapters);
        JSONArray rewards = app.optJSONArray("rewardList");
        if (rewards == null) {
            rewards = new JSONArray();
            app.put("rewardList", rewards);
        }
        String message;
        int coins = 0;
        if (passed) {
            coins = app.optInt("rewardCoins");
            addCoins(app, coins);
            app.put("chaptersRead", 0).put("status", 1).put("continueRead", 1);
            rewards.put(new JSONObject().put("bookId", params.get("bookId")).put("chapterId", params.get("chapterId"))
                    .put("coins", coins));
            message = "阅读奖励+" + coins + unit;
        } else {
            app.put("status", 0).put("continueRead", 0);
            message = "未达标：阅读" + seconds + "秒，需" + config.optInt("read_seconds") + "秒";
        }
        JSONObject end = new JSONObject().put("passed", passed ? 1 : 0).put("coins", coins)
                .put("balance", app.optInt("balance"));
        return reply(0, null, new JSONObject().put("message", message).put("passed", passed ? 1 : 0)
                .put("continueRead", app.getInt("continueRead")).put("rewardList", rewards)
                .put("invalidMessage", app.optString("invalidMessage")).put("endSuccess", end)).toString();
    }

    private boolean stale(Map<String, String> params) {
        String setup = params.get("configSetup");
        return setup == null || !setup.matches("\\d+") || Long.parseLong(setup) < configTime;
    }

    private static void addCoins(JSONObject app, int coins) throws Exception {
        app.put("balance", app.optInt("balance") + coins);
    }

    private static JSONObject reply(int code, String msg, Object data) throws Exception {
        JSONObject reply = new JSONObject().put("code", code).put("msg", msg == null ? "" : msg);
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }
}
