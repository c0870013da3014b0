package com.zalvenor.www.net;

/** The request callback under this name; it is OkHttpDns.Callback. */
public interface Callback extends OkHttpDns.Callback {
}
