/*
 * Carries one call state change as a plain mutable object: the service fills it through the
 * setters, and toVoIPCall turns it into the public VoIPCall type. Nothing is checked, so a field
 * that is never set stays null, or 0 for reason.
 */
package com.yuntongxun.ecsdk.core.setup;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * One call state change as the service reports it.
 */
public class CallEvents {

    private String callId;
    private String caller;
    private String called;
    private ECVoIPCallManager.CallType callType;
    private ECVoIPCallManager.ECCallDirect direct;
    private ECVoIPCallManager.ECCallState state;
    private int reason;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    public String getCalled() {
        return called;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public ECVoIPCallManager.CallType getCallType() {
        return callType;
    }

    public void setCallType(ECVoIPCallManager.CallType callType) {
        this.callType = callType;
    }

    public ECVoIPCallManager.ECCallDirect getDirect() {
        return direct;
    }

    public void setDirect(ECVoIPCallManager.ECCallDirect direct) {
        this.direct = direct;
    }

    public ECVoIPCallManager.ECCallState getState() {
        return state;
    }

    public void setState(ECVoIPCallManager.ECCallState state) {
        this.state = state;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public ECVoIPCallManager.VoIPCall toVoIPCall() {
        // Builds a new VoIPCall on each call, so changing this event later leaves calls already
        // handed out as they were; the field values themselves are the same references.
        ECVoIPCallManager.VoIPCall call = new ECVoIPCallManager.VoIPCall();
        call.callId = callId;
        call.caller = caller;
        // The names differ between the two types: called here becomes callee there, and state
        // becomes callState.
        call.callee = called;
        call.callType = callType;
        call.direct = direct;
        call.callState = state;
        call.reason = reason;
        return call;
    }
}
