/*
 * Sends one call over the wrapped IBinder: getOaid writes the descriptor, issues transaction code
 * 1 synchronously and returns the string from the reply. A failure is printed to the stack trace
 * before null is returned, and both parcels are recycled either way.
 */
package com.briretor.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class SamsungDeviceIdProxy implements IInterface {
    private IBinder remote;

    public SamsungDeviceIdProxy(IBinder remote) {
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
            data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            e.printStackTrace();
            result = null;
        }
        reply.recycle();
        data.recycle();
        return result;
    }
}
