package com.briretor.ad;

import org.json.JSONObject;

/**
 * The reward ad YmLoadManager builds from the server's answer.
 */
public class RewardAdImpl extends RewardAdInstance {

    public RewardAdImpl(JSONObject data) {
        super(data);
    }
}
