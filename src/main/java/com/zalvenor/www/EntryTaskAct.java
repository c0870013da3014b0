/*
 * Runs a scan-and-enter screen that fills an order number and a phone number from camera frames or
 * from speech input, then submits each pair to the server. onResume opens the back camera and arms
 * a one-shot preview callback. onPreviewFrame passes each frame to a single FrameProcessor worker.
 * The worker runs the recognizer on a horizontal band from computeFrameBounds, acts on a result
 * only when it repeats, and posts to the UI thread through showResult or showErrorCheck before
 * asking for the next frame. submitOrder releases the camera while the request runs, and
 * resultHandler or the callback reopens it. The mode listeners, dialogs and handlers call onResume
 * and onPause directly to open and release the camera, so those two methods also serve as plain
 * open and release helpers.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spanned;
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
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.quavara.SoundClips;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.pelrofen.exp.sdk.key.ScreenUtil;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.BitmapUtils;
import com.zalvenor.www.util.ImmersiveUtil;
import com.zalvenor.www.util.MediaUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.regex.Pattern;

import okhttp3.Cookie;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the camera, click, speech-event and permission callbacks itself, so `this` is handed
 * to the camera, the views, the speech EventManager and EasyPermissions.
 */
public class EntryTaskAct extends BaseAct implements Camera.AutoFocusCallback, Camera.PreviewCallback, View.OnClickListener, EventListener, EasyPermissions.PermissionCallbacks {

    /**
     * Created in onCreate; clip 0 plays on every onResume, including the internal calls from
     * listeners and dialogs; released and nulled in onDestroy.
     */
    SoundClips.Player soundClips;
    private static final int CAMERA_PERMISSION_REQUEST = 1001;
    private Context                    context;
    private boolean                    repeatAllowed;
    private Ringtone                   beepRingtone;
    private InputMethodManager inputMethodManager;
    private EventManager eventManager;
    private VoiceLineView voiceLineView;
    private Ringtone   alertRingtone;
    private boolean                    blackFlag;

    /**
     * Created lazily on the first preview frame and stopped in onDestroy; one worker thread at a
     * time.
     */
    private EntryTaskAct.FrameProcessor frameProcessor =null;
    /**
     * Set by onResume and nulled by onPause before the release. Null means no camera is open, and
     * the flash listener, the focus code and rearmPreviewCallback all check it before use.
     */
    private Camera                     camera =null;

    /**
     * Stays false until the first successful onResume. After that, onResume invokes the surface
     * callbacks itself, because the surface already exists and will not report creation again.
     */
    boolean                    isPreviewCameraReady = false;
    private ExpScannerCardUtil cardRecognizer =null;

    /**
     * Replaced in onCreate with the app's internal files directory; here it is only used to make
     * sure that directory exists.
     */
    private String                    dataPath= Environment.getExternalStorageDirectory()+"/idcardscan/";

    private int backCameraId;
    private int                  cameraCount;
    private CheckBox     flashCheckBox;

