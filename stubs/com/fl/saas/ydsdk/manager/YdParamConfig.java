// Stand-in for com.fl.saas.ydsdk.manager.YdParamConfig (FL/Yd ad SDK): device-data switches handed to
// YdConfig.init, which applies them to DeviceUtil. Unset switches are on.
package com.fl.saas.ydsdk.manager;

import com.fl.saas.config.utils.DeviceUtil;

/**
 * Collects seven device-data switches through its builder, each on unless set off; apply, called
 * from YdConfig.init with this config, copies all seven into DeviceUtil's static fields, replacing
 * their earlier values.
 */
public class YdParamConfig {
    private boolean canUseIMEI = true;
    private boolean canUseLocation = true;
    private boolean canUseSSID = true;
    private boolean canUseMac = true;
    private boolean canUseAndroid = true;
    private boolean canUseSensor = true;
    private boolean canUseIMSI = true;

    void apply() {
        DeviceUtil.isCanUseIMEI = canUseIMEI;
        DeviceUtil.isCanUseLocation = canUseLocation;
        DeviceUtil.isCanUseSSID = canUseSSID;
        DeviceUtil.isCanUseMac = canUseMac;
        DeviceUtil.isCanUseAndroid = canUseAndroid;
        DeviceUtil.isCanUseSensor = canUseSensor;
        DeviceUtil.isCanUseIMSI = canUseIMSI;
    }

    public static class Builder {
        private final YdParamConfig config = new YdParamConfig();

        public Builder setCanUseIMEI(boolean canUse) {
            config.canUseIMEI = canUse;
            return this;
        }

        public Builder setCanUseLocation(boolean canUse) {
            config.canUseLocation = canUse;
            return this;
        }

        public Builder setCanUseSSID(boolean canUse) {
            config.canUseSSID = canUse;
            return this;
        }

        public Builder setCanUseMac(boolean canUse) {
            config.canUseMac = canUse;
            return this;
        }

        public Builder setCanUseAndroid(boolean canUse) {
            config.canUseAndroid = canUse;
            return this;
        }

        public Builder setCanUseSensor(boolean canUse) {
            config.canUseSensor = canUse;
            return this;
        }

        public Builder setCanUseIMSI(boolean canUse) {
            config.canUseIMSI = canUse;
            return this;
        }

        public YdParamConfig build() {
            return config;
        }
    }
}
