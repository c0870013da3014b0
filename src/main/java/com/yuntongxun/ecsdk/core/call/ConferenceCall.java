/*
 * Tracks one conference's id and its pending result type, where -1 means no result is pending.
 * Every release path (release, finishRelease and handleExitEvent) ends by clearing the id and
 * resetting the type, while notifyResult only logs.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.log.ECLogger;

/**
 * A conference call in progress: its id, the result waiting to be reported, and its release
 * steps. No conference service runs in this build, so nothing creates one.
 */
public class ConferenceCall {

    static final String TAG = ECLogger.tagFor(ConferenceCall.class);

    String confId;
    int notifyType = -1;

    void notifyResult(int type, int reason, String confId) {
        // The arguments follow the format's order: confId, then reason, then type.
        ECLogger.debug(TAG, "conference %s result %d type %d", confId, reason, type);
    }

    void afterNotify() {
        notifyType = -1;
    }

    void release() {
        confId = null;
        notifyType = -1;
    }

    void prepareRelease() {
    }

    void releaseResources() {
    }

    void finishRelease() {
        release();
    }

    void handleExitEvent() {
        release();
    }
}
