// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

/**
 * Signs in the device's one local user (a random id made once per process). The open id is per
 * app (client id and region), the union id per user; each sign-in gets a fresh random token.
 */
public class TapTapLogin {

    private static final String LOCAL_USER = UUID.randomUUID().toString();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile TapTapAccount current;

    /** The result arrives later on the main thread; it fails when the app has not called init. */
    public static void loginWithScopes(Activity activity, String[] scopes, final TapTapCallback<TapTapAccount> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        TapTapSdkOptions options = TapTapSdk.getOptions(activity);
        if (options == null) {
            main.post(() -> callback.onFail(new TapTapException("TapTapSdk.init has not been called")));
            return;
        }
        byte[] token = new byte[16];
        RANDOM.nextBytes(token);
        String openId = digest(options.getRegion() + "/" + options.getClientId() + "/" + LOCAL_USER);
        String unionId = digest(LOCAL_USER);
        boolean profile = Arrays.asList(scopes).contains("public_profile");
        final TapTapAccount account = new TapTapAccount(new AccessToken(hex(token), scopes), openId, unionId,
                profile ? "TapTap user " + unionId.substring(0, 6) : null, null);
        main.post(() -> {
            current = account;
            callback.onSuccess(account);
        });
    }

    /** The signed-in account, or null. */
    public static TapTapAccount getCurrentTapAccount() {
        return current;
    }

    public static void logout() {
        current = null;
    }

    private static String digest(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) {
            out.append(String.format("%02x", b));
        }
        return out.toString();
    }
}
