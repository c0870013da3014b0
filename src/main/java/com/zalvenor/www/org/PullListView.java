package com.zalvenor.www.org;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh and load-more. A header (the list's first header view) grows as
 * the list is pulled down at its top; released past a threshold it calls onRefresh. A footer calls
 * onLoadMore when tapped or when the list comes to rest at its end. The caller ends a refresh with
 * stopRefresh and a load with stopLoadMore(noMoreData) or one of the other end-of-page calls.
 */
public class PullListView extends ListView implements AbsListView.OnScrollListener {
    private final TextView headerText;
    private final TextView footerText;
    private final int trigger;
    private ListViewListener listener;
    private OnScrollListener outerScrollListener;
    private boolean refreshEnable = true;
    private boolean loadEnable;
    private boolean refreshing;
    private boolean loading;
    private boolean noMore;
    private float lastY = -1;
    private int pullHeight;

    public PullListView(Context context) {
        this(context, null);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trigger = (int) (60 * getResources().getDisplayMetrics().density);
        headerText = newText(context);
        LinearLayout header = new LinearLayout(context);
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
        footerText = newText(context);
        footerText.setMinHeight(trigger * 2 / 3);
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        LinearLayout footer = new LinearLayout(context);
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
        super.setOnScrollListener(this);
    }

    private static TextView newText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        return text;
    }

    public void setListViewListener(ListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnable = enable;
        updateFooter();
    }

    public void stopRefresh() {
        refreshing = false;
        noMore = false;
        setPullHeight(0);
        updateFooter();
    }

    /** Ends a load; noMoreData true keeps loading off until the next first page. */
    public void stopLoadMore(boolean noMoreData) {
        loading = false;
        noMore = noMoreData;
        updateFooter();
    }

    public void setNoMoreData(boolean noMoreData) {
        stopLoadMore(noMoreData);
    }

    public void setHasMore(boolean hasMore) {
        stopLoadMore(!hasMore);
    }

    /** Ends a load; true means the page just shown was the first, so more may follow. */
    public void setFirstPage(boolean firstPage) {
        loading = false;
        if (firstPage) {
            noMore = false;
        }
        updateFooter();
    }

    public void setFirstPageLoaded(boolean firstPage) {
        setFirstPage(firstPage);
    }

    public void setLoading(boolean firstPage) {
        setFirstPage(firstPage);
    }

    public void finishLoad(boolean firstPage) {
        setFirstPage(firstPage);
    }

    public void setRefreshing(boolean firstPage) {
        setFirstPage(firstPage);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (refreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (pullHeight > 0 || dy > 0)) {
                    setPullHeight(Math.max(0, pullHeight + (int) (dy / 1.8f)));
                    headerText.setText(pullHeight > trigger ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (refreshing) {
                    break;
                }
                if (pullHeight > trigger && listener != null) {
                    refreshing = true;
                    setPullHeight(trigger);
                    headerText.setText("正在刷新...");
                    listener.onRefresh();
                } else {
                    setPullHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setPullHeight(int height) {
        pullHeight = height;
        headerText.getLayoutParams().height = height;
        headerText.requestLayout();
    }

    private void startLoadMore() {
        if (listener == null || !loadEnable || loading || noMore || refreshing) {
            return;
        }
        loading = true;
        updateFooter();
        listener.onLoadMore();
    }

    private void updateFooter() {
        footerText.setVisibility(loadEnable ? VISIBLE : GONE);
        footerText.setText(loading ? "正在加载..." : noMore ? "没有更多了" : "加载更多");
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface ListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
