// Stand-in for org.webrtc.SurfaceViewRenderer as bundled (obfuscated) with the VoIP SDK, which no
// registry serves: a plain SurfaceView that keeps its settings; no frames are ever rendered.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.core.egl.EglEnvironment;

public class _SurfaceViewRenderer extends SurfaceView {

    private boolean mirror;
    private RendererCommon.ScalingType scalingType;
    private RendererCommon.RendererEvents events;

    public _SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** init */
    public void a(EglEnvironment.SharedContext sharedContext, RendererCommon.RendererEvents events, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.events = events;
    }

    /** setMirror */
    public void a(boolean mirror) {
        this.mirror = mirror;
    }

    /** setScalingType */
    public void a(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /** release */
    public void a() {
        events = null;
    }
}
