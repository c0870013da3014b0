/*
 * SurfaceView that owns one ECOpenGlRender for its whole life. UseOpenGL2 reports whether a view
 * is of this type.
 */
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * A video view drawn with OpenGL ES 2 through its ECOpenGlRender.
 */
public class ECOpenGlView extends SurfaceView {

    /**
     * Created with the view and final, so getRenderer returns the same instance every time.
     */
    private final ECOpenGlRender renderer = new ECOpenGlRender();

    public ECOpenGlView(Context context) {
        super(context);
    }

    public ECOpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ECOpenGlRender getRenderer() {
        return renderer;
    }

    /** Whether the view is drawn with OpenGL ES 2. */
    public static boolean UseOpenGL2(View view) {
        // True only for ECOpenGlView instances; false for null and for other views.
        return view instanceof ECOpenGlView;
    }
}
