/*
 * Wraps a remote IBinder in a hand-written proxy. getDid sends one synchronous transaction
 * carrying only the interface descriptor and reads a single string back. Any failure, including an
 * exception reported by the remote side, yields null.
 */
package com.briretor.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class AsusDidProxy implements IInterface {
    private IBinder remote;

    public AsusDidProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    public String getDid() {
        String result = null;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
            // Code 3 picks the remote method, and flag 0 waits for the reply.
            this.remote.transact(3, data, reply, 0);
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
