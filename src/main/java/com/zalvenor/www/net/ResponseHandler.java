package com.zalvenor.www.net;

/** Holder of the request callback under this name; it is OkHttpDns.Callback. */
public class ResponseHandler {

    public interface Callback extends OkHttpDns.Callback {
    }
}
