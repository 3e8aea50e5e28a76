package com.briretor.ad;

import org.json.JSONObject;

/**
 * A coin task from the server: count is the number of runs left.
 */
public class TaskInfo {
    private final long taskId;
    private int count;
    private final int baseDuration;
    private final String coinAmount;

    public TaskInfo(JSONObject json) {
        taskId = json.optLong("taskId");
        count = json.optInt("count");
        baseDuration = json.optInt("baseDuration");
        coinAmount = json.optString("coinAmount");
    }

    public long getTaskId() {
        return taskId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** Seconds of reading the task asks for, before the random spread. */
    public int getBaseDuration() {
        return baseDuration;
    }

    public String getCoinAmount() {
        return coinAmount;
    }
}
