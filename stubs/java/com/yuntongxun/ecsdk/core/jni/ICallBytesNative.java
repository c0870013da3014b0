// Stand-in for the engine's call-bytes JNI facade (native library not available); it keeps the
// callback object but never calls it, as no media flows.
package com.yuntongxun.ecsdk.core.jni;

public final class ICallBytesNative {

    private static Object callbackObject;

    private ICallBytesNative() {
    }

    public static int setBytesCallBackParams(Object obj, String methodName, String signature) {
        callbackObject = obj;
        return 0;
    }
}
