/*
 * Represents one loaded BeiZi native ad as the platform sees it. Each instance is built by
 * CustomBZNativeAdLoader, which supplies the view and does the destroying, while the loader's SDK
 * listener calls the callNative methods to raise show, click and close events.
 */
package io.dcloud.sdk.poly.adapter.custom.bz;

import android.view.View;

import io.dcloud.api.custom.type.feed.UniAdCustomNativeAd;
import io.dcloud.sdk.poly.adapter.custom.bz.util.BZConstants;

public class CustomBZNativeAd extends UniAdCustomNativeAd {
	private CustomBZNativeAdLoader mNativeAdLoader;

	public CustomBZNativeAd(CustomBZNativeAdLoader loader) {
		mNativeAdLoader = loader;
	}

	public void callNativeAdShow() {
		onAdShow();
	}

	public void callNativeAdClick() {
		onAdClicked();
	}

	public void callNativeAdClose() {
		// An empty string is passed because the SDK close event carries no reason.
		onAdClosed("");
	}

	/**
	 * 销毁广告
	 */
	@Override
	public void destroy() {
		// The loader reference is cleared after destroying, so a second destroy, getNativeAd and
		// render all behave as if nothing was loaded.
		try {
			if (mNativeAdLoader != null) {
				mNativeAdLoader.destroyAd();
				mNativeAdLoader = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 返回创建好的广告view
	 *
	 * @return 广告view，没有时返回null
	 */
	@Override
	public View getNativeAd() {
		return mNativeAdLoader != null ? mNativeAdLoader.getNativeAdView() : null;
	}

	/**
	 * 渲染方法
	 */
	@Override
	public void render() {
		// Render only checks that the loader is still attached; it does no layout itself.
		if (mNativeAdLoader == null) {
			onRenderFail(BZConstants.AD_REQUEST_FAIL_CODE_200004, BZConstants.AD_REQUEST_FAIL_CODE_200004_MESSAGE);
		} else {
			onRenderSuccess();
		}
	}
}
