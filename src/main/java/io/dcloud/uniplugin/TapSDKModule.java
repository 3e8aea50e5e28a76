/*
 * Exposes TapTap SDK initialization, login, account lookup, logout and compliance queries to
 * uni-app JavaScript as @UniJSMethod calls. Each call reports through its UniJSCallback with a
 * JSONObject whose "code" is "success", "error" or "cancel"; the exception is compliance results,
 * which carry the SDK's integer code. The module keeps no state of its own beyond the inherited
 * mUniSDKInstance, which supplies the context and the UI-thread poster. init and testInit run
 * TapTapSdk.init on a new thread and post the answer back with runOnUiThread, so their callback
 * fires after the JS call returns. login and startCompliance need that context to be an Activity.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Map;

/**
 * TapSDK UniApp原生插件
 * 封装TapSDK的各个功能
 */
public class TapSDKModule extends UniModule {
    /**
     * Every log line in this class goes through Log.e under this tag, whatever its severity, so a
     * logcat filter on the tag at error level shows the whole trace.
     */
    private static final String TAG = "TapSDKModule";

    /**
     * 初始化TapSDK
     * @param options 初始化参数
     * @param callback 初始化结果回调
     */
    @UniJSMethod(uiThread = true)
    public void init(JSONObject options, final UniJSCallback callback) {
        // Validation failures answer the callback synchronously and return. A valid request builds
        // TapTapSdkOptions here on the UI thread, then starts a worker thread for TapTapSdk.init,
        // so success or an SDK failure reaches JS later through runOnUiThread.
        Log.e(TAG, "=== init method started ===");
        // 只记录参数名，避免clientToken写入日志
        Log.e(TAG, "init options: " + (options != null ? options.keySet() : null));
        Log.e(TAG, "mUniSDKInstance: " + mUniSDKInstance);
        
        // A null callback leaves no way to report anything, so the method only logs and returns
        // without touching the SDK.
        if (callback == null) {
            Log.e(TAG, "Callback is null");
            Log.e(TAG, "=== init method ended with error ===");
            return;
        }
        
        // mUniSDKInstance provides both the context passed to TapTapSdk.init and runOnUiThread for
        // the reply, so initialization cannot go ahead without it.
        if (mUniSDKInstance == null) {
            Log.e(TAG, "mUniSDKInstance is null, cannot initialize TapSDK");
            JSONObject errorResult = new JSONObject();
            errorResult.put("code", "error");
            errorResult.put("message", "mUniSDKInstance is null");
            callback.invoke(errorResult);
            Log.e(TAG, "Callback invoked with error: mUniSDKInstance is null");
            Log.e(TAG, "=== init method ended with error ===");
            return;
        }
        
        // The outer try also covers a null options object: the first getString call throws
        // NullPointerException, and the catch at the bottom reports it with message and stack.
        try {
            // 获取初始化参数
            String clientId = options.getString("clientId");
            // fastjson's getString yields null for an absent key, so a missing clientId or
            // clientToken falls through to the null checks below rather than throwing.
            String clientToken = options.getString("clientToken");
            String region = "CN"; // 默认为CN
            
            // 如果外部传入了region参数，则使用外部传入的值
            if (options.containsKey("region")) {
                // A present but null "region" sets region to null. The later
                // "GLOBAL".equals(region) is then false, so it still maps to the CN value 0.
                region = options.getString("region");
                Log.e(TAG, "Custom region specified: " + region);
            } else {
                Log.e(TAG, "Using default region: " + region);
            }
            
            // The clientId is logged in full while the token is masked as ***, so no secret
            // reaches logcat.
            Log.e(TAG, "init parameters: clientId=" + clientId + ", clientToken=***, region=" + region);
            
            // 验证必要参数
            if (clientId == null || clientId.isEmpty()) {
                // An empty string counts as missing just like null. For example, {clientId:"",
                // clientToken:"t"} stops here with "clientId is required" and the SDK is never
                // called.
                Log.e(TAG, "clientId is required");
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", "clientId is required");
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: clientId is required");
                Log.e(TAG, "=== init method ended with error ===");
                return;
            }
            
            // The token is checked only after clientId passes, so a request missing both reports
            // just the clientId error.
            if (clientToken == null || clientToken.isEmpty()) {
                Log.e(TAG, "clientToken is required");
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", "clientToken is required");
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: clientToken is required");
                Log.e(TAG, "=== init method ended with error ===");
                return;
            }
            
            Log.e(TAG, "Starting to initialize TapSDK");
            
            // 根据字符串参数设置region
            int clientRegion = 0; // 默认为CN区域
            Log.e(TAG, "Getting region value for: " + region);
            // The comparison is exact and case-sensitive: "GLOBAL" gives 1, while "global", "CN",
            // any other code, or null all give 0.
            if ("GLOBAL".equals(region)) {
                clientRegion = 1; // GLOBAL区域
                Log.e(TAG, "Using GLOBAL region");
            } else {
                // CN或其他区域代码都使用CN区域
                Log.e(TAG, "Using CN region");
            }
            
            Log.e(TAG, "Creating TapTapSdkOptions instance");
            // 在UI线程中创建TapTapSdkOptions实例
            try {
                Log.e(TAG, "Creating TapTapSdkOptions with params: clientId=" + clientId + ", clientToken=***, region=" + clientRegion);
                // The options object is final so that the anonymous Runnable below can capture it;
                // it is built before the thread starts, so a constructor failure is reported
                // synchronously by the catch below.
                final TapTapSdkOptions tapSdkOptions = new TapTapSdkOptions(clientId, clientToken, clientRegion);
                Log.e(TAG, "TapTapSdkOptions instance created successfully");
                
                Log.e(TAG, "Setting screen orientation to portrait (0)");
                // Orientation 0 and SDK logging are set unconditionally; nothing in options can
                // change them.
                tapSdkOptions.setScreenOrientation(0); // 默认竖屏
                Log.e(TAG, "Screen orientation set successfully");
                
                Log.e(TAG, "Enabling TapSDK internal logs");
                tapSdkOptions.setEnableLog(true); // 打开TapSDK内部日志
                Log.e(TAG, "TapSDK internal logs enabled");
                
                Log.e(TAG, "Initializing TapSDK with context: " + mUniSDKInstance.getContext());
                // Any exception thrown from here up to the thread start is caught below and
                // reported under the "Failed to create TapTapSdkOptions" message.
                Log.e(TAG, "Application context: " + mUniSDKInstance.getContext().getApplicationContext());
                
                // 在新线程中初始化TapSDK
                new Thread(new Runnable() {
                    // Runs on the worker thread so TapTapSdk.init does not block the UI thread.
                    // This path passes the instance context itself together with a
                    // TapTapComplianceOptions built from fixed arguments, unlike testInit.
                    @Override
                    public void run() {
                        // Exceptions thrown by TapTapSdk.init are handled here on the worker
                        // thread; they never reach the catch blocks of the enclosing method, which
                        // has already returned.
                        try {
                            // 创建 TapTap 合规配置
                            TapTapComplianceOptions complianceOptions = new TapTapComplianceOptions(true, false);
                            // 初始化TapSDK
                            TapTapSdk.init(mUniSDKInstance.getContext(), tapSdkOptions, complianceOptions);
                            // Logged on the worker thread before the reply is posted, so this line
                            // can appear in logcat before JS sees the success.
                            Log.e(TAG, "TapSDK initialized successfully");
                            
                            // 在主线程中调用回调
                            mUniSDKInstance.runOnUiThread(new Runnable() {
                                // The reply runs on the UI thread via runOnUiThread; invoke, not
                                // invokeAndKeepAlive, makes this a one-shot callback.
                                @Override
                                public void run() {
                                    JSONObject result = new JSONObject();
                                    result.put("code", "success");
                                    result.put("message", "TapSDK initialized successfully");
                                    callback.invoke(result);
                                    Log.e(TAG, "Callback invoked with success: TapSDK initialized successfully");
                                }
                            });
                        } catch (final Exception e) {
                            // e is declared final so that the Runnable posted below can read it
                            // for the message and the stack string.
                            Log.e(TAG, "TapSDK initialization failed: " + e.getMessage());
                            Log.e(TAG, "Initialization error stack trace:", e);
                            
                            // 在主线程中处理错误
                            mUniSDKInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject errorResult = new JSONObject();
                                    errorResult.put("code", "error");
                                    errorResult.put("message", "TapSDK initialization failed: " + e.getMessage());
                                    // The full stack trace string goes into the result so JS-side
                                    // code can show why the SDK rejected initialization.
                                    errorResult.put("stack", Log.getStackTraceString(e));
                                    callback.invoke(errorResult);
                                    Log.e(TAG, "Callback invoked with initialization error: " + e.getMessage());
                                }
                            });
                        }
                    }
                }).start();
            } catch (final Exception e) {
                // Only failures between building the options and starting the thread land here;
                // the callback is invoked directly because the code is already on the UI thread.
                Log.e(TAG, "Failed to create TapTapSdkOptions: " + e.getMessage());
                Log.e(TAG, "Options creation error stack trace:", e);
                
                // 检查是否是InvocationTargetException，并获取其cause
                if (e instanceof InvocationTargetException) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        Log.e(TAG, "InvocationTargetException cause: " + cause.getMessage());
                        Log.e(TAG, "Cause stack trace:", cause);
                    }
                }
                
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", "Failed to create TapTapSdkOptions: " + e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                // Unlike the worker-thread path, this error result is delivered before init
                // returns.
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with options creation error: " + e.getMessage());
            }
            
            // Reached both after a successful thread start and after the inner catch, so this line
            // does not mean SDK initialization has finished.
            Log.e(TAG, "=== init method ended ===");
            
        } catch (final Exception e) {
            // The message is e.getMessage() as is, so an exception without a message produces a
            // result whose "message" is null.
            Log.e(TAG, "init error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
            
            JSONObject errorResult = new JSONObject();
            errorResult.put("code", "error");
            errorResult.put("message", e.getMessage());
            errorResult.put("stack", Log.getStackTraceString(e));
            callback.invoke(errorResult);
            Log.e(TAG, "Callback invoked with error: " + e.getMessage());
            Log.e(TAG, "=== init method ended with error ===");
        }
    }

    /**
     * 用户登录
     * @param options 登录参数
     * @param callback 登录结果回调
     */
    @UniJSMethod(uiThread = true)
    public void login(JSONObject options, final UniJSCallback callback) {
        // Needs an Activity context. The method builds a scope list, hands a TapTapCallback to
        // loginWithScopes and returns; the outcome arrives later through exactly one of onSuccess,
        // onCancel or onFail, each invoking the JS callback once.
        Log.e(TAG, "=== login method started ===");
        Log.e(TAG, "login options: " + options);
        
        // The instanceof test is also false when mUniSDKInstance is null, so both cases end in the
        // same "Context is not Activity" error.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            try {
                // 获取登录权限
                String[] scopes = {"public_profile"}; // 默认权限
                
                // 如果外部传入了scopes参数，则使用外部传入的值
                if (options.containsKey("scopes")) {
                    // The JSON array becomes a String[]; e.g. {"scopes":["public_profile"]} gives
                    // a one-element array, and [] gives an empty array that is passed on as is. A
                    // "scopes" key with a null value makes getJSONArray return null, and toArray
                    // then throws into the catch below.
                    scopes = options.getJSONArray("scopes").toArray(new String[0]);
                    Log.e(TAG, "Custom scopes specified: " + Arrays.toString(scopes));
                } else {
                    Log.e(TAG, "Using default scopes: " + Arrays.toString(scopes));
                }
                
                Log.e(TAG, "Starting login process");
                
                // 创建TapTap回调
                Log.e(TAG, "Creating login callback");
                // callback is captured from the enclosing method and may be null, which is why
                // each branch below checks it before invoking.
                TapTapCallback<TapTapAccount> tapTapCallback = new TapTapCallback<TapTapAccount>() {
                    @Override
                    public void onSuccess(TapTapAccount result) {
                        Log.e(TAG, "Login success callback triggered");
                        Log.e(TAG, "TapTapAccount object: " + result);
                        
                        // 获取用户从TapTapAccount对象中获取信息
                        Log.e(TAG, "Getting user information from TapTapAccount");
                        // The token object itself is kept for the result, but only *** is logged
                        // so the token never reaches logcat.
                        AccessToken accessToken = result.getAccessToken();
                        Log.e(TAG, "Got accessToken: " + (accessToken != null ? "***" : null));
                        
                        String openId = result.getOpenId();
                        Log.e(TAG, "Got openId: " + openId);
                        
                        String unionId = result.getUnionId();
                        Log.e(TAG, "Got unionId: " + unionId);
                        
                        String name = result.getName();
                        Log.e(TAG, "Got name: " + name);
                        
                        String avatar = result.getAvatar();
                        Log.e(TAG, "Got avatar: " + avatar);
                        
                        Log.e(TAG, "Building user info JSON");
                        JSONObject userInfo = new JSONObject();
                        // The AccessToken object is stored as is, so how it appears on the JS side
                        // depends on fastjson's serialization of that type.
                        userInfo.put("accessToken", accessToken);
                        userInfo.put("openId", openId);
                        userInfo.put("unionId", unionId);
                        userInfo.put("name", name);
                        userInfo.put("avatar", avatar);
                        Log.e(TAG, "User info JSON built");
                        
                        // The result shape is {code:"success", user:{accessToken, openId, unionId,
                        // name, avatar}}, the same as getCurrentUser, so one JS handler can read
                        // both.
                        if (callback != null) {
                            JSONObject successResult = new JSONObject();
                            successResult.put("code", "success");
                            successResult.put("user", userInfo);
                            callback.invoke(successResult);
                            Log.e(TAG, "Callback invoked with success: Login successful");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // A separate "cancel" code lets JS tell a user who backed out apart from a
                        // real failure.
                        Log.e(TAG, "Login cancelled callback triggered");
                        if (callback != null) {
                            JSONObject cancelResult = new JSONObject();
                            cancelResult.put("code", "cancel");
                            cancelResult.put("message", "Login cancelled");
                            callback.invoke(cancelResult);
                            Log.e(TAG, "Callback invoked with cancel: Login cancelled");
                        }
                    }

                    @Override
                    public void onFail(TapTapException exception) {
                        Log.e(TAG, "Login failure callback triggered");
                        // Only the exception message is forwarded here; unlike the synchronous
                        // error paths, no stack is included.
                        String errorMessage = exception.getMessage();
                        Log.e(TAG, "Login error message: " + errorMessage);
                        
                        if (callback != null) {
                            JSONObject errorResult = new JSONObject();
                            errorResult.put("code", "error");
                            errorResult.put("message", errorMessage);
                            callback.invoke(errorResult);
                            Log.e(TAG, "Callback invoked with error: " + errorMessage);
                        }
                    }
                };
                
                // 启动登录
                Log.e(TAG, "Calling loginWithScopes method with scopes: " + Arrays.toString(scopes));
                // The cast is backed by the instanceof check at the top of the method, so it
                // matches the Activity already verified.
                TapTapLogin.loginWithScopes(
                    (Activity) mUniSDKInstance.getContext(),
                    scopes,
                    tapTapCallback
                );
                // loginWithScopes returns before the user finishes, so no callback is invoked at
                // this point; the result comes only from tapTapCallback.
                Log.e(TAG, "loginWithScopes method called successfully");
                
                Log.e(TAG, "=== login method ended (awaiting callback) ===");
            } catch (final Exception e) {
                // Covers scope parsing and anything loginWithScopes throws synchronously, and
                // reports it with message and stack.
                Log.e(TAG, "login error: " + e.getMessage());
                Log.e(TAG, "Error stack trace:", e);
                
                if (callback != null) {
                    JSONObject errorResult = new JSONObject();
                    errorResult.put("code", "error");
                    errorResult.put("message", e.getMessage());
                    errorResult.put("stack", Log.getStackTraceString(e));
                    callback.invoke(errorResult);
                    Log.e(TAG, "Callback invoked with error: " + e.getMessage());
                }
                Log.e(TAG, "=== login method ended with error ===");
            }
        } else {
            Log.e(TAG, "Context is not Activity, cannot perform login");
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", "Context is not Activity");
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: Context is not Activity");
            }
            Log.e(TAG, "=== login method ended with error ===");
        }
    }

    /**
     * 获取当前登录用户信息
     * @param options 获取参数
     * @param callback 获取结果回调
     */
    @UniJSMethod(uiThread = true)
    public void getCurrentUser(JSONObject options, final UniJSCallback callback) {
        // Reads the account the SDK already holds, synchronously and without needing an Activity.
        // A missing account is an error ("User not logged in"), not a success with an empty user.
        Log.e(TAG, "=== getCurrentUser method started ===");
        Log.e(TAG, "getCurrentUser options: " + options);
        
        try {
            Log.e(TAG, "Getting current user information");
            
            // 获取当前账户
            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            Log.e(TAG, "Got TapTapAccount object: " + currentAccount);
            
            // A null account is the only not-logged-in signal used here; the fields of a non-null
            // account are passed through without further checks.
            if (currentAccount != null) {
                Log.e(TAG, "User is logged in, getting user details");
                
                // 获取用户信息
                Log.e(TAG, "Getting user information");
                AccessToken accessToken = currentAccount.getAccessToken();
                Log.e(TAG, "Got accessToken: " + (accessToken != null ? "***" : null));
                
                String openId = currentAccount.getOpenId();
                Log.e(TAG, "Got openId: " + openId);
                
                String unionId = currentAccount.getUnionId();
                Log.e(TAG, "Got unionId: " + unionId);
                
                String name = currentAccount.getName();
                Log.e(TAG, "Got name: " + name);
                
                String avatar = currentAccount.getAvatar();
                Log.e(TAG, "Got avatar: " + avatar);
                
                Log.e(TAG, "Building user info JSON");
                JSONObject userInfo = new JSONObject();
                userInfo.put("accessToken", accessToken);
                userInfo.put("openId", openId);
                userInfo.put("unionId", unionId);
                userInfo.put("name", name);
                userInfo.put("avatar", avatar);
                Log.e(TAG, "User info JSON built");
                
                // Same {code, user} shape as the login success result.
                if (callback != null) {
                    JSONObject successResult = new JSONObject();
                    successResult.put("code", "success");
                    successResult.put("user", userInfo);
                    callback.invoke(successResult);
                    Log.e(TAG, "Callback invoked with success: Got current user");
                }
            } else {
                Log.e(TAG, "User not logged in");
                if (callback != null) {
                    JSONObject errorResult = new JSONObject();
                    errorResult.put("code", "error");
                    errorResult.put("message", "User not logged in");
                    callback.invoke(errorResult);
                    Log.e(TAG, "Callback invoked with error: User not logged in");
                }
            }
            
            Log.e(TAG, "=== getCurrentUser method ended ===");
        } catch (final Exception e) {
            Log.e(TAG, "getCurrentUser error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
            
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: " + e.getMessage());
            }
            Log.e(TAG, "=== getCurrentUser method ended with error ===");
        }
    }

    /**
     * 检查是否已登录
     * @param options 检查参数
     * @param callback 检查结果回调
     */
    @UniJSMethod(uiThread = true)
    public void checkLoginStatus(JSONObject options, final UniJSCallback callback) {
        // Uses the same account lookup as getCurrentUser but treats "not logged in" as a normal
        // answer: success with isLoggedIn false instead of an error.
        Log.e(TAG, "=== checkLoginStatus method started ===");
        Log.e(TAG, "checkLoginStatus options: " + options);
        
        try {
            Log.e(TAG, "Checking login status");
            TapTapAccount currentAccount = TapTapLogin.getCurrentTapAccount();
            Log.e(TAG, "Got TapTapAccount object: " + currentAccount);
            
            // For example, a null account gives {code:"success", isLoggedIn:false}, and any
            // account object gives isLoggedIn:true.
            boolean isLoggedIn = currentAccount != null;
            Log.e(TAG, isLoggedIn ? "User is logged in" : "User is not logged in");
            
            if (callback != null) {
                JSONObject successResult = new JSONObject();
                successResult.put("code", "success");
                successResult.put("isLoggedIn", isLoggedIn);
                callback.invoke(successResult);
                Log.e(TAG, "Callback invoked with success: " + (isLoggedIn ? "User is logged in" : "User is not logged in"));
            }
            
            Log.e(TAG, "=== checkLoginStatus method ended ===");
        } catch (final Exception e) {
            Log.e(TAG, "checkLoginStatus error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
            
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: " + e.getMessage());
            }
            Log.e(TAG, "=== checkLoginStatus method ended with error ===");
        }
    }

    /**
     * 退出登录
     * @param options 退出参数
     * @param callback 退出结果回调
     */
    @UniJSMethod(uiThread = true)
    public void logout(JSONObject options, final UniJSCallback callback) {
        // Success is reported as soon as TapTapLogin.logout() returns without throwing; nothing
        // further is awaited.
        Log.e(TAG, "=== logout method started ===");
        Log.e(TAG, "logout options: " + options);
        
        try {
            Log.e(TAG, "Calling logout method");
            TapTapLogin.logout();
            Log.e(TAG, "Logout method called successfully");
            
            if (callback != null) {
                JSONObject successResult = new JSONObject();
                successResult.put("code", "success");
                successResult.put("message", "Logout successfully");
                callback.invoke(successResult);
                Log.e(TAG, "Callback invoked with success: Logout successful");
            }
            
            Log.e(TAG, "=== logout method ended with success ===");
        } catch (final Exception e) {
            Log.e(TAG, "logout error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
            
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: " + e.getMessage());
            }
            Log.e(TAG, "=== logout method ended with error ===");
        }
    }

    /**
     * 注册合规回调
     * @param options 注册参数
     * @param callback 注册结果回调
     */
    @UniJSMethod(uiThread = true)
    public void registerComplianceCallback(JSONObject options, final UniJSCallback callback) {
        // Registration itself sends nothing back on success; the JS callback first fires when the
        // SDK delivers a compliance result, and only the error path replies right away.
        Log.e(TAG, "=== registerComplianceCallback method started ===");
        Log.e(TAG, "registerComplianceCallback options: " + options);
        
        try {
            // 创建合规回调
            Log.e(TAG, "Creating compliance callback");
            TapTapComplianceCallback complianceCallback = new TapTapComplianceCallback() {
                @Override
                public void onComplianceResult(int code, Map<String, ?> extra) {
                    // Called by the SDK, possibly many times, with an integer code and an extra
                    // map that are forwarded unchanged.
                    Log.e(TAG, "Compliance result code: " + code + ", extra: " + extra);
                    
                    if (callback != null) {
                        JSONObject result = new JSONObject();
                        // Here "code" is the SDK's integer rather than "success" or "error", so JS
                        // must handle a numeric code as well as the string "error" from the catch
                        // below.
                        result.put("code", code);
                        result.put("extra", extra);
                        // invokeAndKeepAlive keeps the JS callback usable after this call, so
                        // later compliance results reach the same JS function.
                        callback.invokeAndKeepAlive(result);
                        Log.e(TAG, "Callback invoked with compliance result: " + code);
                    }
                }
            };
            
            // 注册合规回调
            Log.e(TAG, "Registering compliance callback");
            TapTapCompliance.registerComplianceCallback(complianceCallback);
            Log.e(TAG, "Compliance callback registered successfully");
            
            // 合规回调注册成功，不调用任何返回值
            Log.e(TAG, "=== registerComplianceCallback method ended with success ===");
        } catch (final Exception e) {
            Log.e(TAG, "registerComplianceCallback error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
            
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: " + e.getMessage());
            }
            Log.e(TAG, "=== registerComplianceCallback method ended with error ===");
        }
    }

    /**
     * 启动合规认证
     * @param options 启动参数
     * @param callback 启动结果回调
     */
    @UniJSMethod(uiThread = true)
    public void startCompliance(JSONObject options, final UniJSCallback callback) {
        // Needs an Activity context and a non-empty "userIdentifier". It calls
        // TapTapCompliance.startup and replies success once that call returns; a missing
        // identifier is thrown so that it goes through the same error reply as SDK failures.
        Log.e(TAG, "=== startCompliance method started ===");
        Log.e(TAG, "startCompliance options: " + options);
        
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            try {
                // 获取用户标识符
                String userIdentifier = options.getString("userIdentifier");
                Log.e(TAG, "User identifier: " + userIdentifier);
                
                if (userIdentifier == null || userIdentifier.isEmpty()) {
                    // Throwing here, rather than replying directly, routes a missing or empty
                    // userIdentifier through the catch below; the reply then includes a stack
                    // string as well as "userIdentifier is required".
                    throw new Exception("userIdentifier is required");
                }
                
                Log.e(TAG, "Starting compliance with user identifier: " + userIdentifier);
                // 启动合规认证
                TapTapCompliance.startup(
                    (Activity) mUniSDKInstance.getContext(),
                    userIdentifier
                );
                // Success here only means startup returned without throwing.
                Log.e(TAG, "Compliance started successfully");
                
                if (callback != null) {
                    JSONObject result = new JSONObject();
                    result.put("code", "success");
                    result.put("message", "Compliance started successfully");
                    callback.invoke(result);
                    Log.e(TAG, "Callback invoked with success: Compliance started successfully");
                }
                
                Log.e(TAG, "=== startCompliance method ended with success ===");
            } catch (final Exception e) {
                Log.e(TAG, "startCompliance error: " + e.getMessage());
                Log.e(TAG, "Error stack trace:", e);
                
                if (callback != null) {
                    JSONObject errorResult = new JSONObject();
                    errorResult.put("code", "error");
                    errorResult.put("message", e.getMessage());
                    errorResult.put("stack", Log.getStackTraceString(e));
                    callback.invoke(errorResult);
                    Log.e(TAG, "Callback invoked with error: " + e.getMessage());
                }
                Log.e(TAG, "=== startCompliance method ended with error ===");
            }
        } else {
            Log.e(TAG, "Context is not Activity, cannot start compliance");
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", "Context is not Activity");
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: Context is not Activity");
            }
            Log.e(TAG, "=== startCompliance method ended with error ===");
        }
    }

    /**
     * 退出合规系统
     * @param options 退出参数
     * @param callback 退出结果回调
     */
    @UniJSMethod(uiThread = true)
    public void exitCompliance(JSONObject options, final UniJSCallback callback) {
        // Calls TapTapCompliance.exit() and maps a normal return to success and any exception to
        // an error with stack.
        Log.e(TAG, "=== exitCompliance method started ===");
        Log.e(TAG, "exitCompliance options: " + options);
        
        try {
            Log.e(TAG, "Calling exit method");
            // 退出合规系统
            TapTapCompliance.exit();
            Log.e(TAG, "Exit method called successfully");
            
            // exit()方法返回void，假设调用成功即返回成功
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("code", "success");
                result.put("message", "Exit compliance successfully");
                callback.invoke(result);
                Log.e(TAG, "Callback invoked with success: Exit compliance successfully");
            }
            
            Log.e(TAG, "=== exitCompliance method ended with success ===");
        } catch (final Exception e) {
            Log.e(TAG, "exitCompliance error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
            
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: " + e.getMessage());
            }
            Log.e(TAG, "=== exitCompliance method ended with error ===");
        }
    }

    /**
     * 获取用户年龄段
     * @param options 获取参数
     * @param callback 获取结果回调
     */
    @UniJSMethod(uiThread = true)
    public void getAgeRange(JSONObject options, final UniJSCallback callback) {
        // Returns the SDK's integer age range unchanged under "ageRange"; the method does no
        // mapping or validation of the value.
        Log.e(TAG, "=== getAgeRange method started ===");
        Log.e(TAG, "getAgeRange options: " + options);
        
        try {
            Log.e(TAG, "Calling getAgeRange method");
            // 获取用户年龄段
            int ageRange = TapTapCompliance.getAgeRange();
            Log.e(TAG, "Got age range: " + ageRange);
            
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("code", "success");
                // The int is placed in the JSON as a number, so JS receives it without conversion.
                result.put("ageRange", ageRange);
                callback.invoke(result);
                Log.e(TAG, "Callback invoked with success: Got age range " + ageRange);
            }
            
            Log.e(TAG, "=== getAgeRange method ended with success ===");
        } catch (final Exception e) {
            Log.e(TAG, "getAgeRange error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
            
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: " + e.getMessage());
            }
            Log.e(TAG, "=== getAgeRange method ended with error ===");
        }
    }

    /**
     * 获取用户剩余可游戏时间
     * @param options 获取参数
     * @param callback 获取结果回调
     */
    @UniJSMethod(uiThread = true)
    public void getRemainingTime(JSONObject options, final UniJSCallback callback) {
        // Forwards TapTapCompliance.getRemainingTime() unchanged under "remainingTime"; the unit
        // in the logs comes from these log strings, not from any conversion here.
        Log.e(TAG, "=== getRemainingTime method started ===");
        Log.e(TAG, "getRemainingTime options: " + options);
        
        try {
            Log.e(TAG, "Calling getRemainingTime method");
            // 获取用户剩余可游戏时间
            int remainingTime = TapTapCompliance.getRemainingTime();
            Log.e(TAG, "Got remaining time: " + remainingTime + " seconds");
            
            if (callback != null) {
                JSONObject result = new JSONObject();
                result.put("code", "success");
                result.put("remainingTime", remainingTime);
                callback.invoke(result);
                Log.e(TAG, "Callback invoked with success: Got remaining time " + remainingTime + " seconds");
            }
            
            Log.e(TAG, "=== getRemainingTime method ended with success ===");
        } catch (final Exception e) {
            Log.e(TAG, "getRemainingTime error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
            
            if (callback != null) {
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with error: " + e.getMessage());
            }
            Log.e(TAG, "=== getRemainingTime method ended with error ===");
        }
    }

    /**
     * 处理TapTap SDK的Activity结果
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs the activity result and passes it to the superclass; nothing is forwarded to the
        // TapTap SDK from here.
        Log.e(TAG, "=== onActivityResult method started ===");
        Log.e(TAG, "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        
        // The superclass call comes first so that UniModule's own handling runs whatever happens
        // after it.
        super.onActivityResult(requestCode, resultCode, data);
        
        // The try wraps only log calls, so the catch below is the single place where added
        // handling would report its errors.
        try {
            // 这里只记录日志
            Log.e(TAG, "TapSDK onActivityResult handling");
            Log.e(TAG, "TapSDK onActivityResult handling completed");
        } catch (final Exception e) {
            Log.e(TAG, "onActivityResult error: " + e.getMessage());
            Log.e(TAG, "Error stack trace:", e);
        }
        
        Log.e(TAG, "=== onActivityResult method ended ===");
    }
    
    /**
     * 测试 TapSDK 初始化
     * @param options 初始化参数
     * @param callback 初始化结果回调
     */
    @UniJSMethod(uiThread = true)
    public void testInit(JSONObject options, final UniJSCallback callback) {
        // Follows init's threading and error reporting, with these differences: missing keys fall
        // back to placeholder values instead of failing, empty strings are not rejected, and the
        // worker thread calls the two-argument TapTapSdk.init with the application context and no
        // compliance options.
        Log.e(TAG, "=== testInit method started ===");
        // 只记录参数名，避免clientToken写入日志
        Log.e(TAG, "testInit options: " + (options != null ? options.keySet() : null));
        
        // As in init, a null callback leaves nowhere to report, so the method returns after
        // logging.
        if (callback == null) {
            Log.e(TAG, "Callback is null");
            Log.e(TAG, "=== testInit method ended with error ===");
            return;
        }
        
        if (mUniSDKInstance == null) {
            Log.e(TAG, "mUniSDKInstance is null, cannot test TapSDK init");
            JSONObject errorResult = new JSONObject();
            errorResult.put("code", "error");
            errorResult.put("message", "mUniSDKInstance is null");
            callback.invoke(errorResult);
            Log.e(TAG, "Callback invoked with error: mUniSDKInstance is null");
            Log.e(TAG, "=== testInit method ended with error ===");
            return;
        }
        
        try {
            // 获取初始化参数
            String clientId = options.containsKey("clientId") ? options.getString("clientId") : "test_client_id";
            String clientToken = options.containsKey("clientToken") ? options.getString("clientToken") : "test_client_token";
            String region = options.containsKey("region") ? options.getString("region") : "CN";
            
            Log.e(TAG, "testInit parameters: clientId=" + clientId + ", clientToken=***, region=" + region);
            
            // 根据字符串参数设置region
            int clientRegion = 0; // 默认为CN区域
            Log.e(TAG, "Getting region value for: " + region);
            // Same case-sensitive mapping as init: only "GLOBAL" selects 1, and everything else,
            // including null, stays 0.
            if ("GLOBAL".equals(region)) {
                clientRegion = 1; // GLOBAL区域
                Log.e(TAG, "Using GLOBAL region");
            } else {
                // CN或其他区域代码都使用CN区域
                Log.e(TAG, "Using CN region");
            }
            
            Log.e(TAG, "Testing TapTapSdkOptions creation");
            try {
                Log.e(TAG, "Creating TapTapSdkOptions with params: clientId=" + clientId + ", clientToken=***, region=" + clientRegion);
                final TapTapSdkOptions tapSdkOptions = new TapTapSdkOptions(clientId, clientToken, clientRegion);
                Log.e(TAG, "TapTapSdkOptions instance created successfully");
                
                Log.e(TAG, "Setting screen orientation to portrait (0)");
                tapSdkOptions.setScreenOrientation(0); // 默认竖屏
                Log.e(TAG, "Screen orientation set successfully");
                
                Log.e(TAG, "Enabling TapSDK internal logs");
                tapSdkOptions.setEnableLog(true); // 打开TapSDK内部日志
                Log.e(TAG, "TapSDK internal logs enabled");
                
                Log.e(TAG, "Testing context获取");
                // The context and the application context are both resolved on the UI thread and
                // made final so the worker Runnable can use them; a null context makes
                // getApplicationContext throw into the catch below.
                final Context context = mUniSDKInstance.getContext();
                Log.e(TAG, "Context obtained: " + context);
                
                final Context appContext = context.getApplicationContext();
                Log.e(TAG, "ApplicationContext obtained: " + appContext);
                
                Log.e(TAG, "Testing TapSDK initialization");
                // 在新线程中初始化TapSDK
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "Attempting to initialize TapSDK");
                            // 初始化TapSDK
                            TapTapSdk.init(appContext, tapSdkOptions);
                            Log.e(TAG, "TapSDK initialized successfully in test");
                            
                            // 在主线程中调用回调
                            mUniSDKInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject result = new JSONObject();
                                    result.put("code", "success");
                                    result.put("message", "TapSDK test initialization successful");
                                    callback.invoke(result);
                                    Log.e(TAG, "Callback invoked with test success: TapSDK initialized successfully");
                                }
                            });
                        } catch (final Exception e) {
                            Log.e(TAG, "TapSDK test initialization failed: " + e.getMessage());
                            Log.e(TAG, "Test initialization error stack trace:", e);
                            
                            // 检查是否是InvocationTargetException，并获取其cause
                            if (e instanceof InvocationTargetException) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    Log.e(TAG, "Test InvocationTargetException cause: " + cause.getMessage());
                                    Log.e(TAG, "Test Cause stack trace:", cause);
                                }
                            }
                            
                            // 在主线程中处理错误
                            mUniSDKInstance.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject errorResult = new JSONObject();
                                    errorResult.put("code", "error");
                                    errorResult.put("message", "TapSDK test initialization failed: " + e.getMessage());
                                    errorResult.put("stack", Log.getStackTraceString(e));
                                    callback.invoke(errorResult);
                                    Log.e(TAG, "Callback invoked with test initialization error: " + e.getMessage());
                                }
                            });
                        }
                    }
                }).start();
            } catch (final Exception e) {
                Log.e(TAG, "Failed to create TapTapSdkOptions in test: " + e.getMessage());
                Log.e(TAG, "Test options creation error stack trace:", e);
                
                // 检查是否是InvocationTargetException，并获取其cause
                if (e instanceof InvocationTargetException) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        Log.e(TAG, "Test InvocationTargetException cause: " + cause.getMessage());
                        Log.e(TAG, "Test Cause stack trace:", cause);
                    }
                }
                
                JSONObject errorResult = new JSONObject();
                errorResult.put("code", "error");
                errorResult.put("message", "Failed to create TapTapSdkOptions in test: " + e.getMessage());
                errorResult.put("stack", Log.getStackTraceString(e));
                callback.invoke(errorResult);
                Log.e(TAG, "Callback invoked with test options creation error: " + e.getMessage());
            }
            
            // As in init, reaching this line only means the worker thread was started or the
            // options failure was reported, not that initialization is done.
            Log.e(TAG, "=== testInit method ended ===");
        } catch (final Exception e) {
            // Catches failures outside the inner try, such as a null options object throwing at
            // the first containsKey call.
            Log.e(TAG, "testInit error: " + e.getMessage());
            Log.e(TAG, "Test error stack trace:", e);
            
            JSONObject errorResult = new JSONObject();
            errorResult.put("code", "error");
            errorResult.put("message", e.getMessage());
            errorResult.put("stack", Log.getStackTraceString(e));
            callback.invoke(errorResult);
            Log.e(TAG, "Callback invoked with test error: " + e.getMessage());
            Log.e(TAG, "=== testInit method ended with error ===");
        }
    }
}
