// Stand-in for com.beizi.fusion.BeiZiCustomController (BeiZi ad SDK): the app's answers to what the
// SDK may read. The defaults allow everything.
package com.beizi.fusion;

public abstract class BeiZiCustomController {
    public boolean isCanUseWifiState() {
        return true;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public boolean forbidSensor() {
        return false;
    }

    public boolean isCanUseAndroidId() {
        return true;
    }

    public boolean isCanUseLocation() {
        return true;
    }

    public boolean isCanUseOaid() {
        return true;
    }
}
