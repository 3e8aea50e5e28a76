/*
 * Turns an ad id into a registered RewardAd and shows it from a short-lived activity. launch
 * passes only the id as the "adId" extra, onCreate resolves it through AdRegistry, and showAd
 * polls until the ad is ready. The activity finishes after showing, after timing out, or at once
 * when the id is missing, unknown or not a RewardAd.
 */
package com.briretor.activityComm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.briretor.R;
import com.briretor.ad.Ad;
import com.briretor.ad.AdInfo;
import com.briretor.ad.AdRegistry;
import com.briretor.ad.RewardAd;
import com.briretor.utils.CommonUtil;
import com.briretor.utils.EventBusHelper;
import com.briretor.utils.Logger;
import com.briretor.utils.StringUtil;

public class RewardAdProxyActivity2 extends Activity {

    private RewardAd rewardAd;
    private ProgressBar progressBar;

    // Polls every 500 ms until the ad is ready, giving up after 10 retries. Back or destroy ends the
    // polling.
    private void showAd(final int retry){
        // Trace: retry 0 through 10 each check isReady, so at 500 ms apart the ad gets about five
        // seconds before retry 11 reports onShowTimeout.
        Logger.log("RewardAdProxyActivity2",">>>>>>>>>>>>>>>>>>>>>>>>>>>, showAd retry="+retry);
        if(retry>10){
            rewardAd.onShowTimeout();
            finish();
            return;
        }
        if(rewardAd.isReady()){
            rewardAd.show(this);
            finish();
            return;
        }
        EventBusHelper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed poll may land after the user left, so it only continues while this
                // activity is still alive.
                if(!isFinishing() && !isDestroyed()){
                    showAd(retry+1);
                }
            }
        },500);
    }

    /**
     * Only the id travels in the intent, so the ad object must already be registered in AdRegistry
     * under that id when onCreate runs.
     */
    public static void launch(Activity activity, AdInfo adInfo){
        Intent intent = new Intent(activity,RewardAdProxyActivity2.class);
        intent.putExtra("adId",adInfo.getAdId());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance has lost its polling state, so it closes instead of trying to show
        // the ad again.
        if(savedInstanceState!=null){
            finish();
            return;
        }
        String adId = getIntent().getStringExtra("adId");
        if(StringUtil.isEmpty(adId)){
            finish();
            return;
        }
        Ad ad = AdRegistry.getAd(adId);
        if(ad==null || !(ad instanceof RewardAd)){
            finish();
            return;
        }
        rewardAd = (RewardAd) ad;
        // Layout and view ids are looked up through CommonUtil.getResId with both the R constant
        // and the resource name.
        setContentView(CommonUtil.getResId(R.layout.ym_briretor_reward_ad_proxy_layout,"ym_briretor_reward_ad_proxy_layout","layout"));
        progressBar = findViewById(CommonUtil.getResId(R.id.ym_briretor_reward_ad_proxy_progress,"ym_briretor_reward_ad_proxy_progress","id"));
        showAd(0);
    }
}
