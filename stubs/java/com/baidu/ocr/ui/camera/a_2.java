// Stand-in for Baidu OCR UI's ui.camera.CameraNativeHelper under the obfuscated name the code uses
// (ui.camera.a_2): a(Context, String, a_3) = init, a() = release; nested a_3 = CameraNativeInitCallbacks
// (a = onError). The stand-in camera screen needs no native quality-control library, so init has
// nothing to load and reports no error.
package com.baidu.ocr.ui.camera;

import android.content.Context;

public class a_2 {
    public interface a_3 {
        void a(int status, Throwable t);
    }

    public static void a(Context context, String license, a_3 callbacks) {
    }

    public static void a() {
    }
}
