/*
 * Detects the soft keyboard by checking the height of the decor view's visible frame on each
 * global layout pass. A drop of more than 200 pixels from the last accepted height is reported as
 * shown, and a rise of more than 200 as hidden. lastHeight holds that accepted height between
 * passes. watch creates an instance and attaches the listener.
 */
package com.zalvenor.www.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardWatcher {
    public interface KeyboardListener{
        /**
         * 将会被call多次！每次变化一次call一次
         * */
        void onKeyboardShown(int height);

        void onKeyboardHidden(int height);
    }

    /**
     * Null until setListener runs, so each callback is guarded.
     */
    private KeyboardWatcher.KeyboardListener listener;
    public static void watch(Activity activity,KeyboardWatcher.KeyboardListener listener){
        // The caller keeps no reference; the instance stays reachable through the layout listener
        // registered on the decor view.
        new KeyboardWatcher(activity).setListener(listener);
    }
    public KeyboardWatcher(Activity activity){
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int height = r.height();
                System.out.println(""+height);
                // The first pass only records a baseline and reports nothing.
                if(lastHeight == 0){
                    lastHeight = height;
                    return;
                }
                if(lastHeight == height)
                    return;
                // Example: lastHeight 1800 and height 1000 gives onKeyboardShown(800), and
                // lastHeight becomes 1000. A change of 200 or less keeps the old baseline, so
                // small shifts add up against it.
                if(lastHeight - height > 200){
                    if(listener!=null) {
                        listener.onKeyboardShown(lastHeight-height);
                    }
                    lastHeight = height;
                }else if(height - lastHeight > 200){
                    if(listener!=null) {
                        listener.onKeyboardHidden(height-lastHeight);
                    }
                    lastHeight = height;
                }
            }
        });

    }

    /**
     * 0 means no baseline has been recorded yet.
     */
    int lastHeight;

    private void setListener(KeyboardListener listener){
        this.listener = listener;
    }

    /**
     * Set in the constructor before the layout listener is added, then read on each layout pass.
     */
    private View decorView ;

}
