// Stand-in for the engine's sound-processing JNI facade (native library not available): no job
// ever runs, so process answers -1 and the callback is never called.
package com.yuntongxun.ecsdk.core.jni;

import com.yuntongxun.ecsdk.Parameters;

public class ISoundTouch {

    public interface Callback {
        void onProcessFinished(int id, int result);
    }

    private final Callback callback;

    public ISoundTouch(Callback callback) {
        this.callback = callback;
    }

    public int getProcessingId() {
        return -1;
    }

    public int process(Parameters params) {
        return -1;
    }

    public void release() {
    }
}
