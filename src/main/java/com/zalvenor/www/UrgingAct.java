/*
 * Runs a portrait camera screen that reads order numbers from preview frames and also accepts
 * typed numbers, then sends each accepted number to the server through ExpressApi.getExpressByNum
 * and lists the returned records. After onResume opens the back camera, each one-shot preview
 * frame goes from onPreviewFrame into RecognizeThread's single-slot queue. The worker thread
 * recognizes text inside the band from computeFrameRect, re-arms the one-shot callback, and posts
 * accepted numbers to the UI thread via showResultOnUi. Server replies reach resultHandler, which
 * appends UrgingBean rows to urgingList, the list that UrgingAdapter also displays. Leaving with a
 * non-empty list hands it to URgingSendAct.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavara.SoundClips;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.pelrofen.exp.sdk.key.ScreenUtil;
import com.zalvenor.www.adapter.UrgingAdapter;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.UrgingBean;
import com.zalvenor.www.sqlite.KuaidiDatabase;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.KeyboardHeightWatcher;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that receives its own camera callbacks: one-shot preview frames, auto-focus completion
 * and runtime-permission results, plus clicks on the bound views.
 */
public class UrgingAct extends BaseAct implements Camera.AutoFocusCallback, Camera.PreviewCallback, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    private static final String LOG_TAG = "PreviewActivityAuto";
    public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
    public static final String EXTRA_KEY_RESULT_DATA = "EXTRA_KEY_RESULT_DATA";
    public static final String EXTRA_KEY_RESULT_TYPE = "EXTRA_KEY_RESULT_TYPE";
    /**
     * Created on the first preview frame, not in onCreate, and stopped in onDestroy with a
     * sentinel frame.
     */
    private RecognizeThread frameProcessor = null;
    private CameraPreview cameraPreview = null;
    /**
     * Opened in onResume and set to null in onPause before release, so code that reads it sees
     * null once the camera is gone.
     */
    private Camera camera = null;
    /**
     * Replaced with the real display density in onCreate; 2.0 only holds until then.
     */
    private float density = 2.0f;
    private float displayDensity;
    private ExpScannerCardUtil scannerUtil = null;
    /**
     * Replaced in onCreate by the app's internal files directory, which is created if it does not
     * exist.
     */
    private String scanDir = Environment.getExternalStorageDirectory() + "/idcardscan/";
    /**
     * The corner markers in ScanFrameView use this colour when highlighted is false and
     * highlightLineColor when it is true.
     */
    private int normalLineColor = 0xFF2A7DF3;
    private int highlightLineColor = 0xFF01D2FF;
    private static final int REQUEST_CAMERA_PERMISSION = 1001;
    private FrameLayout informationLayout;
    private LinearLayout tipLayout, textLayout;
    private ClearEditText orderEditText, mobileEditText, positionEditText;
    private CheckBox flashCheckBox;
    private int backCameraId, cameraCount;
    private TextView continueText, sureButton, mobileText, positionText, orderNumText, shipperText, timeText, gridNumText, totalCountText;
    private RadioGroup endRadioGroup;
    /**
     * lastOrderNo holds the last number submitted by ENTER or by the recognizer, and both the UI
     * thread and RecognizeThread read and write it; on the first scan any number other than the
     * initial eleven zeros counts as new.
     */
    private String lastOrderNo = "00000000000", username = "", phoneBlackList = "", orderBlackList = "";
    private long startTime = System.currentTimeMillis(), lastScanTime = System.currentTimeMillis();
    private UrgingAdapter ocrAdapter;
    private InputMethodManager inputMethodManager;
    private ListView ocrListView;
    private Context context;
    private Ringtone successRingtone, errorRingtone;
    /**
     * Set in onCreate. blackPrefEmpty reads "black" with a default of "1", so it is true only when
     * an empty string was stored explicitly, while repeatPrefEmpty is also true when "repeat" was
     * never stored.
     */
    private boolean repeatPrefEmpty, blackPrefEmpty;
    /**
     * UrgingAdapter holds this same list, so each change here must be followed by
     * notifyDataSetChanged; it is changed only inside resultHandler.
     */
    private List<UrgingBean> urgingList = new ArrayList<>();
    private Dialog loadingDialog;
    private static final int MSG_AUTO_FOCUS = 100;
    ToneGenerator toneGenerator;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Created during construction with no Looper argument, so it runs on the main thread; it
     * receives message codes from submitOrder and is also handed to UrgingAdapter in bindViews.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its code, first closes the current loading dialog and hides
            // a visible soft keyboard.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                //remove the keyboard if it is currently showing
                if (PhoneUtils.isSoftInputShown(context)) {
                    PhoneUtils.hideSoftInput(UrgingAct.this);
                }
            }
            switch (msg.what) {
                case 0://联网成功,非问题件
                    // For code 0 the "res" string is a JSON array, and each of its elements
                    // becomes one list row; e.g. an array of two objects adds two rows and the
                    // counter text shows the new total.
                    JSONArray jsonArray = JSON.parseArray(msg.getData().getString("res"));
                    for (int i = 0; i < jsonArray.size(); i++) {
                        UrgingBean parseUrgingBean = parseUrgingBean(jsonArray.getJSONObject(i));
                        urgingList.add(parseUrgingBean);
                    }
                    ocrAdapter.notifyDataSetChanged();
                    totalCountText.setText("本次共录入 " + urgingList.size() + " 条");
                    orderEditText.setText("");
                    break;
                case 4:
                    ToastUtils.show(context, "删除成功！");
                    break;
                case 6://删除一条催件件
                    // arg1 is used as a list position, so it must lie within 0..size-1 or remove
                    // throws.
                    urgingList.remove(msg.arg1);
                    ocrAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    //定时自动对焦
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_AUTO_FOCUS) {
                autoFocusCamera();
                focusHandler.removeMessages(MSG_AUTO_FOCUS);
                focusHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the 2.0 default with the density the device reports.
        density = getResources().getDisplayMetrics().density;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window win = getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView below, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN);
        scanDir = getFilesDir().getPath();
        File scanDirFile = new File(scanDir);
        if (!scanDirFile.exists()) {
            scanDirFile.mkdirs();
        }
        // The preview is added to the root first so it sits underneath the inflated controls,
        // which overlay it at the bottom.
        cameraPreview = new CameraPreview(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.urgin_activity, null);

        //相机预览充满屏幕
        displayDensity = getResources().getDisplayMetrics().density;
        RelativeLayout root = new RelativeLayout(this);
        root.setBackgroundColor(0xAA666666);

        root.addView(cameraPreview, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        titleParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Bottom margin of 10 dp in pixels; at density 3.0 this is 30 px.
        titleParam.bottomMargin = (int) (10 * displayDensity);
        root.addView(view, titleParam);
        setContentView(root);

        context = this;
        // Initialises PreferenceUtils before any of the getString2 calls that follow.
        PreferenceUtils.getInstance(this);
        username = PreferenceUtils.getString2("username", "");
        repeatPrefEmpty = PreferenceUtils.getString2("repeat", "").equals("");
        blackPrefEmpty = PreferenceUtils.getString2("black", "1").equals("");
        // Blacklist strings are stored per user, using the username as a key prefix.
        phoneBlackList = PreferenceUtils.getString2(username + "phoneblackstring", "");
        orderBlackList = PreferenceUtils.getString2(username + "orderblackstring", "");

        // Both sounds come from raw resources addressed through android.resource URIs for this
        // package.
        Uri errorRingtonePath = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_27);
        Uri successRingtonePath = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_02);
        errorRingtone = RingtoneManager.getRingtone(context, errorRingtonePath);
        successRingtone = RingtoneManager.getRingtone(context, successRingtonePath);

        // Must run before flashCheckBox is used below and before onResume, which uses
        // orderEditText and flashCheckBox.
        bindViews(view);

        // Keeps the last back-facing index found; if there is no back camera, backCameraId stays
        // 0.
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
        }

        // A tap on the preview starts a one-off auto-focus with no callback; returning false lets
        // the touch pass on.
        cameraPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (camera != null) {
                    camera.autoFocus(null);
                }
                return false;
            }
        });

        scannerUtil = new ExpScannerCardUtil();
        // Initialises the recognizer off the main thread. Because the AsyncTask is raw,
        // doInBackground receives the Void[] passed to execute, so the cast succeeds. A non-zero
        // code opens a dialog that cannot be dismissed by cancelling, and its OK button finishes
        // the activity.
        new AsyncTask() {
            @Override
            protected Integer doInBackground(Object[] params) {
                int errCode = initRecognizer((Void[]) params);
                return errCode;
            }

            @Override
            protected void onPostExecute(Object result) {
                int errCode = (Integer) result;
                showInitError(errCode);
            }

            protected Integer initRecognizer(Void... params) {
                int errCode = scannerUtil.initRecognizer(getApplication(), "YOUR_APP_KEY");
                return errCode;
            }

            protected void showInitError(Integer result) {
                if (result != 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(UrgingAct.this)
                            .setTitle("初始化失败")
                            .setMessage("识别库初始失败,请检查 app key是否正确\n,错误码:" + result)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            })
                            .create();
                    alertDialog.show();
                }
            }
        }.execute(new Void[0]);
        // The sound player whose clip 0 plays each time onResume opens the camera; it is released
        // in onDestroy.
        soundClips = SoundClips.getPlayer(this);

        flashCheckBox.setOnCheckedChangeListener(flashListener);
        // If CAMERA is not granted yet, this starts the request; after a grant
        // onPermissionsGranted recreates the activity.
        applyPermissionsCamera();
    }

    SoundClips.Player soundClips;

    //绑定控件
    private void bindViews(View root) {
        // Looks up every control in the inflated layout, connects its click, text, key and check
        // listeners, and connects the list adapter.
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        informationLayout = (FrameLayout) root.findViewById(R.id.information);
        tipLayout = (LinearLayout) root.findViewById(R.id.ll_tip);
        root.findViewById(R.id.iv_camera_back).setOnClickListener(this);
        continueText = (TextView) root.findViewById(R.id.tv_continue);
        continueText.setOnClickListener(this);
        sureButton = (TextView) root.findViewById(R.id.tv_sure);
        sureButton.setOnClickListener(this);
        orderEditText = (ClearEditText) root.findViewById(R.id.et_ocr_order);
        orderEditText.addTextChangedListener(orderTextWatcher);
        orderEditText.setOnKeyListener(onKeyListener);
        endRadioGroup = (RadioGroup) root.findViewById(R.id.rg_end);
        endRadioGroup.setOnCheckedChangeListener(endCheckListener);
        flashCheckBox = (CheckBox) root.findViewById(R.id.iv_camera_flash);
        root.findViewById(R.id.tv_finish).setOnClickListener(this);
        totalCountText = (TextView) root.findViewById(R.id.tv_total_sun);
        mobileEditText = (ClearEditText) root.findViewById(R.id.et_mob);
        positionEditText = (ClearEditText) root.findViewById(R.id.et_position);
        textLayout = (LinearLayout) root.findViewById(R.id.ll_text);
        mobileText = (TextView) root.findViewById(R.id.tv_mob);
        positionText = (TextView) root.findViewById(R.id.tv_position);
        orderNumText = (TextView) root.findViewById(R.id.tv_order_num);
        shipperText = (TextView) root.findViewById(R.id.tv_shipper);
        timeText = (TextView) root.findViewById(R.id.tv_time);
        gridNumText = (TextView) root.findViewById(R.id.tv_grid_num);
        ocrListView = (ListView) root.findViewById(R.id.lv_ocrList);
        // The adapter shares urgingList and resultHandler, so rows it shows are the same objects
        // this activity adds and removes.
        ocrAdapter = new UrgingAdapter(context, urgingList, imageLoader, resultHandler);
        ocrListView.setAdapter(ocrAdapter);

        // When the keyboard watcher reports the keyboard hidden, an input method that is still
        // shown is closed as well.
        KeyboardHeightWatcher.watch(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int arg0) {

            }

            @Override
            public void onKeyboardHidden(int arg0) {
                //remove the keyboard if it is currently showing
                if (PhoneUtils.isSoftInputShown(context))
                    PhoneUtils.hideSoftInput(UrgingAct.this);
            }
        });
    }

    //解析订单
    private UrgingBean parseUrgingBean(JSONObject obj) {
        // Copies nine string fields from the server object; with fastjson, a missing key gives
        // null for that field.
        UrgingBean urgingBean = new UrgingBean();
        urgingBean.setGrid(obj.getString("grid"));
        urgingBean.setUid(obj.getString("id"));
        urgingBean.setMark(obj.getString("mark"));
        urgingBean.setMobile(obj.getString("mobile"));
        urgingBean.setMarkname(obj.getString("markname"));
        urgingBean.setNum(obj.getString("num"));
        urgingBean.setOrderid(obj.getString("orderid"));
        urgingBean.setShipper_img(obj.getString("shipper_img"));
        urgingBean.setLabel(obj.getString("label"));
        return urgingBean;
    }

    /**
     * Turns the torch on or off and saves the choice as isOpenFlash, which onResume reads back.
     * With no open camera nothing changes and nothing is saved.
     */
    private CompoundButton.OnCheckedChangeListener flashListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (b) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    PreferenceUtils.putBoolean2("isOpenFlash", true);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    PreferenceUtils.putBoolean2("isOpenFlash", false);
                }
            }
        }
    };
    /**
     * Only onTextChanged does any work: the confirm button shows while the order field has text
     * and is hidden when it is empty.
     */
    private TextWatcher orderTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (charSequence.length() > 0) {
                sureButton.setVisibility(View.VISIBLE);
            } else {
                sureButton.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Handles ENTER in the order field. The trimmed text is compared with lastOrderNo: an equal
     * value only shows a toast, and any other value is recorded and submitted. lastOrderNo changes
     * before the server replies, so a number the server rejects still counts as the last one.
     * Returning true consumes ENTER.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                String order = orderEditText.getText().toString().trim();
                if (lastOrderNo.equals(order)) {
                    ToastUtils.show(context, "请勿重复扫描！");
                } else {
                    lastOrderNo = order;
                    submitOrder(order);
                }
                return true;
            }
            return false;
        }
    };
    /**
     * The camera option calls onResume to open the camera again, and the voice option calls
     * onPause to release it. Either way the order field is cleared and focused.
     */
    private RadioGroup.OnCheckedChangeListener endCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            //摄像头录单
            if (checkedId == R.id.rb_end_camer) {
                onResume();
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
            //录音录单
            if (checkedId == R.id.rb_end_asr) {
                onPause();
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
        }
    };

    /**
     * False on the first onResume, when the new surface will fire its own callbacks. On later
     * resumes the surface already exists, so surfaceCreated and surfaceChanged are called directly
     * to attach the new camera and start preview.
     */
    boolean cameraOpened = false;

    @Override
    protected void onResume() {
        super.onResume();

        orderEditText.requestFocus();
        // Opening can fail, for example without permission or while another client holds the
        // camera; the exception is logged and the method returns with camera still null.
        try {
            soundClips.play(0);
            camera = Camera.open(backCameraId);
        } catch (Exception exp) {
            exp.printStackTrace();
            return;
        }

        if (camera != null) {
            cameraPreview.setCamera(camera);
            setCameraDisplayOrientation();

            //刷新预览回调
            try {
                // The one-shot callback delivers a single frame; RecognizeThread sets it again
                // after each frame, so frames arrive only as fast as recognition finishes.
                camera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cameraOpened) {
                cameraPreview.surfaceCreated(cameraPreview.surfaceHolder);
                cameraPreview.surfaceChanged(cameraPreview.surfaceHolder, 0, cameraPreview.surfaceView.getWidth(), cameraPreview.surfaceView.getHeight());
            }
            cameraOpened = true;
            // setChecked below calls flashListener only when the checked state changes; the mode
            // is set directly here so the torch matches the saved preference either way.
            flashCheckBox.setOnCheckedChangeListener(flashListener);
            Camera.Parameters parameters = camera.getParameters();
            if (PreferenceUtils.getBoolean2("isOpenFlash", false)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                flashCheckBox.setChecked(true);
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                flashCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Clears the field before releasing the camera, so refreshPreviewCallback and the other null
     * checks stop touching it. The callback and the preview's camera are detached before release.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            Camera localCam = camera;
            camera = null;
            localCam.setOneShotPreviewCallback(null);
            cameraPreview.setCamera(null);
            localCam.release();
        }
    }

    /**
     * Stops the recognizer, the worker thread (through its sentinel frame), the sound player, the
     * focus loop and the image cache, in that order.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scannerUtil != null) {
            this.scannerUtil.releaseRecognizer();
        }
        if (frameProcessor != null) {
            frameProcessor.stopProcessing();
        }
        if (soundClips != null) {
            soundClips.release();
            soundClips = null;
        }
        focusHandler.removeMessages(MSG_AUTO_FOCUS);
        scannerUtil.releaseExpRecognizer();
        imageLoader.clearMemoryCache();
    }

    /**
     * Called as preview frames are displayed.  This callback is invoked on the event thread open(int) was called from.
     * onPreviewFrame() is called whenever a new preview frame is available.
     * 当每一帧图像预览到回调此方法，多次回调，每次回调是一帧图像数组
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // getParameters throws a RuntimeException once the camera has been released; in that case
        // the frame is dropped and onResume opens the camera again.
        Camera.Parameters parameters = null;
        Camera.Size size = null;
        try {
            parameters = camera.getParameters();
            size = parameters.getPreviewSize();
        } catch (RuntimeException e) {
            this.onResume();
            return;
        }

        // The worker starts with the first frame. On devices isMiuiDevice flags, the periodic
        // focus loop starts 200 ms later, because setFocusArea does not schedule it for them.
        if (frameProcessor == null) {
            frameProcessor = new RecognizeThread();
            frameProcessor.start();
            //MIUI、EMUI 系统定时触发自动对焦
            if (isMiuiDevice()) {
                focusHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 200);
            }
        }
        // The width and height are the raw preview size, which is landscape sensor orientation,
        // e.g. 1920 by 1080.
        frameProcessor.enqueueFrame(data, size.width, size.height);
    }

    /**
     * Runs on RecognizeThread. The field is read once into a local because onPause on the UI
     * thread may null it, and a RuntimeException from a camera that has just been released is
     * caught and logged.
     */
    private void refreshPreviewCallback() {
        Camera current = camera;
        if (current != null) {
            try {
                current.setOneShotPreviewCallback(UrgingAct.this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works out how far to rotate the preview for the back camera from the sensor mounting angle
     * and the display rotation.
     */
    private void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(backCameraId, info);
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

        // Adding 360 keeps the value non-negative before the modulo. With a sensor angle of 90 and
        // portrait rotation 0 the result is 90; with angle 0 and rotation 270 it is (0 - 270 +
        // 360) % 360 = 90.
        int result = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);

    }

    /**
     * 检测是否为 MIUI 或 EMUI 系统，检测为是时缓存结果
     */
    public static boolean miuiChecked = false;

    /**
     * Reads build.prop from the system root directory. If any of six vendor UI properties is
     * present, it returns true and caches that. If the file cannot be read, the empty Properties
     * gives false. Only a positive answer is cached, so a negative one re-reads the file on every
     * call.
     */
    public static boolean isMiuiDevice() {

        if (miuiChecked) {
            return true;
        }
        Properties prop = new Properties();
        try {
            prop.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (prop.getProperty("ro.miui.ui.version.code", null) == null
                && prop.getProperty("ro.miui.ui.version.name", null) == null
                && prop.getProperty("ro.miui.internal.storage", null) == null
                && prop.getProperty("ro.build.hw_emui_api_level", null) == null
                && prop.getProperty("ro.build.version.emui", null) == null
                && prop.getProperty("ro.confg.hw_systemversion", null) == null) {
            miuiChecked = false;
            return false;
        }

        miuiChecked = true;
        return true;
    }

    //手动控制定点对焦
    private void focusOnCenter() {
        // The square is centred horizontally at y = frameTopDp + frameWidthDp / 2, a raw 200 px
        // with no dp conversion, and its half-size is half the surface width. Each edge is then
        // mapped to the camera's -1000..1000 area space. For a 1080 by 1920 surface the rect is
        // (0, -340, 1080, 740), which maps to (-1000, -1354, 1000, -230), and top is then clamped
        // to -1000.
        int centerX = cameraPreview.surfaceView.getWidth() / 2;
        int centerY = (int) ((frameTopDp + (frameWidthDp / 2)));
        int focusArea = cameraPreview.surfaceView.getWidth() / 2;

        Rect rect = new Rect(centerX - focusArea, centerY - focusArea, centerX + focusArea, centerY + focusArea);
        int left = rect.left * 2000 / (cameraPreview.surfaceView.getWidth()) - 1000;
        int top = rect.top * 2000 / (cameraPreview.surfaceView.getHeight()) - 1000;
        int right = rect.right * 2000 / (cameraPreview.surfaceView.getWidth()) - 1000;
        int bottom = rect.bottom * 2000 / (cameraPreview.surfaceView.getHeight()) - 1000;
        //如果超出了(-1000,1000)到(1000, 1000)的范围，则会导致相机崩溃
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
        setFocusArea(new Rect(left, top, right, bottom));
    }

    /**
     * Chooses a focus mode, sets one focus area and applies the parameters. Flagged devices keep
     * their current mode and rely on the periodic loop. Devices whose manufacturer string equals
     * "samsung" use auto, and all others use continuous-picture. An unsupported mode falls back to
     * auto, or to the current mode.
     */
    protected void setFocusArea(Rect touchRect) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            boolean miuiDevice = isMiuiDevice();
            String mainFocusMode = miuiDevice ? Camera.Parameters.FOCUS_MODE_AUTO : (TextUtils.equals("samsung", Build.MANUFACTURER) ? Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            if (!miuiDevice) {
                //自动连续对焦
                if (!isFocusModeSupported(mainFocusMode, parameters.getSupportedFocusModes())) {
                    Log.d(" not isSupported", "not");
                    mainFocusMode = isFocusModeSupported(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes()) ? Camera.Parameters.FOCUS_MODE_AUTO : parameters.getFocusMode();
                    Log.d(" not isSupported", mainFocusMode);
                }
                parameters.setFocusMode(mainFocusMode);
                // Any focus run in progress is cancelled before the new mode is applied with
                // setParameters.
                camera.cancelAutoFocus();
            }
            // Areas are set only when the device supports at least one; weight 1000 is the largest
            // allowed value.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(touchRect, 1000));
                parameters.setFocusAreas(focusAreas);
            }
            camera.setParameters(parameters);
            // In auto mode focus does not repeat by itself, so the MSG_AUTO_FOCUS loop starts 2000
            // ms after the parameters are set.
            if (!isMiuiDevice()) {
                if (!TextUtils.equals(mainFocusMode, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    Log.d("FOCUS_MODE_CONTINUOUS_PICTURE", "not");
                    focusHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 2000);
                }
            }
        }
    }

    /**
     * 检测聚焦模式是否支持
     */
    public boolean isFocusModeSupported(String flashMode, List<String> list) {
        // A null list of supported modes counts as not supported.
        return list != null && list.indexOf(flashMode) >= 0;
    }

    //    自动聚焦多次
    private void autoFocusCamera() {
        // The result goes to onAutoFocus, which is empty. A failure, such as calling after
        // release, is logged so the focus loop keeps running.
        if (camera != null) {
            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Consumes preview frames one at a time on its own thread. UI-thread producers replace any
     * frame still waiting, so the worker always gets the newest one.
     */
    private class RecognizeThread extends Thread {

        /**
         * Capacity 1: there is never more than one waiting frame.
         */
        private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
        private int frameWidth, frameHeight;

        /**
         * A one-byte array is the stop signal, because run treats any frame of length 1 or less as
         * the end.
         */
        public void stopProcessing() {
            byte[] stopFrame = new byte[]{0};
            this.enqueueFrame(stopFrame, -1, -1);
        }

        public void run() {
            // Each pass blocks on take() until a frame arrives. After an exception it requests
            // the next frame and goes on.
            while (true) {
                try {
                    byte[] data = frameQueue.take();
                    if (data.length > 1) {
                        //计算识别区域
                        Map<String, Float> frameRect = computeFrameRect(frameHeight, frameWidth, 1f, 1f);
                        float left = frameRect.get("left"), right = frameRect.get("right");
                        float top = frameRect.get("top"), bottom = frameRect.get("bottom");
                        String result = UrgingAct.this.scannerUtil.commonRecognizeExpBox(data, frameWidth, frameHeight, new int[]{(int) top, 0, (int) bottom, (int) right});

                        // A null result skips straight to setting the preview callback again.
                        if (null != result) {
                            //连续两次识别结果一致时才处理
                            if (lastResult != null && result.equals(lastResult)) {
                                // Type 0 has the order number on the first line, type 1 has only a
                                // grid number (nothing is submitted), and type 2 has the order
                                // number and then the grid number. Type 2 with a single line
                                // throws, and the catch below handles it.
                                int type = scannerUtil.getRecognizeType();
                                String[] toKens = result.split("\n");
                                Log.d("fox", "分割位置:" + (result.indexOf("\n")) + ",type:" + type);
                                String orderNum = "";
                                String gridNum = "";
                                if (type == 0) {
                                    orderNum = toKens[0];
                                }
                                if (type == 1) {
                                    gridNum = toKens[0];
                                }
                                if (type == 2) {
                                    orderNum = toKens[0];
                                    gridNum = toKens[1];
                                }
                                if (!orderNum.isEmpty()) {
                                    if (!orderNum.equals(lastOrderNo)) {
                                        // The sound plays on this worker thread; the submit itself
                                        // is posted to the UI thread, and lastOrderNo is updated
                                        // here right after posting.
                                        successRingtone.play();
                                        showResultOnUi(orderNum);
                                        lastOrderNo = orderNum;
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(context, "请勿重复扫描");
                                            }
                                        });
                                    }
                                }
                            }
                            // Updated on every non-null result, including ones just acted on, so
                            // the next frame is compared with this one.
                            lastResult = result;
                        }
                        //刷新预览回调
                        refreshPreviewCallback();
                    } else { //结束识别线程
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshPreviewCallback();
                }
            }
        }

        /**
         * 添加一帧图像
         */
        public void enqueueFrame(byte[] frame, int width, int height) {
            if (this.frameQueue.size() == 1) {//一次只允许识别一帧
                this.frameQueue.clear();
            }
            this.frameQueue.add(frame);
            this.frameWidth = width;
            this.frameHeight = height;
        }
    }

    /**
     * Empty because autoFocusCamera only needs a callback object to start a focus run.
     */
    @Override
    public void onAutoFocus(boolean autoFocus, Camera camera) {

    }

    /**
     * Chooses between a horizontal and a vertical guide line through the centre of the scan band
     * in ScanFrameView.onDraw.
     */
    boolean horizontalScan = true;

    /**
     * frameWidthDp is used as the band's height and frameTopDp as its top offset, both before dp
     * conversion.
     */
    float frameWidthDp = 200f, frameTopDp = 100f;

    /**
     * Both ScanFrameView.onDraw, with view-based scales, and the recognition thread call this.
     * The area spans the full frameWidth. top is frameTopDp and the height is
     * frameWidthDp, both converted by dp2px and multiplied by rateWidth.
     */
    public Map<String, Float> computeFrameRect(int frameWidth, int frameHeight, float frameScaleForDisplay, float rateWidth) {
        //框的高度
        float frameH = ScreenUtil.dp2px(this, frameWidthDp) * rateWidth;
        Map<String, Float> frameRect = new HashMap<String, Float>();
        float top = ScreenUtil.dp2px(this, frameTopDp) * rateWidth;
        // For example, with dp2px(100) = 300, dp2px(200) = 600 and rateWidth 1, top is 300 and
        // bottom is 900.
        float bottom = top + frameH;
        //识别区域: top, 0, bottom, frameWidth
        frameRect.put("left", 0f);
        frameRect.put("right", ((float) frameWidth));
        frameRect.put("top", top);
        frameRect.put("bottom", bottom);
        return frameRect;
    }

    private TextView unusedText;
    private View unusedView;
    private Spinner unusedSpinner;
    private int unusedIndex = 0;
    private KuaidiDatabase localDbHelper = null;

    private boolean unusedFlag = false;

    /**
     * A wrapper that centres the camera surface at the preview's aspect ratio and lays the scan
     * overlay on top of it. Children are added in a fixed order: surface at index 0, placeholder
     * text at 1, overlay at 2; onLayout depends on indices 0 and 1.
     */
    private class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

        private final String logTag = "Preview";

        private SurfaceView surfaceView = null;
        private SurfaceHolder surfaceHolder = null;
        private Camera.Size previewSize = null;
        private List<Camera.Size> supportedSizes = null;
        /**
         * Kept apart from the activity's field and set only through setCamera, so the surface
         * callbacks use whichever camera was last attached.
         */
        private Camera camera = null;

        private ScanFrameView scanFrame = null;
        private TextView placeholderText = null;

        public CameraPreview(Context context) {
            super(context);

            surfaceView = new SurfaceView(context);
            addView(surfaceView);
            placeholderText = new TextView(context);
            addView(placeholderText);
            scanFrame = new ScanFrameView(context);
            addView(scanFrame);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        /**
         * Caches the supported preview sizes and requests a layout, so onMeasure picks previewSize
         * for the new camera; passing null keeps the old sizes.
         */
        public void setCamera(Camera camera) {
            this.camera = camera;
            if (camera != null) {
                supportedSizes = camera.getParameters().getSupportedPreviewSizes();
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // We purposely disregard child measurements because act as a
            // wrapper to a SurfaceView that centers the camera preview instead
            // of stretching it.
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

            // Height is passed as the width argument because sensor sizes are landscape while the
            // view is portrait. The target is the view width when it lies in 721..1080 and 720
            // otherwise; e.g. 1080 gives 1080, 1440 gives 720 and 600 gives 720.
            if (supportedSizes != null) {
                previewSize = chooseOptimalSize(supportedSizes, height, width, width > 720 && width <= 1080 ? width : 720);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // The surface and overlay are fitted inside the view at the rotated preview aspect
            // ratio and centred. For a 1080 by 2000 view and a 1920 by 1080 preview, the else
            // branch gives height 1920, top 40 and bottom 1960.
            if (changed && getChildCount() > 0) {
                final View child = getChildAt(0);

                final int width = r - l;
                final int height = b - t;

                int previewWidth = width;
                int previewHeight = height;
                if (previewSize != null) {
                    // Width and height are swapped because the portrait display shows the
                    // landscape sensor image turned by 90 degrees.
                    previewWidth = previewSize.height;
                    previewHeight = previewSize.width;
                }
                int left, top, right, bottom;
                left = top = right = bottom = 0;
                if (width * previewHeight > height * previewWidth) {
                    final int scaledChildWidth = previewWidth * height / previewHeight;
                    left = (width - scaledChildWidth) / 2;
                    top = 0;
                    right = (width + scaledChildWidth) / 2;
                    bottom = height;

                    child.layout(left, top, right, bottom);
                    scanFrame.layout(left, top, right, bottom);

                } else {
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    top = (height - scaledChildHeight) / 2;
                    left = 0;
                    bottom = (height + scaledChildHeight) / 2;
                    right = width;

                    child.layout(left, top, right, bottom);
                    scanFrame.layout(left, top, right, bottom);
                }
                // The placeholder text gets the full bounds passed in, not the fitted ones.
                getChildAt(1).layout(l, t, r, b);
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (camera != null) {
                    // Attaches the camera to the surface; a failure is logged and preview does not
                    // start on this surface.
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                Log.e(logTag, "IOException caused by setPreviewDisplay()", exception);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                // Only stops the preview; releasing the camera is left to onPause.
                camera.stopPreview();
            }
        }

        //选择合适的预览尺寸
        private Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int width, int height, int screenWidth) {
            // Sizes whose ratio differs from the target by more than 0.2 are skipped. Among the
            // rest, only ratios within 0.02 of 1.77 compete, and the one whose height is closest
            // to screenWidth wins. For target 1.85, a 1920 by 1080 size (ratio 1.778, height 1080)
            // wins against screenWidth 1080.
            double adjustRatio = (double) width / height;
            Camera.Size optimalSize = null;

            if (sizes == null) {
                return null;
            }
            double minDiff = Double.MAX_VALUE;
            double largeMinDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - adjustRatio) > 0.2) {
                    continue;
                } else if (Math.abs(size.height - screenWidth) < minDiff && Math.abs(ratio - 1.77f) < 0.02) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - screenWidth);
                }
            }
            // If none matched, the ratio is ignored and the height closest to screenWidth wins.
            // Ties keep the first size found, and an empty list returns null.
            if (optimalSize == null) {
                //如果没找到合适的，则找高度最接近的那个
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - screenWidth) < largeMinDiff) {
                        optimalSize = size;
                        largeMinDiff = Math.abs(size.height - screenWidth);
                    }
                }
            }
            return optimalSize;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (camera == null || camera == null) {
                return;
            }
            // Depends on previewSize having been chosen in onMeasure. The parameters are applied
            // before focusOnCenter because setFocusArea reads them again from the camera, and
            // preview starts only after both.
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(0);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            requestLayout();

            // Gives the overlay the preview size so onDraw can scale from frame pixels to view
            // pixels.
            scanFrame.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);

            //定点对焦
            focusOnCenter();

            camera.startPreview();
        }
    }

    /**
     * Draws the overlay: dimming outside the scan band, corner markers, an optional four-point
     * outline and a centre guide line.
     */
    private class ScanFrameView extends View {

        private int previewWidth;
        private int previewHeight;
        private Paint paint = null;
        private int[] corners = null;
        private boolean highlighted = false;
        private Context context;

        public ScanFrameView(Context context) {
            super(context);
            paint = new Paint();
            this.context = context;
            paint.setColor(Color.RED);
        }

        /**
         * Swapped on purpose, so the stored width and height match the portrait display of the
         * landscape frame.
         */
        public void setPreviewSize(int width, int height) {
            previewHeight = width;
            previewWidth = height;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);

        }

        Path path = new Path();
        RectF rect = new RectF();
        float cornerRadius = 12f;
        float lineLen = 40f;
        float strokeWidth = 8f;

        /**
         * Rebuilds the band path at view scale: full view width, with top and height scaled by
         * scaleForHeight. A software layer is used from API 11 because clipPath is not supported
         * under hardware acceleration on older API levels. cornerRadius is forced to 0, so the
         * band is a plain rectangle.
         */
        public void updateFrame(float scaleForWidth, float scaleForHeight) {
            float multiDensity = getResources().getDisplayMetrics().density;
            cornerRadius = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            strokeWidth = 4 * multiDensity; // 识别框框宽度
            Map<String, Float> frameRect = UrgingAct.this.computeFrameRect(this.getWidth(), this.getHeight(), scaleForWidth, scaleForHeight);
            float left = (frameRect.get("left")), right = (frameRect.get("right"));
            float top = (frameRect.get("top")), bottom = (frameRect.get("bottom"));
            path.reset();
            rect.set(left, top, right, bottom);
            path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Ratios from frame pixels to view pixels, e.g. 1 when a 1080 by 1920 view shows a
            // 1920 by 1080 frame.
            float scaleForWidth = (float) this.getWidth() / previewWidth;
            float scaleForHeight = (float) this.getHeight() / previewHeight;

            //初始化扫描框矩形区域
            updateFrame(scaleForWidth, scaleForHeight);
            canvas.save();
            //绘制扫描框外阴影
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawColor(0xAA666666);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            canvas.restore();
            if (highlighted) {
                paint.setColor(highlightLineColor);
            } else {
                paint.setColor(normalLineColor);
            }
            float drawLineLen = lineLen;
            float drawStrokeWidth = strokeWidth;
            //绘制扫描框四角拐角
            paint.setStrokeWidth(drawStrokeWidth);
            // Eight strokes, two per corner, each lineLen long plus half the stroke width, set in
            // by half a stroke so the whole line lies inside the rect. The stroke width scales
            // with density but lineLen does not; at density 3 the stroke is 12 px and each arm
            // reaches 46 px.
            canvas.drawLine(rect.left, rect.top + drawStrokeWidth / 2, (rect.left + drawLineLen + drawStrokeWidth / 2), rect.top + drawStrokeWidth / 2, paint);
            canvas.drawLine(rect.left + drawStrokeWidth / 2, rect.top + drawStrokeWidth / 2, rect.left + drawStrokeWidth / 2, (rect.top + drawLineLen + drawStrokeWidth / 2), paint);
            canvas.drawLine(rect.right - drawLineLen - drawStrokeWidth / 2, rect.top + drawStrokeWidth / 2, rect.right, rect.top + drawStrokeWidth / 2, paint);
            canvas.drawLine(rect.right - drawStrokeWidth / 2, rect.top + drawStrokeWidth / 2, rect.right - drawStrokeWidth / 2, (rect.top + drawLineLen + drawStrokeWidth / 2), paint);
            canvas.drawLine(rect.right - drawLineLen - drawStrokeWidth / 2, rect.bottom - drawStrokeWidth / 2, rect.right, rect.bottom - drawStrokeWidth / 2, paint);
            canvas.drawLine(rect.right - drawStrokeWidth / 2, rect.bottom - drawLineLen - drawStrokeWidth / 2, rect.right - drawStrokeWidth / 2, (rect.bottom - drawStrokeWidth / 2), paint);
            canvas.drawLine(rect.left, rect.bottom - drawStrokeWidth / 2, (rect.left + drawLineLen + drawStrokeWidth / 2), rect.bottom - drawStrokeWidth / 2, paint);
            canvas.drawLine(rect.left + drawStrokeWidth / 2, rect.bottom - drawLineLen - drawStrokeWidth / 2, (rect.left + drawStrokeWidth / 2), rect.bottom - drawStrokeWidth / 2, paint);
            //绘制条码边框
            if (corners != null) {
                paint.setStrokeWidth(3);
                canvas.drawLine(corners[0] * scaleForWidth, corners[1] * scaleForWidth, corners[2] * scaleForWidth, corners[3] * scaleForWidth, paint);
                canvas.drawLine(corners[2] * scaleForWidth, corners[3] * scaleForWidth, corners[4] * scaleForWidth, corners[5] * scaleForWidth, paint);
                canvas.drawLine(corners[4] * scaleForWidth, corners[5] * scaleForWidth, corners[6] * scaleForWidth, corners[7] * scaleForWidth, paint);
                canvas.drawLine(corners[6] * scaleForWidth, corners[7] * scaleForWidth, corners[0] * scaleForWidth, corners[1] * scaleForWidth, paint);
            }

            //绘制扫描线
            Map<String, Float> frameRect = UrgingAct.this.computeFrameRect(this.getWidth(), this.getHeight(), scaleForWidth, scaleForHeight);
            float left = (frameRect.get("left")), right = (frameRect.get("right"));
            float top = (frameRect.get("top")), bottom = (frameRect.get("bottom"));
            float frameWidth = right - left;
            float frameHeight = bottom - top;
            paint.setColor(context.getResources().getColor(R.color.back_line_3));
            paint.setStrokeWidth(1);
            if (horizontalScan) {
                float center = (frameHeight / 2 + top);
                canvas.drawLine(left, center, right, center, paint);
            } else {
                float center = (frameWidth / 2 + left);
                canvas.drawLine(center, top, center, bottom, paint);
            }
        }
    }

    //上一次识别结果
    String lastResult = null;
    int unusedNum = 0;

    //在主线程提交识别到的单号
    public void showResultOnUi(final String orderNo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitOrder(orderNo);
            }
        });
    }

    //NV21数据顺时针旋转90度
    private byte[] rotateNv21(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        // Rotate the Y luma
        int i = 0;
        for (int x = 0; x < imageWidth; x++) {
            for (int y = imageHeight - 1; y >= 0; y--) {
                yuv[i] = data[y * imageWidth + x];
                i++;
            }
        }
        // Rotate the U and V color components
        i = imageHeight * imageWidth * 3 / 2 - 1;
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + x];
                i--;
                yuv[i] = data[(imageWidth * imageHeight) + (y * imageWidth) + (x - 1)];
                i--;
            }
        }
        return yuv;
    }

    private Set<String> scannedSet = new HashSet<String>();

    //手机号的正则表达式
    private boolean isPhoneNumber(String string) {
        // 验证手机号正则
        String verificationExpression = "^1[3456789]\\d{9}$";
        Pattern pattern = Pattern.compile(verificationExpression);
        return pattern.matcher(string).matches();
    }

    //点击产生相应事件
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // Back and finish act the same way: a non-empty list is sent as a Serializable extra
            // to URgingSendAct before finishing, and an empty list just finishes.
            case R.id.iv_camera_back:
            case R.id.tv_finish:
                if (urgingList.size() > 0) {
                    intent = new Intent(context, URgingSendAct.class);
                    intent.putExtra("list", (Serializable) urgingList);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }

                break;
            case R.id.tv_continue://继续录入
                // Opens the camera again through onResume and hides this button.
                onResume();
                continueText.setVisibility(View.GONE);
                break;
            case R.id.tv_sure://确定输入订单号
                // Unlike the ENTER path, this neither checks nor updates lastOrderNo, so the same
                // number can be sent again from here.
                submitOrder(orderEditText.getText().toString().trim());
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按返回键时，有录入数据则跳转到发送页面
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (urgingList.size() > 0) {
                Intent intent = new Intent(context, URgingSendAct.class);
                intent.putExtra("list", (Serializable) urgingList);
                startActivity(intent);
                finish();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络请求录入催件件
     */
    private void submitOrder(String orderId) {
        // Each call makes a new dialog and stores it in the field, so resultHandler closes the
        // most recent one.
        loadingDialog = ExpressApi.createLoadingDialog(context,
                "正在请求，请稍后...");
        loadingDialog.show();

        // Credentials are read fresh on each call, and the username is sent after
        // StringUtils.encode.
        String un = PreferenceUtils.getString2("username", "");
        String ut = PreferenceUtils.getString2("token", "");
        String base64UNme = StringUtils.encode(un);

        ExpressApi.getInstance().getExpressByNum(base64UNme, ut, orderId, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String result, List<Cookie> items) {
                // A code of -1 goes with a JSON body whose "code" field picks the outcome. Any
                // other code is forwarded as an empty message, which resultHandler handles only
                // for 4 and 6 and otherwise just uses to close the dialog.
                if (code == -1) {
                    System.out.println(result);
                    JSONObject jsonObject = JSON.parseObject(result);
                    int resultCode = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");

                    // A negative result sends its UI work through resultHandler, so the toast,
                    // error sound, field clear and keyboard hiding run on the main thread.
                    if (resultCode < 0) {
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                ToastUtils.show(context, info);
                                //声音
                                errorRingtone.play();
                                orderEditText.setText("");
                                if (null != loadingDialog) {
                                    loadingDialog.dismiss();
                                }
                                if (PhoneUtils.isSoftInputShown(context)) {
                                    PhoneUtils.hideSoftInput(UrgingAct.this);
                                }
                            }
                        });
                    } else {
                        Message msg = new Message();
                        // Only codes 0 and 2 send a message. Code 0 carries "info" as the JSON
                        // array that case 0 parses. Code 2 has no case in resultHandler, so it
                        // only closes the dialog and hides the keyboard.
                        if (resultCode == 0) {
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            resultHandler.sendMessage(msg);
                        } else if (resultCode == 2) {//问题件
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    //给订单物流单号设置间隔
    private String formatOrderNumber(String number) {
        // Groups the number as 3, 4 and the rest, e.g. "1234567890" becomes "123 4567 890". Input
        // shorter than 7 characters throws.
        String substring = number.substring(0, 3);
        String substring2 = number.substring(3, 7);
        String substring3 = number.substring(7, number.length());

        return substring + " " + substring2 + " " + substring3;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Recreating runs onCreate and onResume again with the permission held, so the camera
            // can open.
            recreate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The screen cannot work without the camera, so a denial shows a toast and closes the
        // activity.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            ToastUtils.show(context, "申请相机权限已被拒绝!");
            finish();
        }
    }

    /**
     * The annotation makes EasyPermissions call this again once CAMERA is granted; if it is
     * already held, nothing happens.
     */
    @AfterPermissionGranted(REQUEST_CAMERA_PERMISSION)
    private void applyPermissionsCamera() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, "申请打开相机权限", REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
