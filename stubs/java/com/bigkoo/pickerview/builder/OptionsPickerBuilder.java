// Stand-in for Android-PickerView's builder.OptionsPickerBuilder (library not served by any registry).
// Setters under the obfuscated names the code calls: a(b,b,b) = setCyclic, a(int..) = setSelectOptions,
// m = setSelectOptions(int), i = setContentTextSize, a(int, CustomListener) = setLayoutRes,
// k = text colour, l = divider colour, d = background colour, a(boolean) = isDialog, a() = build.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private int layoutRes;
    private CustomListener customListener;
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
        cyclic = new boolean[]{cyclic1, cyclic2, cyclic3};
        return this;
    }

    public OptionsPickerBuilder a(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        return setCyclic(cyclic1, cyclic2, cyclic3);
    }

    public OptionsPickerBuilder setSelectOptions(int option1, int option2, int option3) {
        select = new int[]{option1, option2, option3};
        return this;
    }

    public OptionsPickerBuilder a(int option1, int option2, int option3) {
        return setSelectOptions(option1, option2, option3);
    }

    public OptionsPickerBuilder setSelectOptions(int option1, int option2) {
        return setSelectOptions(option1, option2, 0);
    }

    public OptionsPickerBuilder a(int option1, int option2) {
        return setSelectOptions(option1, option2);
    }

    public OptionsPickerBuilder setSelectOptions(int option1) {
        return setSelectOptions(option1, 0, 0);
    }

    public OptionsPickerBuilder m(int option1) {
        return setSelectOptions(option1);
    }

    public OptionsPickerBuilder setContentTextSize(int textSizeContent) {
        textSize = textSizeContent;
        return this;
    }

    public OptionsPickerBuilder i(int size) {
        return setContentTextSize(size);
    }

    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        layoutRes = res;
        customListener = listener;
        return this;
    }

    public OptionsPickerBuilder a(int res, final com.bigkoo.pickerview.d.a_2 listener) {
        return setLayoutRes(res, new CustomListener() {
            @Override
            public void customLayout(android.view.View v) {
                listener.a(v);
            }
        });
    }

    public OptionsPickerBuilder setTextColorCenter(int textColorCenter) {
        textColor = textColorCenter;
        return this;
    }

    public OptionsPickerBuilder k(int color) {
        return setTextColorCenter(color);
    }

    /** NumberPicker draws its own divider, so this is kept only for the call. */
    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        return this;
    }

    public OptionsPickerBuilder l(int color) {
        return setDividerColor(color);
    }

    public OptionsPickerBuilder setBgColor(int bgColorWheel) {
        backgroundColor = bgColorWheel;
        return this;
    }

    public OptionsPickerBuilder d(int color) {
        return setBgColor(color);
    }

    public OptionsPickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public OptionsPickerBuilder a(boolean dialog) {
        return isDialog(dialog);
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
