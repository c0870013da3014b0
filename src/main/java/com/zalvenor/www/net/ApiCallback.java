/*
 * The nested Callback adds nothing to OkHttpDns.Callback, so it is accepted wherever ExpressApi
 * asks for one.
 */
package com.zalvenor.www.net;

/** Holder of the request callback under this name; it is OkHttpDns.Callback. */
public interface ApiCallback {

    interface Callback extends OkHttpDns.Callback {
    }
}
