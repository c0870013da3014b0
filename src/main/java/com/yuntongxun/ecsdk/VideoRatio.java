/*
 * Mutable bean that reports the remote video size for one call and account, with meeting marking
 * whether the call is a meeting. Width and height start at 0 until set, and the setters accept any
 * value, including zero or negative numbers.
 */
package com.yuntongxun.ecsdk;

/**
 * Size of the remote video of a call.
 */
public class VideoRatio {

    private String callId;
    private String account;
    private int width;
    private int height;
    private boolean meeting;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isMeeting() {
        return meeting;
    }

    public void setMeeting(boolean meeting) {
        this.meeting = meeting;
    }
}
