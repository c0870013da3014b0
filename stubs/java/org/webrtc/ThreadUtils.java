// Stand-in for org.webrtc.ThreadUtils as bundled with the VoIP SDK, which no registry serves:
// checkIsOnMainThread() and awaitUninterruptibly(latch).
package org.webrtc;

import android.os.Looper;

import java.util.concurrent.CountDownLatch;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void checkIsOnMainThread() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalStateException("Not on main thread!");
        }
    }

    public static void awaitUninterruptibly(CountDownLatch latch) {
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
