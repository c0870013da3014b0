/*
 * Performs one HTTP POST on a worker thread, sending the body as UTF-8 with a form or JSON content
 * type, and delivers the outcome to a listener on the main thread. run writes the body and reads
 * the status. A 200 response is parsed with the parser, and the result, status code or exception
 * is posted through a Handler made at construction. Cancellation is checked between steps and
 * again before delivery; finishing or cancelling calls unregister to leave RequestManager's type
 * list.
 */
package com.zalvenor.www.ccflying.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.zalvenor.www.ccflying.callback.FullCallback;
import com.zalvenor.www.ccflying.callback.ResponseListener;
import com.zalvenor.www.ccflying.callback.ResponseParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Post请求，支持两种回调方式
 */
public class PostTask<T> extends Request {

    private AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set only at the end of run; cancelled tasks report finished through the flag instead.
     */
    private boolean finished = false;
    /** your request url for service */
    private String endpoint;

    /** your request body for service */
    private String body;

    /** the parser for parsing response data to a object which you need, e.g. JSONObject.class... */
    protected ResponseParser<T> parser;

    /** to accept result of request */
    protected ResponseListener<T> listener;

    private Handler handler;

    private final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";
    private final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded;charset=utf-8";
    /**
     * Form encoding is the default. setJsonContentType must be called before run starts, because
     * run reads this field when it builds the request.
     */
    private String contentType = FORM_CONTENT_TYPE;

    public PostTask(String type, String endpoint, String body, ResponseParser<T> parser, ResponseListener<T> listener) {
        // type is kept as the group key in url. The handler depends on the calling thread, so the
        // task must be built on the main thread for callbacks to arrive.
        this.url = type;
        this.endpoint = endpoint;
        this.body = body;
        this.parser = parser;
        this.listener = listener;
        setupHandler();
    }

    /**
     * The third argument becomes the request body, whatever its name.
     */
    public PostTask(String type, String endpoint, String myQuery, FullCallback<T> callback) {
        this(type, endpoint, myQuery, callback, callback);
    }

    public void setJsonContentType() {
        contentType = JSON_CONTENT_TYPE;
    }

    public void setFormContentType() {
        contentType = FORM_CONTENT_TYPE;
    }

    private void setupHandler() {

        Looper looper = Looper.myLooper();
        // Off the main thread no handler exists, so results are parsed but never delivered.
        if (looper != null && looper == Looper.getMainLooper()) {
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {

                    if (isCancelled()) {
                        return;
                    }
                    switch (msg.what) {
                        case Request.SUCCESS_CODE:

                            // A parser returning null turns a 200 response into onEmpty.
                            if (msg.obj == null) {
                                listener.onEmpty();
                            }
                            else {
                                listener.onSuccess((T) msg.obj);
                            }
                            break;
                        case Request.ERROR_CODE:
                            listener.onError(msg.arg1, "" + msg.obj);
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void run() {

        if (isCancelled()) {
            return;
        }

        try {
            URL url = new URL(endpoint);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            // Only a connect timeout of 3 s is set here.
            urlConnection.setConnectTimeout(3 * 1000);

            // Content-Length counts UTF-8 bytes, not characters: the body "é" gives length 2.
            byte[] data = body.getBytes("utf-8");

            urlConnection.setDoInput(true);
            urlConnection.setRequestProperty("Content-Type", contentType);
            urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));

            if (isCancelled()) {
                return;
            }

            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(data);
            // getResponseCode completes the exchange after the body is written; any I/O failure
            // goes to the catch as error -1.
            int code = urlConnection.getResponseCode();

            if (Request.SUCCESS_CODE == code) {

                if (isCancelled()) {
                    return;
                }

                if (parser != null) {
                    InputStream is = urlConnection.getInputStream();

                    if (isCancelled()) {
                        is.close();
                        return;
                    }
                    T d = parser.parse(is);
                    is.close();

                    if (isCancelled()) {
                        return;
                    }
                    if (handler != null && listener != null) {
                        handler.obtainMessage(Request.SUCCESS_CODE, d).sendToTarget();
                    }
                }
            }
            else {

                if (isCancelled()) {
                    return;
                }

                if (parser != null) {
                    // The parser learns of the status on the worker thread, before the listener
                    // gets onError(code, "") on the main thread.
                    parser.onStatusError(code, "");
                }

                if (isCancelled()) {
                    return;
                }
                if (handler != null && listener != null) {
                    handler.obtainMessage(Request.ERROR_CODE, code, 0, "").sendToTarget();
                }
            }
        } catch (Exception e) {
            Log.e("" + getClass().getSimpleName(), "" + e);

            if (isCancelled()) {
                return;
            }

            if (handler != null && listener != null) {
                // arg1 -1 marks an exception; a null message arrives as the text "null".
                handler.obtainMessage(Request.ERROR_CODE, -1, 0, "" + e.getMessage()).sendToTarget();
            }
        }

        finished = true;

        unregister();
    }

    @Override
    public boolean isCancelled() {
        return cancelled.get();
    }

    @Override
    public boolean isFinished() {
        return isCancelled() || finished;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {

        cancelled.set(true);
        // The flag is set before unregister, so RequestManager.cancel sees it and does not call
        // cancel again. The worker thread is not interrupted.
        unregister();

        return isCancelled();
    }
}
