// Stand-in for io.dcloud.api.custom.base.UniAdPrivacyConfig (DCloud uni-ad custom adapter API): the
// app's privacy switches the host hands to an adapter. Every switch is on except those the host names
// when it makes the config, by getter name without "is", e.g. new UniAdPrivacyConfig("CanUseSensor").
package io.dcloud.api.custom.base;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class UniAdPrivacyConfig {
    private final Set<String> denied;

    public UniAdPrivacyConfig(String... denied) {
        this.denied = new HashSet<>(Arrays.asList(denied));
    }

    private boolean allowed(String name) {
        return !denied.contains(name);
    }

    public boolean isCanUseWifiState() {
        return allowed("CanUseWifiState");
    }

    public boolean isCanUsePhoneState() {
        return allowed("CanUsePhoneState");
    }

    public boolean isCanUseSensor() {
        return allowed("CanUseSensor");
    }

    public boolean isCanGetAndroidId() {
        return allowed("CanGetAndroidId");
    }

    public boolean isCanUseLocation() {
        return allowed("CanUseLocation");
    }

    public boolean isCanGetOAID() {
        return allowed("CanGetOAID");
    }

    public boolean isCanGetInstallAppList() {
        return allowed("CanGetInstallAppList");
    }

    public boolean isCanGetMacAddress() {
        return allowed("CanGetMacAddress");
    }

    public boolean isCanUseSimOperator() {
        return allowed("CanUseSimOperator");
    }
}
