/*
 * Sends a local file to the backend's api/ossUpload as a form POST and reports the HTTP outcome
 * through an OssCallback, shaped as an object storage put. upload builds the PutObjectRequest on
 * the calling thread and hands it to a new thread. There, send reads the whole file,
 * Base64-encodes it, posts it with the endpoint, bucket, key and notify values, and maps the
 * status to onSuccess or onFailure. callbackUrl is read when the worker builds the form, so it
 * must be set before upload is called.
 */
package com.zalvenor.www.callback;

import android.content.Context;
import android.util.Base64;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.zalvenor.www.R;
import com.zalvenor.www.net.ExpressApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Uploads a picture under an object key of a bucket. No object storage service can be had here, so
 * the file goes to the app's backend (form POST to api/ossUpload: bucket, object, file as Base64,
 * callbackUrl, callbackVar), and the answer is handed to the OssCallback as an OSS put result.
 */
public class OssUploader {

	private final Context context;
	private final String endpoint;
	private final String bucket;
	private final OssCallback<PutObjectRequest, PutObjectResult> callback;
	/**
	 * Starts empty, so an upload made before setCallbackUrl still sends a callbackUrl field, with
	 * an empty value.
	 */
	private String callbackUrl = "";

	public OssUploader(Context context, String endpoint, String bucket, OssCallback<PutObjectRequest, PutObjectResult> callback) {
		// Keeps the application context, so a worker thread that outlives an Activity can still
		// read R.string.api_base_url.
		this.context = context.getApplicationContext();
		this.endpoint = endpoint;
		this.bucket = bucket;
		this.callback = callback;
	}

	/** URL that the storage side notifies once the file is stored. */
	public void setCallbackUrl(String url) {
		this.callbackUrl = url;
	}

	/**
	 * Another name for setCallbackUrl; both write the same field.
	 */
	public void setNotifyUrl(String url) {
		setCallbackUrl(url);
	}

	/**
	 * Uploads the file at localPath as objectKey. callbackVars ("&user=..&times=..&sign=..") go with
	 * the notification. The request runs on a worker thread either way, since callers pass
	 * async=false from the main thread too; the callback is called on that worker thread.
	 */
	public void upload(boolean async, final String objectKey, final String localPath, final String callbackVars) {
		final PutObjectRequest request = new PutObjectRequest(bucket, objectKey, localPath);
		Map<String, String> vars = new HashMap<>();
		vars.put("callbackUrl", callbackUrl);
		// A null callbackVars becomes an empty string here and again in the form that send builds.
		vars.put("callbackVar", callbackVars == null ? "" : callbackVars);
		request.setCallbackParam(vars);
		// Each call starts its own thread; nothing queues the uploads or limits how many run at
		// once.
		new Thread() {
			@Override
			public void run() {
				send(request, callbackVars);
			}
		}.start();
	}

	private void send(PutObjectRequest request, String callbackVars) {
		try {
			// The path is appended directly to the base, so the base must end with a slash.
			// Reading ExpressApi.baseUrl loads ExpressApi, whose static URL fields already fill
			// it; the resource is used only if it is null after that.
			String base = ExpressApi.baseUrl != null ? ExpressApi.baseUrl : context.getString(R.string.api_base_url);
			FormBody body = new FormBody.Builder()
					.add("endpoint", endpoint == null ? "" : endpoint)
					.add("bucket", bucket == null ? "" : bucket)
					.add("object", request.getObjectKey())
					.add("file", Base64.encodeToString(readFile(request.getUploadFilePath()), Base64.NO_WRAP))
					.add("callbackUrl", callbackUrl)
					.add("callbackVar", callbackVars == null ? "" : callbackVars)
					.build();
			// execute blocks this worker thread until the answer arrives; a new OkHttpClient is
			// built for every upload.
			Response response = new OkHttpClient().newCall(new Request.Builder().url(base + "api/ossUpload").post(body).build()).execute();
			int code = response.code();
			// Only the status code is used, so the body is closed at once without being read.
			response.close();
			// Only 200 counts as success. Any other status, including other 2xx codes such as 201,
			// goes to onFailure as a ServiceException that carries the code.
			if (code == 200) {
				PutObjectResult result = new PutObjectResult();
				result.setStatusCode(code);
				callback.onSuccess(request, result);
			} else {
				callback.onFailure(request, null, new ServiceException(code, "upload refused", "", "", "", ""));
			}
		} catch (IOException e) {
			// A network error and an unreadable or missing file both arrive here as IOException.
			// Other exceptions are not caught here.
			callback.onFailure(request, new ClientException(e), null);
		}
	}

	/**
	 * Reads until read returns 0 or less; FileInputStream gives -1 at the end. A missing file
	 * throws FileNotFoundException, an IOException, before the loop starts.
	 */
	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(new File(path));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closes the stream even when a read fails partway.
			in.close();
		}
	}
}
