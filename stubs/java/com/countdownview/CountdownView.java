// Stand-in for com.countdownview.CountdownView (no registry serves it): a TextView that counts down
// as HH:mm:ss. a(long) = start(millis); nested a_2 = OnCountdownEndListener, its a() = onEnd.
package com.countdownview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

public class CountdownView extends TextView {
    public interface a_2 {
        void a(CountdownView cv);
    }

    private CountDownTimer timer;
    private a_2 endListener;

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** start */
    public void a(long millis) {
        if (timer != null) {
            timer.cancel();
        }
        show(millis);
        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long left) {
                show(left);
            }

            @Override
            public void onFinish() {
                show(0);
                if (endListener != null) {
                    endListener.a(CountdownView.this);
                }
            }
        }.start();
    }

    public void setOnCountdownEndListener(a_2 listener) {
        endListener = listener;
    }

    private void show(long millis) {
        long s = millis / 1000;
        setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
    }
}
