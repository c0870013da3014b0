/*
 * Routes audio and video byte callbacks from the native layer to a VoIPServiceCallback. create
 * builds the instance, stores the callback, and registers the instance with the native side under
 * a method name and JNI descriptor, so native code calls onBytesCallBack by name. onBytesCallBack
 * chooses a path by flag: two flags forward action or event bytes, while 17 and 18 pass the buffer
 * to onCallBytes and return the buffer that results. RemoteException from the callback is printed,
 * not rethrown.
 */
package com.yuntongxun.ecsdk.core.call;

import android.content.Context;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.BaseCallService;
import com.yuntongxun.ecsdk.core.InnerCallBytes;
import com.yuntongxun.ecsdk.core.jni.ICallBytesNative;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.service.VoIPServiceCallback;

/**
 * 语音通话外部音视频编码/解码数据采集/渲染
 *
 */
public class CallBytesServiceImpl extends BaseCallService {

    private static final String logTag = ECLogger.tagFor(CallBytesServiceImpl.class);

    private VoIPServiceCallback remoteService;

    private CallBytesServiceImpl(Context context) {
        super(context);
    }

    public static CallBytesServiceImpl create(Context context, VoIPServiceCallback callback) {
        CallBytesServiceImpl impl = new CallBytesServiceImpl(context);
        impl.remoteService = callback;
        // The descriptor must match onBytesCallBack(int, String, byte[], int) returning Object;
        // renaming the method or changing its parameters breaks the native lookup.
        ICallBytesNative.setBytesCallBackParams(impl , "onBytesCallBack" , "(ILjava/lang/String;[BI)Ljava/lang/Object;");
        return impl ;
    }

    /**
     * 回调音视频解码数据（底层按方法名回调）
     */
    public Object onBytesCallBack(int flag, String call_id, byte[] data, int datalen) {
        switch (flag) {
            case 92100:
                sendBytesAction(call_id, data);
                break;
            case 92101:
                sendBytesEvent(call_id, data);
                break;
            case 17:
            case 18:
                // Flag 18 gives sendCode true and 17 gives false.
                return invokeCallBytes(flag != 17,
                        data, datalen);
            default:
                return null;
        }
        // Action and event flags return null to the native caller.
        return null;
    }

    /**
     * 音视频数据回调
     */
    private Object invokeCallBytes(boolean sendCode, byte[] data, int datalen) {
        if (remoteService != null) {
            InnerCallBytes callBytes = new InnerCallBytes(data, datalen);
            try {
                remoteService.onCallBytes(sendCode, callBytes);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // Returns callBytes.data, which the callback may have replaced; this happens even
            // after a RemoteException.
            return callBytes.data;
        }
        // With no callback the original buffer goes back unchanged.
        return data;
    }

    private Object sendBytesAction(String call_id, byte[] data) {
        if (remoteService != null) {
            try {
                remoteService.onBytesAction(call_id, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private Object sendBytesEvent(String call_id, byte[] data) {
        if (remoteService != null) {
            try {
                remoteService.onBytesEvent(call_id, data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
