/*
 * A minimal recorder that holds one listener; newInstance only calls the constructor, and
 * setListener replaces any listener set before.
 */
package com.yuntongxun.ecsdk.core.media.record;

/**
 * Voice recorder shared by the chat service; tells its listener when a recording stops.
 */
public class ProgressRecorder {

    public interface Listener {
        void onRecordStopped(int serialNumber);
    }

    private Listener listener;

    public static ProgressRecorder newInstance() {
        return new ProgressRecorder();
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }
}
