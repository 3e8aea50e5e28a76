// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.login;

import java.util.Arrays;
import java.util.List;

/** The token of a sign-in, with the scopes it was granted. */
public class AccessToken {

    private final String token;
    private final List<String> scopes;

    AccessToken(String token, String[] scopes) {
        this.token = token;
        this.scopes = Arrays.asList(scopes.clone());
    }

    public String getToken() {
        return token;
    }

    public List<String> getScopes() {
        return scopes;
    }
}
