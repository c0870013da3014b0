// Stand-in for the meeting engine's JNI facade (native library not available); it answers -1.
package com.yuntongxun.ecsdk.core.jni;

public final class IMeetingNativeInterface {

    private IMeetingNativeInterface() {
    }

    public static int releaseVideoConference(String confId) {
        return -1;
    }
}
