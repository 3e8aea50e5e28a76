package com.briretor.ad;

import android.app.Activity;

import org.json.JSONObject;

/**
 * A reward ad that a host activity shows once it is ready.
 */
public abstract class RewardAd extends Ad {

    protected RewardAd(JSONObject data) {
        super(data);
    }

    public abstract boolean isReady();

    public abstract void show(Activity host);

    /** The ad did not become ready in time. */
    public abstract void onShowTimeout();
}
