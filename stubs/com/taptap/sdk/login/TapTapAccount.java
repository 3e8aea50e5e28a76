// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.login;

/** A signed-in user. Name and avatar are there only when the scope "public_profile" was granted. */
public class TapTapAccount {

    private final AccessToken accessToken;
    private final String openId;
    private final String unionId;
    private final String name;
    private final String avatar;

    TapTapAccount(AccessToken accessToken, String openId, String unionId, String name, String avatar) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
        this.avatar = avatar;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
