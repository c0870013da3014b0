package com.yuntongxun.ecsdk.core.video2;

/**
 * Renderer events of an ECSurfaceViewRenderer.
 */
final class SurfaceViewRendererListener implements org.webrtc.d.b {

    final ECSurfaceViewRenderer owner;

    SurfaceViewRendererListener(ECSurfaceViewRenderer owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
    }

    @Override
    public void a(int width, int height, int rotation) {
        owner.post(owner::requestLayout);
    }
}
