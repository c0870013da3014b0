/*
 * Mutable bean naming a call and whether its remote side now sends audio and video; both flags
 * start false until set.
 */
package com.yuntongxun.ecsdk;

/**
 * Which media the remote side of a call now sends.
 */
public class VoipMediaChangedInfo {

    private String callId;
    private boolean audioEnabled;
    private boolean videoEnabled;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public boolean isVideoEnabled() {
        return videoEnabled;
    }

    public void setVideoEnabled(boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }
}
