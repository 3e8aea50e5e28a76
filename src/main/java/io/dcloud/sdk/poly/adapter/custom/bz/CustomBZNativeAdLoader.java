/*
 * Loads BeiZi native feed ads and hands each loaded ad to the platform as a CustomBZNativeAd. load
 * validates the slot, converts the requested size, reads an optional "type" value from the slot
 * extra, and then creates the SDK ad on the UI thread. The listener keeps the returned view and
 * wraps it in a new CustomBZNativeAd whose bid price is set from the SDK. Later show, click and
 * close events are routed through that wrapper. Bid win or loss reports and destroyAd all use the
 * same SDK instance field.
 */
package io.dcloud.sdk.poly.adapter.custom.bz;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.beizi.fusion.NativeAd;
import com.beizi.fusion.NativeAdListener;

import io.dcloud.api.custom.base.UniAdSlot;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.api.custom.type.feed.UniAdCustomNativeAdLoader;
import io.dcloud.sdk.poly.adapter.custom.bz.util.BZConstants;
import io.dcloud.sdk.poly.adapter.custom.bz.util.ThreadUtils;
import io.dcloud.sdk.poly.adapter.custom.bz.util.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CustomBZNativeAdLoader extends UniAdCustomNativeAdLoader {

	/**
	 * Created in the posted runnable inside load and cleared by destroyAd.
	 */
	private NativeAd mNativeAd;
	/**
	 * 创建好的view
	 */
	private View mView;
	/**
	 * 渲染view管理类
	 */
	private CustomBZNativeAd mCustomBZNativeAd;

	/**
	 * 上报未中标信息
	 *
	 * @param price  出价信息
	 * @param reason 竞败原因，映射为上报的lossReason
	 */
	private void sendLossNotificationWithInfo(int price, int reason) {
		try {
			if (mNativeAd == null) {
				return;
			}
			HashMap<String, String> infoMap = new HashMap<String, String>();
			//出价
			infoMap.put("winPrice", String.valueOf(price));
			infoMap.put("adnId", "9999");
			//未中标原因
			infoMap.put("lossReason", reason == 1 ? "2" : reason == 2 ? "1" : "999");
			mNativeAd.sendLossNotificationWithInfo(infoMap);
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
			if (mNativeAd == null) {
				return;
			}
			HashMap<String, String> infoMap = new HashMap<String, String>();
			//	中标后，该广告的出价
			infoMap.put("winPrice", String.valueOf(price));
			//	次高出价
			infoMap.put("highestLossPrice", String.valueOf(highestLossPrice));
			infoMap.put("adnId", "9999");
			mNativeAd.sendWinNotificationWithInfo(infoMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销毁广告实例，供CustomBZNativeAd调用
	 */
	public void destroyAd() {
		// Called only through CustomBZNativeAd.destroy. Clearing the wrapper stops later SDK
		// events from reaching a destroyed ad.
		if (mNativeAd != null) {
			mNativeAd.destroy();
		}
		mNativeAd = null;
		mCustomBZNativeAd = null;
	}

	/**
	 * 获取加载成功后的广告view
	 *
	 * @return 广告view
	 */
	public View getNativeAdView() {
		return mView;
	}

	/**
	 * 原生广告的加载入口
	 *
	 * @param activity activity
	 * @param adSlot   adSlot广告参数配置
	 */
	@Override
	public void load(Activity activity, UniAdSlot adSlot) {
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
		ThreadUtils.postToUIThread(new Runnable() {
			@Override
			public void run() {
				// A width of zero or less means full screen width. The pixel width is then
				// converted with px2dip, while a height of zero or less is left unconverted and
				// passed to loadAd as is.
				int needWidth = adSlot.getWidth();
				int needHeight = adSlot.getHeight();
				if (needWidth <= 0) {
					needWidth = UIUtil.getScreenWidthInPx(activity);
				}
				needWidth = UIUtil.px2dip(activity, needWidth);
				if (needHeight > 0) {
					needHeight = UIUtil.px2dip(activity, needHeight);
				}
				String extra = adSlot.getExtra();
				// Defaults to 1. An extra of {"type":2} selects 2, while null, malformed JSON or a
				// non-numeric value keeps 1, because the exception is caught.
				int type = 1;
				if (extra != null) {
					try {
						JSONObject json = new JSONObject(extra);
						if (json.has("type")) {
							type = json.getInt("type");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mNativeAd = new NativeAd(activity, unitId, new NativeAdListener() {
					@Override
					public void onAdClick() {
						if (mCustomBZNativeAd != null) {
							mCustomBZNativeAd.callNativeAdClick();
						}
					}

					@Override
					public void onAdClosed(View view) {
						// The closed view is detached from its ViewGroup parent before the close
						// is reported, so the host layout no longer shows it.
						if (view != null) {
							try {
								ViewParent parent = view.getParent();
								if (parent != null) {
									if (parent instanceof ViewGroup) {
										((ViewGroup) parent).removeView(view);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (mCustomBZNativeAd != null) {
							mCustomBZNativeAd.callNativeAdClose();
						}
					}

					@Override
					public void onAdClosed() {

					}

					@Override
					public void onAdFailed(int errorCode) {
						onLoadFail(errorCode, String.valueOf(errorCode));
					}

					@Override
					public void onAdLoaded(View view) {
						// Each load yields a list with exactly one wrapper. The price goes on that
						// wrapper, not on the loader, because the platform reads the bid from the
						// returned ad.
						mView = view;
						ArrayList<UniAdCustomNativeAd> list = new ArrayList<>();
						mCustomBZNativeAd = new CustomBZNativeAd(CustomBZNativeAdLoader.this);
						//竞价模式下设置广告价格
						if (getBidType() == 1 && mNativeAd != null) {
							mCustomBZNativeAd.setBidPrice(mNativeAd.getECPM());
						}
						list.add(mCustomBZNativeAd);
						onLoadSuccess(list);
					}

					@Override
					public void onAdShown() {
						if (mCustomBZNativeAd != null) {
							mCustomBZNativeAd.callNativeAdShow();
						}
					}
				}, 5000, type);
				// Sizes passed here are the converted values from the start of the runnable.
				mNativeAd.loadAd(needWidth, needHeight);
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
		// Superclass first, then the loss is reported to the SDK.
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
}
