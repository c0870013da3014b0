/*
 * Passes screen-capture frames to native video code for VoIP calls. CaptureScreen registers a
 * separately created instance with the VoIP call service, creating that instance and fetching the
 * service only on the first call. It then asks the service to release its remote side. transfData
 * hands each frame buffer to the native ProvideScreeData. GetScreenRect returns a fixed size and
 * does not measure the display.
 */
package com.yuntongxun.ecsdk.core.voip;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.yuntongxun.ecsdk.core.connection.SdkContext;
import com.yuntongxun.ecsdk.core.log.ECLogger;
import com.yuntongxun.ecsdk.core.service.VoipCallService;

public class ScreenCaptureAndroid {

    private static final String TAG = ECLogger.tagFor(ScreenCaptureAndroid.class);

    private ScreenCaptureAndroid screenCaptureAndroid;
    private VoipCallService videoCaptureStub;

    /**
     * Bound to the main thread's looper, so any messages it handles run on the UI thread.
     */
    private Handler handler = new ScreenCaptureHandler(this, Looper.getMainLooper());

    ScreenCaptureAndroid() {

    }

    public void CaptureScreen() {
        ECLogger.d(TAG, "CaptureScreen");
        if (screenCaptureAndroid == null) {
            ECLogger.d(TAG, "set value for screenCaptureAndroid");
            // The registered object is a new instance, not this one, and it is reused on later
            // calls.
            this.screenCaptureAndroid = new ScreenCaptureAndroid();
        }
        if (videoCaptureStub == null) {
            videoCaptureStub = SdkContext.getVoipCallService();
            videoCaptureStub.setScreenCapture(screenCaptureAndroid);
            ECLogger.d(TAG, "set value for videoCaptureStub");
        }
        if (videoCaptureStub != null) {
            try {
                // Runs on every call once the service is known; a RemoteException is ignored.
                VoipCallService.releaseRemote();
            } catch (RemoteException e) {

            }
        }
    }

    public int[] GetScreenRect() {
        // Always 1080 by 1920, whatever the actual display is.
        return new int[]{1080, 1920};
    }



    /**
     * Implemented in native code through JNI.
     */
    native void ProvideScreeData(Object video_capture_obj, byte[] data, int data_size, int width, int height);

    public void transfData(byte[] bA, int rotation, int width, int height) {
        // The capture object is passed as null, and the size is the whole array length, so the
        // entire array is offered as one frame.
        this.ProvideScreeData(null, bA, bA.length, width, height);
    }
}
