/*
 * Hooks uni-app application startup to initialise the novel SDK. onCreate reads the YM_APPID entry
 * from the app's manifest meta-data and passes it to YmConfig.initNovel, or shows a long toast
 * when the entry is missing or empty. onSubProcessCreate does nothing, so initialisation happens
 * only through onCreate.
 */
package com.briretor.uniapp;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.briretor.utils.StringUtil;
import com.briretor.views.YmConfig;

import io.dcloud.feature.uniapp.UniAppHookProxy;

public class YmNovelAppProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        try {
            ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            String appId = null;
            if (bundle != null) {
                // Bundle.get returns whatever type the manifest value was stored as, and
                // String.valueOf converts it, so an id parsed as a number still becomes text.
                Object value = bundle.get("YM_APPID");
                if (value != null) {
                    appId = String.valueOf(value);
                }
            }
            if (StringUtil.isNotEmpty(appId)) {
                YmConfig.initNovel(application, appId);
            } else {
                Toast.makeText(application, "没有正确配置示例书城APPID，请检查", Toast.LENGTH_LONG).show();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubProcessCreate(Application application) {

    }
}
