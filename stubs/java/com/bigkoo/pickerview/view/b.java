// Stand-in for Android-PickerView's TimePickerView under the obfuscated name the code uses (view.b).
package com.bigkoo.pickerview.view;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class b extends TimePickerView {
    public b(Context context, OnTimeSelectListener listener, boolean[] type, String title, String submitText,
             Calendar date, Calendar start, Calendar end, boolean cyclic, boolean outSideCancelable, String[] labels,
             boolean isDialog, int textSize) {
        super(context, listener, type, title, submitText, date, start, end, cyclic, outSideCancelable, labels,
                isDialog, textSize);
    }
}
