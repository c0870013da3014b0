// Stand-in for org.webrtc.Logging as bundled with the VoIP SDK, which no registry serves:
// d(tag, message) logs at debug level.
package org.webrtc;

public final class Logging {

    private Logging() {
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
