/*
 * Runs a portrait camera screen that reads order numbers from package labels, sends each one to
 * the server as a package move, and shows the reply so the entry can be edited or deleted. Preview
 * frames arrive one at a time through a one-shot callback and pass to the FrameProcessor thread.
 * That thread crops each frame to the box from computeOverlayBounds, runs the recognizer, and
 * accepts an order only when two frames in a row give the same text. Typed, scanned and recognized
 * orders all go through submitOrder, and every server reply reaches the UI through resultHandler,
 * keyed by message number. The camera is opened in onResume and released in onPause, and several
 * controls call these two methods directly to stop and restart scanning.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.quavara.SoundClips;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.pelrofen.exp.sdk.key.ScreenUtil;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.MoveBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.sqlite.KuaidiDatabase;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.KeyboardHeightWatcher;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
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

/**
 * The activity is its own autofocus callback, preview-frame callback, click listener for the
 * buttons wired in bindViews, and permission callback, so all of these events come back to this
 * one instance.
 */
public class MovePackageAct extends BaseAct implements
        Camera.AutoFocusCallback, Camera.PreviewCallback, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    ToneGenerator toneGenerator;
    private static final String LOG_TAG = "PreviewActivityAuto";
    private static final int REQUEST_CAMERA = 1001;
    private static final int MSG_AUTO_FOCUS = 100;

    public static final String EXTRA_APP_KEY = "EXTRA_KEY_APP_KEY";
    //扫描结果 extra key
    public static final String EXTRA_RESULT_TYPE = "EXTRA_KEY_RESULT_TYPE";
    public static final String EXTRA_RESULT_DATA = "EXTRA_KEY_RESULT_DATA";
    /**
     * Holds the camera surface, the hint text and the scan-box overlay; created in onCreate before
     * any camera is attached.
     */
    private PreviewView previewView = null;
    /**
     * Created lazily by the first preview frame and stopped in onDestroy by a one-byte sentinel
     * frame; it stays null until the camera delivers a frame.
     */
    private FrameProcessor frameThread = null;
    /**
     * Null whenever the activity is paused or the camera failed to open; requestPreviewFrame, the
     * focus code and the flash listener check it before use.
     */
    private Camera camera = null;
    private int cameraCount;
    private int backCameraId;
    /**
     * Overwritten in onCreate with the display density, so the initial 2.0 only applies before
     * onCreate runs.
     */
    private float displayScale = 2.0f;
    private InputMethodManager inputManager;
    /**
     * True only when the stored "black" preference is an empty string; its default of "1" leaves
     * the check on.
     */
    private boolean blackCheckOff;
    private LinearLayout tipLayout;
    private FrameLayout informationLayout;
    private TextView continueTextView;
    private ExpScannerCardUtil scannerUtil = null;
    /**
     * Replaced in onCreate by the app's internal files directory, so the external path is used
     * only until then.
     */
    private String storageDir = Environment.getExternalStorageDirectory() + "/idcardscan/";
    private Ringtone successRingtone;
    private Ringtone errorRingtone;
    /**
     * ARGB colours for the corner brackets in OverlayView.onDraw: the active colour when
     * highlighted is set, the normal one otherwise.
     */
    private int normalLineColor = 0xFF2A7DF3;
    private int activeLineColor = 0xFF01D2FF;
    private ClearEditText orderEditText;
    private RadioGroup endModeGroup;
    private CheckBox flashCheckBox;
    private TextView sureTextView;
    private LinearLayout resultLayout;
    private EditText nextIdEditText;
    private ImageView reduceButton;
    private ImageView plusButton;
    private LinearLayout editLayout;
    private ClearEditText mobEditText;
    private ClearEditText positionEditText;
    private LinearLayout textLayout;
    private TextView mobTextView;
    private TextView positionTextView;
    private TextView orderNumTextView;
    private TextView shipperTextView;
    private TextView timeTextView;
    private TextView gridNumTextView;
    private String moveId;
    private LinearLayout bottomLayout;
    private TextView editButton;
    private TextView deleteButton;
    private View overlayView;
    private Button confirmButton;
    private EditText pickupEditText;
    private EditText remarkEditText;
    private EditText phoneEditText;
    private EditText addressEditText;
    private Spinner shipperSpinner;
    private TextView totalTextView;

    private int checkedIndex = 0;
    private int pendingCount;
    private int retryCount;
    private String previousText = "";
    private String lastReported = "";
    private TextView dateLabel;
    /**
     * The Enter key compares the trimmed input with this value to reject a repeat; it is updated
     * only when the server answers a submit with code 0.
     */
    private String lastScannedOrder = "00000000000";

    private long startTime = System.currentTimeMillis();
    private long resumeTime = System.currentTimeMillis();

    private OptionsPickerView pickerView;
    private Dialog loadingDialog;

    // 黑名单列表
    private String phoneBlackList = "";
    /**
     * Both blacklists are read from preferences under keys prefixed by the current user name, so
     * each login keeps its own lists.
     */
    private String orderBlackList = "";
    /**
     * True when the "repeat" preference is empty, which is also its default.
     */
    private boolean repeatCheckOff;

    private KuaidiDatabase dbHelper = null;
    private String lastOrderId = "";
    private String defaultCode = "0";
    private Context appContext;
    private String userName = "";
    private int savedCount = 0;
    private List<MoveBean> moveBeans = new ArrayList<>();
    private String voiceUrl = "";

    /**
     * Static cache for isCustomRom. Only a true result short-circuits later calls; a false result
     * makes the next call read build.prop again.
     */
    public static boolean customRomCache;

    private float density;

    /**
     * Written only on the FrameProcessor thread; holds the previous non-null recognizer result so
     * the same text must appear in two consecutive frames before it is used.
     */
    String previousFrame = null;
    int recognizeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window setup comes before setContentView because requestWindowFeature is only accepted
        // before content is added. After that, the view tree is built, preferences and sounds are
        // loaded, the views are bound, the back camera is found, the recognizer is started in the
        // background, and the camera permission is requested.
        super.onCreate(savedInstanceState);

        displayScale = getResources().getDisplayMetrics().density;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏虚拟按键
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Recreates the internal files directory if it is missing; mkdirs does nothing harmful
        // when it already exists.
        storageDir = getFilesDir().getPath();
        File outputFile = new File(storageDir);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }

        previewView = new PreviewView(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with a null parent, so the XML root's layout params are dropped and the params
        // given in addView below decide its size and position.
        View mainView = inflater.inflate(R.layout.move_package_activity, null);

        density = getResources().getDisplayMetrics().density;

        // Create root container
        RelativeLayout rootContainer = new RelativeLayout(this);
        // Semi-transparent grey behind the preview (alpha 0xAA), visible where PreviewView
        // letterboxes the surface.
        rootContainer.setBackgroundColor(0xAA666666);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootContainer.addView(previewView, rootParams);

        RelativeLayout.LayoutParams librarySelectorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        librarySelectorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        librarySelectorParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // 10 dp converted to pixels, e.g. density 3.0 gives a 30 px gap between the controls and
        // the bottom edge.
        librarySelectorParams.bottomMargin = (int) (density* 10);
        rootContainer.addView(mainView, librarySelectorParams);

        setContentView(rootContainer);

      this.appContext =this;
        // PreferenceUtils is initialised before the reads below and before any later call in this
        // class.
        PreferenceUtils.init(appContext);
        userName = PreferenceUtils.getString("username", "");
        String pinBoolean = PreferenceUtils.getString("repeat", "");
        String zttBoolean = PreferenceUtils.getString("black", "1");
        phoneBlackList = PreferenceUtils.getString(userName + "phoneblackstring", "");
        orderBlackList = PreferenceUtils.getString(userName + "orderblackstring", "");
        // Empty stored strings turn these checks off; any non-empty value turns them on.
        repeatCheckOff = pinBoolean.equals("");
        blackCheckOff = zttBoolean.equals("");
        // android.resource URIs that point at raw sound files in this package, used as the success
        // and error sounds for server replies.
        Uri mp3ReplyUri = Uri.parse("android.resource://" + appContext.getPackageName()
                + "/" + R.raw.sound_03);
        Uri mp3ReplyErr = Uri.parse("android.resource://" + appContext.getPackageName()
                + "/" + R.raw.sound_04);

        successRingtone = RingtoneManager.getRingtone(appContext, mp3ReplyUri);
        errorRingtone = RingtoneManager.getRingtone(appContext, mp3ReplyErr);
        // bindViews must run before flashCheckBox is given its listener below and before onResume
        // touches orderEditText.
        bindViews(mainView);

        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Keeps the last back-facing camera index found; if the device has no back camera,
        // backCameraId stays 0.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);

            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
        }

        // Any touch on the preview starts a one-off autofocus with no callback; returning false
        // leaves the touch unconsumed.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (camera != null) {
                    camera.autoFocus(null);
                }
                return false;
            }
        });
        {
            scannerUtil = new ExpScannerCardUtil();
            //使用自己的app_key来初始化路单识别引擎
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    return initScanner();
                }

                @Override
                protected void onPostExecute(Integer result) {
                    showInitResult(result);
                }

                /** 使用app key来初始化扫描仪 */
                protected Integer initScanner(Void... params) {
                    return scannerUtil.initRecognizer(MovePackageAct.this.getApplication(),"YOUR_APP_KEY");
                }

                /** 扫描仪初始化结果 */
                protected void showInitResult(Integer result) {
                    // Zero means the recognizer is ready. Any other code shows a dialog that
                    // cannot be cancelled, and its OK button closes the screen, because scanning
                    // cannot work without the recognizer.
                    if (result != 0) {
                        new AlertDialog.Builder(MovePackageAct.this)
                                .setTitle("初始化失败")
                                .setMessage("识别库初始失败,请检查 app key是否正确\n,错误码:" + result)
                                .setCancelable(false)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        MovePackageAct.this.finish();
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }.execute();
        }


        soundClips = SoundClips.getPlayer(this);


        flashCheckBox.setOnCheckedChangeListener(flashListener);
        // Asks for the camera permission only if it is missing; onPermissionsGranted then
        // recreates the activity so onResume can open the camera.
        applyPermissionsCamera();
    }

    private void bindViews(View mainView) {
        // Looks up every control in the inflated layout and attaches listeners. All click ids
        // wired here are handled by the switch in onClick.
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        informationLayout = (FrameLayout) mainView.findViewById(R.id.information);
        captureCropView = (RelativeLayout) mainView.findViewById(R.id.capture_crop_view);
        tipLayout = (LinearLayout) mainView.findViewById(R.id.ll_tip);
        mainView.findViewById(R.id.iv_camera_back).setOnClickListener(this);
        continueTextView = (TextView) mainView.findViewById(R.id.tv_continue);
        continueTextView.setOnClickListener(this);
        sureTextView = (TextView) mainView.findViewById(R.id.tv_sure);
        sureTextView.setOnClickListener(this);
        orderEditText = (ClearEditText) mainView.findViewById(R.id.et_ocr_order);
        orderEditText.addTextChangedListener(orderTextWatcher);
        orderEditText.setOnKeyListener(enterKeyListener);
        endModeGroup = (RadioGroup) mainView.findViewById(R.id.rg_end);
        endModeGroup.setOnCheckedChangeListener(endModeListener);
        flashCheckBox = (CheckBox) mainView.findViewById(R.id.iv_camera_flash);
        mainView.findViewById(R.id.tv_finish).setOnClickListener(this);

        totalTextView = (TextView) mainView.findViewById(R.id.tv_total_sun);
        resultLayout = (LinearLayout) mainView.findViewById(R.id.ll_result);
        nextIdEditText = (EditText) mainView.findViewById(R.id.et_nextid);
        reduceButton = (ImageView) mainView.findViewById(R.id.iv_reduce);
        reduceButton.setOnClickListener(this);
        plusButton = (ImageView) mainView.findViewById(R.id.iv_plus);
        plusButton.setOnClickListener(this);
        editLayout = (LinearLayout) mainView.findViewById(R.id.ll_edit);
        mobEditText = (ClearEditText) mainView.findViewById(R.id.et_mob);
        positionEditText = (ClearEditText) mainView.findViewById(R.id.et_position);
        textLayout = (LinearLayout) mainView.findViewById(R.id.ll_text);
        mobTextView = (TextView) mainView.findViewById(R.id.tv_mob);
        positionTextView = (TextView) mainView.findViewById(R.id.tv_position);
        orderNumTextView = (TextView) mainView.findViewById(R.id.tv_order_num);
        shipperTextView = (TextView) mainView.findViewById(R.id.tv_shipper);
        timeTextView = (TextView) mainView.findViewById(R.id.tv_time);
        gridNumTextView = (TextView) mainView.findViewById(R.id.tv_grid_num);
        editButton = (TextView) mainView.findViewById(R.id.tv_move_edit);
        bottomLayout = (LinearLayout) mainView.findViewById(R.id.ll_bottom);
        editButton.setOnClickListener(this);
        deleteButton = (TextView) mainView.findViewById(R.id.tv_move_del);
        deleteButton.setOnClickListener(this);
        mobTextView.setOnClickListener(this);
        //注册监听
        KeyboardHeightWatcher.watch(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
            }

            @Override
            public void onKeyboardHidden(int keyboardHeight) {
                //软键盘隐藏
                if (PhoneUtils.hasNavigationBar(appContext)) {
                    PhoneUtils.hideNavigationBar(MovePackageAct.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus goes to the order field so keyboard-style scanner input lands there.
        orderEditText.requestFocus();//扫描聚焦到条形码输入框
        try {
            soundClips.play(0);
            // If opening fails, the method returns with camera still null, so no frames flow and
            // every camera-dependent path is skipped until a later resume succeeds.
            camera = Camera.open(backCameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (null != camera) {
            previewView.setCamera(camera);
            configureOrientation();
            try {
                // Arms the first one-shot frame; after that, FrameProcessor re-arms the callback
                // once each frame has been handled.
                camera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On the first resume the surface does not exist yet, and its own callbacks bind the
            // camera when it is created. On later resumes the surface already exists, so the
            // callbacks are replayed by hand to attach the newly opened camera and restart the
            // preview.
            if (cameraStarted) {
                previewView.surfaceCreated(previewView.surfaceHolder);
                previewView.surfaceChanged(previewView.surfaceHolder, 0,
                        previewView.surfaceView.getWidth(), previewView.surfaceView.getHeight());
            }
            cameraStarted = true;
            // Restores the torch from the "isOpenFlash" preference. setChecked also fires
            // flashListener, which applies the same mode again and writes the same value back.
            flashCheckBox.setOnCheckedChangeListener(flashListener);
            Camera.Parameters parameters = camera.getParameters();
            boolean isOpenFlash = PreferenceUtils.getBoolean("isOpenFlash", false);
            if (isOpenFlash) {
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

    @Override
    protected void onPause() {
        super.onPause();
        // The field is cleared before release, so the worker thread's requestPreviewFrame sees
        // null and stops re-arming frames on a camera that is being released.
        Camera mCamera = camera;
        camera = null;
        if (null != mCamera) {
            mCamera.setOneShotPreviewCallback(null);
            previewView.setCamera(null);
            mCamera.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer, stops the worker with its sentinel frame, frees the sound
        // player, and removes any pending autofocus message so the focus loop ends.
        super.onDestroy();
        if (this.scannerUtil != null) {
            this.scannerUtil.releaseRecognizer();
        }
        if (null != frameThread) {
            frameThread.stopProcessing();
        }
        if (null != soundClips) {
            soundClips.release();
            soundClips = null;
        }
        scannerUtil.releaseExpRecognizer();
        focusHandler.removeMessages(MSG_AUTO_FOCUS);

    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size;

        try {
            // Reading parameters throws once the camera has been released underneath the callback;
            // in that case onResume is called to reopen the camera instead of processing the
            // frame.
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            // reconnect the camera
            onResume();
            return;
        }
        // The worker starts on the first frame. On devices where isCustomRom is true, the
        // repeating autofocus loop also starts here, 200 ms later, because applyFocusArea does not
        // schedule it on those devices.
        if (null == frameThread) {
            frameThread = new FrameProcessor();
            frameThread.start();

            if(isCustomRom())
            {
                focusHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 200);
            }

        }
        // Hands the frame over without waiting. The next frame is requested only after the worker
        // finishes, so at most one frame is being processed at a time.
        frameThread.enqueueFrame(data, size.width, size.height);
    }

    private void requestPreviewFrame() {
        // Reads the field once into a local because onPause can null it on the UI thread while the
        // worker thread is calling this method.
        Camera current = camera;
        if (null != current) {
            try {
                current.setOneShotPreviewCallback(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets how the preview is rotated on screen for the back camera. Example: sensor orientation
     * 90 and display rotation 0 give (90 - 0 + 360) % 360 = 90. Adding 360 keeps the value
     * non-negative before the modulo.
     */
    private void configureOrientation() {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(backCameraId, info);
        int rotation = getWindowManager().getDefaultDisplay()
                .getRotation();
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

        int result;
        result = (info.orientation - degrees + 360) % 360;

        camera.setDisplayOrientation(result);
    }



    /**
     *  判断是否是定制rom
     */
    public static boolean isCustomRom()
    {

        // A cached true is returned at once; otherwise build.prop is read again on every call.
        if(customRomCache)
        {
            return true;
        }

        // Reads build.prop from the system root directory. If it cannot be opened or read, the
        // properties stay empty and the method returns false.
        Properties prop = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            prop.load(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The result is true when any one of these six vendor-specific properties is present; all
        // six must be absent for false.
        if (prop.getProperty("ro.miui.ui.version.code", null) == null
                && prop.getProperty("ro.miui.ui.version.name", null) == null
                && prop.getProperty("ro.miui.internal.storage", null) == null
                // 华为 emui
                && prop.getProperty("ro.build.hw_emui_api_level", null) == null
                && prop.getProperty("ro.build.version.emui", null) == null
                && prop.getProperty("ro.confg.hw_systemversion", null) == null
                ) {
            customRomCache = false;
            return false;
        }

        {
            customRomCache = true;
            return true;
        }


    }


    /**
     * Becomes true after the first successful onResume; later resumes use it to replay the surface
     * callbacks by hand.
     */
    boolean cameraStarted = false;

    private int idleCount = 0;
    /**
     * Each MSG_AUTO_FOCUS starts an autofocus and schedules the next one 1000 ms later. Removing
     * pending copies first keeps at most one message queued even when several sources schedule it.
     * The loop only ends when onDestroy removes the message.
     */
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTO_FOCUS:
                    triggerAutoFocus();
                    focusHandler.removeMessages(MSG_AUTO_FOCUS);
                    focusHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 1000);
                    break;
            }
        }
    };


    /**
     * 识别范围是否横向
     */
    boolean horizontalLine = true;


    private void focusAtCenter() {
        // Builds a square as wide as the surface and centred on the middle of the scan box. boxTop
        // and boxWidth are used here as plain pixels, without the dp conversion. Each edge is then
        // mapped to the camera's -1000..1000 focus-area coordinates.
        int center = previewView.surfaceView.getWidth() / 2;
        int yCenter = (int) (boxTop + boxWidth / 2);
        int boundWidth = previewView.surfaceView.getWidth() / 2;


        int left = center - boundWidth;
        int top = yCenter - boundWidth;
        int right = center + boundWidth;
        int bottom = yCenter + boundWidth;

        Rect rect = new Rect(left, top, right, bottom);
        // Example for a 1080x1920 surface: yCenter = 80 + 100 = 180, so the square is (0, -360,
        // 1080, 720). That maps to left -1000, top -375 - 1000 = -1375, right 1000 and bottom 750
        // - 1000 = -250, and the clamp below raises top to -1000.
        int left2000 = rect.left * 2000 / previewView.surfaceView.getWidth() - 1000;
        int top2000 = rect.top * 2000 / previewView.surfaceView.getHeight() - 1000;
        int right2000 = rect.right * 2000 / previewView.surfaceView.getWidth() - 1000;
        int bottom2000 = rect.bottom * 2000 / previewView.surfaceView.getHeight() - 1000;

        // 判断上下限
        left2000 = left2000 < -1000 ? -1000 : left2000;
        top2000 = top2000 < -1000 ? -1000 : top2000;
        right2000 = right2000 > 1000 ? 1000 : right2000;
        bottom2000 = bottom2000 > 1000 ? 1000 : bottom2000;

        Rect faceRect = new Rect(left2000, top2000, right2000, bottom2000);
        applyFocusArea(faceRect);
    }


    /**
     * 调用聚焦和设置聚焦范围
     *
     * @param rectOnFace 焦点区域范围
     */
    protected void applyFocusArea(Rect rectOnFace) {
        // Does nothing without an open camera. On devices where isCustomRom is false, the focus
        // mode is chosen first: continuous-picture is preferred, except that one manufacturer
        // string prefers auto.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            if (!isCustomRom()) {
                String preferredMode = TextUtils.equals("samsung", Build.MANUFACTURER) ? Camera.Parameters.FOCUS_MODE_AUTO
                        : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                // If the preferred mode is not supported, the method falls back to auto focus, or
                // keeps the camera's current mode when auto is not supported either.
                if (!isSupported(preferredMode, parameters.getSupportedFocusModes())) {
                    Log.d(" not isSupported", "not");
                    // 不支持自动聚焦时使用当前模式
                    if (!isSupported(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes())) {
                        focusMode = parameters.getFocusMode();
                    }
                    Log.d(" not isSupported", focusMode);
                } else {
                    focusMode = preferredMode;
                }

                parameters.setFocusMode(focusMode);
                // Any autofocus in progress is cancelled before the new mode is applied.
                camera.cancelAutoFocus();
            }
            // A single focus area with weight 1000, the top of the Camera.Area weight range, is
            // set only when the camera supports at least one focus area.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> mAreaList = new ArrayList<Camera.Area>();
                mAreaList.add(new Camera.Area(rectOnFace, 1000));
                parameters.setFocusAreas(mAreaList);
            }
            camera.setParameters(parameters);
            // Outside continuous-picture mode the camera does not refocus by itself, so the
            // repeating autofocus loop is started 2000 ms later.
            if (!isCustomRom() && !TextUtils.equals(focusMode, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {// 没有选中的之后，过几秒触发聚焦
                Log.d("FOCUS_MODE_CONTINUOUS_PICTURE", "not");
                focusHandler.sendEmptyMessageDelayed(MSG_AUTO_FOCUS, 2000);
            }
        }
    }

    public boolean isSupported(String value, List<String> supported) {
        // A null list of supported modes counts as unsupported.
        return supported != null && supported.indexOf(value) >= 0;
    }

    private void triggerAutoFocus() {
        if (camera != null) {
            try {
                // Passing this activity as the callback routes the result to onAutoFocus.
                // autoFocus throws if the preview is not running, and that failure is only logged.
                camera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The focus result is ignored; the handler loop refocuses on its own schedule whether focusing
     * worked or not.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {


    }


    private Set<String> seenCodes = new HashSet<>();
    /**
     * The scan box size and top offset in dp. computeOverlayBounds converts them to pixels, while
     * focusAtCenter uses them as they are.
     */
    float boxWidth = 200;
    float boxTop = 80;

    /**
     * Computes the scan box in pixels. It spans the full width (0..w), and its top and height come
     * from boxTop and boxWidth in dp, each multiplied by height. Example: if dp2px
     * gives 240 for boxTop and 600 for boxWidth, with height 1, then top is 240 and bottom is 840.
     */
    public Map<String, Float> computeOverlayBounds(int w, int h, float scale, float height) {
        // The height argument scales both the box height and its top offset; the w argument only
        // sets the right edge, and the left edge is always 0.
        float boxSizePx = ScreenUtil.dp2px(this, boxWidth) * height;   //扫描框边长

        Map<String, Float> retMap = new HashMap<String, Float>();

        int topPx = ScreenUtil.dp2px(this, boxTop);
        float right = w;
        float top = topPx * height;
        float bottom = boxSizePx + top;
        retMap.put("left", 0.0f);
        retMap.put("right", right);
        retMap.put("top", top);
        retMap.put("bottom", bottom);
        return retMap;
    }

    /**
     * Background consumer of preview frames. It holds at most one frame, processes frames one at a
     * time, and exits when it takes a frame of length 0 or 1.
     */
    private class FrameProcessor extends Thread {
        /**
         * Capacity 1, so a new frame replaces any frame that has not yet been taken, and the
         * worker always sees the latest one.
         */
        private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
        private int frameWidth;
        private int frameHeight;

        public void stopProcessing() {
            // The one-byte array is the stop signal that run checks for; the -1 sizes are never
            // read, because the loop breaks first.
            enqueueFrame(new byte[]{0}, -1, -1);
        }

        @Override
        public void run() {
            byte[] imageData;
            Map<String, Float> bounds = null;
            while (true) {
                try {
                    // Blocks until onPreviewFrame or stopProcessing puts an array in the queue.
                    imageData = frameQueue.take();
                    if (imageData.length <= 1) {
                        break;
                    }
                    // The recognizer gets a copy of the returned box, so the overlay's calls
                    // cannot change it.
                    // Width and height are passed swapped because the screen is locked to portrait
                    // while camera frames are landscape.
                    bounds = computeOverlayBounds(frameHeight, frameWidth, 1, 1);
                    float left = bounds.get("left");
                    float right = bounds.get("right");
                    float top = bounds.get("top");
                    float bottom = bounds.get("bottom");

                    // 单字段: 直接取字段值
                    // 多字段: 使用'\n'分割，顺序见代码
                    String result = scannerUtil.commonRecognizeExpBox(imageData, frameWidth, frameHeight,new int[]{(int) top, 0, (int) bottom, (int) right});

                    if (result != null) {
                        //只处理连续两次完全相同的识别结果

                                if (previousFrame != null && result.equals(previousFrame)) {
                                    int type = scannerUtil.getRecognizeType();
                                    // The meaning of the lines depends on the recognizer type. For
                                    // types 0 and 2, the first line is the order; for type 2 the
                                    // second line is the mobile number; type 1 fills only code. If
                                    // type 2 comes back with a single line, reading info[1]
                                    // throws, and the catch below still requests the next frame.
                                    String[] info =result.split("\n");
                                    Log.d("fox", "分割位置:" + result.indexOf("\n")+",type:"+type);
                                    String order="",code="",mob="";
                                    {
                                        if (type == 0) {
                                            order = info[0];


                                        }
                                        if (type == 1) {
                                            code = info[0];
                                        }
                                        if (type == 2) {
                                            order = info[0];
                                            mob = info[1];

                                        }
                                    }
                                    // lastReported stops the same label from being submitted again
                                    // while it stays in view; a different order, or any order
                                    // scanned after another one, goes through.
                                    if (!order.isEmpty() && !order.equals(lastReported)) {
                                        lastReported = order;
                                        showRecognizedText(order);
                                    }

                                }
                        // Updated after every non-null result, whether or not it matched, so the
                        // next frame is compared with this one.
                        previousFrame = result;
                    }

                    // Re-arms the one-shot callback. This is the only place that asks for further
                    // frames once scanning is running, so it must run after every frame, including
                    // failed ones.
                    requestPreviewFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                    requestPreviewFrame();
                }
            }

        }

        public void enqueueFrame(byte[] data, int srcWidth, int srcHeight) {
            // Drops the waiting frame if the queue is full, because add throws
            // IllegalStateException when no space is left. The sizes are stored after the data and
            // belong to the newest frame.
            if (frameQueue.size() == 1) {
                frameQueue.clear();
            }
            frameQueue.add(data);
            frameWidth = srcWidth;
            frameHeight = srcHeight;
        }
    }



    public void showRecognizedText(final String value) {
        // The worker thread calls this method, so the widget update and the submit run on the UI
        // thread. setText also makes orderTextWatcher show the confirm button.
        runOnUiThread(new Runnable() {
            public void run() {
                orderEditText.setText(value);
                String nextId = nextIdEditText.getText().toString().trim();
                submitOrder(nextId, value);
            }
        });
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first dismisses the loading dialog that the request method opened.
            // Message 1 is a submit reply, 3 an edit, 4 a delete and 5 the reply to a pick from
            // the list. The "res" string is the server's info field, which is itself JSON text.
            if (null != loadingDialog) {
                loadingDialog.dismiss();
                if (PhoneUtils.hasNavigationBar(appContext)) {
                    PhoneUtils.hideNavigationBar(MovePackageAct.this);
                }
            }
            switch (msg.what) {
                case 1:
                    orderEditText.setText("");
                    final JSONObject result = JSON.parseObject(msg.getData().getString("res"));
                    // A tcount of 1 means the reply holds a single record that can be shown
                    // directly; any other count means data is an array that the user has to pick
                    // from.
                    if (Integer.parseInt(result.getString("tcount")) == 1) {
                        JSONObject data = result.getJSONObject("data");
                        String mob = data.getString("mobile");
                        // mobile and moveId keep the record shown last, so the edit, compare and
                        // delete actions in onClick use them.
                        mobile = mob;
                        String addTime = data.getString("add_time");
                        String finalOrder = data.getString("neworderid");
                        String gridNum = data.getString("gridorderid");
                        String orderNum = data.getString("num");
                        String shipperName = data.getString("shipper_name");
                        moveId = data.getString("id");
                        // The server's next position id is put into the next-id field so that the
                        // next submit uses it.
                        String nextOrderId = result.getString("neworderid");
                        voiceUrl = result.getString("voice");
                        mobTextView.setText(formatMobile(mobile));
                        positionTextView.setText(finalOrder);
                        orderNumTextView.setText("运单号:" + orderNum);
                        shipperTextView.setText(shipperName);
                        timeTextView.setText(addTime);
                        gridNumTextView.setText("编号:" + gridNum);
                        nextIdEditText.setText(nextOrderId);
                        // Counts successful entries shown in this screen session; it starts at 0
                        // on each create.
                        savedCount++;
                        totalTextView.setText("本次共录入 " + savedCount + " 条");
                        resultLayout.setVisibility(View.VISIBLE);
                        successRingtone.play();
                    } else {
                        // The list is refilled in place because MoveAdapter reads moveBeans
                        // directly when the list view asks for rows.
                        moveBeans.clear();
                        voiceUrl = result.getString("voice");
                        successRingtone.play();
                        JSONArray datas = result.getJSONArray("data");
                        for (int i = 0; i < datas.size(); i++) {
                            JSONObject object = datas.getJSONObject(i);
                            MoveBean moveBean = parseMoveBean(object);
                            moveBeans.add(moveBean);
                        }

                        LayoutInflater inflater = LayoutInflater.from(appContext);
                        final View choiceView = inflater.inflate(R.layout.choice_list_layout, null);
                        PopupUtils.show(MovePackageAct.this,choiceView);
                        // The camera is released while the pick list is open; both cancel and item
                        // pick call onResume to reopen it.
                        onPause();
                        ListView listView = (ListView) choiceView.findViewById(R.id.lv_choice);
                        choiceView.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.dismiss(choiceView);
                                onResume();
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The chosen record's id goes to searchOrder with the current
                                // next-id text, and its reply comes back as message 5.
                                searchOrder(moveBeans.get(position).getId(), nextIdEditText.getText().toString().trim());
                                PopupUtils.dismiss(choiceView);
                                onResume();
                            }
                        });
                        MoveAdapter adapter = new MoveAdapter();
                        listView.setAdapter(adapter);
                    }
                    break;
                case 3:
                    ToastUtils.show(appContext, "修改成功！");
                    final JSONObject result3 = JSON.parseObject(msg.getData().getString("res"));
                    // The new position and phone number are read from the server's info JSON, not
                    // from the extras that updateOrder puts in the bundle.
                    positionTextView.setText("新位置:" + result3.getString("orderid"));
                    mobTextView.setText(formatMobile(result3.getString("mob")));
                    break;
                case 4:
                    ToastUtils.show(appContext, "删除成功！");
                    // Hides the result panel after a delete; moveId and mobile keep their old
                    // values until the next result arrives.
                    resultLayout.setVisibility(View.INVISIBLE);
                    break;
                case 5:
                    // Same fields and display as the single-record branch of message 1, but the
                    // record comes from the user's pick in the list.
                    final JSONObject result5 = JSON.parseObject(msg.getData().getString("res"));
                    JSONObject data = result5.getJSONObject("data");
                    String mob = data.getString("mobile");
                    String gridNum = data.getString("gridorderid");
                    String orderNum = data.getString("num");
                    String shipperName = data.getString("shipper_name");
                    mobile = mob;
                    moveId = data.getString("id");
                    String nextOrderId = result5.getString("neworderid");
                    voiceUrl = result5.getString("voice");
                    String mobStr = formatMobile(mobile);
                    String addTime = data.getString("add_time");
                    String finalOrder = data.getString("neworderid");
                    mobTextView.setText(mobStr);
                    positionTextView.setText(finalOrder);
                    orderNumTextView.setText("运单号:" + orderNum);
                    shipperTextView.setText(shipperName);
                    timeTextView.setText(addTime);
                    gridNumTextView.setText("编号:" + gridNum);
                    nextIdEditText.setText(nextOrderId);
                    savedCount++;
                    totalTextView.setText("本次共录入 " + savedCount + " 条");
                    resultLayout.setVisibility(View.VISIBLE);
                    successRingtone.play();
                    break;
            }
        }
    };

    private String formatMobile(String mob) {
        // Example: "13812345678" becomes "138 1234 5678". Null input or input shorter than 7
        // characters is returned unchanged. Exactly 7 characters gives "138 1234 " with a trailing
        // space.
        if (mob == null || mob.length() < 7) {
            return mob;
        }
        String mobStr = mob.substring(0, 3);
        mobStr = mobStr + " " + mob.substring(3, 7) + " " + mob.substring(7, mob.length());
        return mobStr;
    }

    private void submitOrder(String nextId, final String orderId) {
        String dialogMsg = "正在请求，请稍后...";
        // Each request method stores its own dialog in loadingDialog, so only the most recently
        // opened one can be dismissed by a reply.
        loadingDialog = ExpressApi.createLoadingDialog(appContext, dialogMsg);
        loadingDialog.show();
        // 获取用户名和token
        String username = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        // The stored user name is encoded before it is sent; the token is sent as stored.
        username = StringUtils.encodeUsername(username);
        ExpressApi.getInstance().movePackage(username, token, nextId, orderId, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headerList) {
                // Code -1 from the callback means a response body arrived. Its "code" field
                // decides the path: a negative value runs the error UI posted to the main thread,
                // 0 sends message 1, and 2 sends message 2, which has no case and only dismisses
                // the dialog. Any other callback code is forwarded to the handler as the message
                // number.
                if (code == -1) {
                    System.out.println(res);
                    final JSONObject result = JSON.parseObject(res);
                    String retCode = result.getString("code");
                    int exceptionCode = Integer.parseInt(retCode);
                    final String info = result.getString("info");
                    if (exceptionCode < 0) {
                        // The error path is posted to resultHandler, so the widget and toast work
                        // runs on the main thread, whatever thread the callback uses.
                        resultHandler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                orderEditText.setText("");//清空输入显示框
                                errorRingtone.play();//扫描异常音效
                                Toast.makeText(appContext, info, Toast.LENGTH_LONG).show();
                                if (null != loadingDialog) {//加载框显示中
                                    loadingDialog.dismiss(); //加载框隐藏
                                }
                                if (PhoneUtils.hasNavigationBar(appContext)) {
                                    PhoneUtils.hideNavigationBar(MovePackageAct.this);
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (exceptionCode == 0) {
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            resultHandler.sendMessage(message);
                            // Recorded only for a successful submit, so an order the server
                            // rejected can be entered again with Enter.
                            lastScannedOrder = orderId;
                        } else if (exceptionCode == 2) {
                            message.what = 2;
                            resultHandler.sendMessage(message);
                        }
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);

    }

    private void searchOrder(String old_id, String nextId) {
        String dialogMsg = "正在请求，请稍后...";
        // Works like submitOrder, but sends the chosen record's old id and the next-id text;
        // success comes back as message 5, and errors only show a toast.
        loadingDialog = ExpressApi.createLoadingDialog(appContext, dialogMsg);
        loadingDialog.show();
        // 获取用户名和token
        String username = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        username = StringUtils.encodeUsername(username);
        ExpressApi.getInstance().chooseMovePackage(username, token, old_id, nextId, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headerList) {
                if (code == -1) {
                    System.out.println(res);
                    final JSONObject result = JSON.parseObject(res);
                    String retCode = result.getString("code");
                    int exceptionCode = Integer.parseInt(retCode);
                    final String info = result.getString("info");
                    if (exceptionCode < 0) {
                        resultHandler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(appContext, info);
                                if (null != loadingDialog) {
                                    loadingDialog.dismiss();
                                }
                                if (PhoneUtils.hasNavigationBar(appContext)) {
                                    PhoneUtils.hideNavigationBar(MovePackageAct.this);
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (exceptionCode == 0) {
                            message.what = 5;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            resultHandler.sendMessage(message);
                        } else if (exceptionCode == 2) {
                            message.what = 2;
                            resultHandler.sendMessage(message);
                        }
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);

    }

    private void updateOrder(final String orderId, final String phone) {
        String dialogMsg = "正在请求，请稍后...";
        // Sends the edit for the record held in moveId. Success is message 3, whose handler reads
        // the new values from the server reply.
        loadingDialog = ExpressApi.createLoadingDialog(appContext, dialogMsg);
        loadingDialog.show();
        // 获取用户名和token
        String username = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        username = StringUtils.encodeUsername(username);
        ExpressApi.getInstance().updateMovePackage(username, token, moveId, orderId, phone, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headerList) {
                if (code == -1) {
                    System.out.println(res);
                    final JSONObject result = JSON.parseObject(res);
                    String retCode = result.getString("code");
                    int exceptionCode = Integer.parseInt(retCode);
                    final String info = result.getString("info");
                    if (exceptionCode < 0) {
                        resultHandler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(appContext, info);
                                if (null != loadingDialog) {
                                    loadingDialog.dismiss();
                                }
                                if (PhoneUtils.hasNavigationBar(appContext)) {
                                    PhoneUtils.hideNavigationBar(MovePackageAct.this);
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (exceptionCode == 0) {
                            message.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            bundle.putString("orderid", orderId);
                            bundle.putString("mob", phone);
                            message.setData(bundle);
                            resultHandler.sendMessage(message);
                        } else if (exceptionCode == 2) {
                            message.what = 2;
                            resultHandler.sendMessage(message);
                        }
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);

    }

    private void deleteOrder(String id) {
        String dialogMsg = "正在请求，请稍后...";
        // Deletes the record by id; success is message 4, which hides the result panel.
        loadingDialog = ExpressApi.createLoadingDialog(appContext, dialogMsg);
        loadingDialog.show();
        // 获取用户名和token
        String username = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        username = StringUtils.encodeUsername(username);
        ExpressApi.getInstance().deleteMovePackage(username, token, id, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, String res, List<Cookie> headerList) {
                if (code == -1) {
                    System.out.println(res);
                    final JSONObject result = JSON.parseObject(res);
                    String retCode = result.getString("code");
                    int exceptionCode = Integer.parseInt(retCode);
                    final String info = result.getString("info");
                    if (exceptionCode < 0) {
                        resultHandler.post(new Runnable() {
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(appContext, info);
                                if (null != loadingDialog) {
                                    loadingDialog.dismiss();
                                }
                                if (PhoneUtils.hasNavigationBar(appContext)) {
                                    PhoneUtils.hideNavigationBar(MovePackageAct.this);
                                }
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (exceptionCode == 0) {
                            message.what = 4;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            message.setData(bundle);
                            resultHandler.sendMessage(message);
                        } else if (exceptionCode == 2) {
                            message.what = 2;
                            resultHandler.sendMessage(message);
                        }
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);

    }


    private byte[] rotateNv21(byte[] data, int srcWidth, int srcHeight)
    {
        // Rotates an NV21 frame by 90 degrees clockwise into a new buffer of width*height*3/2
        // bytes. Example with width 4, height 2: the Y bytes come out in the order
        // 4,0,5,1,6,2,7,3, which gives 4 rows of 2.
        byte[] nv21_rotated = new byte[srcWidth * srcHeight * 3 / 2];

        // Rotate the Y luma
        int i = 0;
        int src_offset = 0;
        for (int x = 0; x < srcWidth; x++) {
            for (int y = srcHeight - 1; y >= 0; y--) {
                src_offset = y * srcWidth + x;
                nv21_rotated[i] = data[src_offset];
                i++;
            }
        }
        // Rotate the U and V color components
        int index = nv21_rotated.length - 1;
        for (int x = srcWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < srcHeight / 2; y++) {
                src_offset = srcWidth * srcHeight + (y * srcWidth) + x;
                nv21_rotated[index] = data[src_offset];
                index--;
                nv21_rotated[index] = data[src_offset - 1];
                index--;
            }
        }
        return nv21_rotated;

    }


    private boolean isValidPhone(String phone) {
        // Accepts exactly 11 digits that start with 1 followed by 3 to 9; for example
        // "13812345678" matches and "12812345678" does not. The pattern is compiled again on each
        // call.
        Pattern p = Pattern
                .compile("^1[3456789]\\d{9}$");
        return p.matcher(phone).matches();
    }

    /**
     * A ViewGroup that lays out its children by index: 0 is the camera surface, 1 is the hint
     * text, and the overlay comes last. onLayout relies on this order.
     */
    private class PreviewView extends ViewGroup implements
            SurfaceHolder.Callback {
        private final String logTag = "Preview";
        private SurfaceView surfaceView = null;
        private SurfaceHolder surfaceHolder = null;
        private Camera.Size previewSize = null;
        private List<Camera.Size> supportedSizes = null;
        /**
         * Separate from the activity's field; setCamera sets it in onResume and onPause sets it
         * back to null.
         */
        private Camera camera = null;
        private OverlayView overlay = null;
        private TextView hintView = null;

        public PreviewView(Context context) {
            super(context);
            surfaceView = new SurfaceView(context);
            addView(surfaceView);

            hintView = new TextView(context);
            addView(hintView);


            overlay = new OverlayView(context);
            addView(overlay);

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        public void setCamera(Camera camera) {
            // Caching the supported sizes and requesting a layout makes onMeasure choose
            // previewSize, which surfaceChanged needs before it can start the preview.
            this.camera = camera;

            if (null != camera) {
                Camera.Parameters parameters = camera.getParameters();
                supportedSizes = parameters.getSupportedPreviewSizes();
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

            if (null != supportedSizes) {
                // The height is passed as the ratio's numerator because camera sizes are landscape
                // while the view is portrait. The target height is the view width only when it
                // falls in (720, 1080]; otherwise it is 720. For example, width 1080 gives 1080,
                // and width 1440 gives 720.
                previewSize = getOptimalPreviewSize(supportedSizes, height, width, (width > 720 && width <= 1080) ? width : 720);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            final int width = r - l;
            final int height = b - t;

            // The preview is fitted inside the view, keeping its aspect ratio, and centred. The
            // overlay gets the same rectangle as the surface so the scan box lines up with the
            // image. Nothing is moved unless the bounds changed.
            if (changed && getChildCount() > 0) {
                final View child = getChildAt(0); // surface view
                int previewWidth = width;
                int previewHeight = height;
                if (null != previewSize) {
                    // The landscape preview size is swapped to portrait. For example, a 1920x1080
                    // preview in a 1080x2160 view takes the else branch: its height is 1920, and
                    // the margins are 120 at top and bottom.
                    previewWidth = previewSize.height;
                    previewHeight = previewSize.width;
                }

                // center the child surface view within the parent
                if (width * previewHeight > height * previewWidth) {
                    final int scaledChildWidth = height * previewWidth / previewHeight;
                    int left = (width - scaledChildWidth) / 2;
                    int right = (width + scaledChildWidth) / 2;
                    child.layout(left, 0, right, height);
                    overlay.layout(left, 0, right, height);
                } else {
                    final int scaledChildHeight = width * previewHeight / previewWidth;
                    int topMargin = (height - scaledChildHeight)  / 2;
                    int bottomMargin = (height + scaledChildHeight) / 2;
                    child.layout(0, topMargin, width, bottomMargin);
                    overlay.layout(0, topMargin, width, bottomMargin);
                }
                final View hint = getChildAt(1); // hint text view
                hint.layout(l, t, r, b);
            }

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (null != camera) {
                    // Attaches the camera to the surface once the surface exists; a failure is
                    // logged and the preview stays blank.
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException e) {
                Log.e(logTag, "IOException caused by setPreviewDisplay()", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (null != camera) {
                // Only stops the preview; the camera itself is released in onPause.
                camera.stopPreview();
            }
        }

        private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h, int size) {
            final double ASPECT_TOLERANCE = 0.2;
            // First pass: among sizes within 0.2 of the target ratio that are also within 0.02 of
            // 1.77 (16:9), the one whose height is closest to the target wins; on a tie the
            // earlier size stays.
            double targetRatio = (double) w / h;
            if (sizes == null)
                return null;

            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            int targetHeight = size;

            // Try to find an size match aspect ratio and size
            double minDiffHeight = Double.MAX_VALUE;
            for (Camera.Size s : sizes) {
                double ratio = (double) s.width / (double) s.height;
                if (Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE) {
                    // Example with a 1.78 target ratio and a target height of 1080: 1920x1080
                    // (ratio 1.778) wins with a height difference of 0, 1280x720 loses with 360,
                    // and 1440x1080 (ratio 1.33) is outside the ratio tolerance.
                    if (Math.abs(s.height - targetHeight) < minDiffHeight && Math.abs(ratio - 1.77f) < 0.02) {
                        optimalSize = s;
                        minDiffHeight = Math.abs(s.height - targetHeight);
                    }
                }
            }

            // can not find the match aspect ratio, so we choose a
            // most match size
            if (optimalSize == null) {
                // Fallback when no 16:9 size matched: the size with the closest height of any
                // ratio. The result is null only for a null or empty list.
                for (Camera.Size s : sizes) {
                    if (Math.abs(s.height - targetHeight) < minDiff) {
                        optimalSize = s;
                        minDiff = Math.abs(s.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Requires previewSize, so onMeasure must have run after setCamera. Size and format
            // are applied, the overlay gets the same size, and focus is set before startPreview.
            if (null != camera && null != camera) {
                final Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(0);
                parameters.setPreviewSize(previewSize.width, previewSize.height);  //设置预览尺寸
                // NV21 is the frame layout passed on to the recognizer through onPreviewFrame.
                parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
                requestLayout();
                overlay.setPreviewSize(previewSize.width, previewSize.height);

                camera.setParameters(parameters);
                focusAtCenter();
                camera.startPreview();
            }
        }
    }

    /**
     * Overlay view that draws the scan box.
     */
    private class OverlayView extends View {
        // Preview frame basic parameters
        private int previewHeight;
        /**
         * Portrait values that setPreviewSize fills in, used by onDraw to scale from preview
         * pixels to view pixels.
         */
        private int previewWidth;

        // Border rectangle properties.
        private Paint paint = null;
        /**
         * Eight values that form four x,y points; when set, onDraw joins them into a closed
         * outline.
         */
        private int[] corners = null;
        private boolean highlighted = false;
        Path path = new Path();
        RectF rect = new RectF();
        float radius = 12.0f;

        float white_len = 40;
        float paint_width = 8;

        private Context context;

        public OverlayView(Context context) {
            super(context);
            paint = new Paint();
            this.context = context;
            paint.setColor(0xffff0000);
        }

        public void setPreviewSize(int previewWidth, int previewHeight) {
            // Swaps the landscape size to portrait, e.g. 1920x1080 becomes previewWidth 1080 and
            // previewHeight 1920.
            this.previewHeight = previewWidth;
            this.previewWidth = previewHeight;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        public void updateRect(float widthScale, float heightScale) {
            float density = getResources().getDisplayMetrics().density;
            // The corners become square. A software layer is set on every API level above 11, so
            // the clipPath in onDraw is drawn in software.
            radius = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(LAYER_TYPE_SOFTWARE, null);
            }
            // The stroke is 4 dp, e.g. 12 px at density 3.
            paint_width = 4 * density;
            Map<String, Float> bounds = computeOverlayBounds(getWidth(), getHeight(), widthScale, heightScale);
            float left = bounds.get("left");
            float right = bounds.get("right");
            float top = bounds.get("top");
            float bottom = bounds.get("bottom");

            path.reset();
            rect.set(left, top, right, bottom);
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Scales from the rotated preview to the view. A 1080-wide view over a 1080-wide
            // preview gives 1.0, and heightScale then multiplies the box's top and height in
            // computeOverlayBounds.
            float widthScale = (float) getWidth() / previewWidth;
            float heightScale = (float) getHeight() / previewHeight;
            updateRect(widthScale, heightScale);


            canvas.save();
            // The clip excludes the box, so the grey fill darkens only the area outside the scan
            // box.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawColor(0xAA666666);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();


            if (highlighted) {
                paint.setColor(activeLineColor);
            } else {
                paint.setColor(normalLineColor);
            }
            // Eight short lines draw an L-shaped bracket at each corner, 40 px long. They are
            // offset by half the stroke width so the stroke stays inside the box edge.
            float lineLen = white_len;
            float borderSize = paint_width;
            paint.setStrokeWidth(borderSize);
            canvas.drawLine(rect.left, rect.top + borderSize / 2, rect.left + lineLen + borderSize / 2, rect.top + borderSize / 2, paint);
            canvas.drawLine(rect.left + borderSize / 2, rect.top + borderSize / 2, rect.left + borderSize / 2, rect.top + lineLen + borderSize / 2, paint);
            canvas.drawLine(rect.right - lineLen - borderSize / 2, rect.top + borderSize / 2, rect.right, rect.top + borderSize / 2, paint);
            canvas.drawLine(rect.right - borderSize / 2, rect.top + borderSize / 2, rect.right - borderSize / 2, rect.top + lineLen + borderSize / 2, paint);


            canvas.drawLine(rect.right - lineLen - borderSize / 2, rect.bottom - borderSize / 2, rect.right, rect.bottom - borderSize / 2, paint);
            canvas.drawLine(rect.right - borderSize / 2, rect.bottom - lineLen - borderSize / 2, rect.right - borderSize / 2, rect.bottom - borderSize / 2, paint);


            canvas.drawLine(rect.left, rect.bottom - borderSize / 2, rect.left + lineLen + borderSize / 2, rect.bottom - borderSize / 2, paint);
            canvas.drawLine(rect.left + borderSize / 2, rect.bottom - lineLen - borderSize / 2, rect.left + borderSize / 2, rect.bottom - borderSize / 2, paint);


            if (null != corners) {
                paint.setStrokeWidth(3);
                // Both coordinates of every point are multiplied by widthScale.
                canvas.drawLine(corners[0] * widthScale, corners[1] * widthScale, corners[2] * widthScale, corners[3] * widthScale, paint);
                canvas.drawLine(corners[2] * widthScale, corners[3] * widthScale, corners[4] * widthScale, corners[5] * widthScale, paint);
                canvas.drawLine(corners[4] * widthScale, corners[5] * widthScale, corners[6] * widthScale, corners[7] * widthScale, paint);
                canvas.drawLine(corners[6] * widthScale, corners[7] * widthScale, corners[0] * widthScale, corners[1] * widthScale, paint);

            }

            // The bounds are recomputed only to place the scan line, which runs through the middle
            // of the box: horizontally when horizontalLine is true, vertically otherwise.
            Map<String, Float> bounds = computeOverlayBounds(getWidth(), getHeight(), widthScale, heightScale);

            float left = bounds.get("left");
            float right = bounds.get("right");
            float top = bounds.get("top");
            float bottom = bounds.get("bottom");

            paint.setColor(context.getResources().getColor(R.color.back_line_3));
            paint.setStrokeWidth(1);

            if (horizontalLine) {
                // 横向扫描线
                float height = (bottom - top) / 2;
                canvas.drawLine(left, top + height, right, top + height, paint);
            } else {
                // 竖向扫描线
                float height = (right - left) / 2;
                canvas.drawLine(left + height, top, left + height, bottom, paint);
            }


        }
    }

    private CompoundButton.OnCheckedChangeListener flashListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Without an open camera, the tap changes neither the flash nor the saved preference.
            // Otherwise the torch mode is set and saved, so onResume restores it.
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (isChecked) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(parameters);
                    PreferenceUtils.putBoolean("isOpenFlash", true);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    PreferenceUtils.putBoolean("isOpenFlash", false);
                }
            }
        }
    };

    private TextWatcher orderTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The confirm button is shown only while the order field has text.
            if (s.length() > 0) {
                sureTextView.setVisibility(View.VISIBLE);
            } else {
                sureTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private RelativeLayout captureCropView;
    SoundClips.Player soundClips;

    private RadioGroup.OnCheckedChangeListener endModeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Choosing the camera mode reopens the camera through onResume; the other mode
            // releases it through onPause. Both clear the order field and focus it so the next
            // input starts empty.
            if (checkedId == R.id.rb_end_camer) {
                onResume();
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
            if (checkedId == R.id.rb_end_asr) {
                onPause();
                orderEditText.setText("");
                orderEditText.requestFocus();

            }
        }
    };

    // 回车提交扫描的单号
    View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only on the release of Enter, and only that event is consumed. An order equal
            // to the last successful one shows a warning instead of being sent.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                String scanOrder = orderEditText.getText().toString().trim();
                if (lastScannedOrder.equals(scanOrder)) {
                    ToastUtils.show(appContext, "请勿重复扫描！");
                } else {
                    String nextOrderid = nextIdEditText.getText().toString().trim();
                    submitOrder(nextOrderid, scanOrder);
                }
                return true;
            }
            return false;
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_camera_back:
                finish();
                break;
            case R.id.iv_plus:
                // Empty or non-numeric text is left as it is.
                int value2;
                try {
                    value2 = Integer.parseInt(nextIdEditText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    break;
                }
                value2 = value2 + 1;
                nextIdEditText.setText(value2 + "");
                break;
            case R.id.iv_reduce:
                int value;
                try {
                    value = Integer.parseInt(nextIdEditText.getText().toString().trim());
                } catch (NumberFormatException e) {
                    break;
                }
                // Decreasing stops at 0: "5" becomes "4", and "0" stays "0".
                value = value > 0 ? value - 1 : value;
                nextIdEditText.setText(value + "");
                break;
            case R.id.tv_sure:
                String nextOrderid = nextIdEditText.getText().toString().trim();
                String scanOrder = orderEditText.getText().toString().trim();
                // Unlike the Enter key, this button does not compare the order with
                // lastScannedOrder.
                submitOrder(nextOrderid, scanOrder);
                break;
            case R.id.tv_continue:
                onResume();
                continueTextView.setVisibility(View.GONE);
                break;
            case R.id.tv_finish:
                finish();
                break;
            case R.id.tv_mob:
                // Switches the result panel into edit mode with the current phone number filled in
                // and an empty position field.
                bottomLayout.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.VISIBLE);
                textLayout.setVisibility(View.GONE);
                mobEditText.setText(mobile);
                positionEditText.setText("");
                break;
            case R.id.tv_move_edit:
                String mob = mobEditText.getText().toString().trim();
                // An unchanged phone number is sent as an empty string, so only a new number is
                // passed to updateOrder.
                if (mob.equals(mobile)) {
                    mob = "";
                }
                updateOrder(positionEditText.getText().toString().trim(), mob);
                editLayout.setVisibility(View.GONE);
                textLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                break;
            case R.id.tv_move_del:
                deleteOrder(moveId);
                break;
        }

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CAMERA) {
            // Recreating the activity reruns onCreate and onResume with the permission in place,
            // so the camera can now open.
            recreate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CAMERA) {
            ToastUtils.show(appContext, "申请相机权限已被拒绝!");
            finish();
        }
    }

    private String mobile;

    /**
     * Does nothing when the permission is already held; otherwise the request result comes back
     * through onRequestPermissionsResult.
     */
    @AfterPermissionGranted(REQUEST_CAMERA)
    private void applyPermissionsCamera() {
        if (!EasyPermissions.hasPermissions(MovePackageAct.this, new String[]{Manifest.permission.CAMERA})) {
            EasyPermissions.requestPermissions(this, "申请打开相机权限", REQUEST_CAMERA, new String[]{Manifest.permission.CAMERA});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Shows the records from the last multi-record reply. It reads moveBeans on every call, so the
     * list must not change while the popup is open.
     */
    private class MoveAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return moveBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return moveBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // Recycled rows reuse the ViewHolder stored in the view tag, so findViewById runs only
            // for newly inflated rows.
            if (convertView != null) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(appContext);
                view = inflater.inflate(R.layout.choice_item, null);
                holder.mobView = (TextView) view.findViewById(R.id.tv_mob);
                holder.orderNumView = (TextView) view.findViewById(R.id.tv_order_num);
                holder.shipperView = (TextView) view.findViewById(R.id.tv_shipper);
                holder.timeView = (TextView) view.findViewById(R.id.tv_time);
                holder.gridNumView = (TextView) view.findViewById(R.id.tv_grid_num);
                view.setTag(holder);
            }
            MoveBean moveBean = moveBeans.get(position);
            // An empty or null mobile number is shown as "0".
            if (TextUtils.isEmpty(moveBean.getMobile())) {
                holder.mobView.setText("0");
            } else {
                holder.mobView.setText(moveBean.getMobile());
            }

            holder.orderNumView.setText("运单号：" + moveBean.getNum());
            holder.shipperView.setText(moveBean.getShipper_name());
            holder.timeView.setText(moveBean.getAdd_time());
            holder.gridNumView.setText("编号：" + moveBean.getGridorderid());
            return view;
        }

        class ViewHolder {
            TextView mobView;
            TextView orderNumView;
            TextView shipperView;
            TextView timeView;
            TextView gridNumView;

        }
    }

    private MoveBean parseMoveBean(JSONObject object) {
        // Copies six string fields from one element of the reply's data array into a new MoveBean.
        MoveBean moveBean = new MoveBean();
        moveBean.setAdd_time(object.getString("add_time"));
        moveBean.setGridorderid(object.getString("gridorderid"));
        moveBean.setId(object.getString("id"));
        moveBean.setMobile(object.getString("mobile"));
        moveBean.setNum(object.getString("num"));
        moveBean.setShipper_name(object.getString("shipper_name"));
        return moveBean;
    }
}
