// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

/** The outcome of a TapTap request, delivered on the main thread. */
public interface TapTapCallback<T> {

    void onSuccess(T result);

    void onCancel();

    void onFail(TapTapException exception);
}
