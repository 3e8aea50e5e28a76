// Stand-in for the TapTap SDK (sign-in and compliance service; package com.taptap.sdk), which no
// Maven registry serves. Written from the calls in io.dcloud.uniplugin.TapSDKModule only; it makes
// no network requests and signs in one local user.
package com.taptap.sdk.compliance;

import java.util.Map;

/** Receives compliance results on the main thread. */
public interface TapTapComplianceCallback {

    void onComplianceResult(int code, Map<String, ?> extra);
}
