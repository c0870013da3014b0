// Stand-in for com.view.SwipeRefreshLayoutUpDown (pull-down refresh / pull-up load layout; no registry
// serves it): androidx SwipeRefreshLayout for the pull-down, plus an upward drag past the end of
// its content (Mode.BOTH) that calls OnLoadListener.onLoad().
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SwipeRefreshLayoutUpDown extends SwipeRefreshLayout {
    public enum Mode {BOTH, PULL_FROM_START}

    public interface OnRefreshListener {
        void onRefresh();
    }

    /** The code implements it under both names, onLoad and onLoadMore; the layout calls onLoad. */
    public interface OnLoadListener {
        default void onLoad() {
            onLoadMore();
        }

        default void onLoadMore() {
        }
    }

    private OnLoadListener loadListener;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean loading;
    private boolean loadNoFull;
    private float downY;
    private final int touchSlop;

    public SwipeRefreshLayoutUpDown(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutUpDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(final OnRefreshListener listener) {
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }
        });
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /** Whether a pull-up loads even when the content does not fill the layout. */
    public void setLoadNoFull(boolean loadNoFull) {
        this.loadNoFull = loadNoFull;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && canLoad(downY - ev.getY())) {
            loading = true;
            loadListener.onLoad();
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean canLoad(float pulledUp) {
        if (mode != Mode.BOTH || loadListener == null || loading || isRefreshing() || pulledUp < touchSlop
                || getChildCount() == 0) {
            return false;
        }
        View content = getChildAt(getChildCount() - 1);
        return !content.canScrollVertically(1) && (loadNoFull || content.canScrollVertically(-1));
    }
}
