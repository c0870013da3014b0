/*
 * Lets the user drag a grid item once startDrag has picked it. The item is copied into a bitmap
 * that dispatchDraw paints, padded, on top of the children. Touch moves slide that image, and when
 * the finger crosses another cell the adapter is asked to move the data while the shifted cells
 * animate into their new slots. Releasing the finger animates the image back onto the current
 * target cell and ends the drag. Moves only take effect after startDrag, because onTouchEvent
 * drags only while the dragging flag set there is true, and the adapter has to implement
 * OnSizeChangedListener.
 */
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

public class DragGridView extends GridView {

    private static final int ANIMATION_DURATION = 300;
    private static final int SCROLL_DISTANCE = 60;
    private static final int PADDING = 20;
    private Vibrator vibrator;
    // 刷新界面状态
    private boolean dragging;
    /**
     * Set while the reorder slide runs; onTouchEvent skips updateDragTarget until the slide's end
     * listener clears it, so one crossing is handled at a time.
     */
    private boolean reordering;
    /**
     * Raised by startDrag so the next onDataChanged call is swallowed once instead of undoing the
     * new highlight; a committed reorder lowers it again.
     */
    private boolean suppressRefresh;
    // 上一次触摸位置坐标
    private int lastX = -1;
    private int lastY = -1;
    // 拖动item图像
    private BitmapDrawable dragDrawable;
    /**
     * The floating image's on-screen rectangle; touch deltas shift it, and on release it is reset
     * to the item's layout box.
     */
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
     * Casts the adapter, so an adapter that does not implement OnSizeChangedListener throws
     * ClassCastException at the first reorder.
     */
    public OnSizeChangedListener getInterface() {
        return (OnSizeChangedListener) this.getAdapter();
    }

    public void setDragCallback(OnItemActionListener listener) {
        this.dragCallback = listener;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int mX = (int) event.getX();
        int mY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastX = mX;
                this.lastY = mY;
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.dragging) {
                    // Example: a last point of (100, 200) and a new point of (110, 195) give dx 10
                    // and dy -5, so the image moves 10 px right and 5 px up.
                    int dx = mX - this.lastX;
                    int dy = mY - this.lastY;
                    this.lastX = mX;
                    this.lastY = mY;
                    this.dragBounds.offset(dx, dy);
                    this.dragDrawable.setBounds(this.dragBounds);
                    invalidate();
                    if (!this.reordering)
                        updateDragTarget(mX, mY);
                    autoScroll();
                    // Returning false keeps the move away from the GridView's own touch handling,
                    // so the grid does not scroll by itself during a drag.
                    return false;
                }
            // A move while not dragging falls through to here; dragging is false, so only the
            // GridView handles it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (this.dragging)
                    finishDrag();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Swallows exactly one call after startDrag, because the flag is cleared as it is read; any
     * later call restores the tracked item's normal look.
     */
    public void onDataChanged(int position) {
        if (this.suppressRefresh) {
            this.suppressRefresh = false;
            return;
        }
        clearHighlight();
    }

