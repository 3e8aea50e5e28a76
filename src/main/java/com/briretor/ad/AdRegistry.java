package com.briretor.ad;

import com.briretor.utils.AdLoader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of loaded ads, by ad id.
 */
public class AdRegistry {
    private static final Map<String, Ad> ADS = new ConcurrentHashMap<>();

    /** The ad of that id, or null. */
    public static Ad getAd(String id) {
        return id == null ? null : ADS.get(id);
    }

    public static void register(Ad ad) {
        ADS.put(ad.getAdData().getAdId(), ad);
    }

    static void remove(String id) {
        ADS.remove(id);
    }

    /** Reports an ad page that was closed as illegal; currentUrl may be null. */
    public static void reportIllegalAd(String startUrl, String currentUrl) {
        AdLoader.send("/api/ad/illegal", "startUrl", startUrl, "currentUrl", currentUrl);
    }
}
