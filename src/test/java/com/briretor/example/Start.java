package com.briretor.example;

import android.os.Binder;
import android.os.Parcel;

import com.briretor.deviceid.OpenDeviceIdProxy;
import com.briretor.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start: does the host's part (the uni-app runtime, an app, the uni-ad host) under Robolectric
 * and prints what the SDK's code gives back. Run it with {@code mvn -q test -Pstart}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static void print(String what, Object result) {
        System.out.println("[start] " + what + " -> " + result);
    }

    @Test
    public void run() throws Exception {
        deviceIds();
        TapSdkExample.run();
        AdaptersExample.run();
        StubServer server = new StubServer(new File("stubs/server-data.json"));
        print("stand-in server", server.start());
        try {
            NovelExample.run();
            AdsExample.run();
            ReadingExample.run();
            AdScreensExample.run();
            ReaderExample.run();
        } finally {
            server.stop();
        }
    }

    /** A vendor id service on a local Binder, read through the SDK's proxy. */
    private void deviceIds() {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                reply.writeNoException();
                reply.writeString("oaid-from-local-service");
                return true;
            }
        };
        print("OpenDeviceIdProxy.getOaid", new OpenDeviceIdProxy(service).getOaid());
    }
}
