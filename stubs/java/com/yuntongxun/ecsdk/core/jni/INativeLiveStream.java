// Stand-in for the live-stream engine's JNI facade (native library not available); it keeps the
// callback object but never calls it.
package com.yuntongxun.ecsdk.core.jni;

public final class INativeLiveStream {

    private static Object callbackObject;

    private INativeLiveStream() {
    }

    public static int setLiveStreamCallBackObj(Object obj, String methodName, String signature) {
        callbackObject = obj;
        return 0;
    }
}
