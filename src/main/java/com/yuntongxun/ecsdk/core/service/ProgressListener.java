/*
 * Bridges ProgressRecorder's stop notice to the chat service. It resets the owning
 * ChatServiceStub's recordingSerial, then forwards the serial number through the shared static
 * listenerStub.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.media.record.ProgressRecorder;

/**
 * Reports a stopped recording to the chat service's callbacks.
 */
final class ProgressListener implements ProgressRecorder.Listener {

    final ChatServiceStub owner;

    ProgressListener(ChatServiceStub owner) {
        this.owner = owner;
    }

    @Override
    public void onRecordStopped(int serialNumber) {
        // The reset comes before forwarding, so it happens even when forwarding throws.
        owner.recordingSerial = -1;
        try {
            ChatServiceStub.listenerStub.onRecordStopped(serialNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
