package com.yuntongxun.ecsdk.core.video2;

/**
 * Renderer events of an ECTextureViewRenderer.
 */
final class TextureViewRendererListener implements org.webrtc.d.b {

    final ECTextureViewRenderer owner;

    TextureViewRendererListener(ECTextureViewRenderer owner) {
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
