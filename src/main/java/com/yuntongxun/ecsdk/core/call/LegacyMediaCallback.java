/*
 * Adapter from the current media-data listener interface to an ILZYun listener. Each of the four
 * callbacks passes its arguments straight through, and a null listener turns all of them into
 * no-ops.
 */
package com.yuntongxun.ecsdk.core.call;

import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.pcloud.ILZYun;

/**
 * Passes media data to a listener of the older ILZYun interface.
 */
final class LegacyMediaCallback implements ECVoIPSetupManager.OnMediaDataCallBackListener {

    final VoIPCallImpl owner;
    final ILZYun.OnMediaDataCallBackListener listener;

    LegacyMediaCallback(VoIPCallImpl owner, ILZYun.OnMediaDataCallBackListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onCaptureVideoData(byte[] data, int width, int height) {
        // The null check runs on every call, so the adapter may be built with a null listener and
        // then drops all data.
        if (listener != null) {
            listener.onCaptureVideoData(data, width, height);
        }
    }

    @Override
    public void onCaptureAudioData(byte[] data, int length) {
        if (listener != null) {
            listener.onCaptureAudioData(data, length);
        }
    }

    @Override
    public void onRemoteVideoData(byte[] data, int width, int height) {
        if (listener != null) {
            listener.onRemoteVideoData(data, width, height);
        }
    }

    @Override
    public void onRemoteAudioData(byte[] data, int length) {
        if (listener != null) {
            listener.onRemoteAudioData(data, length);
        }
    }
}
