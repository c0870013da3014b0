// Stand-in for Baidu TTS's client.SpeechSynthesizer (Baidu TTS is not served by any registry): speaks
// through Android's own android.speech.tts.TextToSpeech and reports start, finish and errors to the
// SpeechSynthesizerListener on the main thread. App id and keys are kept but not used.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayList;
import java.util.List;

public class SpeechSynthesizer {
    private static SpeechSynthesizer instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<String[]> pending = new ArrayList<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private TextToSpeech tts;
    private boolean ready;
    private boolean initDone;
    private int count;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public int setContext(Context context) {
        this.context = context.getApplicationContext();
        return 0;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    /**
     * The id is ignored and 0 is returned; Baidu's synthesizer uses it to authorise online
     * synthesis.
     */
    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /** Starts Android's speech engine once; speak() calls made before it is ready wait for it. */
    public int initTts(TtsMode mode) {
        // The mode is ignored and 0 comes back at once, before the engine has started and even
        // when no context was set. Baidu's initTts reports a failure through its return value.
        if (tts != null || context == null) {
            return 0;
        }
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                initDone = true;
                List<String[]> waiting = new ArrayList<>(pending);
                pending.clear();
                for (String[] p : waiting) {
                    speak(p[0], p[1]);
                }
            }
        });
        // Only start, done and error are forwarded. onSynthesizeDataArrived and
        // onSpeechProgressChanged are never called here, unlike Baidu's engine, which reports
        // audio data and progress as it goes.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String id) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSynthesizeStart(id);
                        listener.onSpeechStart(id);
                    }
                });
            }

            @Override
            public void onDone(final String id) {
                report(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSynthesizeFinish(id);
                        listener.onSpeechFinish(id);
                    }
                });
            }

            @Override
            public void onError(String id) {
                fail(id, TextToSpeech.ERROR, "speech engine error");
            }
        });
        return 0;
    }

    public int speak(String text) {
        return speak(text, null);
    }

    public int speak(String text, String utteranceId) {
        final String id = utteranceId != null ? utteranceId : String.valueOf(count++);
        if (tts == null) {
            fail(id, TextToSpeech.ERROR, "initTts not called");
            return -1;
        }
        if (!initDone) {
            pending.add(new String[]{text, id});
            return 0;
        }
        if (!ready) {
            fail(id, TextToSpeech.ERROR, "no speech engine on this device");
            return -1;
        }
        int r = tts.speak(text, TextToSpeech.QUEUE_ADD, null, id);
        if (r != TextToSpeech.SUCCESS) {
            fail(id, r, "speech engine refused the text");
        }
        return r;
    }

    public int stop() {
        pending.clear();
        return tts == null ? 0 : tts.stop();
    }

    public int release() {
        if (tts != null) {
            tts.shutdown();
            tts = null;
            ready = false;
            initDone = false;
        }
        return 0;
    }

    /**
     * Error codes are Android TextToSpeech codes, such as ERROR (-1), or whatever tts.speak
     * returned, not Baidu's own error numbers.
     */
    private void fail(final String id, final int code, final String what) {
        report(new Runnable() {
            @Override
            public void run() {
                listener.onError(id, new SpeechError(code, what));
            }
        });
    }

    private void report(final Runnable call) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    call.run();
                }
            }
        });
    }
}
