/*
 * Sets up a call screen. onCreate reads the call direction and type from the intent and registers
 * the activity as VoIPCallHelper's single event listener, which onDestroy removes again. The
 * control-button callbacks act on mCallId through VoIPCallHelper, and reject and hang up also
 * close the screen. needNotify lets subclasses ignore events meant for other calls.
 */
package com.zalvenor.www.widget;

import android.os.Bundle;
import android.text.TextUtils;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * Base of the call screen: reads the call from the intent, receives the call events through
 * VoIPCallHelper, and answers, rejects or hangs up from the control buttons. The subclass builds
 * the views and reacts to the events.
 */
public abstract class ECVoIPBaseActivity extends ECSuperActivity
        implements VoIPCallHelper.OnCallEventNotifyListener, ECCallControlUILayout.OnCallControlDelegate {
    protected ECCallHeadUILayout mCallHeaderView;
    protected ECCallControlUILayout mCallControlUIView;
    protected boolean mIncomingCall;
    protected String mCallId;
    protected String mCallNumber;
    protected String mCallName;
    protected String mPhoneNumber;
    protected ECVoIPCallManager.CallType mCallType;
    /** True while the call is connected. */
    protected boolean isConnect;

    /**
     * A call is incoming unless the outgoing extra is true, and a missing call type defaults to
     * VOICE.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before the subclass's onCreate goes on, which depends on them.
        mIncomingCall = !getIntent().getBooleanExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", false);
        mCallType = (ECVoIPCallManager.CallType) getIntent().getSerializableExtra("com.ccp.phone.call_type");
        if (mCallType == null) {
            mCallType = ECVoIPCallManager.CallType.VOICE;
        }
        super.onCreate(savedInstanceState);
        // Replaces any listener set before, so only the latest call screen receives events.
        VoIPCallHelper.setOnCallEventNotifyListener(this);
    }

    protected abstract int getLayoutId();

    /** Whether an event is about this screen's call. */
    protected boolean needNotify(String callId) {
        // False once the screen is finishing, for an empty id, or for an id other than mCallId, so
        // stale events are ignored.
        return !isFinishing() && !TextUtils.isEmpty(callId) && callId.equals(mCallId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is true only between onResume and onPause.
        SDKCoreHelper.uiShowing = true;
    }

    @Override
    protected void onPause() {
        SDKCoreHelper.uiShowing = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cleared so that VoIPCallHelper no longer calls a destroyed activity.
        VoIPCallHelper.setOnCallEventNotifyListener(null);
        super.onDestroy();
    }

    @Override
    public void onAcceptCall() {
        // The screen stays open after accepting; only reject and hang up finish it.
        VoIPCallHelper.acceptCall(mCallId);
    }

    @Override
    public void onRejectCall() {
        VoIPCallHelper.rejectCall(mCallId);
        finish();
    }

    @Override
    public void onHangUp() {
        VoIPCallHelper.releaseCall(mCallId);
        finish();
    }

    @Override
    public void setDialerpadUI() {
    }
}
