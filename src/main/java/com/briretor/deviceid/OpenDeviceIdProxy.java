/*
 * Wraps a remote IBinder so getOaid can issue one synchronous transaction, code 1 with only the
 * interface descriptor as payload, and return the reply's string. Any failure, including a remote
 * exception rethrown by readException, yields null, and both parcels are recycled afterwards.
 */
package com.briretor.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class OpenDeviceIdProxy implements IInterface {
    private IBinder remote;

    public OpenDeviceIdProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    public String getOaid() {
        String result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            result = null;
        }
        data.recycle();
        reply.recycle();
        return result;
    }
}
