/*
 * Checks that the device-id proxy classes and the OpenIdStub/OpenIdProxy pair send a call into a
 * local Binder and read back its reply. Service plays the remote side. It checks the interface
 * token and refuses with a SecurityException when told to fail or when the transaction code
 * differs from the one it expects. Otherwise it answers "id-" plus the code. The first test checks
 * the returned ids, that asBinder gives back the wrapped Binder, and that asInterface(null) gives
 * null. The second checks that every proxy turns a written exception into a null result instead of
 * throwing.
 */
package com.briretor.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdProxyTest {

    /** A local service that checks the token and code, then answers with a fixed id or an error. */
    static class Service extends Binder {
        /**
         * The interface token the proxy must write first; enforceInterface compares the incoming
         * parcel's token against it.
         */
        final String descriptor;
        /**
         * The only transaction code answered with an id: a Service built with 3 refuses a proxy
         * that sends code 1, so that proxy returns null.
         */
        final int code;
        /**
         * When true, every transaction is refused whatever its code.
         */
        final boolean fail;
        /**
         * The three strings read by the last successful transaction, kept so a test can check what
         * the proxy sent; null until one succeeds.
         */
        String[] args;

        Service(String descriptor, int code, boolean fail) {
            this.descriptor = descriptor;
            this.code = code;
            this.fail = fail;
        }

        @Override
        protected boolean onTransact(int c, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(descriptor);
            // A refusal is written as an exception reply and still returns true, so the proxy sees
            // a handled transaction that carries an error.
            if (fail || c != code) {
                reply.writeException(new SecurityException("refused"));
                return true;
            }
            // Always reads three strings in the order the proxy wrote them; for getOpenId these
            // are its three arguments, so args[1] is the second one.
            args = new String[] {data.readString(), data.readString(), data.readString()};
            reply.writeNoException();
            // The answer carries the served code, e.g. code 1 gives "id-1" and code 3 gives
            // "id-3", which is what the assertions compare.
            reply.writeString("id-" + c);
            return true;
        }
    }

    @Test
    public void eachProxyReadsTheIdOfItsService() {
        // These pass only if each proxy uses the expected transaction code: 1 for the first two, 3
        // for the next two.
        assertEquals("id-1", new OpenDeviceIdProxy(new Service("com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1, false)).getOaid());
        assertEquals("id-1", new SamsungDeviceIdProxy(new Service("com.samsung.android.deviceidservice.IDeviceIdService", 1, false)).getOaid());
        assertEquals("id-3", new AsusDidProxy(new Service("com.asus.msa.SupplementaryDID.IDidAidlInterface", 3, false)).getDid());
        assertEquals("id-3", new BunMsaProxy(new Service("com.bun.lib.MsaIdInterface", 3, false)).getMsaId());
        Service zui = new Service("com.zui.deviceidservice.IDeviceidInterface", 1, false);
        assertEquals("id-1", new ZuiDeviceIdProxy(zui).getDeviceId());
        // asBinder must hand back the same Binder object the proxy was built with, not a copy.
        assertSame(zui, new ZuiDeviceIdProxy(zui).asBinder());

        Service openId = new Service("com.heytap.openid.IOpenID", 1, false);
        // The cast below relies on asInterface wrapping this plain Binder in OpenIdProxy.
        IOpenIdService service = IOpenIdService.OpenIdStub.asInterface(openId);
        assertSame(openId, service.asBinder());
        assertEquals("id-1", ((IOpenIdService.OpenIdStub.OpenIdProxy) service).getOpenId("pkg", "sig", "OUID"));
        // The second argument written, "sig", lands in args[1], which shows the argument order on
        // the wire.
        assertEquals("sig", openId.args[1]);
        assertNull(IOpenIdService.OpenIdStub.asInterface(null));
    }

    @Test
    public void aFailingTransactionGivesNull() {
        // The same services with fail set: each proxy must absorb the written SecurityException
        // and return null.
        assertNull(new OpenDeviceIdProxy(new Service("com.uodis.opendevice.aidl.OpenDeviceIdentifierService", 1, true)).getOaid());
        assertNull(new SamsungDeviceIdProxy(new Service("com.samsung.android.deviceidservice.IDeviceIdService", 1, true)).getOaid());
        assertNull(new AsusDidProxy(new Service("com.asus.msa.SupplementaryDID.IDidAidlInterface", 3, true)).getDid());
        assertNull(new BunMsaProxy(new Service("com.bun.lib.MsaIdInterface", 3, true)).getMsaId());
        assertNull(new ZuiDeviceIdProxy(new Service("com.zui.deviceidservice.IDeviceidInterface", 1, true)).getDeviceId());
        assertNull(((IOpenIdService.OpenIdStub.OpenIdProxy) IOpenIdService.OpenIdStub.asInterface(
                new Service("com.heytap.openid.IOpenID", 1, true))).getOpenId("pkg", "sig", "OUID"));
    }
}