    private String             phoneBlackList ="";
    private String            orderBlackList =               "";
    private String            userName =                                 "";
    private CheckBox           modeCheckBox;
    /**
     * "1" is phone mode and "2" is PDA mode, persisted under "mode". Only phone mode lets the
     * camera worker fill the order field.
     */
    private String              inputMode =                               "";
    /**
     * "1" means the camera fills the phone field and "0" means speech does, persisted under
     * "mode_camer".
     */
    private String              cameraMode =                              "";
    /**
     * The previous non-null recognizer string. The worker acts on a result only when it equals
     * this value, so every accepted reading has shown up in two frames in a row.
     */
    private String             lastScanResult =                          "";
    private String             taskId =                                   "";
    /**
     * Holds the "num" value from the last successful submit response. showResult treats a scanned
     * order equal to it as a repeat of the previous entry.
     */
    private String             orderNumber =                              "";
    private AutoCompleteTextView phoneEditText;
    /**
     * Chooses the direction of the thin guide line drawn through the middle of the overlay band;
     * true gives a horizontal line.
     */
    boolean                                 horizontalLine = true;
    /**
     * Returns false so every key event, including scanner input, still gets the order field's
     * normal handling.
     */
    View.OnKeyListener orderBarcodeKeyListener=new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return false;
        }
    };
    /**
     * Each SCAN_MESSAGE_WHAT message runs one autofocus and schedules the next one a second later,
     * so once started the loop runs until onDestroy removes the message. removeMessages before
     * sending keeps at most one message pending.
     */
    private Handler      focusHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==SCAN_MESSAGE_WHAT){
                autoFocusCamera();//自动对焦
                focusHandler.removeMessages(SCAN_MESSAGE_WHAT);
                focusHandler.sendEmptyMessageDelayed(SCAN_MESSAGE_WHAT,1000);
            }
        }
    };
    /**
     * ARGB colours for the overlay's corner marks: the normal colour and the active one.
     */
    private int           lineColor=    0xff2a7df3;
    private int           activeLineColor=    0xff01d2ff;
    /**
     * Overwritten in onCreate with the display density.
     */
    private float                                      displayScale=2.0f;
    /**
     * Toggled by the cb_auto check box; when true, phoneTextWatcher submits as soon as a valid
     * 11-digit phone appears.
     */
    private boolean             autoSubmit = false;
    /**
     * Applies torch or off to the open camera and saves the choice under "isOpenFlash", which
     * onResume reads back. With no camera open, the box changes but nothing is applied or saved.
     */
    private CompoundButton.OnCheckedChangeListener flashListener= new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                if (isChecked) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//开启
                    camera.setParameters(parameters);
                    PreferenceUtils.putBoolean("isOpenFlash", true);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    PreferenceUtils.putBoolean("isOpenFlash", false);
                }
            }
        }
    } ;
    private TextView                          countText;
    private TextView                          gridText;
    private Dialog                            loadingDialog;
    private FrameLayout                         informationLayout;
    private TextView logisticsNameText;

    private RadioGroup                        endModeGroup;

    private TextView                          continueText;
    /**
     * The previous phone reading from the worker. Within one second, the next reading is compared
     * with it character by character to decide between accepting, confirming or replacing.
     */
    private String                              lastPhoneNumber ="00000000000";
    /**
     * The last number the camera or the confirmation dialog wrote into the phone field; showResult
     * will not write the same number again.
     */
    private String                              lastFilledPhone ="";
    private LinearLayout                        numLayout;


    /**
     * Switches between camera entry and speech entry for the phone, persists the choice and clears
     * the order field for a fresh start.
     */
    private RadioGroup.OnCheckedChangeListener endModeListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if(checkedId==R.id.rb_end_camer){
                PreferenceUtils.putString("mode_camer","1");
                // cameraMode is checked before it is reassigned below, which is how a switch from
                // speech mode is detected; onResume reopens a camera that may have been released
                // in speech mode.
                if(cameraMode.equals("0")){//原来为0则重启摄像头
                    onResume();
                }
                cameraMode="1";
                // Leaving speech mode stops any running recognizer and clears the speech flag, so
                // phone focus no longer starts listening.
                if(asrState ==1){
                    if(voiceState ==1)
                        stopVoiceRecognition();
                    asrState =0;
                }
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
            if(checkedId==R.id.rb_end_asr){
                PreferenceUtils.putString("mode_camer","0");
                cameraMode="0";
                // In PDA input with speech mode the camera is released through onPause;
                // inputModeListener and this listener reopen it when either mode changes back.
                if(inputMode.equals("2")){ //pda模式下关闭摄像头
                    onPause();
                }
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
        }
    };
    private LinearLayout                       voiceLayout;
    private ImageView                          voiceButton;
    /**
     * Switches between phone and PDA input, persists the choice and restarts entry at an empty
     * order field.
     */
    private CompoundButton.OnCheckedChangeListener inputModeListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked){
                modeCheckBox.setText("手机模式");
                PreferenceUtils.putString("mode","1");//手机
                // Reopens the camera only when leaving PDA mode while speech mode is on, which is
                // the one combination in which the camera was released.
                if(inputMode.equals("2") && cameraMode.equals("0")){
                    onResume();
                }
                inputMode="1";
                orderEditText.setText("");
                orderEditText.requestFocus();
            }else{
                PreferenceUtils.putString("mode","2");//pda
                inputMode="2";
                modeCheckBox.setText("PDA模式");
                if(cameraMode.equals("0")){//语音模式下关闭摄像头
                    onPause();
                }
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
        }
    };
    /**
     * Forwards the event to ClearEditText's own focus handler, then empties the phone field
     * whenever the order field gains focus, so a new entry never keeps an old phone.
     */
    private View.OnFocusChangeListener orderFocusListener=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            orderEditText.onFocusChange(v,hasFocus);
            if(hasFocus){
                phoneEditText.setText("");
            }
        }
    };
    /**
     * In speech mode, focusing the phone field starts recognition and hides the keyboard. If no
     * order has been entered yet, a toast asks for one and focus goes back to the order field, but
     * recognition stays started.
     */
    private View.OnFocusChangeListener phoneFocusListener=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            if(cameraMode.equals("0")){//如果camera 模式为识别语音
                startVoiceRecognition();
                hideKeyboard();
                asrState =1;
                if(orderEditText.getText().toString().trim().length()<=0){
                    ToastUtils.showToast(context,"请先录入单号！");
                    orderEditText.requestFocus();
                }
            }
        }
    }
    };
    /**
     * asrState is 1 while speech input is meant to be on; voiceState (below) is 1 only while the
     * recognizer has been started and not yet stopped.
     */
    private int asrState =           0;
    /**
     * The time of the last phone reading handled by the worker, used for its one-second comparison
     * window.
     */
    private long lastRecognizeTime= System.currentTimeMillis();
    /**
     * A static cache of isMiuiOrEmui: once true it stays true, while a false result is worked out
     * again on the next call.
     */
    public static boolean miuiOrEmui;
    private TextWatcher phoneTextWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit but only acts when the text is exactly 11 characters long, so
            // shorter text and text longer than 11 never submit on their own.
            if(s.length()==11){
                String phoneNumber = s.toString();
                if(autoSubmit){
                    if(StringUtils.isPhone(phoneNumber)){
                        String orderNumber = orderEditText.getText().toString().trim();
                        if(TextUtils.isEmpty(orderNumber)){
                            ToastUtils.showToast(context,"单号不能为空！");
                        }else{
                            // Releases the camera so no frames are recognized while the request
                            // runs; resultHandler or the submit callback reopens it.
                            onPause();
                            submitOrder(orderNumber,phoneNumber);
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    private float density;
    /**
     * The time of the last phone filled from speech; partial results less than one second later
     * are ignored.
     */
    private long                       lastPartialTime=System.currentTimeMillis();
    /**
     * The message code shared by the autofocus loop in focusHandler and setFocusArea.
     */
    private static final int SCAN_MESSAGE_WHAT = 100;
    private int   scanCount =0;
    /**
     * Dismisses the loading dialog for every message. Only what 0 carries a response body; other
     * codes just close the dialog.
     */
    private Handler                              resultHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(loadingDialog!=null)loadingDialog.dismiss();
            if (msg.what == 0) {
                JSONObject res = JSON.parseObject(msg.getData().getString("res"));
                String leftNumber = res.getString("leavenum");
                // "leavenum" of "0" means the last free slot of the task was just filled, so a
                // popup offers to leave or to start a new task, and the camera stays released.
                if(leftNumber.equals("0")){//此为最后一条
                    final View view = LayoutInflater.from(context).inflate(R.layout.del_conf_window,null);
                    PopupUtils.show(EntryTaskAct.this,view);
                    ((TextView)view.findViewById(R.id.tv_tip_title)).setText("温馨提醒");
                    ((TextView)view.findViewById(R.id.tv_tip_msg)).setText("本次任务已录满\n点击确定新建任务单");
                    view.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(view);
                            finish();
                        }
                    });
                    view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(view);
                            ToastUtils.startActivity(context, NewTaskAct.class);
                            finish();
                        }
                    });
                }else{
                    // There is room for more entries: reopen the camera and clear both fields for
                    // the next one.
                    onResume();
                    phoneEditText.setText("");
                    orderEditText.setText("");
                    orderEditText.requestFocus();
                    String currentIndex = res.getString("orderid");
                    // Kept so showResult can tell when the next scanned order repeats this one.
                    orderNumber=res.getString("num");
                    countText.setText("总数:" + res.getString("totalnum") + "  未录:" + leftNumber);
                    gridText.setVisibility(View.VISIBLE);
                    // Joins the grid text with the zero-based order id plus one; for example, grid
                    // "B" and orderid "3" show "B4".
                    gridText.setText("当前位置编号:" + res.getString("grid") + (Integer.parseInt(currentIndex) + 1));
                }
            }
        }
    };

    /**
     * Handles the screen's buttons: manual submit, back, clear-and-rescan and the speech toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_finish:
                String orderNumber = orderEditText.getText().toString().trim();
                String phoneNumber = phoneEditText.getText().toString().trim();
                if(TextUtils.isEmpty(orderNumber)){
                    ToastUtils.showToast(context,"单号不能为空！");
                } else if(TextUtils.isEmpty(phoneNumber)){
                    ToastUtils.showToast(context,"手机号不能为空！");
                }else{
                    // Manual submit works whatever autoSubmit says, but only after both fields
                    // have been checked as non-empty.
                    onPause();
                    submitOrder(orderNumber,phoneNumber);
                }
                break;
            case R.id.iv_camera_back:
                finish();
                break;
            case R.id.tv_reply_scan:
                orderEditText.setText("");
                phoneEditText.setText("");
                orderEditText.requestFocus();
                break;
            case R.id.ll_yuyin:
                // When speech was on, only the stop depends on voiceState; asrState is reset and
                // the camera reopened in either case. Otherwise speech starts and the keyboard is
                // hidden.
                if(asrState ==1){
                    if(voiceState ==1)//点击关闭语音识别
                        stopVoiceRecognition();
                        asrState =0;
                        onResume();
                }else{
                    startVoiceRecognition();
                    hideKeyboard();
                    asrState =1;
                }
                break;
            default:
                break;
        }
    }

    private int voiceState = 0;

    /**
     * Shows a loading dialog and sends the entry with the stored user name and token, the task id
     * and the device's androidId. The callback turns the reply into resultHandler messages or
     * posted runnables.
     */
    private void submitOrder(String orderNumber, final String phoneNumber){
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在请求数据，请稍后...");
        loadingDialog.show();
        String userName = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        // The user name goes through StringUtils.encode before sending, while the token is sent as
        // stored.
        userName = StringUtils.encode(userName);
        ExpressApi.getInstance().submitEntry(userName, token, taskId, orderNumber,phoneNumber, KDGApplication.androidId, new Callback() {
            @Override
            public void execute(int code, String info, List<Cookie> cookies) {

                // -1 is the branch that carries a server body. Any other code is forwarded as the
                // message's what, resultHandler then only dismisses the dialog, and the camera is
                // reopened.
                if (code == -1) {
                    System.out.println(info);
                    JSONObject res = JSON.parseObject(info);
                    // The body's "code" is read as an integer, and "info" is kept as the text to
                    // show or the JSON to pass on.
                    int resCode=Integer.parseInt(res.getString("code"));
                    final String result = res.getString("info");
                    // A negative code means the server refused the entry: the dialog is closed,
                    // the camera reopened and the message shown, posted to resultHandler so it
                    // runs on its thread.
                    if (resCode < 0) {
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                onResume();//摄像头开始识别
                                System.out.println(result);
                                ToastUtils.showToast(context, result);
                            }
                        });

                    } else {
                        Message msg = new Message();
                        // Code 0 is success: the "info" JSON goes to resultHandler under the key
                        // "res".
                        if (resCode == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", result);
                            msg.setData(bundle);
                            resultHandler.sendMessage(msg);
                        }else if (resCode == 2) {
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    }

                } else {
                    resultHandler.sendEmptyMessage(code);
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onResume();
                        }
                    });
                }
            }
        },this);


    }

    /**
     * Sets up a portrait full-screen window, builds the layout with the camera preview under the
     * controls, reads preferences, asks for permissions, starts speech and recognizer setup and
     * finds the back camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayScale=getResources().getDisplayMetrics().density;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to come before setContentView, which it does below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        dataPath = getFilesDir().getPath();
        File destDir = new File(dataPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // Created before the layout is built so it can be added as the bottom layer.
        previewView = new CameraPreview(this);

        View rootView = LayoutInflater.from(this).inflate(R.layout.entry_rask_activity, null);//引入外部布局

        density= getResources().getDisplayMetrics().density;
        RelativeLayout relativeLayout=new RelativeLayout(this);
        relativeLayout.setBackgroundColor(0xaa666666);
        RelativeLayout.LayoutParams  previewParams=new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added first, so the controls added next draw on top of the preview.
        relativeLayout.addView(previewView,previewParams);//先加预览
        RelativeLayout.LayoutParams  controlsParams=new RelativeLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlsParams.addRule (RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);//始终底部
        controlsParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);//水平居中
        // Keeps the controls 10dp above the bottom edge, converted to pixels with the density.
        controlsParams.bottomMargin= (int) (10*density);
        relativeLayout.addView(rootView,controlsParams);//再加其他控件
        setContentView(relativeLayout);

        /***********判断是否有虚拟按键**************/
        if (ImmersiveUtil.hasNavigationBar(this)) {
            ImmersiveUtil.adjustForNavigationBar(findViewById(android.R.id.content));
        }

        context=this;

        PreferenceUtils.init(this);
        MediaUtils.init(context);
        userName =PreferenceUtils.getString("username","");

        repeatAllowed = PreferenceUtils.getString("repeat", "").equals("");
        blackFlag = PreferenceUtils.getString("black","1").equals("");
        // Both blacklist strings are stored per user, with the user name as the key prefix.
        phoneBlackList = PreferenceUtils.getString(userName + "phoneblackstring", "");
        orderBlackList = PreferenceUtils.getString(userName + "orderblackstring", "");

        // Resource URIs for the two bundled sounds, played through Ringtone.
        Uri beepUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.pipe_1);
        Uri alertUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.simple_alarm);
        beepRingtone = RingtoneManager.getRingtone(context, beepUri);
        alertRingtone = RingtoneManager.getRingtone(context, alertUri);

        initViews(rootView);//加载本地布局

        // Asks for camera and microphone permission; a camera grant arrives in
        // onPermissionsGranted, which recreates the activity.
        applyPermissionsCamera();//相机权限
        requestAudioPermission();

        initSpeechEventManager();

        // Keeps the highest-index back-facing camera; if no back camera is found, backCameraId
        // stays 0.
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            android.hardware.Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
        }
        // A tap on the preview starts a single autofocus with no callback; returning false leaves
        // the touch unconsumed.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (camera != null) {
                    camera.autoFocus(null);
                }
                return false;
            }
        });
        cardRecognizer = new ExpScannerCardUtil();

        // Sets up the recognizer off the main thread and handles the result on the main thread in
        // onPostExecute.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... arg0) {
                //初始化识别引擎
                return initRecognizerInBackground();
            }

            @Override
            protected void onPostExecute(Integer ret) {
                onInitResult(ret);
            }

            protected Integer initRecognizerInBackground(Void... voids) {
                return cardRecognizer.initRecognizer(getApplication(),
                        "YOUR_APP_KEY");
            }

            protected void onInitResult(Integer result) {
                // A nonzero return is an error code: a dialog that cannot be cancelled shows it
                // and finishes the activity on OK.
                if (result != 0) {//非0表示初始化失败
                    new AlertDialog.Builder(EntryTaskAct.this)
                            .setTitle("初始化失败")
                            .setMessage("识别库初始失败,请检查 app key是否正确\n,错误码:" + result)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    finish();
                                }
                            })
                            .create().show();
                }
            }
        }.execute();

        soundClips=SoundClips.getPlayer(this);

        // Attached here and again in each onResume after the flash state is restored.
        flashCheckBox.setOnCheckedChangeListener(flashListener);
    }

    /**
     * Looks up the controls, attaches the listeners and fills the task labels from the intent
     * extras. It has to run after setContentView, because continueText and numLayout are found
     * through the activity.
     */
    private void  initViews(View view){
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        voiceLineView=(VoiceLineView)view.findViewById(R.id.voicLine);
        informationLayout=(FrameLayout)view.findViewById(R.id.information);
        ((CheckBox)view.findViewById(R.id.cb_auto)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    autoSubmit =true;
                }else{
                    autoSubmit =false;
                }
            }
        });

        view.findViewById(R.id.iv_camera_back).setOnClickListener(this);
        continueText=(TextView)findViewById(R.id.tv_continue);
        continueText.setOnClickListener(this);

        orderEditText=(ClearEditText)view.findViewById(R.id.et_ocr_order);
        phoneEditText=(AutoCompleteTextView)view.findViewById(R.id.et_ocr_phone);

        orderEditText.setOnKeyListener(orderBarcodeKeyListener);
        phoneEditText.addTextChangedListener(phoneTextWatcher);
        modeCheckBox=(CheckBox)view.findViewById(R.id.tv_moude);

        // The stored mode is read before the listener is attached. The setChecked call at the end
        // can then run inputModeListener if it changes the box, which stores the same mode again.
        inputMode =PreferenceUtils.getString("mode","1");//获取输入模式设置
        modeCheckBox.setOnCheckedChangeListener(inputModeListener);

        endModeGroup=(RadioGroup)view.findViewById(R.id.rg_end);
        // The radio button is checked before endModeListener is attached, so restoring the saved
        // mode does not run that listener.
        cameraMode =PreferenceUtils.getString("mode_camer","1");
        if(cameraMode.equals("1")) {
            endModeGroup.check(R.id.rb_end_camer);
        }else{
            endModeGroup.check(R.id.rb_end_asr);
        }

        endModeGroup.setOnCheckedChangeListener(endModeListener);
        flashCheckBox=(CheckBox) view.findViewById(R.id.iv_camera_flash);

        voiceButton=(ImageView)view.findViewById(R.id.btn_yuyin);
        voiceLayout=(LinearLayout)view.findViewById(R.id.ll_yuyin);
        voiceLayout.setOnClickListener(this);
        view.findViewById(R.id.tv_reply_scan).setOnClickListener(this);
        logisticsNameText=(TextView)view.findViewById(R.id.tv_logi_name);
        countText=(TextView)view.findViewById(R.id.tv_count);
        gridText=(TextView)view.findViewById(R.id.tv_grid);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
        numLayout=(LinearLayout)findViewById(R.id.ll_num);

        orderEditText.setOnFocusChangeListener(orderFocusListener);
        phoneEditText.setOnFocusChangeListener(phoneFocusListener);


        String total=getIntent().getStringExtra("total");
        String leave=getIntent().getStringExtra("leave");
        // The task id comes from the starting intent and is sent with every submit.
        taskId =getIntent().getStringExtra("taskid");
        String grid=getIntent().getStringExtra("grid");
        String orderId=getIntent().getStringExtra("orderid");
        String ShipperName=getIntent().getStringExtra("shippername");
        if(!TextUtils.isEmpty(grid)){
            gridText.setVisibility(View.VISIBLE);
            // Joins grid and orderId as plain text with no +1; for example, grid "B" and orderid
            // "3" show "B3".
            gridText.setText("当前位置编号:" + grid+orderId);
        }else{
            gridText.setVisibility(View.INVISIBLE);
        }
        countText.setText("总数:"+total+"  未录:"+leave);
        logisticsNameText.setText(ShipperName);

        endModeGroup.setVisibility(View.VISIBLE);
        modeCheckBox.setVisibility(View.VISIBLE);

        //默认判断输入模式
        if(inputMode.equals("1")){
            modeCheckBox.setChecked(true);
            modeCheckBox.setText("手机模式");
        }else{
            modeCheckBox.setChecked(false);
            modeCheckBox.setText("PDA模式");
        }
        orderEditText.requestFocus();
    }

    /**
     * Opens the back camera, attaches it to the preview, arms one preview frame, restores the
     * flash state and puts focus on the order field. The mode listeners, dialogs and submit paths
     * call it directly to reopen the camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            soundClips.play(0);
            // If opening fails, the stack trace is printed and the method returns early, leaving
            // the camera null and skipping the focus step at the end.
            camera = Camera.open(backCameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (camera != null) {
            previewView.setCamera(camera);
            setCameraDisplayOrientation();
            try {
                // A one-shot callback delivers a single frame; the worker re-arms it after each
                // frame, so frames are handled one at a time.
                camera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On the first resume, the SurfaceHolder will report creation and size by itself.
            // Later the surface already exists, so both callbacks are invoked by hand to attach
            // this new camera and start its preview.
            if (isPreviewCameraReady) {
                previewView.surfaceCreated(previewView.surfaceHolder);
                previewView.surfaceChanged(previewView.surfaceHolder, 0, previewView.surfaceView.getWidth(),
                        previewView.surfaceView.getHeight());
            }
            isPreviewCameraReady = true;
            flashCheckBox.setOnCheckedChangeListener(flashListener);
            Camera.Parameters parameters = camera.getParameters();
            // setChecked also fires flashListener, which sets the same mode again and saves it.
            if(PreferenceUtils.getBoolean("isOpenFlash", false)){
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);//开启
                camera.setParameters(parameters);
                flashCheckBox.setChecked(true);
            }else{
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                flashCheckBox.setChecked(false);
            }
        }

        // Focus goes back to the order field unless the user is entering a phone.
        if (!phoneEditText.hasFocus()) {
            orderEditText.requestFocus();
        }
    }

    /**
     * Releases the camera. The field is nulled first so the worker's re-arm and the flash listener
     * see no camera, and the preview callback is cleared before release.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Camera c = camera;
        if (c != null) {
            camera = null;
            c.setOneShotPreviewCallback(null);
            previewView.setCamera(null);
            c.release();
        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        if (cardRecognizer != null) {
            cardRecognizer.releaseRecognizer();
        }
        if (frameProcessor != null) {
            frameProcessor.stopProcessing();
        }
        if (soundClips!= null) {
            soundClips.release();
            soundClips=null;
        }
        /***********移除相关handler**************/
        focusHandler.removeMessages(SCAN_MESSAGE_WHAT);
        cardRecognizer.releaseExpRecognizer();
        if (eventManager != null) {
            eventManager.send("asr.cancel", "{}", null, 0, 0);
            eventManager.unregisterListener(this);
        }
    }

    /**
     * Receives the one frame armed by the one-shot callback and hands it to the worker, creating
     * and starting the worker on the first frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = null;
        try {
            size = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            onResume();
            return;
        }
        if (frameProcessor == null) {
            frameProcessor = new EntryTaskAct.FrameProcessor();
            frameProcessor.start();
            // On MIUI or EMUI, the one-second autofocus loop starts 200 ms after the first frame;
            // other devices are scheduled from setFocusArea.
            if(isMiuiOrEmui()){
                focusHandler.sendEmptyMessageDelayed(SCAN_MESSAGE_WHAT,200);
            }
        }
        // The next frame is not requested here; the worker requests it after finishing this one.
        frameProcessor.enqueueFrame(data, size.width, size.height);
    }

    /**
     * Called from the worker thread after each frame and after a failure; does nothing once
     * onPause has nulled the camera.
     */
    private void rearmPreviewCallback() {
        if (camera != null) {
            camera.setOneShotPreviewCallback(this);
        }

    }

    /**
     * Rotates the preview to match the screen using the back-camera rule (sensor orientation minus
     * display rotation). For example, sensor 90 and rotation 0 give 90, and sensor 90 and rotation
     * 270 give (90 - 270 + 360) % 360 = 180.
     */
    private void setCameraDisplayOrientation() {
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(backCameraId, info);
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
        int result = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }


    /**
     * Reports whether build.prop has any MIUI or EMUI property. A true result is cached in the
     * static field, so the file is read only until the first true.
     */
    public static boolean isMiuiOrEmui(){
         Properties properties = new Properties();
         if(miuiOrEmui){
             return  true;
         }
        try {
            // If the file cannot be read, the Properties object stays empty and the result is
            // false.
            properties.load(new FileInputStream(new File(Environment.getRootDirectory(), "build.prop")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The answer is true if any one of the six properties is present.
        if(properties.getProperty("ro.miui.ui.version.code", null) == null &&
                properties.getProperty("ro.miui.ui.version.name", null) == null &&
                properties.getProperty("ro.miui.internal.storage", null) == null &&
                properties.getProperty("ro.build.hw_emui_api_level", null) == null &&
                properties.getProperty("ro.build.version.emui", null) == null &&
                properties.getProperty("ro.confg.hw_systemversion", null) == null){
            miuiOrEmui = false;
        }else {
            miuiOrEmui = true;
        }
        return miuiOrEmui;
    }

    /**
     * Builds a square as wide as the preview, centred horizontally and vertically at frameTop +
     * frameWidth / 2, and maps it to the camera's -1000..1000 area coordinates. For example, a
     * 1080x1920 surface gives the pixel rect (0, -360, 1080, 720), which maps to (-1000, -1375,
     * 1000, -250) and is clamped to (-1000, -1000, 1000, -250).
     */
    private void focusOnCenter() {
        int x, y;
        x = previewView.surfaceView.getWidth() / 2;
        y = (int) (frameTop + frameWidth / 2);//centerY
        int size = previewView.surfaceView.getWidth() / 2;

        Rect rect = new Rect(x - size, y - size, x + size, y + size);

        // Each edge maps linearly from 0..size to -1000..1000; the top and left can fall below
        // -1000, and the bottom and right can go above 1000, which is why all four are clamped
        // next.
        int left = rect.left * 2000 / previewView.surfaceView.getWidth() - 1000;
        int top = rect.top * 2000 / previewView.surfaceView.getHeight() - 1000;
        int right = rect.right * 2000 / previewView.surfaceView.getWidth() - 1000;
        int bottom = rect.bottom * 2000 / previewView.surfaceView.getHeight() - 1000;
        if (left < -1000)
            left = -1000;
        if (top < -1000)
            top = -1000;
        if (right > 1000)
            right = 1000;
        if (bottom > 1000)
            bottom = 1000;
        setFocusArea(new Rect(left, top, right, bottom));
    }

    //设置对焦模式与对焦区域，非连续对焦时定时触发自动对焦
    protected void setFocusArea(Rect rect) {
        // Does nothing without an open camera. Builds one parameter update that holds the focus
        // mode (except on MIUI or EMUI) and the focus area.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String mode = Camera.Parameters.FOCUS_MODE_AUTO;
            // On MIUI or EMUI the focus mode is left as it is and the one-second autofocus loop
            // does the focusing. Elsewhere, continuous-picture is tried (auto on Samsung), then
            // auto, then the camera's current mode.
            if (!isMiuiOrEmui()) {
                mode = TextUtils.equals(Build.MANUFACTURER, "samsung") ?
                        Camera.Parameters.FOCUS_MODE_AUTO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                if (!isSupportedMode(mode, parameters.getSupportedFocusModes())) {
                    Log.d(" not isSupported", "not");
                    mode = Camera.Parameters.FOCUS_MODE_AUTO;
                    if (!isSupportedMode(mode, parameters.getSupportedFocusModes())) {
                        mode = parameters.getFocusMode();
                    }
                    Log.d(" not isSupported", mode);
                }

                parameters.setFocusMode(mode);
                // Cancels any autofocus in progress before the new mode is applied.
                camera.cancelAutoFocus();
            }
            // A focus area is set only when the camera supports at least one; 1000 is the highest
            // weight.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<>();
                focusAreas.add(new Camera.Area(rect, 1000));
                parameters.setFocusAreas(focusAreas);
            }
            camera.setParameters(parameters);
            // When the chosen mode is not continuous, the autofocus loop is started two seconds
            // later to keep focus fresh.
            if (!isMiuiOrEmui()) {
                if (!TextUtils.equals(mode, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    Log.d("FOCUS_MODE_CONTINUOUS_PICTURE", "not");
                    focusHandler.sendEmptyMessageDelayed(SCAN_MESSAGE_WHAT, 2000);
                }
            }
        }
    }

    //判断当前设备是否支持某种模式
    public boolean isSupportedMode(String mode, List<String> supportMode) {
        //判断一下对焦模式的是否可用
        if (supportMode == null || supportMode.indexOf(mode) < 0)
            return false;
        return true;
    }


    /**
     * Kept empty: autoFocusCamera passes this activity as the callback, and the result is not
     * used.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }


    /**
     * Exceptions from autoFocus, such as when the camera is not previewing, are printed and
     * ignored; the loop tries again a second later.
     */
    private void autoFocusCamera() {
        if (camera != null) {
            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Holds the camera surface, a placeholder text and the scan overlay. It picks a preview size,
     * sizes the surface to the preview's aspect ratio and starts the preview when the surface is
     * ready.
     */
    private class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

        private final String                  logTag       = "Preview";
        private       SurfaceView             surfaceView  = null;
        private       SurfaceHolder           surfaceHolder= null;
        private       Camera.Size previewSize      = null;
        private       List<Camera.Size> supportedPreviewSizes = null;
        private       Camera                  camera       = null;
        private       OverlayView             overlayView  = null;
        private       TextView                placeholderText = null;

        /**
         * The order of the children matters: onLayout lays out index 0 (the surface) to the
         * preview's shape and index 1 (the placeholder) to full size.
         */
        public CameraPreview(Context context) {
            super(context);
            surfaceView = new SurfaceView(context);
            addView(surfaceView);
            placeholderText = new TextView(context);
            addView(placeholderText);
            overlayView = new OverlayView(context);
            addView(overlayView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        /**
         * Caches the supported sizes and requests layout so onMeasure picks previewSize. A null
         * camera clears the reference but keeps the old size list.
         */
        public void setCamera(Camera camera) {
            this.camera = camera;
            if (this.camera != null) {
                this.supportedPreviewSizes = this.camera.getParameters().getSupportedPreviewSizes();
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec); //onMeasure中设置控件的宽高
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec); //onMeasure中设置控件的宽高

            setMeasuredDimension(width, height);//重新设置控件的宽高

            if (supportedPreviewSizes != null) {
                // The target preview height is the view width when it is above 720 and at most
                // 1080, and 720 otherwise; for example, width 1080 targets 1080 and width 1440
                // targets 720.
                previewSize = chooseOptimalSize(supportedPreviewSizes, width, height, width > 720 && width <= 1080 ? width : 720);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (changed && getChildCount() > 0) {
                final View child = getChildAt(0);
                final int width = r - l;
                final int height = b - t;
                int previewWidth = width;
                int previewHeight = height;
                if (previewSize != null) {
                    // Camera sizes are landscape while the screen is portrait, so width and height
                    // are swapped before comparing aspect ratios.
                    previewWidth = previewSize.height;
                    previewHeight = previewSize.width;
                }


                // Center the child SurfaceView within the parent.
                if (width * previewHeight > height * previewWidth) {
                    final int scaledChildWidth = previewWidth * height / previewHeight;//居中裁剪
                    child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                    overlayView.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                } else {
                    final int scaledChildHeight = previewHeight * width / previewWidth;//居中裁剪
                    child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                    overlayView.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                }
                // The placeholder text always covers the whole view.
                getChildAt(1).layout(l, t, r, b);
            }
        }

        /**
         * Attaches the new surface to the current camera; the preview itself starts in
         * surfaceChanged.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, tell the camera where to draw.
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                Log.e(logTag, "IOException caused by setPreviewDisplay()", exception);
            }
        }

        /**
         * Stops the preview when the surface goes away; the camera itself is released in onPause.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
            }
        }

        /**
         * Picks a preview size. First choice is a size close to the portrait ratio h / w, near
         * 16:9, with the height closest to dp2px. If none passes, it takes the height closest to
         * dp2px at any ratio, and it returns null for a null list.
         */
        private Camera.Size chooseOptimalSize(final List<Camera.Size> sizes, int w, int h, final int dp2px) {
            final double ASPECT_TOLERANCE = 0.2;
            final double TARGET_RATIO = (double) h / w;
            if (sizes == null) return null;
            Camera.Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            int targetHeight = dp2px;
            // Try to find an size match aspect ratio and size
            for (Camera.Size size : sizes) {
                // Camera sizes are landscape, so width over height is compared with the view's
                // height over width. For example, 1920x1080 gives about 1.778 against 1920 / 1080.
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - TARGET_RATIO) > ASPECT_TOLERANCE) continue;
                // Both the view's ratio (within 0.2) and a fixed ratio near 1.77 (within 0.02)
                // must match. For example, with a target of 1080, 1920x1080 (difference 0) beats
                // 1280x720 (difference 360).
                if (Math.abs(size.height - targetHeight) < minDiff && Math.abs(ratio - 1.77f) < 0.02) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            // No size near 16:9 matched the view, so only closeness of height counts.
            if (optimalSize == null) {//没有匹配比例时取高度最接近的尺寸
                minDiff = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        }


        /**
         * Applies the chosen size and NV21 format, tells the overlay the preview size, sets the
         * focus area and starts the preview. It depends on onMeasure having set previewSize first.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (camera != null && camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(0);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                // NV21 is the format the worker gets in onPreviewFrame and passes on to the
                // recognizer and BitmapUtils.
                parameters.setPreviewFormat(ImageFormat.NV21);
                requestLayout();
                // The overlay gets the landscape size and swaps it itself when scaling the band to
                // the screen.
                overlayView.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(parameters);
                // The focus mode and area are set before startPreview so the first frames are
                // already focusing.
                focusOnCenter();
                camera.startPreview();
            }
        }
    }

    /**
     * A single worker thread that recognizes preview frames. It handles the newest frame only,
     * needs a result to repeat before using it, compares phone readings that come close together,
     * and posts all UI work back to the main thread.
     */
    private class FrameProcessor extends Thread {
        private ArrayBlockingQueue<byte[]> frameQueue =
                new ArrayBlockingQueue<byte[]>(1);
        private int frameWidth, frameHeight;

        /**
         * Enqueues a one-byte array, which run treats as the signal to return.
         */
        public void stopProcessing() {
            enqueueFrame(new byte[]{0}, -1, -1);
        }

        @Override
        public void run() {
            try {
                for (; ; ) {
                    // Blocks until onPreviewFrame or stopProcessing puts in an array.
                    byte[] frameData = frameQueue.take();
                    // Real NV21 frames are always longer than one byte, so only the stop signal
                    // ends up here.
                    if (frameData.length <= 1) {
                        return;
                    }

                    int height = frameHeight;
                    int width = frameWidth;
                    float left=0,right=0,top=0,bottom=0;
                    // Called with width and height swapped and a scale of 1, so the band is
                    // computed in the rotated frame's coordinates. The recognizer gets its own copy
                    // of the band, so onDraw's calls cannot change it.
                    Map<String, Float> rect = computeFrameBounds(height, width, 1, 1);
                    left = rect.get("left");
                    right = rect.get("right");
                    top = rect.get("top");
                    bottom = rect.get("bottom");
                    // Passes the band as {top, 0, bottom, right}. For example, a 1920x1080 frame
                    // at density 3 gives {240, 0, 840, 1080}.
                    String resultBoxStr = cardRecognizer.commonRecognizeExpBox(frameData, frameWidth, frameHeight, new int[]{(int) top, 0, (int) bottom, (int) right});
                    if (resultBoxStr != null ) {
                        // Acts only when the same string came from the previous non-null frame, so
                        // a one-frame misread is never used.
                        if(lastScanResult!=null&&resultBoxStr.equals(lastScanResult)){
                            long currentTime = System.currentTimeMillis();
                            int type = cardRecognizer.getRecognizeType();
                             String[] registeredData = resultBoxStr.split("\n");
                            Log.d("fox","分割位置:"+resultBoxStr.indexOf("\n")+",type:"+type) ;
                            String registeredData_0="";
                            String registeredData_1="";
                            if (type == 0) {
                                registeredData_0 = registeredData[0];
                            }
                            if (type==1){
                                registeredData_1=registeredData[0];
                            }
                            if(type==2){
                                registeredData_0 = registeredData[0];
                                registeredData_1 =registeredData[1];
                            }
                            // With the phone field focused, only the phone part is used; with any
                            // other focus, only the order part.
                            if (phoneEditText.hasFocus()) {
                                // A reading within one second of the previous one is checked
                                // against it before being used.
                                if ((currentTime - lastRecognizeTime) < 1000) {
                                    char[] charArray = StringUtils.formatNumber(registeredData_1).toCharArray();
                                    char[] compareArray = StringUtils.formatNumber(lastPhoneNumber).toCharArray();
                                    List<Integer> unequalLocation = new ArrayList<>();
                                    for (int i = 0; i < charArray.length; i++) {
                                        // Counts the positions where the formatted readings
                                        // differ, plus any position past the end of the older one.
                                        if (i >= compareArray.length || !(charArray[i] == compareArray[i])) {
                                            unequalLocation.add(i);
                                        }
                                    }
                                    if (unequalLocation.size() == 0) {//与上次结果一致
                                        // Same as the last reading: only a vibration, since the
                                        // field already holds this number or the dialog offered
                                        // it.
                                        showResult(registeredData_1, 0);
                                    } else if (unequalLocation.size() < 3) {//少量字符不一致时弹窗确认
                                        // One or two differing characters could be a misread, so
                                        // the user picks between the two readings against a crop
                                        // of the frame.
                                        showErrorCheck(frameData, registeredData_1, lastPhoneNumber, left, top, right, bottom, frameWidth,
                                                frameHeight, unequalLocation);
                                    } else {
                                        // Three or more differences mean a different number, so it
                                        // is filled as new.
                                        showResult(registeredData_1, 1);
                                    }
                                } else {
                                    showResult(registeredData_1, 1);
                                }
                                // Both the time and the number are recorded whatever the branch,
                                // so the next comparison is against this reading.
                                lastRecognizeTime = currentTime;
                                lastPhoneNumber = registeredData_1;
                            } else {
                                // Orders are filled from the camera only in phone mode; in PDA
                                // mode the order comes from the keyboard or scanner.
                                if(inputMode.equals("1")){
                                    showResult(registeredData_0, 1);
                                }
                            }

                        }
                        // Recorded for every non-null result, including ones not acted on, so the
                        // next frame is compared with this one.
                        lastScanResult = resultBoxStr;
                    }
                    // Requests the next frame whether or not a result was found; an exception ends
                    // the loop after clearing this worker and re-arming, so the next frame starts a
                    // new one.
                    rearmPreviewCallback();
                }
            } catch (Exception e) {
                // On any exception the worker clears itself and re-arms; the next onPreviewFrame
                // creates a new worker.
                e.printStackTrace();
                frameProcessor = null;
                rearmPreviewCallback();
            }
        }

        /**
         * Runs on the UI thread. Vibration 0 only vibrates; otherwise it fills whichever field has
         * focus, asking for confirmation when the order repeats the last submitted one.
         */
        public void showResult(final String registeredData, final int vibration) {

            EntryTaskAct.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                        if (vibration == 0) {
                            MediaUtils.vibrate();
                            return;
                        }

                    if (orderEditText.hasFocus()) {
                        // A repeat of orderNumber releases the camera and asks whether to keep it.
                        // Cancel clears the order and rescans; OK fills it, moves to the phone
                        // field and plays the ringtone. Both reopen the camera.
                        if (registeredData.equals(orderNumber)) {
                            MediaUtils.vibrate();
                            onPause();
                            //需要确认的窗口
                            final View inflate = LayoutInflater.from(context).inflate(R.layout.del_conf_window, null);
                            PopupUtils.show(EntryTaskAct.this, inflate);
                            ((TextView) (inflate.findViewById(R.id.tv_tip_title))).setText("重复提醒");
                            ((TextView) (inflate.findViewById(R.id.tv_tip_msg))).setText("此单号与上一条重复\n是否继续？");
                            inflate.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupUtils.dismiss(inflate);
                                    orderEditText.requestFocus();
                                    orderEditText.setText("");
                                    onResume();
                                }
                            });
                            inflate.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    orderEditText.setText(registeredData);
                                    phoneEditText.requestFocus();
                                    MediaUtils.playRingtone();
                                    PopupUtils.dismiss(inflate);
                                    onResume();
                                }
                            });
                        } else {
                            // A new order fills the field and moves focus on to the phone.
                            orderEditText.setText(registeredData);
                            phoneEditText.requestFocus();
                            MediaUtils.playRingtone();
                        }

                    } else if (phoneEditText.hasFocus()) {
                        // The phone is filled only when it is a valid phone and differs from the
                        // last one filled, so repeated frames do not rewrite the field.
                        if (!lastFilledPhone.equals(registeredData) && StringUtils.isPhone(registeredData)) {

                            phoneEditText.setText(registeredData);
                            lastFilledPhone = registeredData;
                        }
                    }
                }
            });
        }

        /**
         * Releases the camera and shows a dialog with the two differing readings and a crop of the
         * frame they came from.
         */
        private void showErrorCheck(final byte[] frameData, final String mainData, final String secondaryData, final float left, final float top, final float right,
                                    final float bottom, final int frameWidth, final int frameHeight, final List<Integer> unequalLocation) {
            EntryTaskAct.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPause();


                    final View inflate = LayoutInflater.from(context).inflate(R.layout.error_check_layout, null);
                    // The frame is NV21 in camera orientation; it is turned into a bitmap and then
                    // rotated 90 degrees to match the portrait band coordinates.
                    Bitmap frameBitmap = BitmapUtils.frameToBitmap(frameData, frameWidth, frameHeight);
                    Matrix matrix = new Matrix();
                    matrix.preRotate(90);
                    frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);
                    // Crops from x = left, y = top, width right, height bottom - top. For example,
                    // a 1920x1080 frame rotates to 1080x1920, and the band (0, 240, 1080, 840)
                    // crops a 1080x600 region.
                    Bitmap managementCodeWithOrder = Bitmap.createBitmap(frameBitmap, (int) left, (int) top, (int) right, (int) (bottom - top));
                    fillErrorDialog(inflate, mainData, secondaryData, managementCodeWithOrder, unequalLocation);
                    PopupUtils.show(EntryTaskAct.this, inflate);
                }
            });
        }

        /**
         * Fills the dialog with the crop and both readings, with their differing characters
         * highlighted, and wires the buttons. Every button closes the dialog and reopens the
         * camera.
         */
        private void fillErrorDialog(final View inflate, final String mainData, final String secondaryData,
                                     Bitmap managementCodeWithOrder, List<Integer> unequalLocation) {

            ((ImageView) inflate.findViewById(R.id.iv_data)).setImageBitmap(managementCodeWithOrder);

            TextView mainText = (TextView) inflate.findViewById(R.id.tv_check_1);
            TextView secondText = (TextView) inflate.findViewById(R.id.tv_check_2);
            Spanned mainSpanned;
            Spanned secondSpanned;
            // Highlights the first one or two differing positions; with one difference, 0 is
            // passed as the second.
            if (unequalLocation.size() == 1) {
                mainSpanned = StringUtils.highlight(StringUtils.formatNumber(mainData), unequalLocation.get(0), 0);
                secondSpanned = StringUtils.highlight(StringUtils.formatNumber(secondaryData), unequalLocation.get(0), 0);

            } else {
                mainSpanned = StringUtils.highlight(StringUtils.formatNumber(mainData), unequalLocation.get(0), unequalLocation.get(1));
                secondSpanned = StringUtils.highlight(StringUtils.formatNumber(secondaryData), unequalLocation.get(0), unequalLocation.get(1));
            }
            mainText.setText(mainSpanned);
            secondText.setText(secondSpanned);
            // Cancel leaves the phone field unchanged.
            inflate.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PopupUtils.dismiss(inflate);
                    onResume();
                }
            });

            // Both buttons in row 1 accept mainData, the newer reading, and record it as the last
            // phone filled.
            inflate.findViewById(R.id.tv_left_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneEditText.setText(mainData);
                    lastFilledPhone = mainData;
                    PopupUtils.dismiss(inflate);
                    onResume();
                }
            });
            inflate.findViewById(R.id.tv_right_1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneEditText.setText(mainData);
                    lastFilledPhone = mainData;
                    PopupUtils.dismiss(inflate);
                    onResume();
                }
            });
            // Both buttons in row 2 accept secondaryData, the earlier reading.
            inflate.findViewById(R.id.tv_left_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneEditText.setText(secondaryData);
                    lastFilledPhone = secondaryData;
                    PopupUtils.dismiss(inflate);
                    onResume();
                }
            });
            inflate.findViewById(R.id.tv_right_2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneEditText.setText(secondaryData);
                    lastFilledPhone = secondaryData;
                    PopupUtils.dismiss(inflate);
                    onResume();
                }
            });

        }

        /**
         * Keeps only the newest frame: a waiting frame is cleared before the new one is added, so
         * add never hits the capacity limit from this caller alone.
         */
        public void enqueueFrame(byte[] frameData, int width, int height) {
            if (frameQueue.size() == 1) {
                frameQueue.clear();
            }
            frameQueue.add(frameData);
            // The size is saved alongside for the worker; the stop signal sets it to -1.
            frameWidth = width;
            frameHeight = height;
        }
    }

    /**
     * Draws the scan band on top of the preview: grey outside the band, corner marks at its edges
     * and a thin guide line through its middle, scaled from preview pixels to view pixels.
     */
    private class OverlayView extends View {

        private Paint            paint                   = null;
        private int[]            cornerPoints            = null;
        private boolean          activeColor             = false;
        private Context          context;
        private int              previewWidth;
        private int              previewHeight;
        Path framePath = new Path();//遮罩层
        RectF frameRect = new RectF();
        /**
         * In pixels; updateFrameRect sets the radius to 0, so the band is drawn as a plain
         * rectangle.
         */
        float cornerRadius = 12.0f;
        float cornerLength = 40.0f;
        float strokeWidth = 8.0f;

        public OverlayView(Context context) {
            super(context);
            this.paint = new Paint();
            this.context = context;
            paint.setColor(0xffff0000);
        }

        /**
         * Takes the landscape camera preview size; onDraw swaps it when working out scale factors.
         */
        public void setPreviewSize(int previewWidth, int previewHeight) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }


        /**
         * Rebuilds the band rect and path on every draw from the view size and scale, with a
         * stroke 4dp wide.
         */
        public void updateFrameRect(float displayScaleH, float displayScaleW) {
            float density = getResources().getDisplayMetrics().density;
            cornerRadius = 0;//矩形
            // A software layer lets the DIFFERENCE clipPath in onDraw work on every supported API
            // level.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            strokeWidth = 4.0f * density;
            Map<String, Float> rect = computeFrameBounds(getWidth(), getHeight(), displayScaleH, displayScaleW);
            float left = rect.get("left");
            float right = rect.get("right");
            float top = rect.get("top");
            float bottom = rect.get("bottom");
            framePath.reset();
            frameRect.set(left, top, right, bottom);
            framePath.addRoundRect(frameRect, cornerRadius, cornerRadius, Path.Direction.CW);//创建遮罩

        }

        /**
         * Draws the band each frame, so it follows any change in view or preview size.
         */
        @Override
        public void onDraw(Canvas canvas) {
            // The view is portrait and the preview landscape, so the view width is divided by the
            // preview height. For example, a 1080x1920 view over a 1920x1080 preview gives a scale
            // of 1, matching the band the worker crops.
            float displayScaleHeight = getWidth() / (float) previewHeight;
            float displayScaleWeight = getHeight() / (float) previewWidth;
            updateFrameRect(displayScaleHeight, displayScaleWeight);
            canvas.save();
            // Clipping to everything outside the band path keeps the band clear while the rest is
            // dimmed.
            canvas.clipPath(framePath, Region.Op.DIFFERENCE);
            canvas.drawColor(0xaa666666);//灰色画布
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, paint);
            canvas.restore();

            // activeColor picks which of the two activity colours the corner marks use.
            if (activeColor) {
                paint.setColor(activeLineColor);
            } else {
                paint.setColor(lineColor);
            }
            // Each corner is two strokes cornerLength long, offset by half the stroke width so the
            // full stroke stays inside the band.
            float cornerLen = cornerLength;
            float cornerSize = strokeWidth;
            paint.setStrokeWidth(cornerSize);
            //绘制四角线
            canvas.drawLine(frameRect.left, frameRect.top + cornerSize / 2, frameRect.left + cornerLen + cornerSize / 2, frameRect.top + cornerSize / 2, paint);
            canvas.drawLine(frameRect.left + cornerSize / 2, frameRect.top + cornerSize / 2, frameRect.left + cornerSize / 2, frameRect.top + cornerLen + cornerSize / 2, paint);
            canvas.drawLine(frameRect.right - cornerLen - cornerSize / 2, frameRect.top + cornerSize / 2, frameRect.right, frameRect.top + cornerSize / 2, paint);
            canvas.drawLine(frameRect.right - cornerSize / 2, frameRect.top + cornerSize / 2, frameRect.right - cornerSize / 2, frameRect.top + cornerLen + cornerSize / 2, paint);
            canvas.drawLine(frameRect.right - cornerLen - cornerSize / 2, frameRect.bottom - cornerSize / 2, frameRect.right, frameRect.bottom - cornerSize / 2, paint);
            canvas.drawLine(frameRect.right - cornerSize / 2, frameRect.bottom - cornerLen - cornerSize / 2, frameRect.right - cornerSize / 2, frameRect.bottom - cornerSize / 2, paint);
            canvas.drawLine(frameRect.left, frameRect.bottom - cornerSize / 2, frameRect.left + cornerLen + cornerSize / 2, frameRect.bottom - cornerSize / 2, paint);
            canvas.drawLine(frameRect.left + cornerSize / 2, frameRect.bottom - cornerLen - cornerSize / 2, frameRect.left + cornerSize / 2, frameRect.bottom - cornerSize / 2, paint);

            if (cornerPoints != null) {
                paint.setStrokeWidth(3.0f);
                canvas.drawLine(
                        cornerPoints[0] * displayScaleHeight, cornerPoints[1] * displayScaleHeight,
                        cornerPoints[2] * displayScaleHeight, cornerPoints[3] * displayScaleHeight, paint);
                canvas.drawLine(
                        cornerPoints[2] * displayScaleHeight, cornerPoints[3] * displayScaleHeight,
                        cornerPoints[4] * displayScaleHeight, cornerPoints[5] * displayScaleHeight, paint);
                canvas.drawLine(
                        cornerPoints[4] * displayScaleHeight, cornerPoints[5] * displayScaleHeight,
                        cornerPoints[6] * displayScaleHeight, cornerPoints[7] * displayScaleHeight, paint);
                canvas.drawLine(
                        cornerPoints[6] * displayScaleHeight, cornerPoints[7] * displayScaleHeight,
                        cornerPoints[0] * displayScaleHeight, cornerPoints[1] * displayScaleHeight, paint);
            }

            // Recomputes the band to place the one-pixel guide line through its centre.
            Map<String, Float> rect = computeFrameBounds(getWidth(), getHeight(), displayScaleHeight, displayScaleWeight);
            float left = rect.get("left");
            float right = rect.get("right");
            float top = rect.get("top");
            float bottom = rect.get("bottom");
            paint.setColor(context.getResources().getColor(R.color.back_line_3));
            paint.setStrokeWidth(1);
            if (horizontalLine) {
                float centerY = (bottom - top) / 2 + top;
                canvas.drawLine(left, centerY, right, centerY, paint);
            } else {
                float centerX = (right - left) / 2 + left;
                canvas.drawLine(centerX, top, centerX, bottom, paint);
            }
        }
    }

    private CameraPreview previewView = null;
    /**
     * Read by computeFrameBounds through dp2px, and used directly as pixels by focusOnCenter.
     */
    float            frameWidth = 200; //识别框高度 dp
    float            frameTop = 80;   //识别框Top  dp

    private ClearEditText orderEditText;

    /**
     * The band spans the full canvas width, starting dp2px(frameTop) and extending
     * dp2px(frameWidth) down, both times displayScaleWidth. For example, at density 3 and scale 1
     * the band is top 240, bottom 840.
     */
    public Map<String, Float> computeFrameBounds(int canvasWidth, int canvasHeight, float displayScaleHeight, float displayScaleWidth) {
        float applyFrameWidth = ScreenUtil.dp2px(this, frameWidth) * displayScaleWidth;//指定识别的宽度，默认为200，而长度初始设置为横向全屏

        Map<String, Float> result = new HashMap<String, Float>();
        float applyFrameTop1 = ScreenUtil.dp2px(this, frameTop) * displayScaleWidth;//默认top 值80
        result.put("left", 0f);
        result.put("right", (float) canvasWidth);
        result.put("top", applyFrameTop1);
        result.put("bottom", applyFrameTop1 + applyFrameWidth);
        return result;
    }

    /**
     * Handles speech recognizer events: partial results are reduced to an 11-digit number starting
     * at the first "1" and put into the phone field; exit restarts listening.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        String lastText = "";
        if (name.equals("asr.partial")) {
            Log.d("识别结果：", params);
            JSONObject result = JSON.parseObject(params);
            String s = result.getString("best_result");
            // Keeps only the digits of the best guess.
            String phone = Pattern.compile("[^0-9]").matcher(s).replaceAll("").trim();
            // Needs a "1" and at least 11 digits. For example, "2013800138000" becomes
            // "13800138000" from its first "1"; when 11 or more remain, recognition is cancelled
            // and the first 11 are kept.
            if (phone.contains("1")&&phone.length()>=11) {
                phone = phone.substring(phone.indexOf("1"), phone.length());
                if (phone.length() >= 11) {
                    eventManager.send("asr.cancel", null, null, 0, 0);
                    phone = phone.substring(phone.indexOf("1"), 11);
                    // Writes at most once per second, so several partials for the same utterance
                    // fill the field once.
                    if((System.currentTimeMillis()-lastPartialTime)>1000){
                        phoneEditText.setText(phone);
                        lastPartialTime = System.currentTimeMillis();
                    }
                } else {
                    lastText = phone;
                }
            } else {
                lastText = phone;
            }
        }
        if (name.equals("asr.finish")) {
            Log.d("识别结束：", "======" + lastText);
        }
        if (name.equals("asr.volume")) {
            Log.d("语音音量回调：", params);
            JSON.parseObject(params).getString("volume-percent");

        }
        // Each exit starts recognition again, so listening continues until stopVoiceRecognition
        // unregisters this listener.
        if (name.equals("asr.exit")) {
            Log.d("识别退出：", "---------------");
            startVoiceRecognition();//重新唤起识别

        }
    }



    /**
     * Creates the "asr" EventManager and registers this activity for its events; recognition
     * starts later in startVoiceRecognition.
     */
    private void initSpeechEventManager(){
        eventManager = EventManagerFactory.create(this, "asr");
        eventManager.registerListener(this); // EventListener

        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", true); // 开启回调音量（asr.volume）事件
        params.put("pid", 1536);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 800);
        params.put("prop", 10008);
    }

    /**
     * 启动识别
     */
    private void startVoiceRecognition(){
        // Shows the voice level line in place of the microphone button, registers again because
        // stopVoiceRecognition unregisters, and starts recognition with empty parameters.
        voiceLineView.setVisibility(View.VISIBLE);
        voiceButton.setVisibility(View.GONE);
        eventManager.registerListener(this); // EventListener
        eventManager.send("asr.start", "{}", null, 0, 0);
        voiceState=1;
    }

    /**
     * 停止识别
     */
    private void stopVoiceRecognition(){
        // Swaps the views back, cancels recognition and unregisters, so later events, including
        // exit, no longer reach onEvent.
        voiceLineView.setVisibility(View.GONE);
        voiceButton.setVisibility(View.VISIBLE);
        eventManager.send("asr.cancel", "{}", null, 0, 0);
        eventManager.unregisterListener(this);
        voiceState=0;
    }

    /**
     * Hides the soft keyboard for the focused view and returns whether the input method was active
     * for it.
     */
    private boolean hideKeyboard(){
        if(inputMethodManager.isActive(getCurrentFocus())){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return  false;
    }

    /**
     * A camera grant recreates the activity so setup runs again with the camera allowed; other
     * request codes, such as the audio one, are ignored.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode==CAMERA_PERMISSION_REQUEST){
            recreate();
        }

    }

    /**
     * Without camera permission the screen cannot work, so it shows a toast and finishes.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (requestCode==CAMERA_PERMISSION_REQUEST){
            ToastUtils.showToast(context,"申请相机权限已被拒绝!");
            finish();
        }
    }

    /**
     * EasyPermissions calls this method again once the camera request code is granted; it asks for
     * permission only while it is missing.
     */
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST)
    private void applyPermissionsCamera() {
        if (!EasyPermissions.hasPermissions((Context) this, new String[]{Manifest.permission.CAMERA})) {
            EasyPermissions.requestPermissions(this, "申请打开相机权限", CAMERA_PERMISSION_REQUEST,
                    new String[]{Manifest.permission.CAMERA});
        }

    }

    /**
     * Asks for microphone permission with request code 123 when it is not yet granted; the
     * callbacks above do nothing for that code.
     */
    private void requestAudioPermission(){
        String[] requestPermission ={Manifest.permission.RECORD_AUDIO};
        List<String> mPermissionList =new ArrayList<>();
        for(String perm:requestPermission){
            if(ContextCompat.checkSelfPermission(this,perm)!= PackageManager.PERMISSION_GRANTED ){
                mPermissionList.add(perm);
            }
        }
        String[] permissions = new String[mPermissionList.size()];
        if(!mPermissionList.isEmpty()){
            ActivityCompat.requestPermissions(this,
                    mPermissionList.toArray(permissions), 123);
        }

    }
    /**
     * 执行回调
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and runs the @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
