/*
 * Builds four buttons in code, shows two of them at a time according to the call direction, and
 * sends their clicks to a delegate. setCallDirect picks the pair, setControlEnable switches all
 * four, and onClick maps each button to one delegate method. Answering also switches the bar to
 * the in-call pair.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Bottom of the call screen. An incoming call shows answer and reject; an outgoing or ringing
 * call shows the dial pad button and hang up. The buttons report to the delegate.
 */
public class ECCallControlUILayout extends LinearLayout implements View.OnClickListener {
    private final Button answerButton;
    private final Button rejectButton;
    private final Button dialPadButton;
    private final Button hangUpButton;
    /**
     * Receives the button clicks; while it is null, clicks do nothing.
     */
    private OnCallControlDelegate delegate;

    public ECCallControlUILayout(Context context) {
        this(context, null);
    }

    public ECCallControlUILayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        answerButton = addButton(context, "接听");
        rejectButton = addButton(context, "拒绝");
        dialPadButton = addButton(context, "拨号盘");
        hangUpButton = addButton(context, "挂断");
        // Starts in the outgoing layout until setCallDirect says otherwise.
        setCallDirect(CallLayout.OUTGOING);
    }

    private Button addButton(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setOnClickListener(this);
        // Width 0 with weight 1 splits the row equally among the visible buttons. GONE buttons
        // take no space, so the pair shown gets half each.
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnCallControlDelegate(OnCallControlDelegate delegate) {
        this.delegate = delegate;
    }

    public void setCallDirect(CallLayout layout) {
        // Only INCOMING counts as incoming; OUTGOING and ALERTING both show dial pad and hang up.
        boolean incoming = layout == CallLayout.INCOMING;
        answerButton.setVisibility(incoming ? VISIBLE : GONE);
        rejectButton.setVisibility(incoming ? VISIBLE : GONE);
        dialPadButton.setVisibility(incoming ? GONE : VISIBLE);
        hangUpButton.setVisibility(incoming ? GONE : VISIBLE);
    }

    public void setControlEnable(boolean enable) {
        answerButton.setEnabled(enable);
        rejectButton.setEnabled(enable);
        dialPadButton.setEnabled(enable);
        hangUpButton.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        if (delegate == null) {
            // Without a delegate, answer does not switch the layout either.
            return;
        }
        if (v == answerButton) {
            // Swaps answer and reject for dial pad and hang up before the delegate accepts the
            // call.
            setCallDirect(CallLayout.OUTGOING);
            delegate.onAcceptCall();
        } else if (v == rejectButton) {
            delegate.onRejectCall();
        } else if (v == dialPadButton) {
            delegate.setDialerpadUI();
        } else {
            delegate.onHangUp();
        }
    }

    public enum CallLayout {
        INCOMING, OUTGOING, ALERTING
    }

    public interface OnCallControlDelegate {
        void onAcceptCall();

        void onRejectCall();

        void onHangUp();

        void setDialerpadUI();
    }
}
