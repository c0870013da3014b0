// Stand-in for org.webrtc.GlRectDrawer as bundled with the VoIP SDK, which no registry serves:
// draws video frames; nothing is ever drawn.
package org.webrtc;

public class GlRectDrawer implements RendererCommon.GlDrawer {

    @Override
    public void release() {
    }
}
