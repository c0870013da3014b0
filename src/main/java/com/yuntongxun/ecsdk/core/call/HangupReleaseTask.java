/*
 * Runnable that clears the service's hang-up-playing state before reporting the call released, so
 * the release handler sees the tone as finished.
 */
package com.yuntongxun.ecsdk.core.call;

/**
 * Releases the call after the hang-up tone's second has passed.
 */
final class HangupReleaseTask implements Runnable {

    final NativeVoIPCallService owner;
    final String callId;

    HangupReleaseTask(NativeVoIPCallService owner, String callId) {
        this.owner = owner;
        this.callId = callId;
    }

    @Override
    public void run() {
        NativeVoIPCallService.clearHangupPlaying(owner);
        owner.onCallReleased(callId);
    }
}
