/*
 * Adapts the BeiZi fusion SDK to the uni-ad custom adapter interface. The platform calls init with
 * a JSON object that holds an appid, and it maps each numeric ad type to a new loader object. It
 * also forwards the personalisation switch to the SDK. The privacy config passed to
 * setPrivacyConfig is kept in a field, and the controller given to BeiZis.init reads that field
 * each time the SDK asks a permission question.
 */
package io.dcloud.sdk.poly.adapter.custom.bz;

import android.content.Context;
import android.text.TextUtils;

import com.beizi.fusion.BeiZiCustomController;
import com.beizi.fusion.BeiZis;

import io.dcloud.api.custom.UniAdCustomAdapter;
import io.dcloud.api.custom.base.UniAdPrivacyConfig;
import io.dcloud.api.custom.type.UniAdCustomBaseLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.util.BZConstants;

import org.json.JSONObject;

public class CustomBZAdapter extends UniAdCustomAdapter {

	/**
	 * Null until setPrivacyConfig is called. While it is null, every controller query falls back
	 * to the SDK's default answer.
	 */
	private UniAdPrivacyConfig mUniAdPrivacyConfig;

	/**
	 * 返回适配器版本号
	 *
	 * @return 适配器版本号
	 */
	@Override
	public int getAdapterVersion() {
		return 5220;
	}

	/**
	 * 根据广告类型获取管理类
	 *
	 * @param loaderType 广告类型
	 * @return 对应的加载类，不支持的类型返回null
	 */
	@Override
	public UniAdCustomBaseLoader getAdsByType(int loaderType) {
		// A fresh loader is created on every call. Types 15, 9, 4 and 1 map to interstitial,
		// rewarded, native and splash. Any other value returns null.
		switch (loaderType) {
			case 15:
				return new CustomBZInterstitialAd();
			case 9:
				return new CustomBZRewardAd();
			case 4:
				return new CustomBZNativeAdLoader();
			case 1:
				return new CustomBZSplashAd();
		}
		return null;
	}

	/**
	 * 返回sdk的版本号
	 *
	 * @return sdk版本号
	 */
	@Override
	public String getSDKVersion() {
		return BeiZis.getSdkVersion();
	}

	/**
	 * 接入方SDK初始化
	 *
	 * @param context    上下文
	 * @param customInfo 初始化必要的数据（比如appid）
	 */
	@Override
	public void init(Context context, JSONObject customInfo) {
		// A null customInfo, a missing "appid" key and an empty value all report the same code and
		// stop here. For example, {"appid":""} passes the has check but fails isEmpty.
		if (customInfo == null) {
			onInitFail(BZConstants.INIT_RESULT_FAIL_CODE_100001, BZConstants.INIT_RESULT_FAIL_CODE_100001_MESSAGE);
			return;
		}
		if (!customInfo.has("appid")) {
			onInitFail(BZConstants.INIT_RESULT_FAIL_CODE_100001, BZConstants.INIT_RESULT_FAIL_CODE_100001_MESSAGE);
			return;
		}
		String appid = customInfo.optString("appid");
		if (TextUtils.isEmpty(appid)) {
			onInitFail(BZConstants.INIT_RESULT_FAIL_CODE_100001, BZConstants.INIT_RESULT_FAIL_CODE_100001_MESSAGE);
			return;
		}
		// Each override reads mUniAdPrivacyConfig when the SDK calls it, not when init runs. So a
		// setPrivacyConfig call made after init still changes the answers the SDK gets later.
		BeiZis.init(context, appid, new BeiZiCustomController() {
			@Override
			public boolean isCanUseWifiState() {
				if (mUniAdPrivacyConfig != null) {
					return mUniAdPrivacyConfig.isCanUseWifiState();
				}
				return super.isCanUseWifiState();
			}

			@Override
			public boolean isCanUsePhoneState() {
				if (mUniAdPrivacyConfig != null) {
					return mUniAdPrivacyConfig.isCanUsePhoneState();
				}
				return super.isCanUsePhoneState();
			}

			@Override
			public boolean forbidSensor() {
				if (mUniAdPrivacyConfig != null) {
					// The SDK asks whether sensors are forbidden, so the platform's permission
					// flag is negated: isCanUseSensor true gives false.
					return !mUniAdPrivacyConfig.isCanUseSensor();
				}
				return super.forbidSensor();
			}

			@Override
			public boolean isCanUseAndroidId() {
				if (mUniAdPrivacyConfig != null) {
					return mUniAdPrivacyConfig.isCanGetAndroidId();
				}
				return super.isCanUseAndroidId();
			}

			@Override
			public boolean isCanUseLocation() {
				if (mUniAdPrivacyConfig != null) {
					return mUniAdPrivacyConfig.isCanUseLocation();
				}
				return super.isCanUseLocation();
			}

			@Override
			public boolean isCanUseOaid() {
				if (mUniAdPrivacyConfig != null) {
					return mUniAdPrivacyConfig.isCanGetOAID();
				}
				return super.isCanUseOaid();
			}
		});
		// Success is reported as soon as BeiZis.init returns. No SDK result callback is awaited.
		onInitSuccess();
	}

	/**
	 * 开发者调用 setPersonalAd(false) 后，关闭渠道sdk的个性化推荐
	 */
	@Override
	public void setPersonalAd(boolean isPersonal) {
		BeiZis.setSupportPersonalized(isPersonal);
	}

	/**
	 * 隐私参数配置
	 *
	 * @param privacyConfig privacyConfig
	 */
	@Override
	public void setPrivacyConfig(UniAdPrivacyConfig privacyConfig) {
		// The config is stored after the superclass call, so later controller queries see this
		// latest object.
		super.setPrivacyConfig(privacyConfig);
		mUniAdPrivacyConfig = privacyConfig;
	}
}
