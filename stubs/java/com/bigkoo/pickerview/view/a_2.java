// Stand-in for Android-PickerView's OptionsPickerView under the obfuscated name the code uses (view.a_2).
// It extends view.a so that one built picker can be assigned to either spelling.
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class a_2 extends a {
    public a_2(Context context, OnOptionsSelectListener listener, int layoutRes,
               com.bigkoo.pickerview.listener.CustomListener customListener, boolean[] cyclic, int[] select, int textSize,
               Integer textColor, Integer backgroundColor, boolean isDialog) {
        super(context, listener, layoutRes, customListener, cyclic, select, textSize, textColor, backgroundColor, isDialog);
    }
}
