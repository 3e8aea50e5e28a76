/*
 * Creates a loader for each supported ad type and initializes the YdConfig singleton with the
 * appid. It also passes privacy choices to the SDK. If setPrivacyConfig runs before init, the
 * choices are stored as a YdParamConfig that init hands to the SDK. If it runs after a successful
 * init, it writes the static DeviceUtil flags directly. The install-list and OAID settings are
 * applied at once in both cases.
 */
package io.dcloud.sdk.poly.adapter.custom.fl;

import android.content.Context;
import android.text.TextUtils;

import com.fl.saas.config.utils.DeviceUtil;
import com.fl.saas.config.utils.OaidUtils;
import com.fl.saas.ydsdk.manager.YdConfig;
import com.fl.saas.ydsdk.manager.YdParamConfig;

import io.dcloud.api.custom.UniAdCustomAdapter;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

import org.json.JSONObject;

public class CustomFLAdapter extends UniAdCustomAdapter {

    /**
     * Becomes true only after init has called the SDK with a non-empty appid; it selects which
     * path setPrivacyConfig takes.
     */
    private boolean hasInit = false;
    private YdParamConfig config;

    @Override
    public UniAdCustomBaseLoader getAdsByType(int adType) {
        // Type 10 returns the draw loader, 7 full screen, 15 interstitial, 4 native, 9 reward and
        // 1 splash; any other type returns null.
        switch (adType) {
            case 10:
                return new CustomFLDrawAdLoader();
            case 7:
                return new CustomFLFullScreenAd();
            case 15:
                return new CustomFLInterstitialAd();
            case 4:
                return new CustomFLNativeAdLoader();
            case 9:
                return new CustomFLRewardAd();
            case 1:
                return new CustomFLSplashAd();
            default:
                return null;
        }
    }

    @Override
    public void init(Context context, JSONObject jsonObject) {
        // An empty or missing appid fails with 310002, leaves hasInit false and does not touch the
        // SDK.
        if (TextUtils.isEmpty(jsonObject.optString("appid"))) {
            onInitFail(310002, "appId无效");
        } else {
            // config is still null when setPrivacyConfig was never called before init, or was
            // called with null.
            if (null == config) {
                YdConfig.getInstance().init(context, jsonObject.optString("appid"));
            } else {
                YdConfig.getInstance().init(context, jsonObject.optString("appid"), config);
            }
            hasInit = true;
            onInitSuccess();
        }
    }

    @Override
    public String getSDKVersion() {
        return "2.8.4";
    }

    @Override
    public void setPersonalAd(boolean isPersonalAd) {
        YdConfig.getInstance().setPersonalizedState(isPersonalAd);
    }

    @Override
    public void setPrivacyConfig(UniAdPrivacyConfig config) {
        if (null != config) {
            YdConfig.getInstance().setEnableCollectAppInstallStatus(config.isCanGetInstallAppList());//已安装应用列表
            OaidUtils.setIsCanUseOAID(config.isCanGetOAID());//OAID
            if (hasInit) {
                DeviceUtil.isCanUseIMEI = config.isCanUsePhoneState();//IMEI
                DeviceUtil.isCanUseLocation = config.isCanUseLocation();//定位
                DeviceUtil.isCanUseSSID = config.isCanUseWifiState();//是否使用WIFI
                DeviceUtil.isCanUseMac = config.isCanGetMacAddress();//mac
                DeviceUtil.isCanUseAndroid = config.isCanGetAndroidId();//androidid
                DeviceUtil.isCanUseSensor = config.isCanUseSensor();//传感器
                DeviceUtil.isCanUseIMSI = config.isCanUseSimOperator();//imsi
            }else{
                // The parameter shadows the field, so this.config is needed to store the built
                // YdParamConfig for init to use.
                this.config = new YdParamConfig.Builder()
                        .setCanUseIMEI(config.isCanUsePhoneState())
                        .setCanUseLocation(config.isCanUseLocation())
                        .setCanUseSSID(config.isCanUseWifiState())
                        .setCanUseMac(config.isCanGetMacAddress())
                        .setCanUseAndroid(config.isCanGetAndroidId())
                        .setCanUseSensor(config.isCanUseSensor())
                        .setCanUseIMSI(config.isCanUseSimOperator())
                        .build();
            }
        }

    }

    @Override
    public int getAdapterVersion() {
        return 284;
    }
}
