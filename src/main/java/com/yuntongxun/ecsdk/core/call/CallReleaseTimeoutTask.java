/*
 * Runnable that forces release of the owner's current call. If the entry or its id is null or
 * empty, it only logs an error.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

final class CallReleaseTimeoutTask implements Runnable {
    final NativeVoIPCallService owner;

    CallReleaseTimeoutTask(NativeVoIPCallService nativeVoIPCallService) {
        this.owner = nativeVoIPCallService;
    }

    @Override
    public final void run() {
        if (this.owner.mCallEntry == null || StringUtils2.isNullOrNil(this.owner.mCallEntry.callId)) {
            ECLogger.error(NativeVoIPCallService.TAG, "onCallRelease delayMillis over 11s error call id null.");
            return;
        }
        ECLogger.verbose(NativeVoIPCallService.TAG, "onCallRelease delayMillis over 11s .");
        // The id is read when the task runs, not when it is scheduled, because the task holds only
        // the owner.
        this.owner.releaseCall(this.owner.mCallEntry.callId);
    }
}
