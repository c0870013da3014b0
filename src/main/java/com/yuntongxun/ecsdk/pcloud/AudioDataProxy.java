/*
 * Two hooks that take a byte buffer and a length and return an int, one for playback audio and one
 * for recorded audio.
 */
package com.yuntongxun.ecsdk.pcloud;

/**
 * Lets the app supply or take the call's audio data.
 */
public interface AudioDataProxy {

    int onPlayoutData(byte[] data, int length);

    int onRecordData(byte[] data, int length);
}
