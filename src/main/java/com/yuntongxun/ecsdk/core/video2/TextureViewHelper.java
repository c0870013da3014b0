/*
 * Helper for ECTextureViewRenderer. init and restoreState do nothing, saveState hands back the
 * state it gets, and touches are never consumed.
 */
package com.yuntongxun.ecsdk.core.video2;

import android.content.Context;
import android.os.Parcelable;
import android.view.MotionEvent;

/**
 * Saved state and touch handling of an ECTextureViewRenderer; the view keeps no extra state.
 */
final class TextureViewHelper {

    final Context context;
    final ECTextureViewRenderer owner;

    TextureViewHelper(Context context, ECTextureViewRenderer owner) {
        this.context = context;
        this.owner = owner;
    }

    void init() {
    }

    void restoreState(Parcelable state) {
    }

    Parcelable saveState(Parcelable state) {
        // Returns the superclass state as it is, adding nothing.
        return state;
    }

    boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch to the rest of the view's handling.
        return false;
    }
}
