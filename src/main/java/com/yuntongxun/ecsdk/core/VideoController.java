/*
 * Holds a call's video views, frame sink, screen-capture activity, listener and on/off flags, and
 * its setters store values with no side effects. The one behavior is pushFrame, which forwards a
 * frame to the registered sink. Remote video and capture start enabled; capturing and filtering
 * start off.
 */
package com.yuntongxun.ecsdk.core;

import android.app.Activity;
import android.view.TextureView;
import android.view.View;

import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.core.video2.VideoFrameSink;

/**
 * Video side of a call: capture and display views, frame sink and capture switches. A call has
 * video only when one is set on VoIPCallImpl; without the engine no frames flow.
 */
public class VideoController {

    private View captureView;
    private TextureView textureView;
    private VideoFrameSink frameSink;
    private boolean remoteVideoEnabled = true;
    private boolean capturing;
    private boolean captureEnabled = true;
    private boolean filterEnabled;
    private Activity screenCaptureActivity;
    private ECVoIPSetupManager.OnCustomScreenShareListener screenShareListener;

    public void attachViews(View captureView, TextureView textureView) {
        this.captureView = captureView;
        this.textureView = textureView;
    }

    /**
     * One sink at a time; a later call replaces it, and null stops forwarding.
     */
    public void registerFrameSink(VideoFrameSink sink) {
        this.frameSink = sink;
    }

    /**
     * Clears only the capturing flag; captureEnabled keeps its value.
     */
    public void resetCapture() {
        capturing = false;
    }

    public void setRemoteVideoEnabled(boolean enabled) {
        remoteVideoEnabled = enabled;
    }

    public void pushFrame(byte[] frame, int inSize, int outSize, int angle) {
        // The frame is dropped without error when no sink is registered or the array is null.
        if (frameSink != null && frame != null) {
            frameSink.onVideoFrame(frame, inSize, outSize, angle);
        }
    }

    public void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }

    public void setCaptureEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    public void setScreenCaptureActivity(Activity activity) {
        screenCaptureActivity = activity;
    }

    public void setScreenShareListener(ECVoIPSetupManager.OnCustomScreenShareListener listener) {
        screenShareListener = listener;
    }

    public void setFilterEnabled(boolean enabled) {
        filterEnabled = enabled;
    }
}
