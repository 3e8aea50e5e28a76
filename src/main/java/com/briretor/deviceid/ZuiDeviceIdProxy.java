/*
 * Implements ZuiDeviceIdService over a raw IBinder: getDeviceId sends the descriptor as
 * transaction 1 and returns the reply's string. Each exit path recycles both parcels itself, so
 * the success path returns from inside the try and the catch returns null.
 */
package com.briretor.deviceid;

import android.os.IBinder;
import android.os.Parcel;

public class ZuiDeviceIdProxy implements ZuiDeviceIdService {
    private IBinder remote;

    public ZuiDeviceIdProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public String getDeviceId() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String result = null;
        try {
            data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
            this.remote.transact(1, data, reply, 0);
            reply.readException();
            result = reply.readString();
            reply.recycle();
            data.recycle();
            return result;
        } catch (Throwable e) {
            reply.recycle();
            data.recycle();
            return null;
        }
    }
}
