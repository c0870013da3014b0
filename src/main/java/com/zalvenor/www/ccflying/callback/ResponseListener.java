/*
 * Receives a task's outcome: parsed data, a null result, or an error code.
 */
package com.zalvenor.www.ccflying.callback;

public interface ResponseListener<T> {

    void onSuccess(T data);

    void onEmpty();

    void onError(int errorCode, String errorMsg);
}
