/*
 * Runnable that finishes releasing one call: it runs the owner's clearHangupPlaying and
 * clearReleasing helpers first, and only then calls onCallReleased with the stored call id.
 */
package com.yuntongxun.ecsdk.core.call;

final class CallReleaseTask implements Runnable {
    final NativeVoIPCallService owner;
    final String callId;

    CallReleaseTask(NativeVoIPCallService nativeVoIPCallService, String str) {
        this.owner = nativeVoIPCallService;
        this.callId = str;
    }

    @Override
    public final void run() {
        NativeVoIPCallService.clearHangupPlaying(this.owner);
        NativeVoIPCallService.clearReleasing(this.owner);
        this.owner.onCallReleased(this.callId);
    }
}
