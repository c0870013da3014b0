package com.zalvenor.www.net.callback;

import com.zalvenor.www.net.OkHttpDns;

/** The request callback under this name; it is OkHttpDns.Callback. */
public interface HttpCallback extends OkHttpDns.Callback {
}
