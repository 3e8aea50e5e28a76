package com.briretor.ad;

import android.net.Uri;

import com.briretor.c.c;
import com.briretor.core.AppEnv;
import com.briretor.d.a_2;
import com.briretor.d.b;
import com.briretor.d.d;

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
        send("/api/ad/report", "adId", adInfo.getAdId(), "event", "jump");
    }

    /** POSTs the parameters (name, value, ...) with the app id to the server's path. */
    public static void send(String path, String... params) {
        Uri.Builder uri = Uri.parse(c.g() + path).buildUpon()
                .appendQueryParameter("appId", String.valueOf(AppEnv.appId));
        for (int i = 0; i + 1 < params.length; i += 2) {
            uri.appendQueryParameter(params[i], String.valueOf(params[i + 1]));
        }
        a_2 request = new a_2(uri.build().toString(), new b() {
            @Override
            public void a(int requestType, int callbackType, int flags, Object object) {
            }

            @Override
            public void a(int requestType, int statusCode, Object object, Object extra) {
            }
        });
        request.a(false);
        d.a().a(request);
    }
}
