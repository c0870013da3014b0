/*
 * Runnable that calls stopTone on the owning service when run.
 */
package com.yuntongxun.ecsdk.core.call;

/**
 * Stops the ring-back tone.
 */
final class StopRingbackRunnable implements Runnable {

    final NativeVoIPCallService owner;

    StopRingbackRunnable(NativeVoIPCallService owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.stopTone();
    }
}
