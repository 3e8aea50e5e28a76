/*
 * Binder-backed contract that ZuiDeviceIdProxy implements to fetch one identifier string.
 */
package com.briretor.deviceid;

import android.os.IInterface;

public interface ZuiDeviceIdService extends IInterface {
    String getDeviceId();
}
