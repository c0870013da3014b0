/*
 * Capture-side contract for a call. It takes a RemoteCallback through setRemoteCallback, and raw
 * byte buffers, each with an explicit length, through transferScreenData and onVideoFrame. The
 * nested Stub registers itself under the descriptor, so in-process lookups get the object rather
 * than a proxy.
 */
package com.yuntongxun.ecsdk.core.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The capture side of a video call: preview, screen data and camera frames. Used within this
 * process only.
 */
public interface ICallService extends IInterface {

    int queryPreview(long width, int code, int value);

    void onPreviewEnd(long state);

    void setRemoteCallback(RemoteCallback remoteCallback);

    void transferScreenData(byte[] data, int length, int format, int mode);

    void onVideoFrame(byte[] data, int length, long uv, boolean yuv420p);

    abstract class Stub extends Binder implements ICallService {

        public Stub() {
            attachInterface(this, "com.yuntongxun.ecsdk.core.service.ICallService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
