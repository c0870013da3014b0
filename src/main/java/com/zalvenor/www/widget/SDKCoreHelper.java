/*
 * Starts the call SDK once and then, if a user id is saved, logs that account in automatically
 * with the stored app key and token. The callback runs the login only after the SDK reports it is
 * initialized. The class also holds the SDK's software-update notice in static fields that
 * setSoftUpdate overwrites as a group.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;

/**
 * Starts the SDK and logs the saved account in when nothing else has (for example when a call
 * arrives while no screen is open), and keeps the SDK's update notice.
 */
public class SDKCoreHelper {
    /** True while a call screen is in the foreground. */
    static boolean uiShowing;
    public static String softVersion;
    public static String softUrl;
    public static boolean softForceUpdate;

    public static boolean isUIShowing() {
        return uiShowing;
    }

    public static void init(Context context) {
        // Only the application context is kept, so a short-lived Activity passed in is not held by
        // the static manager.
        if (CCPAppManager.getContext() == null) {
            CCPAppManager.setContext(context.getApplicationContext());
        }
        // A second init after the SDK is up does nothing, so it cannot log in twice.
        if (ECDevice.isInitialized()) {
            return;
        }
        ECDevice.initial(context, new ECDevice.InitListener() {
            @Override
            public void onInitialized() {
                ClientUser user = CCPAppManager.getClientUser();
                // With no saved user, the SDK stays initialized but not logged in.
                if (user == null || TextUtils.isEmpty(user.getUserId())) {
                    return;
                }
                ECInitParams params = ECInitParams.createParams();
                params.setUserid(user.getUserId());
                params.setAppKey(FileAccessor.getAppKey());
                params.setToken(FileAccessor.getAppToken());
                params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
                params.setMode(ECInitParams.LoginMode.AUTO);
                // If the SDK's own check rejects the params, no login is tried and nothing is
                // reported.
                if (params.validate()) {
                    ECDevice.login(params);
                }
            }

            @Override
            public void onError(Exception exception) {
            }
        });
    }

    /**
     * The three values are replaced together, so a caller never sees a version paired with an
     * earlier URL.
     */
    public static void setSoftUpdate(String version, String url, boolean forceUpdate) {
        softVersion = version;
        softUrl = url;
        softForceUpdate = forceUpdate;
    }
}
