// Stand-in for Android-PickerView's builder.OptionsPickerBuilder (library not served by any registry).
// Setters under the obfuscated names the code calls: a(b,b,b) = setCyclic, a(int..) = setSelectOptions,
// m = setSelectOptions(int), i = setContentTextSize, a(int, CustomListener) = setLayoutRes,
// k = text colour, l = divider colour, d = background colour, a(boolean) = isDialog, a() = build.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private int layoutRes;
    private com.bigkoo.pickerview.d.a_2 customListener;
    private boolean[] cyclic = new boolean[3];
    private int[] select = new int[3];
    private int textSize;
    private Integer textColor;
    private Integer backgroundColor;
    private boolean isDialog;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder(Context context, final e listener) {
        this(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, android.view.View v) {
                listener.a(options1, options2, options3, v);
            }
        });
    }

    public OptionsPickerBuilder setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        return a(cyclic1, cyclic2, cyclic3);
    }

    public OptionsPickerBuilder a(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
        return this;
    }

    public OptionsPickerBuilder a(int option1, int option2, int option3) {
        select = new int[]{option1, option2, option3};
        return this;
    }

    public OptionsPickerBuilder a(int option1, int option2) {
        return a(option1, option2, 0);
    }

    public OptionsPickerBuilder m(int option1) {
        return a(option1, 0, 0);
    }

    public OptionsPickerBuilder i(int size) {
        textSize = size;
        return this;
    }

    public OptionsPickerBuilder a(int res, com.bigkoo.pickerview.d.a_2 listener) {
        layoutRes = res;
        customListener = listener;
        return this;
    }

    public OptionsPickerBuilder k(int color) {
        textColor = color;
        return this;
    }

    /** Divider colour: NumberPicker draws its own divider, so this is kept only for the call. */
    public OptionsPickerBuilder l(int color) {
        return this;
    }

    public OptionsPickerBuilder d(int color) {
        backgroundColor = color;
        return this;
    }

    public OptionsPickerBuilder a(boolean dialog) {
        isDialog = dialog;
        return this;
    }

    /** build; the picker answers to every spelling the code assigns it to. */
    public com.bigkoo.pickerview.view.a_2 a() {
        return new com.bigkoo.pickerview.view.a_2(context, listener, layoutRes, customListener, cyclic, select.clone(),
                textSize, textColor, backgroundColor, isDialog);
    }

    public com.bigkoo.pickerview.view.a_2 build() {
        return a();
    }
}
