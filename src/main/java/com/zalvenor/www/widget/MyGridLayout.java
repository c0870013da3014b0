/*
 * Lays out an adapter's views as a grid that does not scroll: a vertical LinearLayout holds one
 * horizontal row for every `columns` cells. Each cell takes weight 1 out of a weight sum equal to
 * `columns`. setGridAdapter tears down and rebuilds every row on each call. It also wires each
 * cell's click to whichever OnItemClickListener is set when the click happens.
 */
package com.zalvenor.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A fixed grid of the adapter's views, in rows of equal-width cells (3 columns unless the layout
 * sets android:columnCount). Unlike a GridView it does not scroll, so it can sit in a ScrollView.
 */
public class MyGridLayout extends LinearLayout {
    private int columns = 3;
    private OnItemClickListener onItemClickListener;

    public MyGridLayout(Context context) {
        this(context, null);
    }

    public MyGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        if (attrs != null) {
            // Math.max keeps the column count at 1 or more, so the `i % columns` below can never
            // divide by zero; for example, columnCount="0" gives one column.
            columns = Math.max(1, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "columnCount", 3));
        }
    }

    /** Builds the cells from the adapter, replacing any shown before. */
    public void setGridAdapter(GridAdatper adapter) {
        clearView();
        LinearLayout row = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A new row starts at every multiple of `columns`. With 3 columns and 7 items, rows
            // start at 0, 3 and 6. The last row holds one cell a third of the width wide, because
            // its weight sum stays at `columns`.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                row.setWeightSum(columns);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final View cell = adapter.getView(i);
            // The index is copied into a final local so each cell's listener reports its own
            // position rather than the loop's last value.
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set later still applies.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(cell, position);
                    }
                }
            });
            // Width 0 with weight 1 gives every cell exactly 1/columns of the row, whatever its
            // content measures.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void clearView() {
        removeAllViews();
    }

    public interface GridAdatper {
        View getView(int index);

        int getCount();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int index);
    }
}
