/*
 * Reacts to a change in frame resolution by asking the owning texture renderer view to lay itself
 * out again. First-frame events are ignored.
 */
package com.yuntongxun.ecsdk.core.video2;

import org.webrtc.RendererCommon;

/**
 * Renderer events of an ECTextureViewRenderer.
 */
final class TextureViewRendererListener implements RendererCommon.RendererEvents {

    final ECTextureViewRenderer owner;

    TextureViewRendererListener(ECTextureViewRenderer owner) {
        this.owner = owner;
    }

    @Override
    public void onFirstFrameRendered() {
    }

    @Override
    public void onFrameResolutionChanged(int width, int height, int rotation) {
        // post runs requestLayout on the view's UI thread, whatever thread reported the event.
        owner.post(owner::requestLayout);
    }
}
