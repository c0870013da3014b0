/*
 * Adds swipe-to-reveal to a ListView. onInterceptTouchEvent records the down point and closes any
 * other open row. A move counts as a swipe once it goes mostly sideways past the touch slop. From
 * then on, onTouchEvent scrolls the touched row and snaps it open or shut on release. Because
 * ListView recycles row views, both the open view and its adapter position are kept, and
 * layoutChildren scrolls back any recycled row that no longer shows the open item.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose rows slide left to show a right-hand part (e.g. a delete button) of width
 * getRightViewWidth(). Each row is a horizontal layout whose left part fills the list width and
 * whose right part the adapter sizes to getRightViewWidth(); a left swipe opens a row, a right
 * swipe or a swipe on another row closes it.
 */
public class SwipeListView extends ListView {
    /**
     * 80 dp in pixels; at density 2.0 this is 160 px, the most a row can scroll.
     */
    private final int rightViewWidth;
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;
    private View touchedRow;
    private View openRow;
    /**
     * The adapter position shown by openRow when it opened; openRow alone is not enough, since the
     * same view may later show another item.
     */
    private int openPosition = INVALID_POSITION;
    private ListAdapter watchedAdapter;
    /**
     * Any data change drops the open row, so the next layoutChildren scrolls every row back to
     * closed.
     */
    private final DataSetObserver closeOnChange = new DataSetObserver() {
        @Override
        public void onChanged() {
            openRow = null;
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rightViewWidth = (int) (80 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getRightViewWidth() {
        return rightViewWidth;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter first, so later changes in a replaced adapter no longer
        // clear openRow.
        if (watchedAdapter != null) {
            watchedAdapter.unregisterDataSetObserver(closeOnChange);
        }
        watchedAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(closeOnChange);
        }
        openRow = null;
        super.setAdapter(adapter);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Rows are reused for other items: only the open item's row stays slid open.
        for (int i = 0; i < getChildCount(); i++) {
            View row = getChildAt(i);
            // A row stays open only if it is the same view and still at the same position.
            boolean open = row == openRow && getFirstVisiblePosition() + i == openPosition;
            // The row being dragged right now is left where the finger has put it.
            if (!open && !(swiping && row == touchedRow) && row.getScrollX() != 0) {
                row.scrollTo(0, 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            int position = pointToPosition((int) downX, (int) downY);
            // Null when the press misses every row; isHorizontalSwipe then never fires, so no
            // swipe can start.
            touchedRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // Pressing any other row, or empty space, closes the open row at once.
            if (openRow != null && openRow != touchedRow) {
                openRow.scrollTo(0, 0);
                openRow = null;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            // Intercepting takes the rest of the gesture away from the row's children, so a button
            // inside does not also get the swipe.
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the list itself got the move, super receives a cancel, so ListView drops its
        // pending click and pressed state before the swipe takes over.
        if (!swiping && ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        int base = touchedRow == openRow ? rightViewWidth : 0;
        // The distance is measured from the row's resting offset and clamped to 0..rightViewWidth.
        // With width 160, a closed row dragged 50 px left scrolls to 50. An open row dragged 40 px
        // right goes to 160 - 40 = 120.
        int scroll = Math.max(0, Math.min(rightViewWidth, base + (int) (downX - ev.getX())));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchedRow.scrollTo(scroll, 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past halfway it snaps open, otherwise shut: with width 160, a scroll of 81 opens
                // and 80 closes.
                boolean open = scroll > rightViewWidth / 2;
                touchedRow.scrollTo(open ? rightViewWidth : 0, 0);
                openRow = open ? touchedRow : null;
                openPosition = getPositionForView(touchedRow);
                swiping = false;
                break;
        }
        return true;
    }

    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        // The move must pass the touch slop and be wider than it is tall, so a diagonal vertical
        // scroll still scrolls the list.
        return touchedRow != null && dx > touchSlop && dx > Math.abs(ev.getY() - downY);
    }
}
