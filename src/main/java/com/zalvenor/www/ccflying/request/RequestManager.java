/*
 * Holds one process-wide executor and a map from type key to the tasks started under that key.
 * Each get, post or postJson call builds a GetTask or PostTask, submits it to the pool and records
 * it in the key's list. The builder variants turn the RequestBuilder into the query or the body.
 * Tasks remove themselves through cancel(type, request) when they finish or are cancelled, and
 * cancelAll stops every recorded task for one key.
 */
package com.zalvenor.www.ccflying.request;

import com.zalvenor.www.ccflying.callback.FullCallback;
import com.zalvenor.www.ccflying.callback.ResponseListener;
import com.zalvenor.www.ccflying.callback.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * 请求管理，底层开启线程，真正请求服务器
 */
public class RequestManager {

    /**
     * Created lazily by getInstance and then shared by every task's unregister call.
     */
    private static RequestManager instance;
    /**
     * Thread count equals the processor count, so with 4 cores at most 4 requests run at once and
     * the rest wait in the executor queue.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Maps each type key to its tasks; entries are created by getRequestList and removed by
     * cancelAll.
     */
    private Map<String, List<Request>> requestMap = new ConcurrentHashMap<>();

    /** singleton */
    public static RequestManager getInstance() {

        // The second null check under the class lock keeps two racing threads from building two
        // managers.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    private RequestManager() { }

    /****************************** start region of GET methods ******************************/

    public <T> void get(String type, String endpoint, FullCallback<T> callback) {
        Request getTask = createGetTask(type, endpoint, "", callback);
        executor.submit(getTask);
        // The task is recorded after submission; this list is what cancelAll(type) walks.
        getRequestList(type).add(getTask);
    }

    public <T> void get(String type, String endpoint, String query, FullCallback<T> callback) {
        Request getTask = createGetTask(type, endpoint, query, callback);
        executor.submit(getTask);
        getRequestList(type).add(getTask);
    }

    public <T> void get(String type, RequestBuilder builder, FullCallback<T> callback) {
        Request getTask = createGetTask(type, builder, callback);
        executor.submit(getTask);
        getRequestList(type).add(getTask);
    }

    /**
     * The listener is raw here, so its element type is not checked against the parser's T.
     */
    public <T> void get(String type, String endpoint, String query, ResponseParser<T> parser, ResponseListener listener) {
        Request getTask = createGetTask(type, endpoint, query, parser, listener);
        executor.submit(getTask);
        getRequestList(type).add(getTask);
    }

    public <T> void get(String type, RequestBuilder builder, ResponseParser<T> parser, ResponseListener listener) {
        Request getTask = createGetTask(type, builder, parser, listener);
        executor.submit(getTask);
        getRequestList(type).add(getTask);
    }

    private Request createGetTask(String type, RequestBuilder builder, FullCallback callback) {
        // builder.toString() becomes the query, so its params, or its body when there are no
        // params, are appended after "?".
        return new GetTask(type, builder.getUrl(), builder.toString(), callback);
    }

    private Request createGetTask(String type, String endpoint, String query, FullCallback callback) {
        return new GetTask(type, endpoint, query, callback);
    }

    private Request createGetTask(String type, RequestBuilder builder, ResponseParser parser, ResponseListener listener) {
        return createGetTask(type, builder.getUrl(), builder.toString(), parser, listener);
    }

    private Request createGetTask(String type, String endpoint, String query, ResponseParser parser, ResponseListener listener) {
        return new GetTask(type, endpoint, query, parser, listener);
    }

    /****************************** end region of GET methods ******************************/

    /****************************** start region of POST methods ******************************/

    public <T> void post(String type, String endpoint, String body, FullCallback<T> callback) {
        PostTask postTask = createPostTask(type, endpoint, body, callback);
        executor.submit(postTask);
        getRequestList(type).add(postTask);
    }

    public <T> void post(String type, RequestBuilder builder, FullCallback<T> callback) {
        PostTask postTask = createPostTask(type, builder, callback);
        executor.submit(postTask);
        getRequestList(type).add(postTask);
    }

    public <T> void post(String type, String endpoint, String body, ResponseParser<T> parser, ResponseListener<T> listener) {
        PostTask postTask = createPostTask(type, endpoint, body, parser, listener);
        executor.submit(postTask);
        getRequestList(type).add(postTask);
    }

    public <T> void post(String type, RequestBuilder builder, ResponseParser<T> parser, ResponseListener<T> listener) {
        PostTask postTask = createPostTask(type, builder, parser, listener);
        executor.submit(postTask);
        getRequestList(type).add(postTask);
    }

    private PostTask createPostTask(String type, RequestBuilder builder, FullCallback callback) {
        // For POST, the builder's text is sent as the body and the builder url is the endpoint.
        return new PostTask(type, builder.getUrl(), builder.toString(), callback);
    }

    private PostTask createPostTask(String type, String endpoint, String body, FullCallback callback) {
        return new PostTask(type, endpoint, body, callback);
    }

    private PostTask createPostTask(String type, RequestBuilder builder, ResponseParser parser, ResponseListener listener) {
        return createPostTask(type, builder.getUrl(), builder.toString(), parser, listener);
    }

    private PostTask createPostTask(String type, String endpoint, String body, ResponseParser parser, ResponseListener listener) {
        return new PostTask(type, endpoint, body, parser, listener);
    }

    /****************************** end region of POST methods ******************************/

    /****************************** start region of POST JSON methods ******************************/

    public <T> void postJson(String type, String endpoint, String body, FullCallback<T> callback) {
        PostTask postTask = createPostTask(type, endpoint, body, callback);
        // Set before submit, since run reads contentType when it builds the request.
        postTask.setJsonContentType();
        executor.submit(postTask);
        getRequestList(type).add(postTask);
    }

    public <T> void postJson(String type, RequestBuilder builder, FullCallback<T> callback) {
        PostTask postTask = createPostTask(type, builder, callback);
        postTask.setJsonContentType();
        executor.submit(postTask);
        getRequestList(type).add(postTask);
    }

    /****************************** end region of POST JSON methods ******************************/


    /****************************** start region of CANCEL methods ******************************/

    public void cancel(String type, Request request) {
        // Removal comes first. The task's own cancel then calls unregister, which reaches this
        // method again, finds the task already cancelled and stops. Finished or already cancelled
        // tasks are only removed.
        getRequestList(type).remove(request);
        if (!request.isFinished() && !request.isCancelled()) {
            request.cancel(true);
        }
    }

    public void cancelAll(String type) {
        // The list is detached first, so tasks submitted for this type afterwards go into a new
        // list and are not cancelled.
        List<Request> requests = requestMap.remove(type);
        if (requests == null || requests.size() == 0) {
            return;
        }
        for (Request request : requests) {
            if (!request.isFinished() && !request.isCancelled()) {
                // Each cancel unregisters through cancel(type, request), which recreates an empty
                // list for this type in the map.
                request.cancel(true);
            }
        }
    }

    /****************************** end region of CANCEL methods ******************************/

    /****************************** start region of TOOLS methods ******************************/

    private List<Request> getRequestList(String type) {
        List<Request> list = requestMap.get(type);
        if (list == null) {
            // Creation is guarded by the class lock with a second lookup, so two threads asking
            // for a new type share one list.
            synchronized (RequestManager.class) {
                list = requestMap.get(type);
                if (list == null) {
                    // Copy-on-write lets the list be iterated while other threads add or remove
                    // tasks.
                    list = new CopyOnWriteArrayList<>();
                    requestMap.put(type, list);
                }
            }
        }
        return list;
    }

    /****************************** end region of TOOLS methods ******************************/
}
