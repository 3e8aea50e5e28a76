// Stand-in for io.dcloud.api.custom.type.reward.UniAdCustomRewardLoader (DCloud uni-ad custom adapter
// API): the host checks isReady() and then calls show(activity); besides show, click and close it
// keeps the reward, play-end, play-error and skip callbacks.
package io.dcloud.api.custom.type.reward;

import android.app.Activity;

import io.dcloud.api.custom.type.UniAdCustomBaseLoader;

public abstract class UniAdCustomRewardLoader extends UniAdCustomBaseLoader {
    public abstract boolean isReady();

    public abstract void show(Activity activity);

    protected void onReward() {
        record("onReward");
    }

    protected void onAdPlayEnd() {
        record("onAdPlayEnd");
    }

    protected void onAdPlayError(int code, String msg) {
        record("onAdPlayError", code, msg);
    }

    protected void onAdSkip() {
        record("onAdSkip");
    }
}
