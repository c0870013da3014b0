/*
 * Reorders rows by long press and release. The long-click listener starts a drag only when
 * dragging is enabled and a DropListener is set. It records the row's position and dims its view.
 * While a drag is pending, onTouchEvent swallows every event. On release it restores the row and
 * cancels ListView's own gesture, then reports drop(from, to) if the finger ended over a different
 * row. The list never moves data itself.
 */
package com.zalvenor.www.widget.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered: a long press picks a row up (it dims), and lifting the
 * finger over another row tells the DropListener to move it there. The listener does the move.
 */
public class DragSortListView extends ListView {
    private boolean dragEnabled;
    private DropListener dropListener;
    /**
     * The position picked up, or INVALID_POSITION when no drag is pending; onTouchEvent switches
     * on this.
     */
    private int dragFrom = INVALID_POSITION;
    private View dragView;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press to ListView's normal handling.
                if (!dragEnabled || dropListener == null) {
                    return false;
                }
                dragFrom = position;
                dragView = view;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // INVALID_POSITION when the finger is lifted outside every row.
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            int from = dragFrom;
            // The drag state is cleared before the listener runs, so a listener that changes the
            // adapter starts from a list with no drag pending.
            dragFrom = INVALID_POSITION;
            dragView.setAlpha(1f);
            // Sending a cancel to super stops ListView from turning the release into a click or
            // leaving a row pressed.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            // Only a lift over another row moves anything: a long press on 2 lifted over 5 gives
            // drop(2, 5). A cancel, or a lift over the same row or outside the rows, changes
            // nothing.
            if (action == MotionEvent.ACTION_UP && to != INVALID_POSITION && to != from) {
                dropListener.drop(from, to);
            }
        }
        // Every event is consumed while dragging, so the list does not scroll under the finger.
        return true;
    }

    public interface DropListener {
        void drop(int from, int to);
    }
}
