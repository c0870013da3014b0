// Stand-in for Baidu ASR's com.baidu.speech.EventManagerFactory (Baidu speech is not served by any registry).
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    /**
     * The name is ignored here; Baidu's factory picks the kind of manager from it, such as "asr"
     * or "wp".
     */
    public static EventManager create(Context context, String name) {
        return new EventManager();
    }
}
