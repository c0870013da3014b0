// Stand-in for Android-PickerView's OnTimeSelectListener under the obfuscated name the code uses (d.g).
package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

public interface g {
    void a(Date date, View v);
}
