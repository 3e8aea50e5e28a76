/*
 * Mirrors the usual AIDL layout by hand. asInterface turns an IBinder into an IOpenIdService,
 * returning the same-process implementation when the binder has one and otherwise wrapping it in
 * OpenIdProxy. The proxy's getOpenId marshals three strings after the descriptor, issues
 * transaction 1 and reads one string back, turning any error on the remote path into null.
 */
package com.briretor.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface IOpenIdService extends IInterface {

    public static abstract class OpenIdStub extends Binder implements IOpenIdService {

        public static class OpenIdProxy implements IOpenIdService {
            public IBinder remote;

            public OpenIdProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            public String getOpenId(String packageName, String sign, String type) {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Arguments follow the descriptor in the order packageName, sign, type, and
                    // parcels are read sequentially, so changing the order changes what the remote
                    // side receives.
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    data.writeString(packageName);
                    data.writeString(sign);
                    data.writeString(type);
                    this.remote.transact(1, data, reply, 0);
                    reply.readException();
                    result = reply.readString();
                } catch (Throwable e) {
                    data.recycle();
                    reply.recycle();
                    return null;
                }
                data.recycle();
                reply.recycle();
                return result;
            }
        }

        public static IOpenIdService asInterface(IBinder remote) {
            if (remote == null) {
                return null;
            }
            IInterface iInterface = remote.queryLocalInterface("com.heytap.openid.IOpenID");
            // A local interface of some other type also falls back to the proxy instead of failing
            // the cast below.
            if (iInterface == null || !(iInterface instanceof IOpenIdService)) {
                return new OpenIdProxy(remote);
            }
            return (IOpenIdService) iInterface;
        }
    }
}
