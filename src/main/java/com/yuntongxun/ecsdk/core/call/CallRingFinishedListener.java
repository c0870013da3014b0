/*
 * Ring-finished callback bound to one call entry; when the ring ends, it asks the owner to release
 * that entry's call through releaseAfterBusyTone.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.ringtone.RingPlayer;

final class CallRingFinishedListener implements RingPlayer.RingFinishedCallback {

    final NativeVoIPCallService.CallEntry entry;
    final NativeVoIPCallService owner;

    CallRingFinishedListener(NativeVoIPCallService nativeVoIPCallService, NativeVoIPCallService.CallEntry entry) {
        this.owner = nativeVoIPCallService;
        this.entry = entry;
    }

    @Override
    public final void onRingFinished() {
        // A null entry makes this callback do nothing.
        if (this.entry != null) {
            NativeVoIPCallService.releaseAfterBusyTone(this.owner, this.entry.callId);
        }
    }
}
