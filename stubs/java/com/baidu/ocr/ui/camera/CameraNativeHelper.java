// Stand-in for Baidu OCR UI's ui.camera.CameraNativeHelper. The stand-in camera screen needs no native
// quality-control library, so init has nothing to load and reports no error.
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class CameraNativeHelper {
    public interface CameraNativeInitCallbacks {
        void onError(int status, Throwable t);
    }

    public static void init(Context context, String license, CameraNativeInitCallbacks callbacks) {
    }

    public static void release() {
    }
}
