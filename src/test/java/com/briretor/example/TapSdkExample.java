package com.briretor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.uniplugin.TapSDKModule;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;

/**
 * The uni-app runtime's part for the TapTap plug-in: a page with an Activity creates TapSDKModule,
 * and JS calls its methods by name with JSON options; each callback's data is printed as JS gets it.
 */
class TapSdkExample {

    /** A JS function that prints what reaches it (a caught exception's "stack" cut to its first line). */
    static class PrintingCallback implements UniJSCallback {
        final String name;
        int calls;

        PrintingCallback(String name) {
            this.name = name;
        }

        @Override public void invoke(Object data) {
            calls++;
            JSONObject result = (JSONObject) ((JSONObject) data).clone();
            if (result.get("stack") instanceof String) {
                result.put("stack", result.getString("stack").split("\n")[0] + " ...");
            }
            System.out.println("[start] TapSDKModule." + name + " -> " + result);
        }

        @Override public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }

    static void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance page = new UniSDKInstance(activity);
        TapSDKModule module = page.createModule(TapSDKModule.class);

        call(module, "login", "{}");
        call(module, "init", "{\"clientToken\":\"demo-token\"}");
        call(module, "testInit", "{\"region\":\"US\"}");
        printOptions(activity);
        call(module, "init", "{\"clientId\":\"demo-client\",\"clientToken\":\"demo-token\",\"region\":\"GLOBAL\"}");
        printOptions(activity);
        call(module, "login", "{}");
        call(module, "login", "{\"scopes\":[\"user_friends\"]}");
        call(module, "getCurrentUser", "{}");
        call(module, "checkLoginStatus", "{}");

        PrintingCallback compliance = new PrintingCallback("registerComplianceCallback (result)");
        module.registerComplianceCallback(new JSONObject(), compliance);
        System.out.println("[start] TapSDKModule.registerComplianceCallback -> registered (results follow)");
        call(module, "startCompliance", "{}");
        call(module, "startCompliance", "{\"userIdentifier\":\"player-1\"}");
        waitFor(compliance);
        call(module, "getAgeRange", "{}");
        call(module, "getRemainingTime", "{}");
        call(module, "exitCompliance", "{}");
        call(module, "getAgeRange", "{}");
        call(module, "getRemainingTime", "{}");

        call(module, "logout", "{}");
        call(module, "checkLoginStatus", "{}");
        call(module, "getCurrentUser", "{}");

        module.onActivityResult(7, Activity.RESULT_OK, null);
        System.out.println("[start] TapSDKModule.onActivityResult(7, RESULT_OK, null) -> handed to UniModule, returned");
    }

    /** As the runtime: finds the @UniJSMethod by name and calls it on the main thread (where this runs). */
    private static void call(TapSDKModule module, String name, String jsOptions) throws Exception {
        Method method = TapSDKModule.class.getMethod(name, JSONObject.class, UniJSCallback.class);
        if (!method.getAnnotation(UniJSMethod.class).uiThread()) {
            throw new IllegalStateException(name + " is not a UI-thread method");
        }
        PrintingCallback callback = new PrintingCallback(name + " " + jsOptions);
        method.invoke(module, JSONObject.parseObject(jsOptions), callback);
        waitFor(callback);
    }

    /** Runs posted work until the callback has been called, for at most five seconds. */
    private static void waitFor(PrintingCallback callback) throws InterruptedException {
        for (int i = 0; i < 500 && callback.calls == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void printOptions(Activity activity) {
        TapTapSdkOptions options = TapTapSdk.getOptions(activity);
        System.out.println("[start] TapTapSdk initialised with clientId=" + options.getClientId()
                + ", region=" + options.getRegion() + " (0 = CN, 1 = GLOBAL)");
    }
}
