// Stand-in for io.dcloud.api.custom.UniAdCustomAdapter (DCloud uni-ad custom adapter API): the base
// of an ad network's adapter. The host makes it with the no-arg constructor, may set the privacy
// config before or after init, and keeps the init result in getEvents().
package io.dcloud.api.custom;

import android.content.Context;

import io.dcloud.api.custom.base.UniAdHostRecord;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import org.json.JSONObject;

public abstract class UniAdCustomAdapter extends UniAdHostRecord {
    private UniAdPrivacyConfig privacyConfig;

    public abstract int getAdapterVersion();

    /** The loader for an ad type (1 splash, 4 native, 7 full-screen video, 9 reward, 10 draw, 15 interstitial), or null. */
    public abstract UniAdCustomBaseLoader getAdsByType(int adType);

    public abstract String getSDKVersion();

    /** customInfo carries the network's "appid". The adapter answers with onInitSuccess or onInitFail. */
    public abstract void init(Context context, JSONObject customInfo);

    public abstract void setPersonalAd(boolean isPersonalAd);

    public void setPrivacyConfig(UniAdPrivacyConfig privacyConfig) {
        this.privacyConfig = privacyConfig;
    }


    protected void onInitSuccess() {
        record("onInitSuccess");
    }

    protected void onInitFail(int code, String msg) {
        record("onInitFail", code, msg);
    }
}
