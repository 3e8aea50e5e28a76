/*
 * Provides one process-wide ad entry point and the data types that pass through it. A static
 * initializer stores an AdManager in sInstance when the class loads, so AdManager must be a
 * subtype of this class, and every caller of getInstance works on that single object. The click,
 * request, play, show, release and loadReport methods here have empty bodies, except the shorter
 * click overloads, which forward to their fuller forms with default arguments. The listener
 * interfaces carry results back to callers, and MNativeAdItem holds one ad's fields and can travel
 * inside a Parcel.
 */
package com.briretor.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.briretor.ad.AdManager;

import java.util.ArrayList;
import java.util.List;

public class NativeAdUtil {

    /**
     * Set once in the static block and private, so nothing outside this class can replace it, and
     * getInstance returns the same object on every call.
     */
    private static NativeAdUtil sInstance;
    private static final String TAG = "NativeAdUtil";
    static {
        // Runs on first class load; because the runtime type is AdManager, instance calls use
        // AdManager's version of any method it overrides.
        sInstance = new AdManager();
    }

    public static NativeAdUtil getInstance() {
        return sInstance;
    }

    public void click(Activity act, String adId, int width, int height, int clickX, int clickY) {
        // Shorter form for callers with no click listener; null is passed in its place.
        click(act, adId, width, height, clickX, clickY, null);
    }

    public void click(Activity act, String adId, int width, int height, int clickX, int clickY, MNativeAdClickListener mNativeAdClickListener) {
    }

    public void click(CommonWebView commonWebView, String adId, int width, int height, int clickX, int clickY, boolean useWebViewContainer) {
        // The shorter form always passes false for fullScreen.
        click(commonWebView, adId, width, height, clickX, clickY, useWebViewContainer, false);
    }

    public void click(CommonWebView commonWebView, String adId, int width, int height, int clickX, int clickY, boolean useWebViewContainer, boolean fullScreen) {
    }

    public void loadReport(String adId, int type) {

    }

    public void play(Activity activity, String positionId, MVideoAdListener mVideoAdListener) {
    }

    public void release(String adId) {
    }

    public void requestAd(CommonWebView commonWebView, String uniqueId, String operate) {
    }

    public void requestAd(String positionId, int width, int height, MNativeAdListener mNativeAdListener) {
    }

    public void show(String positionId) {
    }


    /**
     * Holds one ad's text, image URLs, optional bitmap and identifiers, and can be written to and
     * rebuilt from a Parcel, for example to pass it through an Intent or Bundle.
     */
    public static class MNativeAdItem implements Parcelable {
        /**
         * Parcelable requires this static field; the framework uses it to rebuild items through
         * the protected constructor and to allocate typed arrays.
         */
        public static final Creator<MNativeAdItem> CREATOR = new Creator<MNativeAdItem>() {
            @Override
            public MNativeAdItem createFromParcel(Parcel source) {
                return new MNativeAdItem(source);
            }

            @Override
            public MNativeAdItem[] newArray(int size) {
                return new MNativeAdItem[size];
            }
        };
        private String adId;
        private String adPic;
        private List<String> adPics;
        private String adIcon;
        private String adBg;
        private String adTitle;
        private String adContent;
        private String adDesc;
        private Bitmap adBmp;
        private String asId;
        private int bannerType;
        private String source;
        private String dspChannelCode;
        private String appId;
        private String appKey;

