/*
 * Bridges native live-stream events to a Java listener. create builds a handler and registers it
 * with the native layer as the callback target. Native code then calls onLiveStreamCallBack, which
 * turns network-status events into listener calls.
 */
package com.yuntongxun.ecsdk.core.jni.live;

import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.ContextHolder;
import com.yuntongxun.ecsdk.core.jni.INativeLiveStream;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.service.LiveStreamNetworkListener;
import com.yuntongxun.ecsdk.core.util.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamHandler extends ContextHolder {

    private static final java.lang.String	TAG = ECLogger.tagFor(LiveStreamHandler.class);

    private LiveStreamNetworkListener callback;


    private LiveStreamHandler(Context context) {
        super(context);
    }

    public static LiveStreamHandler create(Context context) {
        LiveStreamHandler handler = new LiveStreamHandler(context);
        // The name and descriptor must match onLiveStreamCallBack exactly (int, String, int, int
        // returning Object), or the native lookup fails.
        INativeLiveStream.setLiveStreamCallBackObj(handler, "onLiveStreamCallBack", "(ILjava/lang/String;II)Ljava/lang/Object;");
        return handler;
    }

    public final void setCallback(LiveStreamNetworkListener callback) {
        this.callback = callback;
    }

    /**
     * Returns 0 when the key is absent or the text is not valid JSON. For example, {"liveId":42}
     * gives 42, while "abc" logs an error and gives 0.
     */
    private static long parseLiveId(String data) {
        long liveId = 0;
        try {
            JSONObject jsonObject = new JSONObject(data);
            if(jsonObject.has("liveId")) {
                liveId = jsonObject.getLong("liveId");
            }
        } catch (JSONException e) {
            ECLogger.errorWithThrowable(TAG, e, "getException on getLivdId");
        }
        return liveId;
    }

    public Object onLiveStreamCallBack(int event, String data, int status, int errorCode) {
        String message = TextUtil.safeString(data);
        ECLogger.debug(TAG, "[onLiveStreamCallBack]  event: " + event + ", id: "
                + ", message: "
                + message
                + ", state: "
                + status
                + " ,serialNumber: " + errorCode);
        // Only event 2000 is handled; other events are just logged, and null is returned to native
        // code in every case.
        switch (event) {
            // live stream network status
            case 2000:
                // Without a listener the status is lost rather than queued, so setCallback must
                // run before events arrive.
                if(callback == null) {
                    ECLogger.error(TAG, "notify ui error , callback null ");
                    break;
                }

                try {
                    long liveId = parseLiveId(data);
                    callback.onLiveStreamNetworkStatus(liveId, status);
                } catch (RemoteException e) {
                    ECLogger.errorWithThrowable(TAG, e, "get RemoteException on onLiveStreamNetworkStatus");
                }
                break;

        }
        return null;
    }
}
