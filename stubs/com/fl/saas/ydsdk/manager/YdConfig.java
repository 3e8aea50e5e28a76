// Stand-in for com.fl.saas.ydsdk.manager.YdConfig (FL/Yd ad SDK): SDK init and switches. It keeps
// what it is given so a caller can read it back; nothing is sent anywhere.
package com.fl.saas.ydsdk.manager;

import android.content.Context;

public class YdConfig {
    private static final YdConfig instance = new YdConfig();

    private String appId;
    private boolean personalized = true;
    private boolean collectAppInstallStatus = true;

    public static YdConfig getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
    }

    /** As init(context, appId), then applies the config's switches to DeviceUtil. */
    public void init(Context context, String appId, YdParamConfig config) {
        init(context, appId);
        config.apply();
    }

    public void setPersonalizedState(boolean personalized) {
        this.personalized = personalized;
    }

    public void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isPersonalized() {
        return personalized;
    }

    public boolean isCollectAppInstallStatus() {
        return collectAppInstallStatus;
    }
}
