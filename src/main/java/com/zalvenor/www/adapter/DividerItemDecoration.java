/*
 * Draws the theme's list divider drawable between RecyclerView items and reserves room for it in
 * each item's layout. The constructor reads android.R.attr.listDivider from the context's theme.
 * getItemOffsets then adds the divider's intrinsic size below each item in VERTICAL mode or to the
 * right in HORIZONTAL mode, and onDraw paints the drawable into that gap for every attached child.
 * Orientation is checked when set, so only HORIZONTAL or VERTICAL reach the drawing code.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * @desc : 自定义RecyclerView的分割线类
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public final String TAG = getClass().getSimpleName();

    //    系统属性切割线
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider,};

    /**
     * Read from the theme once; if the theme defines no listDivider, TypedArray.getDrawable
     * returns null and the size calls below would throw.
     */
    private Drawable divider;


    //    分割线的方向,只有水平和垂直两种取值
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation;

    public DividerItemDecoration(Context context, int orientation) {
        // 使用数组配置
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray must be recycled after reading, while the drawable taken from it stays
        // usable.
        a.recycle();

        setOrientation(orientation);
    }

    /**
     * 傳入当前方向
     */
    public void setOrientation(int orientation) {
        // Anything other than 0 or 1 is rejected, so the else branches in onDraw and
        // getItemOffsets can assume HORIZONTAL.
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    // 绘制垂直分割线
    private void drawVertical(Canvas c, RecyclerView parent) {
        // Every line spans the parent's content width inside its left and right padding, so left
        // and right are the same for every child.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
//        获取RecyclerView的子容器个数,遍历设置各个子容器
        for (int i = 0; i < childCount; i++) {
//            首先得到子容器范围
            final View child = parent.getChildAt(i);

            RecyclerView mRecyclerView = new RecyclerView(parent.getContext());

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
//            top必须在子容器下方,这样画出来的线在item的下方
            final int top = child.getBottom() + params.bottomMargin;
//            线的粗细取分割线的固有高度
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    // 绘制水平分割线
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // Vertical lines span the content height inside the top and bottom padding. Each one
        // starts just past a child's right edge plus its right margin.
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);

            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,RecyclerView.State state) {
        // The offset goes only on the bottom or right side, where onDraw paints. For example, a
        // 2px divider in VERTICAL mode pushes the next item down by 2px.
        if (orientation == VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
