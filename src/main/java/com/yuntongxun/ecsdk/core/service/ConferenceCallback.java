/*
 * Callback for conference events: each hook is keyed by a String id, and onConferenceEvent also
 * carries a second String, extra.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

/**
 * Receives conference events pushed as messages.
 */
public interface ConferenceCallback {

    void onConferenceEvent(String id, String extra) throws RemoteException;

    void onShareControl(String id) throws RemoteException;
}
