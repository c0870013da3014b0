// Stand-in for Aliyun HTTPDNS's HttpDns (not served by any registry).
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

public class HttpDns {
    private static final HttpDnsService SERVICE = new HttpDnsService();

    /**
     * All three arguments are ignored and every caller shares one service, whereas Aliyun's
     * getService sets the service up for the given account.
     */
    public static HttpDnsService getService(Context context, String accountId, String secretKey) {
        return SERVICE;
    }
}
