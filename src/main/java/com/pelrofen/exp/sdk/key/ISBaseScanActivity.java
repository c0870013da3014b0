/*
 * Runs a portrait camera screen for card scanning. onResume opens the back camera, the inner
 * Preview view group sizes and starts the preview, and a one-shot preview callback passes each
 * frame to a DetectThread. That thread computes the scan band with getPositionWithArea and hands
 * the NV21 frame to the recognizeCard hook, which returns 0 here. A zero result re-arms the
 * one-shot callback for the next frame; a non-zero result ends the loop. DetectView draws the
 * dimmed mask, the corner brackets and a centre line using the same getPositionWithArea rule,
 * while a Handler loop calls autoFocus every two seconds and addTipsView adds a tip text plus
 * close and torch buttons.
 */
package com.pelrofen.exp.sdk.key;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 填写身份证和银行卡扫描界面
 */
public class ISBaseScanActivity extends Activity implements Camera.PreviewCallback {

    /**
     * Intent extra keys read in onCreate. Each one overrides the default of the matching field:
     * orientation, the three colours, the close button, the three dp values of the scan band,
     * continuous focus, full-screen preview and bar mode. Colour extras are ARGB ints and the dp
     * extras are floats, so a caller must put them with those types or Bundle falls back to the
     * defaults.
     */
    public static final String EXTRA_KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";
    public static final String ORIENTATION_HORIZONTAL = "ORIENTATION_HORIZONTAL";
    public static final String ORIENTATION_VERTICAL = "ORIENTATION_VERTICAL";
    public static final String EXTRA_KEY_COLOR_NORMAL = "EXTRA_KEY_COLOR_NORMAL";
    public static final String EXTRA_KEY_COLOR_MATCH = "EXTRA_KEY_COLOR_MATCH";
    public static final String EXTRA_KEY_COLOR_CLIP = "EXTRA_KEY_COLOR_CLIP";
    public static final String EXTRA_KEY_SHOW_CLOSE = "EXTRA_KEY_SHOW_CLOSE";
    public static final String EXTRA_KEY_PREVIEW_HEIGHT = "EXTRA_KEY_PREVIEW_HEIGHT";
    public static final String EXTRA_KEY_PREVIEW_MATCH_LEFT = "EXTRA_KEY_PREVIEW_MATCH_LEFT";
    public static final String EXTRA_KEY_PREVIEW_MATCH_TOP = "EXTRA_KEY_PREVIEW_MATCH_TOP";
    public static final String EXTRA_KEY_BOOL_CONTIUE_AUTOFOCUS = "EXTRA_KEY_BOOL_CONTIUE_AUTOFOCUS";
    public static final String EXTRA_KEY_BOOL_ALL_SCREEN = "EXTRA_KEY_BOOL_ALL_SCREEN";
    public static final String EXTRA_KEY_BOOL_BAR = "EXTRA_KEY_BOOL_BAR";

    public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
    /**
     * Root layout set as the content view in onCreate; addTipsView adds its tip text and buttons
     * here, on top of the Preview.
     */
    RelativeLayout mRootView;
    int cameraCurrentlyLocked;
    int defaultCameraId;
    /**
     * Opened in onResume, then released and set to null in onPause. The tap listener, the focus
     * Handler and the torch helpers check it for null, which is how they stop acting once the
     * activity is paused.
     */
    Camera mCamera;
    private Preview mPreview;
    int numberOfCameras;
    /**
     * Created lazily on the first preview frame in onPreviewFrame and kept across pause and
     * resume; onDestroy stops it.
     */
    DetectThread mDetectThread;
    boolean mDebugMode = false;

    /**
     * Read by yuv2rgba, which adds an extra 90 degree rotation when this is true, and by
     * addTipsView, which uses the top-aligned tip layout when this is true.
     */
    boolean mSmallCardRectMode = true;  //use the small card rect
    /**
     * ARGB defaults used when no extra is supplied. mColorNormal and mColorMatch colour the corner
     * brackets in DetectView, and mColorClip dims the area outside the scan band.
     */
    private int mColorNormal = 0xFF2A7DF3;
    private int mColorMatch = 0xFF01D2FF;
    private int mColorClip = 0x66000000;
    private String mTips = null;
    /**
     * Set by setCardType; only TYPE_BANKCARD makes it true.
     */
    private boolean mPreviewForBankCard = false; // true for BankCard, false for IDCard

    protected final int TYPE_BANKCARD = 0;
    protected final int TYPE_IDCARD = 1;

    /**
     * False on the first onResume because the surface callbacks will start the preview then. It is
     * set true at the end of onResume and cleared in surfaceDestroyed, so a later onResume
     * reattaches the surface by hand only when the surface survived the pause.
     */
    boolean mNeedInitCameraInResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rest of the class relies on portrait: frame width and height are swapped before the
        // scan band is computed, and the preview height is used as the view width.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // On KitKat and later, sticky immersive mode hides both system bars and lets them
            // return only briefly after a swipe.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Every extra has a default, so an intent without extras keeps these values. Here
        // boolAllScreen and barRecognize default to true, whatever their field initialisers hold.
        Intent i = getIntent();
        String orientation = null;
        if (i != null) {
            orientation = i.getStringExtra(EXTRA_KEY_ORIENTATION);
            mColorMatch = i.getIntExtra(EXTRA_KEY_COLOR_MATCH, 0xFF01D2FF);
            mColorNormal = i.getIntExtra(EXTRA_KEY_COLOR_NORMAL, 0xFF2A7DF3);
            mShowClose = i.getBooleanExtra(EXTRA_KEY_SHOW_CLOSE, false);
            mColorClip = i.getIntExtra(EXTRA_KEY_COLOR_CLIP, mColorClip);
            borderHeightVar = i.getFloatExtra(EXTRA_KEY_PREVIEW_HEIGHT, borderHeightVar);
            padding_leftrightVar = i.getFloatExtra(EXTRA_KEY_PREVIEW_MATCH_LEFT, padding_leftrightVar);
            borderHeightFromTop = i.getFloatExtra(EXTRA_KEY_PREVIEW_MATCH_TOP, borderHeightFromTop);
            mBoolAutoFocus = i.getBooleanExtra(EXTRA_KEY_BOOL_CONTIUE_AUTOFOCUS, false);
            boolAllScreen = i.getBooleanExtra(EXTRA_KEY_BOOL_ALL_SCREEN, true);
            barRecognize = i.getBooleanExtra(EXTRA_KEY_BOOL_BAR, true);
        }

