// Stand-in for org.webrtc.Logging as bundled (obfuscated) with the VoIP SDK, which no registry
// serves: a(tag, message) logs at debug level.
package org.webrtc;

public final class Logging {

    private Logging() {
    }

    public static void a(String tag, String message) {
        android.util.Log.d(tag, message);
    }
}
