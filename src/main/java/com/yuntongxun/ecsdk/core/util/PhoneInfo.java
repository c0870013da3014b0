/*
 * Reads device identifiers through Android system services and returns an empty string rather than
 * null when a value is missing.
 */
package com.yuntongxun.ecsdk.core.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.yuntongxun.ecsdk.core.log.ECLogger;

public final class PhoneInfo {

    /**
     * Returns "" when there is no TelephonyManager or its subscriber id is empty. If any call
     * throws, it returns DigestUtil.digest of the bytes of StringUtils2.getFallbackId(context)
     * instead, so the result is not always the raw subscriber id.
     */
    public static String getSubscriberId(Context context) {
        String mSubscriberId = "";
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager == null || StringUtils2.isEmpty(mTelephonyManager.getSubscriberId())) {
                mSubscriberId = "";
            } else {
                mSubscriberId = mTelephonyManager.getSubscriberId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String str = StringUtils2.getFallbackId(context);
            mSubscriberId = DigestUtil.digest(str.getBytes());
            ECLogger.debug("getSubscriberId", "getSubscriberId =  " + mSubscriberId);
        }
        return mSubscriberId;
    }

    /**
     * Gives "" when there is no WifiManager, no connection info or no MAC address, and also when
     * any exception is thrown.
     */
    public static String getWifiMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager mWifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (mWifiMgr != null) {
                WifiInfo info = mWifiMgr.getConnectionInfo();
                if (info == null || info.getMacAddress() == null) {
                    macAddress = "";
                } else {
                    macAddress = info.getMacAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

}