        public MNativeAdItem() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: adId, asId, adPic, adPics,
         * adIcon, adBg, adTitle, adContent, adDesc, bannerType, adBmp, source, dspChannelCode,
         * appId, appKey. Adding, removing or reordering a field in one method without the other
         * shifts every later read onto the wrong value.
         */
        protected MNativeAdItem(Parcel in) {
            adId = in.readString();
            asId = in.readString();
            adPic = in.readString();
            // adPics is always null when this constructor runs, and readStringList fills an
            // existing list rather than returning one, so the list must be created first; 3 is
            // only an initial capacity, not a limit.
            if (adPics == null) {
                adPics = new ArrayList<>(3);
            }
            in.readStringList(adPics);
            adIcon = in.readString();
            adBg = in.readString();
            adTitle = in.readString();
            adContent = in.readString();
            adDesc = in.readString();
            bannerType = in.readInt();
            // Read back with a class loader because it was written with writeParcelable; a null
            // bitmap on the writing side comes back as null.
            adBmp = in.readParcelable(getClass().getClassLoader());
            source = in.readString();
            dspChannelCode = in.readString();

            appId = in.readString();
            appKey = in.readString();
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the content flags are 0.
            return 0;
        }

        public String getAdBg() {
            return this.adBg;
        }

        public Bitmap getAdBmp() {
            return this.adBmp;
        }

        public String getAdContent() {
            return this.adContent;
        }

        public String getAdDesc() {
            return this.adDesc;
        }

        public String getAdIcon() {
            return this.adIcon;
        }

        public String getAdId() {
            return this.adId;
        }

        public String getAdPic() {
            return this.adPic;
        }

        /**
         * Returns the stored list itself, so changes made through it alter this item.
         */
        public List<String> getAdPics() {
            return this.adPics;
        }

        public String getAdTitle() {
            return this.adTitle;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAsId() {
            return this.asId;
        }

        public int getBannerType() {
            return this.bannerType;
        }

        public String getDspChannelCode() {
            return dspChannelCode;
        }

        public String getSource() {
            return source;
        }

        public void setAdBg(String value) {
            this.adBg = value;
        }

        public void setAdBmp(Bitmap value) {
            this.adBmp = value;
        }

        public void setAdContent(String value) {
            this.adContent = value;
        }

        public void setAdDesc(String value) {
            this.adDesc = value;
        }

        public void setAdIcon(String value) {
            this.adIcon = value;
        }

        public void setAdId(String value) {
            this.adId = value;
        }

        public void setAdPic(String value) {
            this.adPic = value;
        }

        public void setAdPics(List<String> pics) {
            this.adPics = pics;
        }

        public void setAdTitle(String value) {
            this.adTitle = value;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setAsId(String value) {
            this.asId = value;
        }

        public void setBannerType(int value) {
            this.bannerType = value;
        }

        public void setDspChannelCode(String dspChannelCode) {
            this.dspChannelCode = dspChannelCode;
        }

        public void setSource(String value) {
            this.source = value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.adId);
            dest.writeString(this.asId);
            dest.writeString(this.adPic);
            dest.writeStringList(this.adPics);
            dest.writeString(this.adIcon);
            dest.writeString(this.adBg);
            dest.writeString(this.adTitle);
            dest.writeString(this.adContent);
            dest.writeString(this.adDesc);
            dest.writeInt(this.bannerType);
            dest.writeParcelable(this.adBmp, flags);
            dest.writeString(this.source);
            dest.writeString(this.dspChannelCode);
            dest.writeString(this.appId);
            dest.writeString(this.appKey);
        }

    }


    /**
     * Callbacks for events on a clicked ad, each identified by the ad's id.
     */
    public interface MNativeAdClickListener {
        void onAdClicked(String adId, boolean uniqueId);

        void onAdClosed(String adId);

        void onApkDown(String adId);
    }

    /**
     * The listener taken by the four-argument requestAd; its only method hands over an
     * MNativeAdItem.
     */
    public interface MNativeAdListener {
        void onComplete(MNativeAdItem mNativeAdItem);
    }

    /**
     * Taken by play for a video ad; there is one method per video event, and each receives the ad
     * id.
     */
    public interface MVideoAdListener {
        void onAdClick(String adId);

        void onAdClose(String adId);

        void onAdShow(String adId);

        void onReward(String adId);

        void onVideoComplete(String adId);

        void onVideoError(String adId);
    }
}
