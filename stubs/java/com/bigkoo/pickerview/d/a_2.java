// Stand-in for Android-PickerView's CustomListener under the obfuscated name the code uses (d.a_2):
// receives the view inflated from the custom layout.
package com.bigkoo.pickerview.d;

import android.view.View;

public interface a_2 {
    void a(View v);
}