        if (orientation != null && orientation.equals(ORIENTATION_HORIZONTAL)) {
            mSmallCardRectMode = true;
        }

        // The Preview is added to the root before addTipsView runs, so the tip views are stacked
        // above the camera surface.
        mPreview = new Preview(this);
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout content = new RelativeLayout(this);
        content.setBackgroundColor(0xAA666666);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        content.addView(mPreview, params);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params2.bottomMargin = (int) (50 * density);
        setContentView(content);
        mRootView = content;
        // Runs before any camera is open; the torch buttons it creates look up mCamera only when
        // they are tapped.
        addTipsView(TYPE_BANKCARD);

        // Find the total number of cameras available
        numberOfCameras = Camera.getNumberOfCameras();
        // Find the ID of the back-facing ("default") camera
        CameraInfo cameraInfo = new CameraInfo();
        // defaultCameraId stays 0 when no back-facing camera is found, so camera 0 is opened
        // instead. With no cameras at all, Camera.open fails in onResume and the activity
        // finishes.
        for (int id = 0; id < numberOfCameras; id++) {
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
                defaultCameraId = id;
                break;
            }
        }

        // The mkdir result is ignored, so an existing directory or a failed creation changes
        // nothing here.
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        new File(sdcard + "/bcs").mkdir();

        // A tap asks for a single autofocus with no callback; any exception it raises is printed
        // and ignored.
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mCamera != null) mCamera.autoFocus(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread exists only after the first preview frame; stopRun feeds it the one-byte
        // sentinel that ends its loop.
        if (mDetectThread != null) {
            mDetectThread.stopRun();
        }
        // Removing pending what-100 messages stops the two-second autofocus loop from outliving
        // the activity.
        mHandler.removeMessages(100);
    }

    /**
     * Pass TYPE_BANKCARD or TYPE_IDCARD; any other value counts as an ID card.
     */
    protected void setCardType(int type) {
        mPreviewForBankCard = (type == TYPE_BANKCARD);
    }

    /**
     * Reopens the camera on every resume because onPause releases it. It then attaches the camera
     * to the Preview, sets its display rotation and arms a one-shot frame callback; if opening
     * fails the activity finishes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Camera.open throws RuntimeException when opening fails. updatePreviewUI runs inside
            // the same try, so a RuntimeException from an override also finishes the activity.
            mCamera = Camera.open(defaultCameraId);
            updatePreviewUI(mRootView, mCamera);
        } catch (RuntimeException re) {
            re.printStackTrace();
            showFailedDialogAndFinish();
            return;
        }

        cameraCurrentlyLocked = defaultCameraId;
        // setCamera reads the supported preview sizes and requests a layout, which makes onMeasure
        // choose mPreviewSize before surfaceChanged uses it.
        mPreview.setCamera(mCamera);
        setDisplayOrientation();
        try {
            // A one-shot callback delivers a single frame, and DetectThread re-arms it after each
            // recognition, so normally only one frame waits in the capacity-one queue.
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mNeedInitCameraInResume) { // reattach the existing surface to the reopened camera
            // When the surface outlived the pause, no surface callbacks arrive for the new camera.
            // Calling them directly sets the preview display and restarts the preview, and the
            // focus loop is restarted here because onPreviewFrame starts it only when it creates a
            // DetectThread.
            mPreview.surfaceCreated(mPreview.mHolder);
            mPreview.surfaceChanged(mPreview.mHolder, 0, mPreview.mSurfaceView.getWidth(), mPreview.mSurfaceView.getHeight());
            mHandler.sendEmptyMessageDelayed(100, 100);
        }
        mNeedInitCameraInResume = true;
    }

    /**
     * Finishes without showing anything; it is called when the camera cannot be opened or its
     * preview display cannot be set.
     */
    void showFailedDialogAndFinish() {
        finish();
    }

    /**
     * Computes the display rotation for the back camera as the sensor orientation minus the screen
     * rotation, wrapped into 0 to 359.
     */
    void setDisplayOrientation() {
        CameraInfo info = new CameraInfo();
        Camera.getCameraInfo(defaultCameraId, info);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        // Example: sensor orientation 90 with Surface.ROTATION_0 gives (90 - 0 + 360) % 360 = 90,
        // which turns the landscape sensor image upright in portrait.
        int result = (info.orientation - degrees + 360) % 360;
        try {
            mCamera.setDisplayOrientation(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list means the parameter has no supported values, which counts as unsupported.
     */
    public boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared and the Preview detached before release, so later callbacks and
        // surfaceChanged do not touch a released camera. mCamera is nulled even if release threw.
        if (mCamera != null) {
            try {
                mCamera.setOneShotPreviewCallback(null);
                mPreview.setCamera(null);
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
    }

    /**
     * Runs on the main thread, where the camera was opened. It only hands the frame off, so
     * recognition stays on DetectThread.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Parameters param = camera.getParameters();
        Size size = param.getPreviewSize();

        // The first frame starts detection. The timed autofocus loop starts here only when
        // continuous focus was not requested, because in that case surfaceChanged sets a focus
        // area and a continuous mode instead.
        if (mDetectThread == null) {
            mDetectThread = new DetectThread();
            mDetectThread.start();

            if (!mBoolAutoFocus) {
                mHandler.sendEmptyMessageDelayed(100, 100);
            }
        }

        // The size is sensor-oriented, for example 1920 x 1080 even though the screen is portrait.
        mDetectThread.addDetect(data, size.width, size.height);
    }

    /**
     * Called from DetectThread after a frame gives no result, to request the next single frame;
     * any exception is printed.
     */
    private void resumePreviewCallback() {
        if ((mCamera != null) || isFinishing()) {
            try {
                mCamera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts an NV21 frame to a Bitmap by compressing it to JPEG at quality 80 and decoding the
     * result. border holds four x,y points as eight ints; the crop is their bounding box, rotated
     * by rotation degrees plus 90 more in small-card mode. Returns the whole bitmap when border is
     * null, and null on any exception, for example a box that falls outside the image.
     */
    protected Bitmap yuv2rgba(byte[]
                                      data, int width, int height, int[] border, int rotation) {
        Bitmap inputImage = null;
        try {
            YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuvimage.compressToJpeg(new Rect(0, 0, width, height), 80, baos);
            byte[] rawImage = baos.toByteArray();
            inputImage = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            if (border == null)
                return inputImage;
            Matrix m = new Matrix();
            m.postRotate(rotation);
            if (mSmallCardRectMode)
                m.postRotate(90);

            // Example: points (100,50), (500,60), (510,300) and (90,310) give x from 90 to 510 and
            // y from 50 to 310, so a 420 x 260 region is cut out before rotation.
            int minx = Integer.MAX_VALUE;
            int miny = Integer.MAX_VALUE;
            int maxx = 0;
            int maxy = 0;
            for (int i = 0; i < 4; i++) {
                if (minx > border[i * 2])
                    minx = border[i * 2];
                if (maxx < border[i * 2])
                    maxx = border[i * 2];
                if (miny > border[i * 2 + 1])
                    miny = border[i * 2 + 1];
                if (maxy < border[i * 2 + 1])
                    maxy = border[i * 2 + 1];
            }

            Bitmap rotated = Bitmap.createBitmap(inputImage, minx, miny, maxx - minx, maxy - miny, m, false);
            // Frees the full decoded frame once the crop has been taken.
            inputImage.recycle();
            return rotated;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Hook for subclasses, called on DetectThread with the raw NV21 frame in sensor orientation
     * and border as [top, left, bottom, right] in the rotated portrait frame. Returning 0 requests
     * the next frame. Any other value ends the detection loop, and no further frames are
     * requested.
     */
    public int recognizeCard(byte[] data, int width, int height, int[] border, boolean barMode) {
        //should be implemented
        return 0;
    }

    /**
     * When true the SurfaceView fills the whole Preview; when false onLayout keeps the aspect
     * ratio of the chosen preview size.
     */
    private boolean boolAllScreen = true;
    /**
     * True selects continuous focus: surfaceChanged sets a focus area through focusOnTouch, and
     * onPreviewFrame skips the timed autoFocus loop.
     */
    private boolean mBoolAutoFocus = false;

    /**
     * Message 100 drives periodic focus. Each message calls autoFocus and schedules the next one
     * 2000 ms later while a camera is open, so the loop stops by itself once onPause nulls
     * mCamera. The Handler is created on the main thread, so its messages run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                try {
                    if (mCamera != null) mCamera.autoFocus(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mCamera != null) mHandler.sendEmptyMessageDelayed(100, 2000);
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Scan band sizes in dp: band height, distance from the top and inset on each side. Each can
     * be replaced by a float extra and is converted to pixels in getPositionWithArea and
     * focusOnTouch.
     */
    float borderHeightVar = 40; //40 dp
    float borderHeightFromTop = 100; //100 dp
    float padding_leftrightVar = 60; //60 dp
    boolean barRecognize = false;
    /**
     * Selects the band geometry in getPositionWithArea and the direction of the centre line that
     * DetectView draws.
     */
    boolean isVertical = true;

    /**
     * Last band computed by getPositionWithArea, as [top, left, bottom, right] in pixels. Every
     * call overwrites it, whether it comes from the drawing thread or the detection thread.
     */
    int[] borderLeftAndRight = new int[4];

    /**
     * Returns the scan band as a map with keys left, right, top and bottom, in pixels of a
     * newWidth x newHeight area. Horizontal sizes are multiplied by scale and vertical ones by
     * scaleH. DetectView passes its size-to-preview ratios as the scales, and DetectThread passes
     * 1.
     */
    public Map<String, Float> getPositionWithArea(int newWidth, int newHeight, float scale, float scaleH) {
        float borderHeight = ScreenUtil.dp2px(this, borderHeightVar);
        borderHeight *= scaleH;
        float padding_left = 0;
        float padding_right = newWidth;
        float padding_top = 0;
        float padding_bottom = 0;
        Map<String, Float> map = new HashMap<String, Float>();

        // Example where the dp conversions give a 120 px band height, a 180 px side inset and a
        // 300 px top offset, with newWidth 1080 and scales of 1. Outside bar mode the band is left
        // 180, right 900, top 300, bottom 420. In bar mode it spans 0 to 1080 and is one dp tall.
        if (isVertical) {
            float padding_leftright = ScreenUtil.dp2px(this, padding_leftrightVar);
            float borderHeightFromTopValue = ScreenUtil.dp2px(this, borderHeightFromTop);

            if (barRecognize) {
                padding_left = 0;
                padding_right = newWidth;
                borderHeight = ScreenUtil.dp2px(this, 1) * scaleH;
            } else {
                padding_left = (padding_leftright) * scale;
                padding_right = newWidth - (padding_leftright) * scale;
            }

            padding_top = (borderHeightFromTopValue) * scaleH;
            padding_bottom = padding_top + borderHeight;
        } else {
            // Horizontal variant: the band is borderHeightVar wide (times scale), centred
            // horizontally, and 1000 times scaleH tall, centred vertically.
            float padding_lefttop = ScreenUtil.dp2px(this, borderHeightVar);
            padding_left = (newWidth - padding_lefttop * scale) / 2.0f;
            padding_right = newWidth - padding_left;
            padding_top = (newHeight - scaleH * 1000) / 2.0f;
            padding_bottom = newHeight - padding_top;
        }

        borderLeftAndRight[0] = (int) padding_top;
        borderLeftAndRight[1] = (int) padding_left;
        borderLeftAndRight[2] = (int) padding_bottom;
        borderLeftAndRight[3] = (int) padding_right;

        Log.e("preview", "newWidth:" + newWidth + "newHeight:" + newHeight +
                "scale:" + scale + ",scaleH:" + scaleH + ",border：" + Arrays.toString(borderLeftAndRight));

        map.put("left", padding_left);
        map.put("right", padding_right);
        map.put("top", padding_top);
        map.put("bottom", padding_bottom);
        return map;
    }

    /**
     * Lays out the camera SurfaceView, the DetectView overlay and two result TextViews, and
     * receives the surface callbacks that configure and start the preview. Child 0 must be the
     * SurfaceView and child 1 the DetectView, because onLayout addresses them by index.
     */
    class Preview extends ViewGroup implements SurfaceHolder.Callback {

        SurfaceView mSurfaceView;
        SurfaceHolder mHolder;
        Size mPreviewSize;
        List<Size> mSupportedPreviewSizes;
        Camera mCamera;
        DetectView mDetectView;

        Preview(Context context) {
            super(context);

            // Sets the activity's mDensity, which onLayout uses to place the result texts.
            mDensity = getResources().getDisplayMetrics().density;

            mSurfaceView = new SurfaceView(context);
            addView(mSurfaceView);
            mDetectView = new DetectView(context);
            addView(mDetectView);


            // Both result TextViews are filled by showView.
            mResultValue = new TextView(ISBaseScanActivity.this);
            mResultValue.setGravity(Gravity.CENTER);
            mResultValue.setText("");
            mResultValue.setTextSize(12);
            mResultValue.setTextColor(Color.YELLOW);
            addView(mResultValue);

            mResultValueAll = new TextView(ISBaseScanActivity.this);
            mResultValueAll.setGravity(Gravity.CENTER);
            mResultValueAll.setText("");
            mResultValueAll.setTextColor(Color.RED);
            mResultValue.setTextSize(18);

            addView(mResultValueAll);

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            mHolder = mSurfaceView.getHolder();
            // The registered callback makes surface creation, change and destruction drive the
            // preview; onResume calls the first two itself when the surface already exists.
            mHolder.addCallback(this);
        }

        /**
         * A null camera only clears the reference and keeps the last list of supported sizes.
         */
        public void setCamera(Camera camera) {
            mCamera = camera;
            if (mCamera != null) {
                try {
                    mSupportedPreviewSizes = mCamera.getParameters().getSupportedPreviewSizes();
                    requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Takes whatever size the parent offers, since the suggested minimums are 0, then picks
         * the preview size that fits it best. mPreviewSize stays null until a camera has been set.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Must measure with an exact size
            final int width = resolveSize(getSuggestedMinimumWidth(),
                    widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(),
                    heightMeasureSpec);
            setMeasuredDimension(width, height);

            if (mSupportedPreviewSizes != null) {
                mPreviewSize = getOptimalPreviewSize(mSupportedPreviewSizes, width, height, 0);
            }
        }

        /**
         * Runs only when the bounds change. The SurfaceView and DetectView are centred at the
         * preview aspect ratio, with the preview height used as the width because of portrait.
         * Example with boolAllScreen false, a 1080 x 2160 view and a 1920 x 1080 preview: 1080 x
         * 1920 is not greater than 2160 x 1080, so the child height is 1920 x 1080 / 1080 = 1920
         * and the child spans y 120 to 2040.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (changed && getChildCount() > 0) {
                final View child = getChildAt(0);

                final int width = r - l;
                final int height = b - t;

                int previewWidth = width;
                int previewHeight = height;
                if (!boolAllScreen && mPreviewSize != null) {
                    previewWidth = mPreviewSize.height;
                    previewHeight = mPreviewSize.width;
                }

                // Center the child SurfaceView within the parent.
                if (width * previewHeight > height * previewWidth) {
                    final int scaledChildWidth = previewWidth * height / previewHeight;

                    child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                    mDetectView.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                } else {
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    child.layout(0, (height - scaledChildHeight) / 2,
                            width, (height + scaledChildHeight) / 2);
                    mDetectView.layout(0, (height - scaledChildHeight) / 2,
                            width, (height + scaledChildHeight) / 2);
                }

                // Child 1 is the DetectView, so this lays it out again over the full bounds,
                // replacing the centred box set above.
                View v1 = getChildAt(1);
                v1.layout(l, t, r, b);
                // The result texts sit near the bottom edge: the first between 192 dp and 96 dp
                // above it, the second between 96 dp and 48 dp above it, each with an 8 dp right
                // margin.
                mResultValue.layout(l, (int) (b - 192 * mDensity), (int) (r - 8 * mDensity), (int) (b - 8 * 12 * mDensity));
                mResultValueAll.layout(l, (int) (b - 8 * 12 * mDensity), (int) (r - 8 * mDensity), (int) (b - 8 * 6 * mDensity));
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, tell the camera where to draw.
            try {
                if (mCamera != null) {
                    mCamera.setPreviewDisplay(holder);
                }
            } catch (Exception e) {
                // If the preview display cannot be set, nothing can be shown, so the activity
                // finishes.
                showFailedDialogAndFinish();
                Log.e(TAG, "IOException caused by setPreviewDisplay()", e);
            }
        }

        /**
         * Stops the preview and clears mNeedInitCameraInResume, so the next onResume waits for the
         * recreated surface's own callbacks instead of calling them by hand.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mCamera != null) {
                try {
                    mCamera.stopPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mNeedInitCameraInResume = false;
        }

        /**
         * Swaps w and h so that w is the longer side. It keeps the sizes whose width/height ratio
         * is within 0.15 of w/h and returns the one whose width is closest to the longer side.
         * Example: a 1080 x 1920 view gives ratio 1.78 and target 1920; 640 x 480 (1.33) is
         * rejected, 1280 x 720 differs by 640 and 1920 x 1080 by 0, so 1920 x 1080 wins.
         */
        private Size getOptimalPreviewSize(List<Size> sizes, int w, int h, int rotation) {
            final float ASPECT_TOLERANCE = 0.15f;
            float targetRatio = 0;
            // With a zero dimension the ratio stays 0, so normal sizes fail the tolerance test and
            // the first listed size is returned.
            if (w > 0 && h > 0) {
                if (w <= h) {
                    int t = w;
                    w = h;
                    h = t;
                }

                targetRatio = (float) w / h;
            }

            int targetHeight = Math.max(w, h);

            Size optimalSize = null;
            // Starting at targetHeight means a candidate is kept only if its width differs from
            // the target by less than the target itself.
            int minDiff = targetHeight;
            for (Size size : sizes) {
                float ratio = (float) size.width / size.height;
                Log.d(TAG, size.width + ",h:" + size.height + ",r:" + ratio + ",radio:" + targetRatio);
                if (Math.abs(ratio - targetRatio) < ASPECT_TOLERANCE) {
                    int wTemp = Math.abs(size.width - targetHeight);
                    Log.d(TAG, "h:" + size.height + ",dif:" + minDiff);
                    if (minDiff > wTemp) {
                        optimalSize = size;
                        minDiff = wTemp;
                    }
                }
            }

            // Cannot find the one match the aspect ratio, ignore the
            // requirement
            if (optimalSize != null)
                return optimalSize;

            // Fallback when no size is within tolerance: the camera's first listed size.
            return sizes.get(0);
        }

        /**
         * Needs mPreviewSize from onMeasure; if it is still null, the exception is caught and the
         * preview is not started. NV21 is requested because yuv2rgba and recognizeCard read frames
         * in that layout.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mCamera != null) {
                try {
                    Camera.Parameters parameters = mCamera.getParameters();
                    parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    requestLayout();
                    mDetectView.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
                    mCamera.setParameters(parameters);
                    if (mDebugMode) Log.e(TAG, "xxx  " + parameters.flatten());
                    // focusOnTouch reads and writes the parameters itself, so it has to come after
                    // the setParameters above, or that call would overwrite its focus settings.
                    if (mBoolAutoFocus) focusOnTouch();
                    mCamera.startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Passes a detected quadrilateral (eight ints, four x,y points) to DetectView. Any thread
         * may call it, because DetectView uses postInvalidate.
         */
        public void showBorder(int[] rect, boolean matched) {
            mDetectView.showBorder(rect, matched);
        }
    }

    /**
     * Hook for subclasses, called in onResume right after the camera opens and before it is
     * attached to the Preview; a RuntimeException thrown here finishes the activity.
     */
    public void updatePreviewUI(RelativeLayout content, Camera camera) {

    }

    /**
     * Consumer of preview frames. The main thread queues each frame with addDetect, and this
     * thread blocks on take, so recognizeCard runs off the UI thread.
     */
    class DetectThread extends Thread {
        /**
         * Capacity one, and add throws IllegalStateException when the queue is full; the one-shot
         * callback scheme keeps the number of waiting frames at one.
         */
        ArrayBlockingQueue<byte[]> mPreviewQueue = new ArrayBlockingQueue<>(1);
        int height;
        int width;
        int continue_match_time = 0;

        /**
         * Clears any waiting frame so the sentinel fits, then queues a one-byte array; its width
         * of -1 leaves the stored frame size unchanged.
         */
        public void stopRun() {
            mPreviewQueue.clear();
            addDetect(new byte[]{0}, -1, -1);
        }

        @Override
        public void run() {
            while (true) {
                byte[] data = null;
                try {
                    data = mPreviewQueue.take();
                    // A one-byte array is the stop sentinel from stopRun, since a real NV21 frame
                    // is far larger.
                    if (data.length == 1) {
                        return;
                    }

                    final int[] border;

                    {
                        // the preview frame is rotated, so width and height are swapped
                        int newWidth = height;
                        int newHeight = width;
                        // Scales of 1 keep the band in preview pixels rather than view pixels.
                        float scale = 1.0f;
                        float scaleH = 1.0f;
                        Map<String, Float> area = getPositionWithArea(newWidth, newHeight, scale, scaleH);

                        // border is a local copy built from the returned map, so DetectView
                        // draws cannot change it. Its layout is [top, left, bottom, right].
                        border = new int[]{area.get("top").intValue(), area.get("left").intValue(),
                                area.get("bottom").intValue(), area.get("right").intValue()};
                    }

                    // A non-zero result leaves the loop without re-arming the callback, so the
                    // camera delivers no more frames until onResume arms it again.
                    int ret = recognizeCard(data, width, height, border, barRecognize);
                    if (ret != 0) {
                        break;
                    }
                    resumePreviewCallback();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }

        /**
         * Counts how many corners of the box x, y, cx, cy lie within 120 px on both axes of a
         * point in border, which holds eight ints as points 0 to 3. Top-left is checked against
         * point 3, top-right against point 0, bottom-right against point 1 and bottom-left against
         * point 2. Three or four matches increase continue_match_time; fewer reset it to 0.
         */
        public boolean isMatch(int x, int y, int cx, int cy, int[] border) {
            int groupMatch = 0;
            if (Math.abs(x - border[6]) < 120 && Math.abs(y - border[7]) < 120) {
                groupMatch++;
            }

            if (Math.abs(cx - border[0]) < 120 && Math.abs(y - border[1]) < 120) {
                groupMatch++;
            }

            if (Math.abs(cx - border[2]) < 120 && Math.abs(cy - border[3]) < 120) {
                groupMatch++;
            }

            if (Math.abs(x - border[4]) < 120 && Math.abs(cy - border[5]) < 120) {
                groupMatch++;
            }

            Log.e(TAG, "inside " + Arrays.toString(border) + " <>" + x + ", " + y + ", " + cx + ", " + cy + "           " + groupMatch);
            if (groupMatch > 2) {
                ++continue_match_time;

                // With a threshold of 1, the first frame with three or more matching corners
                // already returns true; a higher threshold would demand that many consecutive
                // matching frames.
                if (continue_match_time >= 1) {
                    return true;
                }
            } else {
                continue_match_time = 0;
            }

            return false;
        }

        /**
         * Records the frame size only for real frames, so the sentinel's -1 leaves the last size
         * in place.
         */
        public void addDetect(byte[] data, int width, int height) {
            Log.e(TAG, "xxx adddetect " + width + " " + height);
            if (width > 0) {
                this.width = width;
                this.height = height;
            }

            // add rather than put: a full queue throws on the calling thread instead of blocking
            // it.
            mPreviewQueue.add(data);
        }
    }

    /**
     * Any thread may call this; the texts are set on the UI thread. Set entries are joined with
     * two spaces, in the set's iteration order.
     */
    public void showView(final String result, final String time, final Set<String> setResultSet) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StringBuffer sb = new StringBuffer();
                for (String text : setResultSet) {
                    sb.append(text + "  ");
                }

                mResultValueAll.setText("当前识别结果集：" + sb.toString() + "\n");
                mResultValue.setText("当前识别结果：" + result + "耗时：" + time);
            }
        });
    }

    /**
     * Overlay drawn over the camera surface. It dims everything outside the scan band and draws
     * coloured corner brackets, an optional detected quadrilateral and a centre line. It
     * recomputes the band on every draw from its own size and the preview size.
     */
    class DetectView extends View {
        Paint paint;
        Path mClipPath = new Path();
        RectF mClipRect = new RectF();
        /**
         * mRadius and cornerStrokeWidth are scaled by density in the constructor, but
         * upateClipRegion resets them to 0 and 4 dp on every draw.
         */
        float mRadius = 12;
        float cornerSize = 40;
        float cornerStrokeWidth = 8;
        int[] border;
        boolean match;
        private Context context;
        float mDateSize;
        float mNumSize;

        public DetectView(Context context) {
            super(context);
            this.context = context;
            paint = new Paint();
            paint.setStyle(Style.STROKE);
            paint.setAntiAlias(true);
            float density = getResources().getDisplayMetrics().density;
            mRadius *= density;
            paint.setTextSize(16 * density);

            // A software layer makes the clipPath with Region.Op.DIFFERENCE in onDraw go through
            // the software renderer.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            mTextPaint = new Paint();
            mTextPaint.setColor(0xFFEEEEEE);
            mTextPaint.setAntiAlias(true);

            cornerStrokeWidth *= density / 2;
        }

        Paint mTextPaint;

        /**
         * rect is kept by reference, not copied; postInvalidate allows this call from a non-UI
         * thread.
         */
        public void showBorder(int[] rect, boolean match) {
            border = rect;
            this.match = match;
            postInvalidate();
        }

        /**
         * Takes the sensor-oriented preview size that onDraw divides by to get its scales;
         * surfaceChanged supplies it.
         */
        public void setPreviewSize(int width, int height) {
            this.previewWidth = width;
            this.previewHeight = height;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        /**
         * Rebuilds mClipPath and mClipRect from getPositionWithArea for the current view size.
         */
        public void upateClipRegion(float scale, float scaleH) {
            float density = getResources().getDisplayMetrics().density;
            mRadius = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            cornerStrokeWidth = 4 * density;
            Map<String, Float> map = getPositionWithArea(getWidth(), getHeight(), scale, scaleH);

            float padding_left = map.get("left");
            float padding_right = map.get("right");
            float padding_top = map.get("top");
            float padding_bottom = map.get("bottom");

            mClipPath.reset();
            mClipRect.set(padding_left, padding_top, padding_right, padding_bottom);
            // With mRadius set to 0 above, the rounded rectangle has square corners.
            mClipPath.addRoundRect(mClipRect, mRadius, mRadius, Direction.CW);
        }

        int previewWidth;
        int previewHeight;

        /**
         * Draws placeholder card-number and expiry text centred horizontally: the first line at
         * 35/54 of padding_top and the second padding_top/6 lower. Example: padding_top 540 places
         * them at y 350 and 440.
         */
        void drawVisualNumber(Canvas canvas, float width, float padding_top, Paint paint, float size) {
            float center = width / 2;
            float y = padding_top * 35 / 54;
            paint.setTextAlign(Align.CENTER);
            mTextPaint.setTextSize(size);
            canvas.drawText(" 0000  0000  0000  0000", center, y, paint);
            canvas.drawText("      00/00", center, y + padding_top / 6, mTextPaint);
        }

        @Override
        public void
        onDraw(Canvas canvas) {
            // Portrait swap again: the preview height matches the view width. Example: a 1080 x
            // 1920 view over a 1920 x 1080 preview gives scale 1080/1080 = 1 and scaleH 1920/1920
            // = 1.
            float scale = (float) getWidth() / previewHeight;
            float scaleH = (float) getHeight() / previewWidth;

            upateClipRegion(scale, scaleH);

            // Clipping with DIFFERENCE limits drawing to the area outside the band, so drawColor
            // dims only the surroundings; restore removes the clip before the brackets are drawn.
            canvas.save();
            canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
            // dim everything outside the scan rect
            canvas.drawColor(mColorClip);
            // From the second draw on, paint still holds the orange 1 px stroke left by the centre
            // line of the previous draw.
            canvas.drawRoundRect(mClipRect, mRadius, mRadius, paint);
            canvas.restore();

            // match comes from the last showBorder call and switches the brackets and the detected
            // outline to mColorMatch.
            if (match)
                paint.setColor(mColorMatch);
            else
                paint.setColor(mColorNormal);

            // Each bracket arm is cornerSize long plus half the stroke and is moved inward by half
            // the stroke, so the thick line stays inside the band's edge.
            float size = cornerSize;
            float width = cornerStrokeWidth;
            paint.setStrokeWidth(width);

            // Upper Left
            canvas.drawLine(mClipRect.left, mClipRect.top + width / 2, mClipRect.left + size + width / 2,
                    mClipRect.top + width / 2, paint);
            canvas.drawLine(mClipRect.left + width / 2, mClipRect.top + width / 2, mClipRect.left + width / 2,
                    mClipRect.top + size + width / 2, paint);

            // Upper Right
            canvas.drawLine(mClipRect.right - size - width / 2, mClipRect.top + width / 2, mClipRect.right,
                    mClipRect.top + width / 2, paint);
            canvas.drawLine(mClipRect.right - width / 2, mClipRect.top + width / 2, mClipRect.right - width / 2,
                    mClipRect.top + size + width / 2, paint);

            // Bottom Right
            canvas.drawLine(mClipRect.right - size - width / 2, mClipRect.bottom - width / 2, mClipRect.right,
                    mClipRect.bottom - width / 2, paint);
            canvas.drawLine(mClipRect.right - width / 2, mClipRect.bottom - size - width / 2, mClipRect.right - width / 2,
                    mClipRect.bottom - width / 2, paint);

            // Bottom Left
            canvas.drawLine(mClipRect.left, mClipRect.bottom - width / 2, mClipRect.left + size + width / 2,
                    mClipRect.bottom - width / 2, paint);
            canvas.drawLine(mClipRect.left + width / 2, mClipRect.bottom - size - width / 2, mClipRect.left + width / 2,
                    mClipRect.bottom - width / 2, paint);

            // The quadrilateral is multiplied by scale on both axes, so its points are taken as
            // preview pixels of the rotated frame.
            if (border != null) {
                paint.setStrokeWidth(3);
                canvas.drawLine(border[0] * scale, border[1] * scale, border[2] * scale, border[3] * scale, paint);
                canvas.drawLine(border[2] * scale, border[3] * scale, border[4] * scale, border[5] * scale, paint);
                canvas.drawLine(border[4] * scale, border[5] * scale, border[6] * scale, border[7] * scale, paint);
                canvas.drawLine(border[6] * scale, border[7] * scale, border[0] * scale, border[1] * scale, paint);
            }

            {// draw line in the center
                // Recomputed for the centre line; the values equal mClipRect because the same
                // sizes and scales are passed.
                Map<String, Float> map = getPositionWithArea(getWidth(), getHeight(), scale, scaleH);
                float padding_left = map.get("left");
                float padding_right = map.get("right");
                float padding_top = map.get("top");
                float padding_bottom = map.get("bottom");

                paint.setColor(0xFFF6B26B);
                paint.setStrokeWidth(1);
                // In vertical mode the line crosses the middle of the band's height; otherwise it
                // runs down the middle of its width.
                if (isVertical) {
                    float line_y = (padding_bottom - padding_top) / 2 + padding_top;
                    canvas.drawLine(padding_left, line_y, padding_right, line_y, paint);
                } else {
                    float line_x = (padding_right - padding_left) / 2 + padding_left;
                    canvas.drawLine(line_x, padding_top, line_x, padding_bottom, paint);
                }
            }

        }

    }

    /**
     * Makes addTipsView add its views only once. It is set only at the end of that method, so an
     * early return on a missing asset leaves it false.
     */
    boolean mHasAddTips = false;
    /**
     * onCreate replaces this with the extra, whose default is false; it also decides whether the
     * torch button is built.
     */
    boolean mShowClose = true; // 显示关闭按钮
    /**
     * Tracks whether the torch is on; the torch button flips it after each turnLightOn or
     * turnLightOff call.
     */
    boolean isFlight = false;
    TextView tips;
    private TextView mResultValue = null;
    private TextView mResultValueAll = null;
    private final String TAG = "ISCardScanActivity";
    /**
     * Placeholder until the Preview constructor stores the display density here.
     */
    private float mDensity = 2.0f;
    /**
     * Adds the tip text and, when mShowClose is true, close and torch buttons to mRootView. When
     * mSmallCardRectMode is false on Honeycomb or later, the tip is rotated 90 degrees along the
     * right edge, with close at the bottom right and torch at the top right. Otherwise the tip
     * sits 100 px from the top, close at the top left and torch at the top right.
     */
    void addTipsView(int type) {
        if (mHasAddTips)
            return;

        tips = new TextView(this);
        tips.setTextSize(16);
        tips.setTextColor(0xffffffff);
        if (mPreviewForBankCard)
            tips.setText(mTips);
        else
            tips.setText(mTips);

        ImageView closeImageView = new ImageView(this);
        final ImageView drawableLeft = new ImageView(this);
        RelativeLayout.LayoutParams param = null;
        RelativeLayout.LayoutParams paramClose = null;
        RelativeLayout.LayoutParams paramFlashImageView = null;
        if (!mSmallCardRectMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            int screen_width = getResources().getDisplayMetrics().widthPixels;
            float density = getResources().getDisplayMetrics().density;
            param = new RelativeLayout.LayoutParams(screen_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
            int margin_right = (int) (20 * density);
            // The tip view is screen-wide and rotates about its centre. A right margin of
            // margin_right minus half the screen width puts that centre margin_right from the
            // right edge. Example: 1080 px at density 3 gives 60 - 540 = -480.
            param.rightMargin = (margin_right - screen_width / 2);
            tips.setRotation(90);
            tips.setGravity(Gravity.CENTER);
            param.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            if (mShowClose) {
                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    Bitmap bitmap = BitmapFactory.decodeStream(getAssets().open("cui_close.png"), null, options);
                    // A missing or undecodable asset returns before any view is added, so neither
                    // the tip nor the buttons appear and mHasAddTips stays false.
                    if (bitmap == null) return;
                    closeImageView.setImageBitmap(bitmap);
                    paramClose = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramClose.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    paramClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    Log.e("density", density + "");
                    Log.e("width", screen_width + "");
                    paramClose.rightMargin = (margin_right);
                    paramClose.bottomMargin = (int) (30 * density);
                    closeImageView.setFocusableInTouchMode(false);
                    closeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("closeImageViewonClick", "onClick");
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });

                } catch (IOException e) {
                    return;
                }
                try {
                    //先通过getAsset方法获取一个流对象
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inSampleSize = 1;
                    //将获得的流转化成bitmap对象
                    final Bitmap drawableLeft_bitmap = BitmapFactory.decodeStream(getAssets().open("cui_flash.png"), null, options1);
                    final Bitmap drawableLeft_close_bitmap = BitmapFactory.decodeStream(getAssets().open("cui_flash_close.png"), null, options1);
                    if (drawableLeft_bitmap == null) return;
                    if (drawableLeft_close_bitmap == null) return;

                    // The torch button starts with the off icon. Each tap swaps the icon and calls
                    // the matching static torch method on the current mCamera, which does nothing
                    // while mCamera is null.
                    drawableLeft.setImageBitmap(drawableLeft_close_bitmap);
                    paramFlashImageView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramFlashImageView.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
                    paramFlashImageView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    Log.e("density", density + "");
                    Log.e("width", screen_width + "");
                    paramFlashImageView.rightMargin = (margin_right);
                    paramFlashImageView.topMargin = ((int) (30 * density));
                    drawableLeft.setFocusableInTouchMode(false);
                    drawableLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isFlight) {
                                drawableLeft.setImageBitmap(drawableLeft_close_bitmap);
                                turnLightOff(mCamera);
                                isFlight = false;
                            } else {
                                drawableLeft.setImageBitmap(drawableLeft_bitmap);
                                turnLightOn(mCamera);
                                isFlight = true;
                            }
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        } else {
            float density = getResources().getDisplayMetrics().density;

            param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // This margin is in pixels, while the button margins below are converted from dp.
            int margin_top = 100;
            param.topMargin = margin_top;
            tips.setGravity(Gravity.CENTER);
            param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            if (mShowClose) {
                try {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;
                    closeImageView.setImageBitmap(BitmapFactory.decodeStream(getAssets().open("cui_close.png"), null, options));
                    //设置属性（包括布局、图片等设置）
                    paramClose = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramClose.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    paramClose.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    int margin_right = (int) (20 * density);
                    int margin_top_button = (int) (30 * density);
                    paramClose.leftMargin = (margin_right);
                    paramClose.topMargin = margin_top_button;
                    closeImageView.setFocusableInTouchMode(false);
                    closeImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("closeImageViewonClick", "onClick");
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    });

                    //先通过getAsset方法获取一个流对象
                    BitmapFactory.Options options1 = new BitmapFactory.Options();
                    options1.inSampleSize = 1;
                    //将获得的流转化成bitmap对象
                    final Bitmap drawableLeft_bitmap = BitmapFactory.decodeStream(getAssets().open("cui_flash.png"), null, options1);
                    final Bitmap drawableLeft_close_bitmap = BitmapFactory.decodeStream(getAssets().open("cui_flash_close.png"), null, options1);
                    if (drawableLeft_bitmap == null) return;
                    if (drawableLeft_close_bitmap == null) return;

                    drawableLeft.setImageBitmap(drawableLeft_close_bitmap);
                    paramFlashImageView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    paramFlashImageView.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    paramFlashImageView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    paramFlashImageView.rightMargin = (margin_right);
                    paramFlashImageView.topMargin = ((int) (30 * density));
                    drawableLeft.setFocusableInTouchMode(false);
                    drawableLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (isFlight) {
                                drawableLeft.setImageBitmap(drawableLeft_close_bitmap);
                                turnLightOff(mCamera);
                                isFlight = false;
                            } else {
                                drawableLeft.setImageBitmap(drawableLeft_bitmap);
                                turnLightOn(mCamera);
                                isFlight = true;
                            }
                        }
                    });
                } catch (IOException e) {
                    // In this layout an IOException is printed and the method goes on, so the tip
                    // is still added; a null torch bitmap, though, returns before any view is
                    // added.
                    e.printStackTrace();
                }
            }
        }
        // A button is added only when its layout params were created in the branch above.
        mRootView.addView(tips, param);
        if (mShowClose) {
            if (paramClose != null) {
                mRootView.addView(closeImageView, paramClose);
            }
            if (paramFlashImageView != null) {
                mRootView.addView(drawableLeft, paramFlashImageView);
            }
        }
        mHasAddTips = true;
    }

    /**
     * Static so it can take any camera. It does nothing without a camera, parameters or a
     * flash-mode list, and sets FLASH_MODE_TORCH only when the device lists it and it is not
     * already active.
     */
    public static void turnLightOn(Camera mCamera) {
        if (mCamera == null) {
            return;
        }
        Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        if (flashModes == null) {
            return;
        }
        String flashMode = parameters.getFlashMode();
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            // Turn on the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * 关闭闪光灯
     */
    public static void turnLightOff(Camera mCamera) {
        // Mirrors turnLightOn with FLASH_MODE_OFF and logs when the device does not list that
        // mode.
        if (mCamera == null) {
            return;
        }
        Parameters parameters = mCamera.getParameters();
        if (parameters == null) {
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // Check if camera flash exists
        String flashMode = parameters.getFlashMode();
        if (flashModes == null) {
            return;
        }
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            // Turn off the flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parameters);
            } else {
                Log.d("turnLightOff", "FLASH_MODE_OFF not supported");
            }
        }
    }

    /**
     * Builds a focus rectangle centred horizontally and on the middle of the scan band, with sides
     * as long as the surface width. It converts the rectangle to the camera's -1000 to 1000 area
     * coordinates and passes it to focusOnRect.
     */
    private void focusOnTouch() {

        int x = mPreview.mSurfaceView.getWidth() / 2;
        int borderHeight = ScreenUtil.dp2px(this, borderHeightVar);
        // Example where the dp conversions give a 120 px band and a 300 px top offset, on a 1080 x
        // 1920 surface. Then y = 360 and the rectangle is (0, -180, 1080, 900). It maps to left
        // -1000, top -1187 clamped to -1000, right 1000 and bottom 937 - 1000 = -63.
        int y = ScreenUtil.dp2px(this, borderHeightFromTop) + borderHeight / 2;

        int half = mPreview.mSurfaceView.getWidth() / 2;
        Rect rect = new Rect(x - half, y - half, x + half, y + half);

        // Each edge maps as v * 2000 / size - 1000; integer division truncates toward zero.
        int left = rect.left * 2000 / mPreview.mSurfaceView.getWidth() - 1000;
        int top = rect.top * 2000 / mPreview.mSurfaceView.getHeight() - 1000;
        int right = rect.right * 2000 / mPreview.mSurfaceView.getWidth() - 1000;
        int bottom = rect.bottom * 2000 / mPreview.mSurfaceView.getHeight() - 1000;
        // Clamping covers left and top below -1000 and right and bottom above 1000.
        if (left < -1000) {
            left = -1000;
        }
        if (top < -1000) {
            top = -1000;
        }
        if (right > 1000) {
            right = 1000;
        }
        if (bottom > 1000) {
            bottom = 1000;
        }

        //如果你是一个自动白平衡模式或者连续自动对焦模式，那么没有必要调用相机的 autoFocus(AutoFocusCallback) 函数。
        //调用setMeteringAreas(List)无论如何不会锁定AE或AWB区域。为了解决这个问题，需要在调用setMeteringAreas(List)
        // 之前设置FOCUS_MODE或者WHITE_BAlANCE参数，来实现锁定的调试，并且在设置完成之后，还需要继续对焦或者白平衡功能
        // 最好是在setMeteringAreas(List)之前就设置对焦和白平衡模式
        focusOnRect(new Rect(left, top, right, bottom));
    }

    /**
     * rect must already be in -1000 to 1000 camera coordinates. Focus mode preference is
     * continuous picture, then fixed, then infinity, else the first supported mode. The area gets
     * the maximum weight 1000, and only when the device supports focus areas.
     */
    protected void focusOnRect(Rect rect) {
        if (mCamera != null) {
            Parameters parameters = mCamera.getParameters();
            {
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                } else if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED)) {
                    parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_FIXED);
                } else if (focusModes.contains(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY)) {
                    parameters.setFocusMode(android.hardware.Camera.Parameters.FOCUS_MODE_INFINITY);
                } else {
                    // FOCUS_MODE_AUTO FOCUS_MODE_MACRO FOCUS_MODE_CONTINUOUS_VIDEO FOCUS_MODE_EDOF
                    parameters.setFocusMode(focusModes.get(0));
                }
            }

            // Any running autofocus pass is cancelled before the new mode and area take effect.
            mCamera.cancelAutoFocus();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Area> areas = new ArrayList<Area>();
                areas.add(new Area(rect, 1000));
                parameters.setFocusAreas(areas);
            }

            // Nothing takes effect until this call. A rejected parameter set throws
            // RuntimeException to the caller, and surfaceChanged catches it.
            mCamera.setParameters(parameters);
        }
    }

}
