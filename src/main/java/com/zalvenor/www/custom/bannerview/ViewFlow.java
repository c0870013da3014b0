/*
 * Holds exactly one child, the adapter's view for the current position, and replaces or rebinds it
 * on each selection. Positions wrap both ways, so moving past the last one returns to the first. A
 * swipe is taken over in onInterceptTouchEvent once the finger passes the touch slop, and acted on
 * in onTouchEvent at ACTION_UP. Auto flow is a self-reposting Runnable that is removed on detach
 * and restarted on attach. Every selection also updates the indicator.
 */
package com.zalvenor.www.custom.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Banner that shows one adapter view at a time. A horizontal swipe moves to the next or previous
 * position, and after startAutoFlow it moves on by itself every time span. The side buffer is the
 * number of real pictures, which the indicator shows as dots (position modulo side buffer).
 */
public class ViewFlow extends FrameLayout {
    private Adapter adapter;
    private int position;
    /**
     * setmSideBuffer keeps this at 1 or more, so position % sideBuffer never divides by zero.
     */
    private int sideBuffer = 1;
    /**
     * Milliseconds between automatic moves. A new value applies from the next scheduling, after
     * the pending move has run.
     */
    private long timeSpan = 3000;
    private CircleFlowIndicator indicator;
    private boolean autoFlow;
    private float downX;
    private final int touchSlop;
    /**
     * Each run moves one step and schedules itself again for as long as autoFlow is set.
     */
    private final Runnable flow = new Runnable() {
        @Override
        public void run() {
            if (autoFlow) {
                setSelection(position + 1);
                postDelayed(this, timeSpan);
            }
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        // The old child is dropped before selecting position 0, so no view from the old adapter is
        // offered to the new one as convertView.
        setSelection(0);
    }

    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = Math.max(1, sideBuffer);
        updateIndicator();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setSelection(int position) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        // The double modulo keeps negative positions in range. With 5 items, -1 gives ((-1 % 5) +
        // 5) % 5 = 4, and 7 gives 2.
        this.position = ((position % count) + count) % count;
        View old = getChildCount() > 0 ? getChildAt(0) : null;
        // The current child is offered for reuse; if the adapter returns that same view, it stays
        // attached and is only rebound.
        View view = adapter.getView(this.position, old, this);
        if (view != old) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        updateIndicator();
    }

    public void startAutoFlow() {
        autoFlow = true;
        // Removing the pending run first keeps at most one queued move. Repeated calls, such as
        // one after each swipe, restart the full wait instead of stacking timers.
        removeCallbacks(flow);
        postDelayed(flow, timeSpan);
    }

    private void updateIndicator() {
        if (indicator != null) {
            // With a side buffer of 3 and position 7, dot 7 % 3 = 1, the second of three, is lit.
            indicator.setState(sideBuffer, position % sideBuffer);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                // A finger moving left (dx < 0) shows the next position; a finger moving right
                // shows the previous one.
                setSelection(dx < 0 ? position + 1 : position - 1);
                if (autoFlow) {
                    // Restarting after a swipe gives a full time span before the next automatic
                    // move.
                    startAutoFlow();
                }
            }
        }
        // Every event is consumed, so the ACTION_UP that follows a down handled here also comes
        // back here.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending move so it does not run on a detached view. autoFlow stays set, so
        // onAttachedToWindow resumes the flow.
        removeCallbacks(flow);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFlow) {
            startAutoFlow();
        }
    }
}
