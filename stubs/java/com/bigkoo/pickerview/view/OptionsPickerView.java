// Stand-in for Android-PickerView's view.OptionsPickerView (library not served by any registry):
// a Dialog with up to three android.widget.NumberPicker columns, linked (setPicker) or
// independent (setNPicker); the choice goes to the select listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int layoutRes;
    private final CustomListener customListener;
    private final boolean[] cyclic;
    private final int[] select;
    private final int textSize;
    private final Integer textColor;
    private final Integer backgroundColor;
    private final boolean isDialog;

    private List<?> items1;
    private List<? extends List<?>> items2;
    private List<? extends List<? extends List<?>>> items3;
    private List<?> nItems2, nItems3;
    private boolean linked = true;

    private Dialog dialog;
    private View root;
    private final NumberPicker[] wheels = new NumberPicker[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int layoutRes, CustomListener customListener,
                             boolean[] cyclic, int[] select, int textSize, Integer textColor,
                             Integer backgroundColor, boolean isDialog) {
        this.context = context;
        this.listener = listener;
        this.layoutRes = layoutRes;
        this.customListener = customListener;
        this.cyclic = cyclic;
        this.select = select;
        this.textSize = textSize;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.isDialog = isDialog;
    }

    /** One column. */
    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    /** Two linked columns. */
    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        setPicker(options1, options2, null);
    }

    /** Three linked columns. */
    public void setPicker(List<?> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
        linked = true;
        items1 = options1;
        items2 = options2;
        items3 = options3;
        refill();
    }

    /** Independent columns. */
    public void setNPicker(List<?> options1, List<?> options2, List<?> options3) {
        linked = false;
        items1 = options1;
        nItems2 = options2;
        nItems3 = options3;
        refill();
    }

    public void show() {
        if (dialog == null) {
            build();
        }
        refill();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Hands the current choice to the listener. */
    public void returnData() {
        if (listener != null) {
            listener.onOptionsSelect(select[0], select[1], select[2], root);
        }
    }

    private void build() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        if (backgroundColor != null) {
            box.setBackgroundColor(backgroundColor);
        }
        if (layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(layoutRes, box, false);
            box.addView(custom);
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        } else {
            LinearLayout bar = new LinearLayout(context);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            Button submit = new Button(context);
            submit.setText("确定");
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnData();
                    dismiss();
                }
            });
            bar.addView(cancel);
            bar.addView(new TextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(submit);
            box.addView(bar);
        }
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (textSize > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        context.getResources().getDisplayMetrics()));
            }
            if (textColor != null) {
                // NumberPicker has a single text colour, so this centre colour also paints the
                // items above and below. Android-PickerView uses it for the selected item only and
                // a separate colour for the rest.
                wheel.setTextColor(textColor);
            }
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    select[column] = newVal;
                    if (linked && column < 2) {
                        refill();
                    }
                }
            });
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        box.addView(row);
        root = box;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    private void refill() {
        if (dialog == null) {
            return;
        }
        fill(0, items1);
        if (linked) {
            fill(1, at(items2, select[0]));
            List<? extends List<?>> third = at(items3, select[0]);
            fill(2, at(third, select[1]));
        } else {
            fill(1, nItems2);
            fill(2, nItems3);
        }
    }

    private void fill(int column, List<?> items) {
        NumberPicker wheel = wheels[column];
        int n = items == null ? 0 : items.size();
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        if (n == 0) {
            wheel.setMaxValue(0);
            wheel.setVisibility(View.GONE);
            select[column] = 0;
            return;
        }
        String[] texts = new String[n];
        for (int i = 0; i < n; i++) {
            texts[i] = text(items.get(i));
        }
        wheel.setMaxValue(n - 1);
        wheel.setDisplayedValues(texts);
        select[column] = Math.max(0, Math.min(select[column], n - 1));
        wheel.setValue(select[column]);
        wheel.setWrapSelectorWheel(cyclic[column]);
        wheel.setVisibility(View.VISIBLE);
    }

    private static <T> T at(List<T> list, int i) {
        return list == null || i >= list.size() ? null : list.get(i);
    }

    /** Item text: the string itself, or the bean's getPickerViewText(), or toString(). */
    private static String text(Object item) {
        if (item == null || item instanceof CharSequence) {
            return String.valueOf(item);
        }
        try {
            return String.valueOf(item.getClass().getMethod("getPickerViewText").invoke(item));
        } catch (Exception e) {
            return item.toString();
        }
    }
}
