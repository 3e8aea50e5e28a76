package com.briretor.ad;

import org.json.JSONObject;

/**
 * The current ad of a task, as the server or the page describes it in JSON.
 */
public class AdInfo {
    private final String adId;
    private final String taskType;
    private final int adType;
    private final long duration;
    private final double processRate;
    private final String jumpPages;
    private final String productAdFlag;
    private final int interstitialFlag;

    public AdInfo(JSONObject json) {
        adId = json.optString("adId", null);
        taskType = json.optString("taskType", null);
        adType = json.optInt("adType");
        duration = json.optLong("duration");
        processRate = json.optDouble("processRate", 0);
        jumpPages = json.optString("jumpPages", null);
        productAdFlag = json.optString("productAdFlag", null);
        interstitialFlag = json.optInt("interstitialFlag");
    }

    public String getAdId() {
        return adId;
    }

    /** "buy", "theme" or another task type. */
    public String getTaskType() {
        return taskType;
    }

    /** 1 = the page reports the task by JS, 2 = by the API. */
    public int getAdType() {
        return adType;
    }

    /** Task duration in seconds; 0 keeps the local one. */
    public long getDuration() {
        return duration;
    }

    /** Probability (0..1) of the forced detection mode. */
    public double getProcessRate() {
        return processRate;
    }

    /** "dzad", or the URL fragments of the second page joined by "|". */
    public String getJumpPages() {
        return jumpPages;
    }

    /** "1" shows the product confirmation before an ad action. */
    public String getProductAdFlag() {
        return productAdFlag;
    }

    /** The pulse count of the tab when the task starts. */
    public int getInterstitialFlag() {
        return interstitialFlag;
    }
}
