// Stand-in for SmartRefreshLayout 1.1.x's SmartRefreshLayout (the view class for layout XML; no registry
// serves it): androidx SwipeRefreshLayout for the pull-down, and an upward drag past the end of its
// content for load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.b;
import com.scwang.smartrefresh.layout.c.d;

public class SmartRefreshLayout extends SwipeRefreshLayout implements j {
    private b loadMoreListener;
    private boolean loading;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public j b(final d listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.a_(SmartRefreshLayout.this);
            }
        });
        return this;
    }

    @Override
    public j b(b listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public j h(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshing(false);
            }
        }, delayed);
        return this;
    }

    @Override
    public j g(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                loading = false;
            }
        }, delayed);
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && loadMoreListener != null && !loading
                && !isRefreshing() && downY - ev.getY() > touchSlop && getChildCount() > 0
                && !getChildAt(getChildCount() - 1).canScrollVertically(1)) {
            loading = true;
            loadMoreListener.a(this);
        }
        return super.dispatchTouchEvent(ev);
    }
}
