// Stand-in for Baidu ASR's com.baidu.speech.EventListener (Baidu speech is not served by any registry).
package com.baidu.speech;

public interface EventListener {
    void onEvent(String name, String params, byte[] data, int offset, int length);
}
