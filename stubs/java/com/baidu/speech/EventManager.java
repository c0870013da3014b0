// Stand-in for Baidu ASR's com.baidu.speech.EventManager (Baidu speech is not served by any registry).
// There is no recogniser: "asr.start" is answered, after the silence time-out a recogniser would
// wait, with "asr.ready" ... "asr.end", "asr.finish" carrying a no-match error and "asr.exit";
// "asr.cancel" drops what is pending and sends "asr.exit". No "asr.partial" is ever sent.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class EventManager {
    private static final long SILENCE_TIMEOUT_MS = 5000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<>();

    EventManager() {
    }

    public void registerListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        // Every other event, "asr.stop" included, is ignored here, and params and audio data are
        // never read. In Baidu's SDK, stop ends recording and sends the final result.
        if ("asr.start".equals(name)) {
            main.removeCallbacksAndMessages(null);
            post("asr.ready", "{}", 0);
            post("asr.end", "{}", SILENCE_TIMEOUT_MS);
            post("asr.finish", "{\"error\":7,\"desc\":\"no match\",\"results_recognition\":[]}", SILENCE_TIMEOUT_MS);
            post("asr.exit", "{}", SILENCE_TIMEOUT_MS);
        } else if ("asr.cancel".equals(name)) {
            main.removeCallbacksAndMessages(null);
            post("asr.exit", "{}", 0);
        }
    }

    private void post(final String event, final String params, long delay) {
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (EventListener l : new ArrayList<>(listeners)) {
                    l.onEvent(event, params, null, 0, 0);
                }
            }
        }, delay);
    }
}
