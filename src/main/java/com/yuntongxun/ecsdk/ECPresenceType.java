/*
 * Four presence states; for example, BUSY has ordinal 1, so 2 is sent.
 */
package com.yuntongxun.ecsdk;

/**
 * Presence the account publishes; ordinal + 1 goes to the engine.
 */
public enum ECPresenceType {
    ONLINE, BUSY, AWAY, OFFLINE
}
