/*
 * Loads, shows and reports bidding results for one BeiZi interstitial ad. load validates its
 * inputs, then builds the SDK ad on the UI thread, and the SDK listener turns its events into the
 * platform callbacks for load, show, click and close. When a bid is requested, the price is taken
 * from the SDK before success is reported. Later win or loss results from the platform are passed
 * back to the SDK through string maps. isReady, show, destroy and both reports all depend on the
 * single SDK instance field.
 */
package io.dcloud.sdk.poly.adapter.custom.bz;

import android.app.Activity;
import android.text.TextUtils;

import com.beizi.fusion.InterstitialAd;
import com.beizi.fusion.InterstitialAdListener;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.interstitial.UniAdCustomInterstitialLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.util.BZConstants;
import io.dcloud.sdk.poly.adapter.custom.bz.util.ThreadUtils;

import java.util.HashMap;

public class CustomBZInterstitialAd extends UniAdCustomInterstitialLoader {

	/**
	 * Assigned only inside the runnable posted by load. It stays null before that runnable runs
	 * and again after destroy, so isReady returns false and bid reports are skipped in those
	 * windows.
	 */
	private InterstitialAd mInterstitialAd;

	/**
	 * 上报未中标信息
	 *
	 * @param price  出价信息
	 * @param reason 竞败原因，映射为上报的lossReason
	 */
	private void sendLossNotificationWithInfo(int price, int reason) {
		try {
			// A bid result that arrives with no ad object is dropped without reporting anything.
			if (mInterstitialAd == null) {
				return;
			}
			HashMap<String, String> infoMap = new HashMap<String, String>();
			//出价
			infoMap.put("winPrice", String.valueOf(price));
			infoMap.put("adnId", "9999");
			//未中标原因
			infoMap.put("lossReason", reason == 1 ? "2" : reason == 2 ? "1" : "999");
			mInterstitialAd.sendLossNotificationWithInfo(infoMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上报中标信息
	 *
	 * @param price            出价信息
	 * @param highestLossPrice 次高出价
	 */
	private void sendWinNotificationWithInfo(int price, int highestLossPrice) {
		try {
			if (mInterstitialAd == null) {
				return;
			}
			HashMap<String, String> infoMap = new HashMap<String, String>();
			//	中标后，该广告的出价
			infoMap.put("winPrice", String.valueOf(price));
			//	次高出价
			infoMap.put("highestLossPrice", String.valueOf(highestLossPrice));
			infoMap.put("adnId", "9999");
			mInterstitialAd.sendWinNotificationWithInfo(infoMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销毁广告资源
	 */
	@Override
	public void destroy() {
		try {
			if (mInterstitialAd != null) {
				mInterstitialAd.destroy();
			}
			// Clearing the field makes isReady false and turns later reports into no-ops.
			mInterstitialAd = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前广告资源是否可用
	 *
	 * @return true 可用， false不可用
	 */
	@Override
	public boolean isReady() {
		return mInterstitialAd != null && mInterstitialAd.isLoaded();
	}

	/**
	 * 插屏的加载入口
	 *
	 * @param activity activity
	 * @param adSlot   广告参数配置
	 */
	@Override
	public void load(Activity activity, UniAdSlot adSlot) {
		// The activity is checked before the slot, so a call with both null reports 200001. A null
		// slot and an empty slot id share code 200002.
		if (activity == null) {
			onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200001, BZConstants.AD_REQUEST_FAIL_CODE_200001_MESSAGE);
			return;
		}
		if (adSlot == null) {
			onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200002, BZConstants.AD_REQUEST_FAIL_CODE_200002_MESSAGE);
			return;
		}
		String unitId = adSlot.getSlotId();
		if (TextUtils.isEmpty(unitId)) {
			onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200002, BZConstants.AD_REQUEST_FAIL_CODE_200002_MESSAGE);
			return;
		}
		// The SDK object is created and loaded on the UI thread, so load returns before any result
		// is known. Success or failure arrives only through the listener.
		ThreadUtils.postToUIThread(new Runnable() {
			@Override
			public void run() {
				mInterstitialAd = new InterstitialAd(activity, unitId, new InterstitialAdListener() {
					@Override
					public void onAdClick() {
						CustomBZInterstitialAd.this.onAdClicked();
					}

					@Override
					public void onAdClosed() {
						CustomBZInterstitialAd.this.onAdClosed();
					}

					@Override
					public void onAdFailed(int errorCode) {
						// The numeric SDK error code doubles as the message; code 3, for example,
						// becomes "3".
						onLoadFail(errorCode, String.valueOf(errorCode));
					}

					@Override
					public void onAdLoaded() {
						//竞价模式下设置广告价格
						if (getBidType() == 1 && mInterstitialAd != null) {
							setBidPrice(mInterstitialAd.getECPM());
						}
						onLoadSuccess();
					}

					@Override
					public void onAdShown() {
						onAdShow();
					}
				}, 5000, 1);
				mInterstitialAd.setAdVersion(1);
				mInterstitialAd.loadAd();
			}
		});
	}

	/**
	 * 竞败的回调
	 *
	 * @param winnerPrice 竞败价
	 * @param reason      竞败的原因
	 */
	@Override
	public void onBidFail(int winnerPrice, int reason) {
		// The superclass is notified first, then the loss is forwarded to the SDK.
		super.onBidFail(winnerPrice, reason);
		sendLossNotificationWithInfo(winnerPrice, reason);
	}

	/**
	 * 竞价成功回调
	 *
	 * @param winnerPrice 成功价
	 * @param adapterECPM 作为次高出价上报
	 */
	@Override
	public void onBidSuccess(int winnerPrice, int adapterECPM) {
		super.onBidSuccess(winnerPrice, adapterECPM);
		sendWinNotificationWithInfo(winnerPrice, adapterECPM);
	}

	/**
	 * 展示广告
	 */
	@Override
	public void show(Activity activity) {
		if (activity == null) {
			onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200003, BZConstants.AD_REQUEST_FAIL_CODE_200003_MESSAGE);
			return;
		}
		if (mInterstitialAd == null) {
			onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200004, BZConstants.AD_REQUEST_FAIL_CODE_200004_MESSAGE);
			return;
		}
		// If the ad is not loaded yet, nothing is shown and no callback fires.
		if(mInterstitialAd.isLoaded()){
			mInterstitialAd.showAd(activity);
		}
	}
}
