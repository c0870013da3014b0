package com.zalvenor.www.ccflying.callback;

import java.io.InputStream;

public interface ResponseParser<T> {

    /**
     * 将响应体数据转换成需要的对象
     * @param is
     * @return T is a object which you need, e.g. String.class, JSONObject.class...
     */
    T parse(InputStream is);

    /**
     * Called on the worker thread for any status other than 200, before the listener's onError.
     */
    void onStatusError(int statusCode, String statusMsg);
}
