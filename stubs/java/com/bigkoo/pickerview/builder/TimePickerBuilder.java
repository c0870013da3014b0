// Stand-in for Android-PickerView's builder.TimePickerBuilder (library not served by any registry).
// Setters under the names the code calls: a(boolean[]) = setType, c(String) = setTitleText,
// a(String) = setSubmitText, a(Calendar) = setDate, a(Calendar, Calendar) = setRangDate,
// c(boolean) = isCyclic, b(boolean) = setOutSideCancelable, a(6 x String) = setLabel,
// e(boolean) = isCenterLabel, a(boolean) = isDialog, h(int) = text size, a() = build.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.d.g;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerBuilder {
    private final Context context;
    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, false, false, false};
    private String title = "";
    private String submitText = "确定";
    private Calendar date;
    private Calendar start;
    private Calendar end;
    private boolean cyclic;
    private boolean outSideCancelable = true;
    private String[] labels = {"", "", "", "", "", ""};
    private boolean isDialog;
    private int textSize;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public TimePickerBuilder(Context context, final g listener) {
        this(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                listener.a(date, v);
            }
        });
    }

    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder a(boolean[] type) {
        return setType(type);
    }

    public TimePickerBuilder setTitleText(String textContentTitle) {
        title = textContentTitle;
        return this;
    }

    public TimePickerBuilder c(String title) {
        return setTitleText(title);
    }

    public TimePickerBuilder setSubmitText(String textContentConfirm) {
        submitText = textContentConfirm;
        return this;
    }

    public TimePickerBuilder a(String submitText) {
        return setSubmitText(submitText);
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder a(Calendar date) {
        return setDate(date);
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        start = startDate;
        end = endDate;
        return this;
    }

    public TimePickerBuilder a(Calendar start, Calendar end) {
        return setRangDate(start, end);
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder c(boolean cyclic) {
        return isCyclic(cyclic);
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder b(boolean cancelable) {
        return setOutSideCancelable(cancelable);
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder a(String year, String month, String day, String hours, String mins, String seconds) {
        return setLabel(year, month, day, hours, mins, seconds);
    }

    /** The label is written after each value either way. */
    public TimePickerBuilder isCenterLabel(boolean isCenterLabel) {
        return this;
    }

    public TimePickerBuilder e(boolean centerLabel) {
        return isCenterLabel(centerLabel);
    }

    public TimePickerBuilder isDialog(boolean isDialog) {
        this.isDialog = isDialog;
        return this;
    }

    public TimePickerBuilder a(boolean dialog) {
        return isDialog(dialog);
    }

    public TimePickerBuilder setContentTextSize(int textSizeContent) {
        textSize = textSizeContent;
        return this;
    }

    public TimePickerBuilder h(int size) {
        return setContentTextSize(size);
    }

    /** build; the picker answers to both spellings the code assigns it to. */
    public com.bigkoo.pickerview.view.b a() {
        return new com.bigkoo.pickerview.view.b(context, listener, type, title, submitText, date, start, end, cyclic,
                outSideCancelable, labels, isDialog, textSize);
    }

    public TimePickerView build() {
        return a();
    }
}
