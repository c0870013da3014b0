package com.yuntongxun.ecsdk.core.service;

import com.yuntongxun.ecsdk.core.jni.ISoundTouch;
import com.yuntongxun.ecsdk.core.log.ECLogger;

/**
 * Told when a sound-processing job has finished.
 */
final class SoundTouchCallback implements ISoundTouch.Callback {

    final ChatServiceStub owner;

    SoundTouchCallback(ChatServiceStub owner) {
        this.owner = owner;
    }

    @Override
    public void onProcessFinished(int id, int result) {
        ECLogger.debug(ChatServiceStub.TAG, "sound touch %d finished %d", id, result);
    }
}
