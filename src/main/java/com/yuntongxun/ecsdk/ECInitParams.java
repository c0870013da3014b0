/*
 * Collects login settings through setters on a fresh object from createParams, and validate
 * decides whether ECDevice.login accepts them. The auth type chooses which secret must be present.
 * ECDevice does not authenticate when validate returns false.
 */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

/**
 * Login parameters handed to ECDevice.login.
 */
public class ECInitParams {

    public enum LoginAuthType {
        /**
         * Each type carries its own numeric value through getAuthTypeValue, independent of its
         * ordinal: PASSWORD_AUTH has the value 3 although it is declared second.
         */
        NORMAL_AUTH(1), PASSWORD_AUTH(3), MD5_TOKEN_AUTH(4);

        private final int value;

        LoginAuthType(int value) {
            this.value = value;
        }

        public int getAuthTypeValue() {
            return value;
        }
    }

    public enum LoginMode {
        AUTO, FORCE_LOGIN
    }

    private String userid;
    private String appKey;
    private String token;
    private String pwd;
    /**
     * Defaults are normal auth and automatic mode; setting either one to null makes validate fail.
     */
    private LoginAuthType authType = LoginAuthType.NORMAL_AUTH;
    private LoginMode mode = LoginMode.AUTO;

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserid() {
        return userid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getPwd() {
        return pwd;
    }

    public void setAuthType(LoginAuthType authType) {
        this.authType = authType;
    }

    public LoginAuthType getAuthType() {
        return authType;
    }

    public void setMode(LoginMode mode) {
        this.mode = mode;
    }

    public LoginMode getMode() {
        return mode;
    }

    /**
     * A user id and an app key are always needed; normal auth needs a token too.
     */
    public boolean validate() {
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(appKey) || authType == null || mode == null) {
            return false;
        }
        // MD5 token auth also needs a token. With PASSWORD_AUTH, handled by the final line, a
        // non-empty password is needed instead and the token is not checked.
        if (authType == LoginAuthType.NORMAL_AUTH || authType == LoginAuthType.MD5_TOKEN_AUTH) {
            return !TextUtils.isEmpty(token);
        }
        return !TextUtils.isEmpty(pwd);
    }
}
