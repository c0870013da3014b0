// Stand-in for Baidu TTS's client.TtsMode (Baidu TTS is not served by any registry).
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * Only ONLINE is defined; Baidu's TtsMode also has MIX.
     */
    ONLINE
}
