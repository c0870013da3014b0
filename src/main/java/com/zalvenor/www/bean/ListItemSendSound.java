/*
 * Pairs a template id with a phone number for sending a voice message. The template id is fixed at
 * construction, while the number can be replaced.
 */
package com.zalvenor.www.bean;

/**
 * 发送语音
 */
public class ListItemSendSound {
    private int templetId;
    private String phoneNumber;

    public ListItemSendSound(int templetId, String phoneNumber) {
        this.templetId = templetId;
        this.phoneNumber = phoneNumber;
    }

    public int getTempletId() {
        return templetId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
