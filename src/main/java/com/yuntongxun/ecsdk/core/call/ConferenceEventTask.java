/*
 * Handles one conference event for a ConferenceCall, chosen by event code. Events 4 and 5 report a
 * pending result and release the call when the reason is not 200; event 4 also stores the call id
 * first. Event 6 deletes the meeting secret key, then tears down in order: prepareRelease,
 * releaseResources, native releaseVideoConference with the parsed conference id, and
 * finishRelease. Event 7 goes to handleExitEvent, and any other code does nothing.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.core.KeyValueStore;
import com.yuntongxun.ecsdk.core.call.meeting.MeetingId;
import com.yuntongxun.ecsdk.core.call.security.MeetingKeyStore;
import com.yuntongxun.ecsdk.core.jni.IMeetingNativeInterface;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.util.StringUtils2;

final class ConferenceEventTask implements Runnable {

    final int event;

    final String callId;

    final int reason;

    final ConferenceCall owner;

    ConferenceEventTask(ConferenceCall owner, int event, String callId, int reason) {
        this.owner = owner;
        this.event = event;
        this.callId = callId;
        this.reason = reason;
    }

    @Override
    public final void run() {
        switch (this.event) {
            case 4:
            case 5:
                if (this.event == 4) {
                    ECLogger.debug(ConferenceCall.TAG, "dispatchCallServiceEvent callId %s", this.callId);
                    KeyValueStore.put("com.ccp.phone.meeting_call_id", this.callId);
                }
                // A notifyType of -1 skips both notifyResult and afterNotify.
                if (this.owner.notifyType != -1) {
                    this.owner.notifyResult(this.owner.notifyType, this.reason, this.owner.confId);
                    this.owner.afterNotify();
                }
                // Only reason 200 keeps the conference; any other value, such as 408, releases it
                // after the result is reported.
                if (this.reason != 200) {
                    this.owner.release();
                    return;
                }
                return;
            case 6:
                boolean ret = MeetingKeyStore.deleteSecretKey();
                ECLogger.debug(ConferenceCall.TAG, "del meeting secret key result %b", new Object[]{Boolean.valueOf(ret)});
                this.owner.prepareRelease();
                this.owner.releaseResources();
                ECLogger.debug(ConferenceCall.TAG, "releaseVideoConference = =confId" + this.owner.confId);
                // The conference id is parsed through MeetingId and passed through nullAsNil
                // before it reaches native code.
                int rett = IMeetingNativeInterface.releaseVideoConference(StringUtils2.nullAsNil(MeetingId.parse(this.owner.confId).value));
                this.owner.finishRelease();
                ECLogger.debug(ConferenceCall.TAG, "release meeting ret %d ", Integer.valueOf(rett));
                return;
            case 7:
                this.owner.handleExitEvent();
                return;
            default:
                return;
        }
    }
}
