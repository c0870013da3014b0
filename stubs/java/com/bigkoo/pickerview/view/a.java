// Stand-in for Android-PickerView's OptionsPickerView under the obfuscated name the code uses (view.a).
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class a extends OptionsPickerView {
    public a(Context context, OnOptionsSelectListener listener, int layoutRes, CustomListener customListener, boolean[] cyclic,
             int[] select, int textSize, Integer textColor, Integer backgroundColor, boolean isDialog) {
        super(context, listener, layoutRes, customListener, cyclic, select, textSize, textColor, backgroundColor, isDialog);
    }
}
