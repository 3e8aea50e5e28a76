// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.compliance.option;

/** Compliance settings given to TapTapSdk.init. The caller's two switches are kept, not used. */
public class TapTapComplianceOptions {

    private final boolean first;
    private final boolean second;

    public TapTapComplianceOptions(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }
}
