// Stand-in for org.webrtc.SurfaceViewRenderer as bundled with the VoIP SDK, which no registry
// serves: a plain SurfaceView that keeps its settings; no frames are ever rendered.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView {

    private boolean mirror;
    private RendererCommon.ScalingType scalingType;
    private RendererCommon.RendererEvents events;

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        this.events = events;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void release() {
        events = null;
    }
}
