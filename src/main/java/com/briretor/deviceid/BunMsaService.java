/*
 * Binder-backed interface that BunMsaProxy implements to return one identifier string.
 */
package com.briretor.deviceid;

import android.os.IInterface;

public interface BunMsaService extends IInterface {

    String getMsaId();
}
