/*
 * Declares a callback that receives an OSS request along with either its result or its client and
 * service exceptions.
 */
package com.zalvenor.www.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OssCallback<Request, Result> {
    void onSuccess(Request request, Result result);
    void onFailure(Request request, ClientException clientException, ServiceException serviceException);
}
