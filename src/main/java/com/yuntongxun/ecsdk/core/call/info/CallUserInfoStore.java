/*
 * Static store of the local user's call details and a map from callId to user data, with every
 * access under the class lock. clear resets the details and empties the map but leaves the in-call
 * flag as it is, and onCallStart and onCallEnd only flip that flag.
 */
package com.yuntongxun.ecsdk.core.call.info;

import java.util.HashMap;

/**
 * The local user's call info (nick name, phone number, SIP prefix) and the user data that came
 * with each remote call.
 */
public final class CallUserInfoStore {

    private static String nickName;
    private static String phoneNumber;
    private static String sipPre;
    private static boolean inCall;
    private static final HashMap<String, String> remoteUserData = new HashMap<String, String>();

    private CallUserInfoStore() {
    }

    public static synchronized void clear() {
        nickName = null;
        phoneNumber = null;
        sipPre = null;
        remoteUserData.clear();
    }

    public static synchronized void onCallStart() {
        inCall = true;
    }

    public static synchronized void onCallEnd() {
        inCall = false;
    }

    public static synchronized void putRemoteUserData(String callId, String userData) {
        // A repeated callId replaces the earlier data, and getRemoteUserData returns null for an
        // unknown id.
        remoteUserData.put(callId, userData);
    }

    public static synchronized String getRemoteUserData(String callId) {
        return remoteUserData.get(callId);
    }

    public static synchronized String getSipPre() {
        return sipPre;
    }

    public static synchronized void setNickName(String name) {
        nickName = name;
    }

    public static synchronized void setPhoneNumber(String number) {
        phoneNumber = number;
    }

    public static synchronized void setSipPre(String pre) {
        sipPre = pre;
    }
}
