/*
 * Holds the VoIP user id, set at construction or replaced through from(), and a protocol version
 * set from outside.
 */
package com.zalvenor.www.widget;

/**
 * The VoIP account in use: its user id and the protocol version the server reported.
 */
public class ClientUser {
    private String userId;
    private int pVersion;

    public ClientUser(String userId) {
        this.userId = userId;
    }

    /** Restores the user from the saved account string, which is the user id. */
    public ClientUser from(String account) {
        // Replaces the id on this same object and returns it, so calls can be chained.
        userId = account;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public void setpVersion(int pVersion) {
        this.pVersion = pVersion;
    }
}
