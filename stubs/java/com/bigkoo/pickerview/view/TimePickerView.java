// Stand-in for Android-PickerView's view.TimePickerView (library not served by any registry):
// a Dialog with one android.widget.NumberPicker per shown field (year, month, day, hour, minute,
// second); the submit button hands the chosen Date to the select listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final Context context;
    private final OnTimeSelectListener listener;
    private final boolean[] type;
    private final String title;
    private final String submitText;
    private final Calendar start;
    private final Calendar end;
    private final boolean cyclic;
    private final boolean outSideCancelable;
    private final String[] labels;
    private final boolean isDialog;
    private final int textSize;
    private final Calendar chosen = Calendar.getInstance();

    private Dialog dialog;
    private View root;
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, String title,
                          String submitText, Calendar date, Calendar start, Calendar end, boolean cyclic,
                          boolean outSideCancelable, String[] labels, boolean isDialog, int textSize) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.title = title;
        this.submitText = submitText;
        this.start = start;
        this.end = end;
        this.cyclic = cyclic;
        this.outSideCancelable = outSideCancelable;
        this.labels = labels;
        this.isDialog = isDialog;
        this.textSize = textSize;
        if (date != null) {
            chosen.setTimeInMillis(date.getTimeInMillis());
        }
    }

    public void show() {
        if (dialog == null) {
            build();
        }
        refill();
        dialog.show();
    }

    private void build() {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        Button submit = new Button(context);
        submit.setText(submitText);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Unlike the library, which narrows the month, day and time wheels at the start
                // and end dates, this stub limits only the year wheel and clamps the result here
                // on submit: with start 2020-03-10 08:00 and a chosen 2020-01-05, the listener
                // gets 2020-03-10 08:00.
                if (start != null && chosen.before(start)) {
                    chosen.setTimeInMillis(start.getTimeInMillis());
                }
                if (end != null && chosen.after(end)) {
                    chosen.setTimeInMillis(end.getTimeInMillis());
                }
                if (listener != null) {
                    listener.onTimeSelect(chosen.getTime(), v);
                }
            }
        });
        bar.addView(cancel);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        box.addView(bar);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 6; i++) {
            if (!type[i]) {
                continue;
            }
            final int column = i;
            // Each shown field is an android.widget.NumberPicker rather than the library's own
            // wheel view, so look, text styling and scrolling differ from the library.
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            if (textSize > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                        context.getResources().getDisplayMetrics()));
            }
            wheel.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return (column > 0 && value < 10 ? "0" : "") + value + labels[column];
                }
            });
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (column < 2) {
                        int day = chosen.get(Calendar.DAY_OF_MONTH);
                        chosen.set(Calendar.DAY_OF_MONTH, 1);
                        chosen.set(FIELDS[column], column == 1 ? newVal - 1 : newVal);
                        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day, chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        refill();
                    } else {
                        chosen.set(FIELDS[column], newVal);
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
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    private void refill() {
        int year = chosen.get(Calendar.YEAR);
        set(0, start != null ? start.get(Calendar.YEAR) : 1900, end != null ? end.get(Calendar.YEAR) : 2100, year);
        set(1, 1, 12, chosen.get(Calendar.MONTH) + 1);
        set(2, 1, chosen.getActualMaximum(Calendar.DAY_OF_MONTH), chosen.get(Calendar.DAY_OF_MONTH));
        set(3, 0, 23, chosen.get(Calendar.HOUR_OF_DAY));
        set(4, 0, 59, chosen.get(Calendar.MINUTE));
        set(5, 0, 59, chosen.get(Calendar.SECOND));
    }

    private void set(int column, int min, int max, int value) {
        NumberPicker wheel = wheels[column];
        if (wheel == null) {
            return;
        }
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(Math.max(min, Math.min(value, max)));
        wheel.setWrapSelectorWheel(cyclic);
    }
}
