/*
 * Exercises TapSDKModule's uni-app methods on a Robolectric activity. Each test reaches a method
 * by reflection with a JSON options object and a recording callback, waits for the reply, and
 * requires it to arrive on the main thread. The tests cover init and region mapping, login with
 * and without scopes, and login state across logout. They also cover the compliance flow with its
 * separately registered callback and the logging of activity results under the TapSDKModule tag.
 */
package io.dcloud.uniplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.login.AccessToken;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TapSDKModuleTest {

    /** A JS callback: keeps what reaches it and whether it came on the main thread; released after invoke, as the runtime does. */
    static class Js implements UniJSCallback {
        final List<JSONObject> results = new ArrayList<>();
        /**
         * Starts true and is ANDed with each call's thread check, so a single call off the main
         * looper leaves it false for good.
         */
        boolean onMain = true;
        /**
         * Set by invoke; any later call of either method is dropped, so a callback used more than
         * once must be fed with invokeAndKeepAlive.
         */
        boolean released;

        @Override public void invoke(Object data) {
            invokeAndKeepAlive(data);
            released = true;
        }

        @Override public void invokeAndKeepAlive(Object data) {
            if (released) return;
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            results.add((JSONObject) data);
        }

        /** Runs posted work until a result arrives (bounded wait for background threads). */
        JSONObject next() throws InterruptedException {
            // Up to 500 passes of 10 ms, about five seconds. If nothing arrived, remove(0) throws
            // IndexOutOfBoundsException and the test fails.
            for (int i = 0; i < 500 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return results.remove(0);
        }
    }

    private Activity activity;
    private TapSDKModule module;

    @Before
    public void setUp() {
        // Each test gets a new set-up activity and a module made through a UniSDKInstance bound to
        // it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new UniSDKInstance(activity).createModule(TapSDKModule.class);
    }

    /**
     * Reads the arguments as key, value pairs; keys must be Strings, and an odd count throws
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static JSONObject options(Object... pairs) {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], pairs[i + 1]);
        return o;
    }

    private JSONObject call(String method, JSONObject options) throws Exception {
        Js js = new Js();
        // getMethod finds only public methods taking (JSONObject, UniJSCallback); an exception
        // thrown inside arrives wrapped in InvocationTargetException.
        TapSDKModule.class.getMethod(method, JSONObject.class, UniJSCallback.class).invoke(module, options, js);
        JSONObject result = js.next();
        assertTrue(js.onMain);
        return result;
    }

    @Test
    public void initMapsGlobalRegionAndReportsOnUiThread() throws Exception {
        // The region "GLOBAL" is kept in the SDK options as 1.
        assertEquals("success", call("init", options("clientId", "cid", "clientToken", "tok", "region", "GLOBAL")).getString("code"));
        assertEquals(1, TapTapSdk.getOptions(activity).getRegion());
    }

    @Test
    public void testInitUsesDefaultsAndMapsOtherRegionsToCn() throws Exception {
        // testInit fills in test_client_id itself, and any region other than GLOBAL, here US,
        // becomes 0.
        assertEquals("success", call("testInit", options("region", "US")).getString("code"));
        assertEquals("test_client_id", TapTapSdk.getOptions(activity).getClientId());
        assertEquals(0, TapTapSdk.getOptions(activity).getRegion());
    }

    @Test
    public void initWithoutClientIdIsRejected() throws Exception {
        JSONObject result = call("init", options("clientToken", "tok"));
        assertEquals("error", result.getString("code"));
        assertEquals("clientId is required", result.getString("message"));
        // A rejected init leaves the SDK without options.
        assertNull(TapTapSdk.getOptions(activity));
    }

    @Test
    public void loginFailsBeforeInitThenReturnsAccountForScopes() throws Exception {
        JSONObject early = call("login", options());
        assertEquals("error", early.getString("code"));
        assertEquals("TapTapSdk.init has not been called", early.getString("message"));

        call("init", options("clientId", "cid", "clientToken", "tok"));
        JSONObject user = call("login", options()).getJSONObject("user");
        // With no scopes, the account has a 32-character openId, a name starting with "TapTap user
        // ", and a token with one scope.
        assertEquals(32, user.getString("openId").length());
        assertTrue(user.getString("name").startsWith("TapTap user "));
        assertEquals(1, ((AccessToken) user.get("accessToken")).getScopes().size());

        // Asking only for user_friends gives a token with exactly that scope and a null name. The
        // openId stays the same, and the token string differs from the first login's.
        JSONObject friends = call("login", options("scopes", JSONArray.parseArray("[\"user_friends\"]"))).getJSONObject("user");
        assertNull(friends.getString("name"));
        assertEquals("[user_friends]", ((AccessToken) friends.get("accessToken")).getScopes().toString());
        assertEquals(user.getString("openId"), friends.getString("openId"));
        assertNotEquals(((AccessToken) user.get("accessToken")).getToken(), ((AccessToken) friends.get("accessToken")).getToken());
    }

    @Test
    public void currentUserAndStatusFollowLoginAndLogout() throws Exception {
        call("init", options("clientId", "cid", "clientToken", "tok"));
        String openId = call("login", options()).getJSONObject("user").getString("openId");
        assertEquals(openId, call("getCurrentUser", null).getJSONObject("user").getString("openId"));
        assertTrue(call("checkLoginStatus", null).getBoolean("isLoggedIn"));

        // After logout the status reads false and getCurrentUser answers with the not-logged-in
        // message.
        assertEquals("success", call("logout", null).getString("code"));
        assertFalse(call("checkLoginStatus", null).getBoolean("isLoggedIn"));
        assertEquals("User not logged in", call("getCurrentUser", null).getString("message"));
    }

    @Test
    public void complianceStartsForAUserAndEndsOnExit() throws Exception {
        call("init", options("clientId", "cid", "clientToken", "tok"));
        Js compliance = new Js();
        // This callback receives several results below, so the module must deliver them with
        // invokeAndKeepAlive; after an invoke, Js would drop every later one.
        module.registerComplianceCallback(null, compliance);
        assertEquals("userIdentifier is required", call("startCompliance", options()).getString("message"));
        Js noActivity = new Js();
        // A module made from the Application rather than an Activity refuses to start compliance.
        // Its reply is read directly, without the main-thread check that call() makes.
        new UniSDKInstance(activity.getApplication()).createModule(TapSDKModule.class)
                .startCompliance(options("userIdentifier", "u1"), noActivity);
        assertEquals("Context is not Activity", noActivity.next().getString("message"));

        // A start replies success and also pushes code 1, with the user id in extra, to the
        // registered callback. Starting again for u2 pushes a second event.
        assertEquals("success", call("startCompliance", options("userIdentifier", "u1")).getString("code"));
        JSONObject result = compliance.next();
        assertEquals(1, result.getIntValue("code"));
        assertEquals("u1", ((Map<?, ?>) result.get("extra")).get("userIdentifier"));
        call("startCompliance", options("userIdentifier", "u2"));
        assertEquals("u2", ((Map<?, ?>) compliance.next().get("extra")).get("userIdentifier"));
        // While compliance runs, the age range reads 18 and the remaining time 3600;
        // exitCompliance resets them to -1 and 0.
        assertEquals(18, call("getAgeRange", null).getIntValue("ageRange"));
        assertEquals(3600, call("getRemainingTime", null).getIntValue("remainingTime"));

        assertEquals("success", call("exitCompliance", null).getString("code"));
        assertEquals(-1, call("getAgeRange", null).getIntValue("ageRange"));
        assertEquals(0, call("getRemainingTime", null).getIntValue("remainingTime"));
    }

    @Test
    public void activityResultIsHandedToTheBase() {
        // The call is checked only through its ERROR log line under the TapSDKModule tag, where
        // RESULT_OK shows as -1.
        module.onActivityResult(7, Activity.RESULT_OK, null);
        assertTrue(ShadowLog.getLogsForTag("TapSDKModule").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.equals("onActivityResult: requestCode=7, resultCode=-1, data=null")));
    }
}
