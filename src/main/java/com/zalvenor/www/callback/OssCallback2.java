/*
 * Handles the outcome of one picture upload: success is only logged with the object key, while
 * failure is logged with whichever exception is present and also shown as a toast on the stored
 * Activity.
 */
package com.zalvenor.www.callback;

import android.app.Activity;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zalvenor.www.ui.ToastUtils;

/** Result of a picture upload: logged, and a failure is shown to the user. */
public class OssCallback2 implements OssCallback<PutObjectRequest, PutObjectResult> {

	private final Activity activity;

	public OssCallback2(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(PutObjectRequest request, PutObjectResult result) {
		Log.d("OssCallback2", "uploaded " + request.getObjectKey());
	}

	@Override
	public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
		// Only one of the two exceptions is expected to be non-null. The client one is used when
		// both are set, and a null throwable logs the message without a trace.
		Log.w("OssCallback2", "upload failed " + request.getObjectKey(), clientException != null ? clientException : serviceException);
		ToastUtils.show(activity, "图片上传失败");
	}
}
