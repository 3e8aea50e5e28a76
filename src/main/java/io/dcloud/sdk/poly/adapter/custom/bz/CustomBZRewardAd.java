/*
 * Loads, shows and reports bidding results for one BeiZi rewarded video ad. load checks the
 * activity and slot id, then creates the SDK ad on the UI thread, whose listener maps load, show,
 * click, close, reward and play-completion events to platform callbacks. In bidding mode the SDK
 * ECPM is stored as the bid price before success is reported. Win and loss results from the
 * platform are sent back to the SDK as string maps. isReady, show, destroy and both reports share
 * the one SDK instance field.
 */
package io.dcloud.sdk.poly.adapter.custom.bz;

import android.app.Activity;
import android.text.TextUtils;

import com.beizi.fusion.RewardedVideoAd;
import com.beizi.fusion.RewardedVideoAdListener;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.util.BZConstants;
import io.dcloud.sdk.poly.adapter.custom.bz.util.ThreadUtils;

import java.util.HashMap;

public class CustomBZRewardAd extends UniAdCustomRewardLoader {
	/**
	 * Null before the runnable posted by load runs and after destroy; every method that uses it
	 * checks for null first.
	 */
	private RewardedVideoAd mRewardedVideoAd;

	/**
	 * 竞价失败上报信息
	 *
	 * @param price 出价信息
	 * @param reason       竞败原因，映射为上报的lossReason
	 */
	private void sendLossNotificationWithInfo(int price, int reason) {
		try {
			// With no SDK object the report is skipped, so a bid result that arrives after destroy
			// is lost without an error.
			if (mRewardedVideoAd == null) {
				return;
			}
			HashMap<String, String> infoMap = new HashMap<String, String>();
			//出价
			infoMap.put("winPrice", String.valueOf(price));
			infoMap.put("adnId", "9999");
			//未中标原因
			infoMap.put("lossReason", reason == 1 ? "2" : reason == 2 ? "1" : "999");
			mRewardedVideoAd.sendLossNotificationWithInfo(infoMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 中标上报信息
	 *
	 * @param price            出价信息
	 * @param highestLossPrice 次高出价
	 */
	private void sendWinNotificationWithInfo(int price, int highestLossPrice) {
		try {
			if (mRewardedVideoAd == null) {
				return;
			}
			HashMap<String, String> infoMap = new HashMap<String, String>();
			//	中标后，该广告的出价
			infoMap.put("winPrice", String.valueOf(price));
			//	次高出价
			infoMap.put("highestLossPrice", String.valueOf(highestLossPrice));
			infoMap.put("adnId", "9999");
			mRewardedVideoAd.sendWinNotificationWithInfo(infoMap);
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
			if (mRewardedVideoAd != null) {
				mRewardedVideoAd.destroy();
			}
			// Setting the field to null lets isReady return false, and a second destroy does
			// nothing.
			mRewardedVideoAd = null;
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
		return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
	}

	/**
	 * 调用加载入口
	 */
	@Override
	public void load(Activity activity, UniAdSlot adSlot) {
		// Checks run in order: activity (200001), then a null slot or an empty slot id (both
		// 200002). The first failure returns without posting any work.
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
		// Construction and loadAd run on the UI thread, so the result comes later through the
		// listener, never from load itself.
		ThreadUtils.postToUIThread(new Runnable() {
			@Override
			public void run() {
				mRewardedVideoAd = new RewardedVideoAd(activity, unitId, new RewardedVideoAdListener() {
					@Override
					public void onRewarded() {
						// The reward grant and video completion are separate SDK events: the first
						// becomes onReward and the second, below, becomes onAdPlayEnd.
						onReward();
					}

					@Override
					public void onRewardedVideoAdClosed() {
						onAdClosed();
					}

					@Override
					public void onRewardedVideoAdFailedToLoad(int errorCode) {
						// The error code is stringified as the message, so the platform gets, for
						// example, code 4 with message "4".
						onLoadFail(errorCode, String.valueOf(errorCode));
					}

					@Override
					public void onRewardedVideoAdLoaded() {
						// Price is stored before onLoadSuccess only when getBidType returns 1.
						if (getBidType() == 1 && mRewardedVideoAd != null) {
							setBidPrice(mRewardedVideoAd.getECPM());
						}
						onLoadSuccess();
					}

					@Override
					public void onRewardedVideoAdShown() {
						onAdShow();
					}

					@Override
					public void onRewardedVideoCacheSuccess() {

					}

					@Override
					public void onRewardedVideoClick() {
						onAdClicked();
					}

					@Override
					public void onRewardedVideoComplete() {
						onAdPlayEnd();
					}

					@Override
					public void onRewardedVideoPlayError() {

					}
				}, 5000, 1);
				mRewardedVideoAd.loadAd();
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
		// The superclass handles the platform side first, then the SDK is told of the loss.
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
		if (mRewardedVideoAd == null) {
			onLoadFail(BZConstants.AD_REQUEST_FAIL_CODE_200004, BZConstants.AD_REQUEST_FAIL_CODE_200004_MESSAGE);
			return;
		}
		// When the video is not loaded, show returns quietly without any show or failure callback.
		if(mRewardedVideoAd.isLoaded()){
			mRewardedVideoAd.showAd(activity);
		}
	}
}