    private void clearHighlight() {
        if (dragView != null) {
            dragView.findViewById(R.id.delete_img).setVisibility(View.INVISIBLE);
            dragView.findViewById(R.id.item_container).setVisibility(View.VISIBLE);
            dragView.findViewById(R.id.item_container).setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Marks one adapter position that a drag can neither land on nor start a reorder from; the
     * default -1 matches no item.
     */
    public void setfixedPos(int pos){
        this.fixedPosition = pos;
    }

    public void startDrag(int position, boolean isDelete) {
        if (position == -1)
            return;
        clearHighlight();
        // Children are indexed among visible cells only, so position 12 with first visible
        // position 8 maps to child 4; an off-screen position yields null and no drag starts.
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
            // The snapshot is taken before the next line hides the content, so the bitmap shows
            // the item while the cell itself goes blank under the floating image.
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
        // The last adapter item and the fixed position are never swapped into, and a drag sitting
        // on the fixed position cannot move; -1 means the finger is over no cell.
        if (newPosition == getAdapter().getCount() - 1
                || newPosition == fixedPosition
                || currentPosition == fixedPosition
                ){
            return;
        }
        if (newPosition == -1 || newPosition == currentPosition) {
            return;
        }
        // From here the move is committed: the old cell loses its highlight, the adapter gets
        // currentPosition and newPosition, and the highlight moves to the cell now at newPosition.
        reordering = true;
        suppressRefresh = false;
        clearHighlight();
        getInterface().onSizeChanged(currentPosition, newPosition);
        dragView = getChildAt(newPosition - getFirstVisiblePosition());
        dragView.findViewById(R.id.item_container).setVisibility(View.INVISIBLE);
        dragView.findViewById(R.id.item_container).setBackgroundColor(Color.parseColor("#f0f0f0"));
        dragView.findViewById(R.id.delete_img).setVisibility(View.VISIBLE);
        // 添加动画效果
        animateReorder(newPosition);
    }
    
    private void animateReorder(int position) {
        List<android.animation.Animator> animatorList = new ArrayList<>();
        if (position < currentPosition) {
            // Moving back: each cell from position+1 to currentPosition came from index i-1, which
            // is one column left, or the last column of the row above when i starts a row. With 4
            // columns and a drag from 6 to 2, cell 4 starts 3 widths right and one height up, and
            // the others start one width left.
            for (int i = position + 1; i <= currentPosition; i++) {
                if (i == fixedPosition)
                    continue;
                View child = getChildAt(i - getFirstVisiblePosition());
                if (child == null)
                    continue;
                if (i % getNumColumns() == 0) {
                    animatorList.add(createTranslateAnimator(child, (getNumColumns() - 1) * child.getWidth(), 0.0F, -child.getHeight(), 0.0F));
                } else {
                    animatorList.add(createTranslateAnimator(child, -child.getWidth(), 0.0F, 0.0F, 0.0F));
                }
            }
        } else {
            // Moving forward: each cell from currentPosition to position-1 came from j+1, which is
            // one column right, or the first column of the next row when j ends a row. With 4
            // columns and a drag from 1 to 5, cell 3 starts 3 widths left and one height down.
            for (int j = currentPosition; j < position; j++) {
                if (j == fixedPosition)
                    continue;
                View child = getChildAt(j - getFirstVisiblePosition());
                if (child == null)
                    continue;
                if ((j + 1) % getNumColumns() == 0) {
                    animatorList.add(createTranslateAnimator(child, -(getNumColumns() - 1) * child.getWidth(), 0.0F, child.getHeight(), 0.0F));
                } else {
                    animatorList.add(createTranslateAnimator(child, child.getWidth(), 0.0F, 0.0F, 0.0F));
                }
            }
        }
        currentPosition = position;
        android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
        animatorSet.playTogether(animatorList);
        animatorSet.setDuration(ANIMATION_DURATION);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                reordering = false;
            }

            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
        animatorSet.start();
    }

    private android.animation.Animator createTranslateAnimator(View view, float fromX, float toX, float fromY, float toY) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        android.animation.AnimatorSet animatorSet = new android.animation.AnimatorSet();
        animatorSet.playTogether(animatorX, animatorY);
        return animatorSet;
    }

    private void finishDrag() {
        // The target is the cell's exact layout box without the padding, so the image shrinks as
        // it settles onto the cell.
        this.dragBounds.set(this.dragView.getLeft(), this.dragView.getTop(), this.dragView.getRight(), this.dragView.getBottom());
        animateDropBack();
    }

    private void animateDropBack() {
        // Interpolates each edge linearly: a left edge going from 80 to 120 at fraction 0.25 gives
        // 80 + 0.25 * 40 = 90.
        TypeEvaluator<Rect> boundsEvaluator = new TypeEvaluator<Rect>() {
            @Override
            public Rect evaluate(float fraction, Rect startValue, Rect endValue) {
                return new Rect(interpolate(startValue.left, endValue.left, fraction), interpolate(startValue.top, endValue.top, fraction), interpolate(startValue.right, endValue.right, fraction), interpolate(startValue.bottom, endValue.bottom, fraction));
            }

            public int interpolate(int start, int end, float fraction) {
                return (int) (start + fraction * (end - start));
            }

        };
        ObjectAnimator animator = ObjectAnimator.ofObject(this.dragDrawable, "bounds", boundsEvaluator, this.dragBounds);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        animator.addListener(new android.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // If the item moved, its highlight is cleared and the landing slot becomes the new
                // start; the overlay is then dropped, the cell's content shown again and
                // onItemDeleted given the final position.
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
            public void onAnimationCancel(android.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {

            }
        });
        animator.start();
    }
    // 被拖动时生成放大的item图像
    private BitmapDrawable createDragDrawable(View view) {
        int left = view.getLeft();
        int top = view.getTop();
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = captureView(view);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        this.dragBounds = new Rect(left - PADDING, top - PADDING, left + width + PADDING, top + height + PADDING);
        drawable.setBounds(this.dragBounds);
        return drawable;
    }

    private Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void autoScroll() {
        int offset = computeVerticalScrollOffset();
        int height = getHeight();
        int extent = computeVerticalScrollExtent();
        int range = computeVerticalScrollRange();
        // Runs on every drag move: when the image touches the top edge and content is scrolled
        // past, it scrolls up 60 px; when it touches the bottom and offset plus extent is still
        // short of the range, it scrolls down 60 px.
        if ((this.dragBounds.top <= 0) && (offset > 0)) {
            smoothScrollBy(-SCROLL_DISTANCE, 0);
        } else if ((this.dragBounds.bottom >= height) && (offset + extent < range)) {
            smoothScrollBy(SCROLL_DISTANCE, 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (this.dragDrawable != null)
            this.dragDrawable.draw(canvas);
    }
}
