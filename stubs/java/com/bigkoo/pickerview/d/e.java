// Stand-in for Android-PickerView's OnOptionsSelectListener under the obfuscated name the code uses (d.e).
package com.bigkoo.pickerview.d;

import android.view.View;

public interface e {
    void a(int options1, int options2, int options3, View v);
}
