/*
 * Holds login parameters in public fields; from copies them out of an ECInitParams.
 */
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.ECInitParams;

/**
 * The login parameters as the connection side keeps them.
 */
public class YuntxAuthParameters {

    public String userId;
    public String appKey;
    public String token;
    public String pwd;
    public ECInitParams.LoginAuthType authType = ECInitParams.LoginAuthType.NORMAL_AUTH;
    public ECInitParams.LoginMode mode = ECInitParams.LoginMode.AUTO;

    public static YuntxAuthParameters from(ECInitParams params) {
        YuntxAuthParameters p = new YuntxAuthParameters();
        p.userId = params.getUserid();
        p.appKey = params.getAppKey();
        p.token = params.getToken();
        p.pwd = params.getPwd();
        // Overwrites the field defaults with whatever params returns, null included;
        // AccountSession then falls back to NORMAL_AUTH and to mode 0.
        p.authType = params.getAuthType();
        p.mode = params.getMode();
        return p;
    }
}
