/*
 * Listener with four methods for local and remote audio and video data, each passed as bytes with
 * sizes.
 */
package com.yuntongxun.ecsdk.pcloud;

/**
 * The older media-data interface.
 */
public interface ILZYun {

    interface OnMediaDataCallBackListener {
        void onCaptureVideoData(byte[] data, int width, int height);

        void onCaptureAudioData(byte[] data, int length);

        void onRemoteVideoData(byte[] data, int width, int height);

        void onRemoteAudioData(byte[] data, int length);
    }
}
