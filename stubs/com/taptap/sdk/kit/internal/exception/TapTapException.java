// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.kit.internal.exception;

/** A failed TapTap request. */
public class TapTapException extends Exception {

    public TapTapException(String message) {
        super(message);
    }
}
