package com.zalvenor.www.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.GridView;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import com.zalvenor.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid whose cells can be dragged to a new slot. startDrag begins a drag; the padded snapshot
 * then follows the finger, other cells slide to make room, and on release the snapshot animates
 * back into the cell at its final slot.
 */
public class DragGridView extends GridView {

    private static final int ANIMATION_DURATION = 300;
    private static final int SCROLL_DISTANCE = 60;
    private static final int PADDING = 20;
    private Vibrator vibrator;
    // 刷新界面状态
    private boolean dragging;
    private boolean reordering;
    /**
     * Set by startDrag so that the next onDataChanged call keeps the highlight. That call resets
     * it.
     */
    private boolean suppressRefresh;
    // 上一次触摸位置坐标
    private int lastX = -1;
    private int lastY = -1;
    // 拖动item图像
    private BitmapDrawable dragDrawable;
    private Rect dragBounds;
    // 被拖动的item
    private View dragView;
    private OnItemActionListener dragCallback;
    // 被拖动item最初的位置
    private int originalPosition = -1;
    // 当前拖动位置
    private int currentPosition = -1;
    // 固定位置
    private int fixedPosition = -1;

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.vibrator = ((Vibrator) context.getSystemService("vibrator"));
    }

    public DragGridView(Context context) {
     this(context, null);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The adapter must implement OnSizeChangedListener; any other adapter makes this cast throw.
     */
    public OnSizeChangedListener getInterface() {
        return (OnSizeChangedListener) this.getAdapter();
    }

    public void setDragCallback(OnItemActionListener listener) {
        this.dragCallback = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        int mX = (int) paramMotionEvent.getX();
        int mY = (int) paramMotionEvent.getY();
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = mX;
                this.lastY = mY;
                break;
            // When not dragging, this case falls through to the next one. The dragging check there
            // keeps a plain move from ending a drag.
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    int i1 = mX - this.lastX;
                    int i2 = mY - this.lastY;
                    this.lastX = mX;
                    this.lastY = mY;
                    // Moves the snapshot by the finger's change since the last event, so the grab
                    // point inside the cell is kept.
                    this.dragBounds.offset(i1, i2);
                    this.dragDrawable.setBounds(this.dragBounds);
                    invalidate();
                    // Skipped while cells are still sliding from the previous swap. reordering is
                    // cleared only when that animation calls back.
                    if (!this.reordering)
                        updateDragTarget(mX, mY);
                    autoScroll();
                    // Returning without calling super keeps the grid itself from scrolling or
                    // selecting while a cell is dragged.
                    return false;
                }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging)
                    finishDrag();
                break;
        }
        return super.onTouchEvent(paramMotionEvent);
    }

    /**
     * The first call after startDrag only consumes the suppress flag. Later calls clear the
     * highlight.
     */
    public void onDataChanged(int position) {
        if (this.suppressRefresh) {
            this.suppressRefresh = false;
            return;
        }
        clearHighlight();
    }

    /**
     * Restores the last highlighted cell; does nothing before any drag has started.
     */
    private void clearHighlight() {
        if (dragView != null) {
            dragView.findViewById(R.id.delete_img).setVisibility(View.INVISIBLE);
            dragView.findViewById(R.id.item_container).setVisibility(View.VISIBLE);
            dragView.findViewById(R.id.item_container).setBackgroundColor(Color.WHITE);
        }
    }

    public void setfixedPos(int pos){
        this.fixedPosition = pos;
    }

    /**
     * Position -1 is ignored. A position whose cell is off screen is also ignored, because
     * getChildAt then returns null.
     */
    public void startDrag(int position, boolean isDelete) {
        if (position == -1)
            return;
        clearHighlight();
        dragView = getChildAt(position - getFirstVisiblePosition());
        if (dragView != null) {
            dragging = true;
            suppressRefresh = true;
            dragView.findViewById(R.id.item_container).setBackgroundColor(Color.parseColor("#f0f0f0"));
            if (isDelete)
                dragView.findViewById(R.id.delete_img).setVisibility(View.VISIBLE);
            else
                dragView.findViewById(R.id.delete_img).setVisibility(View.GONE);
            originalPosition = position;
            currentPosition = position;
            vibrator.vibrate(60L);
            // The snapshot must be taken before the container is hidden below, or it would capture
            // an empty cell.
            dragDrawable = createDragDrawable(dragView);
            dragView.findViewById(R.id.item_container).setVisibility(View.INVISIBLE);
            if (dragCallback != null) {
                dragCallback.onItemSelected(position);
            }
        }
    }
    // 重新排序item
    private void updateDragTarget(int x, int y) {
        int newPosition = pointToPosition(x, y);
        // The last adapter item and the fixed slot never take a dragged item. An item sitting on
        // the fixed slot does not move on.
        if (newPosition == getAdapter().getCount() - 1
                || newPosition == fixedPosition
                || currentPosition == fixedPosition
                ){
            return;
        }
        if (newPosition == -1 || newPosition == currentPosition) {
            return;
        }
        reordering = true;
        suppressRefresh = false;
        clearHighlight();
        // The adapter is told the old and new positions before animating, so cells then slide in
        // from their previous slots.
        getInterface().onSizeChanged(currentPosition, newPosition);
        // newPosition came from pointToPosition, so its cell is on screen.
        dragView = getChildAt(newPosition - getFirstVisiblePosition());
        dragView.findViewById(R.id.item_container).setVisibility(View.INVISIBLE);
        dragView.findViewById(R.id.item_container).setBackgroundColor(Color.parseColor("#f0f0f0"));
        dragView.findViewById(R.id.delete_img).setVisibility(View.VISIBLE);
        // 添加动画效果
        animateReorder(newPosition);
    }
    
    /**
     * Moves every cell between the old and new slot by one step. Each cell starts at the offset of
     * its neighbouring slot and glides to zero. A first-column cell starts at the last column of
     * the row above: with 4 columns of 100 by 120 px, cell 8 starts at (+300, -120). The fixed
     * slot is skipped.
     */
    private void animateReorder(int position) {
        List<android.animation.Animator> animatorList = new ArrayList<>();
        if (position < currentPosition) {
            for (int i = position + 1; i <= currentPosition; i++) {
                if (i == fixedPosition)
                    continue;
                View localView1 = getChildAt(i - getFirstVisiblePosition());
                if (localView1 == null)
                    continue;
                if (i % getNumColumns() == 0) {
                    animatorList.add(createTranslateAnimator(localView1, (getNumColumns() - 1) * localView1.getWidth(), 0.0F, -localView1.getHeight(), 0.0F));
                } else {
                    animatorList.add(createTranslateAnimator(localView1, -localView1.getWidth(), 0.0F, 0.0F, 0.0F));
                }
            }
        } else {
            for (int j = currentPosition; j < position; j++) {
                if (j == fixedPosition)
                    continue;
                View localView2 = getChildAt(j - getFirstVisiblePosition());
                if (localView2 == null)
                    continue;
                // Moving forward, a last-column cell starts at the first column of the row below.
                if ((j + 1) % getNumColumns() == 0) {
                    animatorList.add(createTranslateAnimator(localView2, -(getNumColumns() - 1) * localView2.getWidth(), 0.0F, localView2.getHeight(), 0.0F));
                } else {
                    animatorList.add(createTranslateAnimator(localView2, localView2.getWidth(), 0.0F, 0.0F, 0.0F));
                }
            }
        }
        // Updated before the animation runs, so the next move compares against the new slot.
        currentPosition = position;
        android.animation.AnimatorSet localAnimatorSet = new android.animation.AnimatorSet();
        localAnimatorSet.playTogether(animatorList);
        localAnimatorSet.setDuration(ANIMATION_DURATION);
        localAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        localAnimatorSet.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(android.animation.Animator paramAnimatorAdapter) {
                // Unblocks updateDragTarget for the next swap.
                reordering = false;
            }

            @Override
            public void onAnimationStart(android.animation.Animator paramAnimator) {

            }

            @Override
            public void onAnimationCancel(android.animation.Animator paramAnimator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator paramAnimator) {

            }
        });
        localAnimatorSet.start();
    }

    private android.animation.Animator createTranslateAnimator(View paramView, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4) {
        ObjectAnimator localObjectAnimator1 = ObjectAnimator.ofFloat(paramView, "translationX", new float[]{paramFloat1, paramFloat2});
        ObjectAnimator localObjectAnimator2 = ObjectAnimator.ofFloat(paramView, "translationY", new float[]{paramFloat3, paramFloat4});
        android.animation.AnimatorSet localAnimatorSet = new android.animation.AnimatorSet();
        localAnimatorSet.playTogether(new android.animation.Animator[]{localObjectAnimator1, localObjectAnimator2});
        return localAnimatorSet;
    }

    private void finishDrag() {
        // The target is the current cell without PADDING, so the enlarged snapshot shrinks back
        // onto it.
        this.dragBounds.set(this.dragView.getLeft(), this.dragView.getTop(), this.dragView.getRight(), this.dragView.getBottom());
        animateDropBack();
    }

    private void animateDropBack() {
        TypeEvaluator<Rect> local3 = new TypeEvaluator<Rect>() {
            @Override
            public Rect evaluate(float paramFloat, Rect paramRect1, Rect paramRect2) {
                return new Rect(interpolate(paramRect1.left, paramRect2.left, paramFloat), interpolate(paramRect1.top, paramRect2.top, paramFloat), interpolate(paramRect1.right, paramRect2.right, paramFloat), interpolate(paramRect1.bottom, paramRect2.bottom, paramFloat));
            }

            // Linear per edge: going from 0 to 100 at fraction 0.25 gives 25, and the cast
            // truncates toward zero.
            public int interpolate(int paramInt1, int paramInt2, float paramFloat) {
                return (int) (paramInt1 + paramFloat * (paramInt2 - paramInt1));
            }

        };
        ObjectAnimator localObjectAnimator = ObjectAnimator.ofObject(this.dragDrawable, "bounds", local3, new Object[]{this.dragBounds});
        localObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator paramValueAnimator) {
                // Redraws on each step, because the snapshot is painted in dispatchDraw and not as
                // a child view.
                invalidate();
            }
        });
        localObjectAnimator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator paramAnimator) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator paramAnimator) {
                // Ends the drag. Dropping the drawable stops dispatchDraw from painting it, and
                // the cell at the final slot is shown again. The listener gets the final position
                // even when it equals the original one.
                dragging = false;
                if(currentPosition != originalPosition){
                    clearHighlight();
                    originalPosition = currentPosition;
                }
                dragDrawable = null;
                dragView.findViewById(R.id.item_container).setVisibility(View.VISIBLE);
                if(dragCallback != null)
                    dragCallback.onItemDeleted(currentPosition);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator paramAnimator) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator paramAnimator) {

            }
        });
        localObjectAnimator.start();
    }
    // 被拖动时生成放大的item图像
    private BitmapDrawable createDragDrawable(View view) {
        int i = view.getLeft();
        int j = view.getTop();
        int k = view.getWidth();
        int m = view.getHeight();
        Bitmap localBitmap = captureView(view);
        BitmapDrawable localBitmapDrawable = new BitmapDrawable(getResources(), localBitmap);
        // The snapshot is drawn PADDING px larger on every side: a 100 by 80 cell at (10, 30) gets
        // bounds (-10, 10, 130, 130).
        this.dragBounds = new Rect(i - PADDING, j - PADDING, i + k + PADDING, j + m + PADDING);
        localBitmapDrawable.setBounds(this.dragBounds);
        return localBitmapDrawable;
    }

    private Bitmap captureView(View view) {
        // The bitmap matches the view size; a view with zero width or height makes createBitmap
        // throw.
        Bitmap localBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas localCanvas = new Canvas(localBitmap);
        view.draw(localCanvas);
        return localBitmap;
    }

    /**
     * Scrolls SCROLL_DISTANCE px up when the snapshot touches the top edge and the grid is not at
     * its start. Scrolls down when it touches the bottom edge and more content lies below (offset
     * + extent < range).
     */
    private void autoScroll() {
        int i = computeVerticalScrollOffset();
        int j = getHeight();
        int k = computeVerticalScrollExtent();
        int m = computeVerticalScrollRange();
        if ((this.dragBounds.top <= 0) && (i > 0)) {
            smoothScrollBy(-SCROLL_DISTANCE, 0);
        } else if ((this.dragBounds.bottom >= j) && (i + k < m)) {
            smoothScrollBy(SCROLL_DISTANCE, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas paramCanvas) {
        // Children are drawn first, then the snapshot, so it floats above every cell.
        super.dispatchDraw(paramCanvas);
        if (this.dragDrawable != null)
            this.dragDrawable.draw(paramCanvas);
    }
}
