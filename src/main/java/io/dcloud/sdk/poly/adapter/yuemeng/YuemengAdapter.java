/*
 * Plugs the Yuemeng SDK into the uni-ad custom adapter framework. init reads "appid" from the
 * config and relays the shared YuemengInitializer result to onInitSuccess or onInitFail.
 * getAdsByType supplies only a reward loader. Versions come from YmConfig and the constant 110.
 */
package io.dcloud.sdk.poly.adapter.yuemeng;

import android.content.Context;

import com.briretor.views.YmConfig;

import io.dcloud.api.custom.UniAdCustomAdapter;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import org.json.JSONObject;

public class YuemengAdapter extends UniAdCustomAdapter {

    @Override
    public void setPersonalAd(boolean isPersonalAd) {
        // no-op
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        // optString returns an empty string when "appid" is absent, so the initializer fails at
        // once with the invalid-appId code.
        YuemengInitializer.init(context, jsonObject.optString("appid"), new YuemengInitializer.InitCallback() {
            @Override
            public void onSuccess() {
                onInitSuccess();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                onInitFail(errorCode, errorMsg);
            }
        });
    }

    @Override
    public UniAdCustomBaseLoader getAdsByType(int adType) {
        // Only ad type 9 gets a loader; every other type returns null.
        switch (adType) {
            case 9:
                return new YuemengRewardAd();
            default:
                return null;
        }
    }

    @Override
    public String getSDKVersion() {
        return YmConfig.getSDKVersion();
    }

    @Override
    public int getAdapterVersion() {
        return 110;
    }
}
