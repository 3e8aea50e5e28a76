package com.briretor.ad;

import com.briretor.utils.AdLoader;

import java.util.HashSet;
import java.util.Set;

/**
 * Reports ad events to the server; nothing waits for the answers.
 */
public class AdReporter {
    private static final AdReporter INSTANCE = new AdReporter();

    private final Set<String> jumped = new HashSet<>();

    public static AdReporter getInstance() {
        return INSTANCE;
    }

    /** The user reached the ad's second page: reported once per ad; null is ignored. */
    public synchronized void reportAd(AdInfo adInfo) {
        if (adInfo == null || !jumped.add(String.valueOf(adInfo.getAdId()))) {
            return;
        }
        AdLoader.send("/api/ad/report", "adId", adInfo.getAdId(), "event", "jump");
    }
}
