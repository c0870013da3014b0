// Stand-in for the IM engine's JNI facade (native library not available); requests are refused
// with 170013 and nothing is synchronised.
package com.yuntongxun.ecsdk.core.jni;

public final class IMNativeInterface {

    private IMNativeInterface() {
    }

    public static String setMuteNotify(String sessionId, int mute) {
        return "170013|-1";
    }

    public static String setDisturb(String sessionId, boolean disturb) {
        return "170013|-1";
    }

    public static int syncMessage(String version) {
        return -1;
    }
}
