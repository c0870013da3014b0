/*
 * Base for one object acting as both parser and listener: parse, onSuccess and onEmpty must be
 * supplied, while the status and error callbacks default to doing nothing.
 */
package com.zalvenor.www.ccflying.callback;

import java.io.InputStream;

public abstract class ResponseCallback<T> implements FullCallback<T> {

    @Override
    abstract public T parse(InputStream is);

    @Override
    public abstract void onSuccess(T data);

    @Override
    public abstract void onEmpty();

    @Override
    public void onStatusError(int statusCode, String statusMsg) {

    }

    @Override
    public void onError(int errorCode, String errorMsg) {

    }
}
