/*
 * SurfaceView that stores a camera index, a capability index, a frame rate and a rotation through
 * setCaptureParams. Nothing shown here reads them back.
 */
package com.yuntongxun.ecsdk.voip.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.yuntongxun.ecsdk.ECVoIPSetupManager;

/**
 * The local camera preview view.
 */
public class ECCaptureView extends SurfaceView {

    private int cameraIndex;
    private int capabilityIndex;
    private int fps;
    private ECVoIPSetupManager.Rotate rotate;

    public ECCaptureView(Context context) {
        super(context);
    }

    public ECCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overwrites all four values at once and does no range or null checks.
     */
    public void setCaptureParams(int cameraIndex, int capabilityIndex, int fps, ECVoIPSetupManager.Rotate rotate) {
        this.cameraIndex = cameraIndex;
        this.capabilityIndex = capabilityIndex;
        this.fps = fps;
        this.rotate = rotate;
    }
}
