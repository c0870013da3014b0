// Stand-in for org.webrtc.ThreadUtils as bundled (obfuscated as "f") with the VoIP SDK, which no
// registry serves: a() checks for the main thread, a(latch) waits for the latch.
package org.webrtc;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public final class f {

    private f() {
    }

    public static void a() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }

    public static void a(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
