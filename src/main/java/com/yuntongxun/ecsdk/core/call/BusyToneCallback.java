/*
 * Play-finished callback that, once the busy tone ends, asks the owning service to release the
 * call named by the entry's callId.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.ringtone.RingPlayer;

/**
 * Releases the call once the busy tone has played.
 */
final class BusyToneCallback implements RingPlayer.PlayCallback {

    final NativeVoIPCallService owner;
    final NativeVoIPCallService.CallEntry entry;

    BusyToneCallback(NativeVoIPCallService owner, NativeVoIPCallService.CallEntry entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public void onPlayFinished() {
        // Without an entry or call id, nothing is released.
        if (entry != null && entry.callId != null) {
            NativeVoIPCallService.releaseAfterBusyTone(owner, entry.callId);
        }
    }
}
