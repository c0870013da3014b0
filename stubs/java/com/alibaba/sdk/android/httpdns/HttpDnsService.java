// Stand-in for Aliyun HTTPDNS's HttpDnsService (not served by any registry). There is no HTTPDNS
// server to ask, so no address is known: null makes OkHttpDns fall back to the system resolver.
package com.alibaba.sdk.android.httpdns;

public class HttpDnsService {
    HttpDnsService() {
    }

    /**
     * No lookup is ever started here; Aliyun's method starts a background resolve and returns the
     * cached address on later calls.
     */
    public String getIpByHostAsync(String host) {
        return null;
    }
}
