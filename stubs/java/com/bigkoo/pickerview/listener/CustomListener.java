// Stand-in for Android-PickerView's listener.CustomListener (library not served by any registry):
// receives the view inflated from the custom layout.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
