/*
 * Holds the login parameters of the current session and of the last login in static fields guarded
 * by the class lock. login checks and stores the parameters and clears the authenticated flag, and
 * onAuthSuccess sets it. clearSession ends the session but keeps the last parameters, so
 * restoreLogin can log in again with them. Getters turn a missing session into null, empty text, 0
 * or a default instead of failing.
 */
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.exception.ECClientException;

/**
 * The account that is logging in or logged in, kept for this process.
 */
public final class AccountSession {

    public interface SessionCallback {
        void onPrepared();
    }

    /**
     * Null when there is no session; isReady and hasSession both test only this.
     */
    private static YuntxAuthParameters current;
    /**
     * Survives clearSession, so the last account can still be restored after a logout.
     */
    private static YuntxAuthParameters last;
    private static boolean authenticated;
    private static String clientId = "";
    private static String lvsIp;
    private static int lvsPort;
    private static int lvsType;

    private AccountSession() {
    }

    /** Keeps the parameters and prepares the session; fails when a user id or app key is missing. */
    public static synchronized void login(YuntxAuthParameters parameters, SessionCallback callback)
            throws ECClientException {
        // A null or empty user id or app key is refused before any field changes, so a failed
        // login leaves the previous session as it was.
        if (parameters == null || isEmpty(parameters.userId) || isEmpty(parameters.appKey)) {
            throw new ECClientException("login parameters incomplete");
        }
        current = parameters;
        last = parameters;
        authenticated = false;
        if (callback != null) {
            // Runs while the class lock is held: the callback may call back into AccountSession on
            // the same thread, but other threads wait until it returns.
            callback.onPrepared();
        }
    }

    /** Logs in again with the parameters of the last login. */
    public static synchronized void restoreLogin(SessionCallback callback) throws ECClientException {
        if (last == null) {
            throw new ECClientException("no account to restore");
        }
        // Goes through login, so the kept parameters are checked again and authentication must be
        // reported anew.
        login(last, callback);
    }

    public static synchronized boolean isReady() {
        return current != null;
    }

    public static synchronized boolean hasSession() {
        return current != null;
    }

    public static synchronized void onAuthSuccess() {
        authenticated = true;
    }

    public static synchronized boolean isAuthenticated() {
        return authenticated;
    }

    public static synchronized void clearSession() {
        current = null;
        authenticated = false;
        // last and the address from setLvsAddress are kept.
        clientId = "";
    }

    public static synchronized String getUserId() {
        return current == null ? null : current.userId;
    }

    public static String currentAccount() {
        String userId = getUserId();
        // Turns the null from getUserId into empty text for callers that need a string.
        return userId == null ? "" : userId;
    }

    public static synchronized String getToken() {
        return current == null ? "" : nullToEmpty(current.token);
    }

    public static synchronized String getAppKey() {
        return current == null ? "" : nullToEmpty(current.appKey);
    }

    public static String getClientVersion() {
        return "5.5.3";
    }

    public static synchronized int getMode() {
        // 0 means no session or no mode. Otherwise the value is the constant's position plus one,
        // so the first LoginMode constant gives 1 and the second gives 2.
        return current == null || current.mode == null ? 0 : current.mode.ordinal() + 1;
    }

    public static synchronized ECInitParams.LoginAuthType getAuthType() {
        // Falls back to NORMAL_AUTH, the same default that YuntxAuthParameters starts with.
        return current == null || current.authType == null ? ECInitParams.LoginAuthType.NORMAL_AUTH : current.authType;
    }

    public static boolean isUserMode() {
        return false;
    }

    public static boolean isProductionServer() {
        return true;
    }

    public static boolean isTraceEnabled() {
        return false;
    }

    public static int getTraceLevel() {
        return 0;
    }

    public static int getMaxFileNum() {
        return 0;
    }

    public static int getMaxFileSize() {
        return 0;
    }

    public static String getUserNumber() {
        // Can be null, unlike currentAccount.
        return getUserId();
    }

    public static synchronized void setClientId(String id) {
        clientId = id;
    }

    public static synchronized void setLvsAddress(String ip, int port, int type) {
        lvsIp = ip;
        lvsPort = port;
        lvsType = type;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
