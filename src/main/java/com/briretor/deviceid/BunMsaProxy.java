/*
 * Implements BunMsaService over a raw IBinder. getMsaId writes the interface descriptor, sends
 * transaction 3 synchronously and returns the string in the reply. It returns null if the call or
 * the remote side throws, and the parcels are recycled on both paths.
 */
package com.briretor.deviceid;

import android.os.IBinder;
import android.os.Parcel;

public class BunMsaProxy implements BunMsaService {
    private IBinder remote;

    public BunMsaProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    @Override
    public String getMsaId() {
        String result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.bun.lib.MsaIdInterface");
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            result = reply.readString();
        } catch (Throwable e) {
            result = null;
        }
        reply.recycle();
        data.recycle();
        return result;
    }
}
