/*
 * Performs one HTTP GET on a worker thread and delivers its outcome to a listener on the main
 * thread. run appends the query to the endpoint and connects. On status 200 it passes the body
 * stream to the parser; the parsed object, a status code or an exception is then posted through a
 * Handler built at construction. The cancelled flag is checked between steps and again before
 * delivery, and both finishing and cancelling call unregister so RequestManager drops the task
 * from its type list.
 */
package com.zalvenor.www.ccflying.request;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalvenor.www.ccflying.callback.FullCallback;
import com.zalvenor.www.ccflying.callback.ResponseListener;
import com.zalvenor.www.ccflying.callback.ResponseParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Get请求，支持两种回调方式
 */
public class GetTask<T> extends Request {

    private AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set only when run reaches its end; an early return on cancellation leaves it false, but
     * isFinished still reports true through the cancelled flag.
     */
    private boolean finished = false;
    /** your request url for service */
    private String endpoint;

    /** your query string for service */
    private String query;

    /** the parser for parsing response data to a object which you need, e.g. JSONObject.class... */
    protected ResponseParser<T> parser;

    /** to accept result of request */
    protected ResponseListener<T> listener;

    private Handler handler;

    /**
     * type is stored as the group key in url. The handler is created here, so the thread that
     * builds the task decides whether results are delivered.
     */
    public GetTask(String type, String endpoint, String myQuery, ResponseParser<T> parser, ResponseListener<T> listener) {

        this.url = type;
        this.endpoint = endpoint;
        this.query= myQuery;

        this.parser = parser;
        this.listener = listener;
        setupHandler();
    }

    public GetTask(String type, String endpoint, String myQuery, FullCallback<T> callback) {
        this(type, endpoint, myQuery, callback, callback);
    }

    private void setupHandler() {

        // Only a task built on the main thread gets a handler; otherwise run still parses but
        // never notifies the listener.
        Looper looper = Looper.myLooper();
        if (looper != null && looper == Looper.getMainLooper()) {
            handler = new Handler(looper) {
                @Override
                public void handleMessage(Message msg) {

                    // Checked again on the main thread because cancel may happen after the worker
                    // posted the message.
                    if (isCancelled()) {
                        return;
                    }
                    switch (msg.what) {
                        case Request.SUCCESS_CODE:
                            // A null parse result, such as JSON that failed to parse, becomes
                            // onEmpty instead of onSuccess.
                            if (msg.obj == null) {
                                listener.onEmpty();
                            }
                            else {
                                listener.onSuccess((T) msg.obj);
                            }
                            break;
                        case Request.ERROR_CODE:
                            // arg1 holds the HTTP status, or -1 for an exception; "" + obj turns a
                            // null exception message into the text "null".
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

        // With query "a=1", endpoint "base" becomes "base?a=1"; the field itself is rewritten.
        if (!TextUtils.isEmpty(query)) {
            endpoint = endpoint + "?" + query;
        }
        try {

            if (isCancelled()) {
                return;
            }

            URL url = new URL(endpoint);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // Connect waits up to 3 s and each read up to 5 s; a timeout throws and is reported as
            // error -1.
            urlConnection.setConnectTimeout(3 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setDoInput(true);

            if (isCancelled()) {
                return;
            }

            urlConnection.connect();
            int code = urlConnection.getResponseCode();

            // Only status 200 counts as success; any other code, including other 2xx codes, takes
            // the error branch.
            if (Request.SUCCESS_CODE == code) {

                if (isCancelled()) {
                    return;
                }
                // With no parser, a 200 response sends nothing to the listener.
                if (parser != null) {
                    InputStream is = urlConnection.getInputStream();
                    if (isCancelled()) {
                        is.close();
                        return;
                    }
                    // Parsing runs on the worker thread. A RuntimeException from reading lands in
                    // the catch below and is reported as error -1.
                    T data = parser.parse(is);
                    is.close();
                    if (isCancelled()) {
                        return;
                    }

                    if (handler != null && listener != null) {
                        handler.obtainMessage(Request.SUCCESS_CODE, data).sendToTarget();
                    }
                }
            }
            else {

                if (isCancelled()) {
                    return;
                }

                if (parser != null) {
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
                handler.obtainMessage(Request.ERROR_CODE, -1, 0, "" + e.getMessage()).sendToTarget();
            }
        }
        finished = true;

        // unregister calls RequestManager.cancel, which removes this task from its list and, since
        // isFinished is now true, does not call cancel.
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
        unregister();

        // The argument is unused and the thread is not interrupted; a running task stops at its
        // next isCancelled check.
        return isCancelled();
    }
}
