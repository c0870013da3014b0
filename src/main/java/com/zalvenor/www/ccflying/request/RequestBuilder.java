/*
 * Collects a base address plus either key/value params or a raw body. toString yields the query
 * string for GET or the body for POST, and params take priority over the body.
 */
package com.zalvenor.www.ccflying.request;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.zalvenor.www.util.StringUtils;

public class RequestBuilder {

    private String url;
    private Map<String, String> params;
    private String body;

    public RequestBuilder(String url) {
        this.url = url;
        params = new HashMap<>();
    }

    public RequestBuilder setBody(String body) {
        this.body = body;
        return this;
    }

    public RequestBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getUrl() {
        // Concatenation turns a null url into the text "null" rather than returning null.
        return url + "";
    }

    public RequestBuilder addParam(String key, Object value) {
        // value must be non-null because toString is called on it; a repeated key replaces the
        // earlier value.
        params.put(key, value.toString());
        return this;
    }

    @Override
    public String toString() {

        if (params.isEmpty()) {
            return body == null ? "" : (body + "");
        }

        StringBuilder sb = new StringBuilder();
        Set<String> keys = params.keySet();

        // Joins params as key=value with "&" in HashMap order, URL-encoded as UTF-8. For example {a=1,
        // b=2} gives "a=1&b=2" or "b=2&a=1".
        int i = -1;
        int total = keys.size();
        for (String key : keys) {
            sb.append(StringUtils.urlEncode(key));
            sb.append("=");
            sb.append(StringUtils.urlEncode(params.get(key)));
            ++i;
            // i counts keys written so far from zero. With total 3, the separator follows the keys
            // at i 0 and 1 but not at i 2.
            if (i < total - 1) {
                sb.append("&");
            }
        }
        return sb.toString();
    }
}
