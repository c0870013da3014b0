/*
 * Builds the call header in code, stacking the name, number, status text, a hidden call timer and
 * a hidden dial pad. Setters fill the texts, setCalling starts or stops the timer, and
 * controllerDiaNumUI toggles the pad. Each pad key sends its character to the DTMF delegate when
 * one is set.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Top of the call screen: the name and number called, a status line, the call time while the
 * call is connected, and a dial pad (hidden until toggled) whose keys go to the DTMF delegate.
 */
public class ECCallHeadUILayout extends LinearLayout {
    /**
     * Key order of the pad: with three columns this gives rows 1 2 3, 4 5 6, 7 8 9 and * 0 #.
     */
    private static final String KEYS = "123456789*0#";
    private final TextView nameText;
    private final TextView numberText;
    private final TextView msgText;
    private final Chronometer timer;
    private final GridLayout dialPad;
    private OnSendDTMFDelegate dtmfDelegate;

    public ECCallHeadUILayout(Context context) {
        this(context, null);
    }

    public ECCallHeadUILayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Text sizes are in sp: 24 for the name, 16 for the number and 14 for the status.
        nameText = addText(context, 24);
        numberText = addText(context, 16);
        msgText = addText(context, 14);
        timer = new Chronometer(context);
        timer.setVisibility(GONE);
        addView(timer);
        dialPad = new GridLayout(context);
        dialPad.setColumnCount(3);
        dialPad.setVisibility(GONE);
        for (int i = 0; i < KEYS.length(); i++) {
            // Each button keeps its own final copy of the character, so a click sends that key.
            final char key = KEYS.charAt(i);
            Button button = new Button(context);
            button.setText(String.valueOf(key));
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keys pressed before a delegate is set are dropped.
                    if (dtmfDelegate != null) {
                        dtmfDelegate.sendDTMF(key);
                    }
                }
            });
            dialPad.addView(button);
        }
        addView(dialPad);
    }

    private TextView addText(Context context, int size) {
        TextView text = new TextView(context);
        text.setTextSize(size);
        text.setGravity(Gravity.CENTER);
        addView(text);
        return text;
    }

    public void setCallName(String name) {
        nameText.setText(name);
    }

    public void setCallNumber(String number) {
        numberText.setText(number);
    }

    public void setCallTextMsg(String msg) {
        msgText.setText(msg);
    }

    public void setCallTextMsg(int resId) {
        // Takes a string resource id; the String overload is used for plain text.
        msgText.setText(resId);
    }

    /** true starts the call timer, false stops and hides it. */
    public void setCalling(boolean calling) {
        if (calling) {
            // The base is reset on each start, so the timer counts from 00:00 each time calling
            // becomes true.
            timer.setBase(SystemClock.elapsedRealtime());
            timer.setVisibility(VISIBLE);
            timer.start();
        } else {
            // Stopping freezes the count; the next setCalling(true) starts from zero again.
            timer.stop();
            timer.setVisibility(GONE);
        }
    }

    /** Shows the dial pad, or hides it if shown. */
    public void controllerDiaNumUI() {
        dialPad.setVisibility(dialPad.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void setSendDTMFDelegate(OnSendDTMFDelegate delegate) {
        dtmfDelegate = delegate;
    }

    public interface OnSendDTMFDelegate {
        void sendDTMF(char dtmf);
    }
}
