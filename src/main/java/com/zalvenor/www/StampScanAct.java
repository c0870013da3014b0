/*
 * Runs a portrait camera scanner that reads codes from preview frames and prints a stamp for each
 * one on a connected printer. Preview frames arrive one at a time through onPreviewFrame and go to
 * a background RecognizeThread, which keeps only the newest frame and asks for the next one after
 * each attempt. When the same code comes back from two consecutive recognitions and differs from
 * the last handled code, handleResult checks the printer state and queries the server. Replies
 * come back as messages to resultHandler, which prints, adds a row to the on-screen list and
 * restarts the camera. onPause releases the camera and onResume reopens it, and the code also
 * calls both directly to stop and restart scanning around popups and network calls, while a timed
 * handler loop drives autofocus.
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
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavara.SoundClips;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.pelrofen.exp.sdk.key.ScreenUtil;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.PrintStampBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.callback.HttpCallback;
import com.zalvenor.www.util.GzipUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.PrintUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.Util;
import com.zalvenor.www.ui.ToastUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import okhttp3.Cookie;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

//打印印花
public class StampScanAct extends BaseAct implements  Camera.AutoFocusCallback, Camera.PreviewCallback,View.OnClickListener,  CompoundButton.OnCheckedChangeListener,EasyPermissions.PermissionCallbacks{
    /**
     * Overwritten in onCreate with the intent's "tag" extra, so the default only lasts until then,
     * and the field becomes null when the extra is absent.
     */
    private String tag="1";
    /**
     * Created lazily by the first preview frame and stopped in onDestroy by a one-byte sentinel
     * frame, so at most one recognition thread runs per activity.
     */
    private RecognizeThread recognizeThread = null;
    /**
     * The only message code that focusHandler acts on. Both onPreviewFrame and setFocusArea post
     * it, and onDestroy removes it to end the focus loop.
     */
    private static final int FOCUS_MESSAGE = 100;


    private CameraPreview previewView = null;
    private Camera camera = null;
    private Context activityContext;
    private TextView inputOrderView;
    private LinearLayout printChoiceLayout;
    private TextView printNameView;
    private TextView clearView;
    private ListView scanList;
    private StampListAdapter adapter;
    private CheckBox flashCheck;
    /**
     * ARGB colours for the corner marks of the scan frame; FocusOverlayView uses the active one
     * only when its highlighted flag is set.
     */
    private int focusColorNormal = 0xff2a7df3;
    private int focusColorActive = 0xff01d2ff;
    private int cameraCount;
    /**
     * Set by the loop in onCreate to the last back-facing camera index. If no camera faces back it
     * stays 0, and Camera.open uses that index.
     */
    private int backCameraId;
    /**
     * play(0) runs on every onResume, including the direct calls after a print, and play(1) runs
     * when a scanned code is accepted.
     */
    private SoundClips.Player soundPlayer;
    private Ringtone scanSound;
    ImageView headImage;
    TextView statusText;
    private View inputView;
    private EditText inputEdit;
    private WebView tplWebView;
    private ImageView flashIcon;
    
    
    

    /**
     * Stays false through the first onResume, because the system delivers the surface callbacks
     * itself when the surface first appears. On later resumes it is true, and onResume replays
     * those callbacks by hand on the new camera instance.
     */
    boolean previewReady = false;
    private float scaleFactor = 2f;
    /**
     * Built in onCreate and initialised by a background task there. RecognizeThread calls it for
     * every frame, and onDestroy releases it.
     */
    private ExpScannerCardUtil scannerUtil = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // RecognizeThread and FocusOverlayView both compute the scan band for a portrait screen
        // over landscape sensor frames, so the orientation is fixed here instead of following the
        // device.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕亮度
        // requestWindowFeature only takes effect before content is set, which is why it runs ahead
        // of setContentView further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 请求无标题
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
        getWindow()
                .getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN); // 全面屏
        // The preview group owns the SurfaceView, a placeholder TextView and the focus overlay. It
        // must exist before the touch listener and onResume use it.
        previewView = new CameraPreview(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, so the bar's size and position come from rlp2 when it is
        // added to rl_layout below.
        View statusBar = inflater.inflate(R.layout.stamp_scan_activity, null);

        float dpFactor = getResources().getDisplayMetrics().density;
        RelativeLayout rl_layout= new RelativeLayout(this);
        rl_layout.setBackgroundColor(0xaa666666);
        RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        // The preview is added first and fills the parent. The bar is added after it, so it draws
        // on top and stays anchored at the bottom centre.
        rl_layout.addView(previewView, rlp1);
        RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        //水平居中
        rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_layout.addView(statusBar, rlp2);
        
        setContentView(rl_layout);
        activityContext = this;

        // Must run before any getString2 or getBoolean2 call, both here and in bindViews.
        PreferenceUtils.init(this);
        PrintUtils.getInstance(this);
        //登录成功存储用户名
        username = PreferenceUtils.getString2("username", "");
        //铃声
        Uri notification = Uri.parse("android.resource://" + activityContext.getPackageName() + "/" + R.raw.sound_02);
        // Builds an android.resource URI from the package name and the raw resource id.
        scanSound = RingtoneManager.getRingtone(activityContext, notification);

        bindViews(statusBar);

        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
        }
        // Any touch on the preview starts a single autofocus with no callback. Returning false
        // leaves the event unconsumed, so other handlers still receive it.
        previewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (camera != null) {
                    camera.autoFocus(null);
                }
                return false;
            }
        });
        scannerUtil = new ExpScannerCardUtil();
        // Recognizer setup runs off the main thread. Its int result comes back on the main thread,
        // where 0 means success; any other value shows a dialog that cannot be cancelled and whose
        // OK button closes the activity.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return recognizerInit(params);
            }

            @Override
            protected void onPostExecute(Integer integer) {
                showInitError(integer);
            }

            protected Integer recognizerInit(Void... params) {
                return scannerUtil.initRecognizer(getApplication(), "YOUR_APP_KEY");// 初始化识别库
            }

            protected void showInitError(Integer result) {
                // 判断初始化是否成功
                if (result != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(StampScanAct.this);
                    builder.setTitle("初始化失败").setMessage("识别库初始失败,请检查 app key是否正确\n,错误码:" + result).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }.execute();
        soundPlayer = SoundClips.getPlayer(this);
        tag=getIntent().getStringExtra("tag");
        // When the camera permission is missing this asks for it. Granting it recreates the
        // activity, so the onResume that follows can open the camera.
        applyPermissionsCamera();
    }

    /**
     * Reads the saved printer name, which is stored under the saved address with "name" appended,
     * wires the click targets, and labels the printer button from the current connection state.
     */
    private void bindViews(View statusBar) {
        String bt_address = PreferenceUtils.getString2("bt_address", "");
        String bt_name=bt_address+"name";
        printerName = PreferenceUtils.getString2(bt_name, "");

        View head2 = (View)statusBar.findViewById(R.id.headimg);
        TextView head_text2 = (TextView)statusBar.findViewById(R.id.headtext);
        head_text2.setText("扫描打印");
        head2.setOnClickListener(StampScanAct.this);


        // Looked up on the activity rather than on statusBar. This works because setContentView
        // has already put the bar into the content tree.
        flashCheck = (CheckBox) findViewById(R.id.headbutton);
        
        inputOrderView = (TextView) statusBar.findViewById(R.id.tv_input_order);
        inputOrderView.setOnClickListener(this);

        printChoiceLayout = (LinearLayout) statusBar.findViewById(R.id.ll_print_choice);
        printChoiceLayout.setOnClickListener(this);
        printNameView = (TextView) statusBar.findViewById(R.id.tv_print_name);

        clearView = (TextView) statusBar.findViewById(R.id.tv_scan_clear);
        clearView.setOnClickListener(this);

        scanList = (ListView) statusBar.findViewById(R.id.lv_scaned);
        adapter = new StampListAdapter();
        scanList.setAdapter(adapter);


        // checkBloothe() returning 0 is treated as a connected printer, so its saved name is
        // shown; any other value shows the connect prompt.
        if(PrintUtils.checkBloothe()==0){
            printNameView.setText(printerName);
        }else{
            printNameView.setText("连接打印机");
        }
        flashCheck.setOnCheckedChangeListener(this);
        tplWebView = (WebView)statusBar.findViewById(R.id.web_tpl);

    }

    @Override
    public void onClick(View v) {
        // The header image closes the screen and the clear link empties the list. The printer link
        // opens the printer manager with direct=false and sets returnFromPrintManager, so onResume
        // later refreshes the printer label.
        switch (v.getId()) {
            
            case R.id.headimg:
                //关闭页面
                this.finish();
                break;
            case R.id.tv_scan_clear:
                stampBeans.clear();
                adapter.notifyDataSetChanged();
                break;
            case R.id.ll_print_choice:
                Intent printManagerIntent = new Intent(activityContext, PrintMangerActivity.class);
                printManagerIntent.putExtra("direct", false);
                activityContext.startActivity(printManagerIntent);
                returnFromPrintManager = true;
                break;
            case R.id.tv_input_order:
                // Printer state codes are handled here exactly as in handleResult. On 0 the manual
                // input opens; 2 and 6 become handler messages 11 and 12 (out of paper, paper bin
                // open); any other value opens the printer manager with direct=true.
                int conn = PrintUtils.checkBloothe();
                if (conn == 0) {
                    //弹出输入框
                    onPause();
                    final LayoutInflater mInflater = LayoutInflater.from(this);
                    inputView = mInflater.inflate(R.layout.intell_input_layout, null);
                    PopupUtils.show(this, inputView);
                    showManualInput();
                }else if(conn==2){
                    Message msg = new Message();
                    msg.what=11;
                    resultHandler.sendMessage(msg);
                }else if(conn==6){
                    Message msg = new Message();
                    msg.what=12;
                    resultHandler.sendMessage(msg);
                } else {
                    Intent printManagerIntent2 = new Intent(activityContext, PrintMangerActivity.class);
                    printManagerIntent2.putExtra("direct", true);
                    activityContext.startActivity(printManagerIntent2);
                    returnFromPrintManager = true;
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            soundPlayer.play(0);
            camera = Camera.open(backCameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (camera == null) {
            return;
        }
        previewView.setCamera(camera);
        updateDisplayOrientation();
        try {
            // The one-shot callback delivers exactly one frame. RecognizeThread re-arms it through
            // requestNextFrame after each frame, which keeps frames coming.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 相机重新打开后，把已有的预览界面重新交给相机
        if(previewReady){
            previewView.surfaceCreated(previewView.surfaceHolder);
            previewView.surfaceChanged(previewView.surfaceHolder, 0, previewView.surfaceView.getWidth(), previewView.surfaceView.getHeight());
        }
        previewReady = true;
        Camera.Parameters parameters = camera.getParameters(); //获取相机参数

        // Restores the last flash choice. setChecked then fires onCheckedChanged, which applies
        // the same mode again and stores the same preference value.
        boolean isFlashOpen = PreferenceUtils.getBoolean2("isOpenFlash", false);
        if(isFlashOpen){
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
            flashCheck.setChecked(true);
        }else{
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            flashCheck.setChecked(false);
        }

        // Once set, the flag is never cleared, so every later resume refreshes the label. The
        // refresh uses printerName as it was loaded in bindViews.
        if(returnFromPrintManager){
            if(PrintUtils.checkBloothe()==0){
                printNameView.setText(printerName);
            }else{
                printNameView.setText("连接打印机");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The field is cleared before the release, so requestNextFrame and the flash and focus
        // code, which all check the field, see no camera from here on. The preview callback is
        // detached and the preview view forgets the camera before the instance is released.
        if (camera != null) {
            Camera cameraToRelease = camera;
            camera = null;
            cameraToRelease.setOneShotPreviewCallback(null);
            previewView.setCamera(null);
            cameraToRelease.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the recognizer, stops the recognition thread with its sentinel frame, frees the
        // sound player and removes any pending focus message, which ends the timed focus loop.
        super.onDestroy();
        if (scannerUtil != null) {
            scannerUtil.releaseRecognizer();
        }
        if (recognizeThread != null) {
            recognizeThread.shutdown();
        }
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        scannerUtil.releaseExpRecognizer();
        focusHandler.removeMessages(FOCUS_MESSAGE);
    }

    /**
     * Reuses the shared input popup for typing a code by hand: it hides the address row and sets
     * the hint and title. Cancel dismisses the popup and reopens the camera. OK dismisses it and
     * sends the trimmed text to queryStampInfo; blank text is dropped.
     */
    private  void showManualInput(){
        inputEdit = (EditText) inputView.findViewById(R.id.et_input);
        inputEdit.setHint("请输入邮码号");
        inputView.findViewById(R.id.ll_input_addr).setVisibility(View.GONE);
        ((TextView)inputView.findViewById(R.id.tv_input_title)).setText("手动输入");
        inputEdit.setMaxEms(20);
        inputView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismiss(inputView);
                onResume();
            }
        });
        inputView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismiss(inputView);
                String inputcode1 = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inputcode1)) {
                    return;
                }
                queryStampInfo(inputcode1);
            }
        });
    }
    

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size sz = null;
        try {
            Camera.Parameters parameters = camera.getParameters();
            sz = parameters.getPreviewSize();
        } catch (RuntimeException e) {
            onResume();
            return;
        }

        // The first frame starts the recognition thread. When checkAuthorized is true it also
        // starts the autofocus loop after 200 ms; otherwise focus comes from focusAtCenter in
        // surfaceChanged.
        if (recognizeThread == null) {
            recognizeThread = new RecognizeThread();
            recognizeThread.start();
            if (checkAuthorized()) {
                focusHandler.sendEmptyMessageDelayed(FOCUS_MESSAGE, 200);
            }
        }
        // Hands the NV21 bytes and the sensor-oriented preview size to the worker, replacing any
        // frame it has not taken yet.
        recognizeThread.offerFrame(data, sz.width, sz.height);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without an open camera the toggle changes nothing and the preference is not saved, so
        // the next onResume puts the checkbox back to the stored value.
        if (camera != null) {
            Parameters parameters = camera.getParameters();
            if (isChecked) {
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

    /**
     * Static, so the result is shared by every instance in the process. Once it becomes true it
     * stays true.
     */
    public static boolean authorized;

    /**
     * Returns true when the cached flag is set or when Util.getRomType() returns a non-empty
     * string, caching the true result. The answer chooses the focus strategy: true starts the
     * periodic autofocus from the first frame, and false sets a centre focus area in
     * surfaceChanged.
     */
    public boolean checkAuthorized() {
        if (authorized) {
            return true;
        }
        if (!TextUtils.isEmpty(Util.getRomType())) {
            authorized = true;
            return true;
        }
        authorized = false;
        return false;
    }

    /**
     * Builds a square as wide as the surface, centred on the scan band, and maps it into the
     * camera's -1000..1000 area space with x*2000/width-1000. For a 1080x1920 surface: the centre
     * is (540, 80+100=180) and the half size is 540, giving the rect (0,-360,1080,720). That maps
     * to left -1000, top -1375 clamped to -1000, right 1000 and bottom 720*2000/1920-1000 = -250.
     */
    private void focusAtCenter() {
        int centerX = previewView.surfaceView.getWidth() / 2;
        int centerY = (int) (frameTop + frameWidth / 2);
        int halfSize = previewView.surfaceView.getWidth() / 2;
        Rect focusRect = new Rect(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize);
        int left = focusRect.left * 2000 / previewView.surfaceView.getWidth() - 1000;
        int top = focusRect.top * 2000 / previewView.surfaceView.getHeight() - 1000;
        int right = focusRect.right * 2000 / previewView.surfaceView.getWidth() - 1000;
        int bottom = focusRect.bottom * 2000 / previewView.surfaceView.getHeight() - 1000;

        // 如果超出了(-1000,1000)到(1000, 1000)的范围，则会导致相机崩溃
        left = left < -1000 ? -1000 : left;
        top = top < -1000 ? -1000 : top;
        right = right > 1000 ? 1000 : right;
        bottom = bottom > 1000 ? 1000 : bottom;
        setFocusArea(new Rect(left, top, right, bottom));
    }

    /**
     * Called from the recognition thread, so the work is posted to the UI thread. It releases the
     * camera, then branches on the printer state exactly as the manual-input click does, and only
     * state 0 reaches the server query.
     */
    public void handleResult(final String result, int recogType) {
        runOnUiThread(new Runnable() {
            public void run() {
                onPause();
                int conn = PrintUtils.checkBloothe();
                if (conn == 0) {
                    queryStampInfo(result);
                }else if(conn==2){
                    Message msg = new Message();
                    msg.what = 11;
                    resultHandler.sendMessage(msg);
                }else if(conn==6){
                    Message msg = new Message();
                    msg.what = 12;
                    resultHandler.sendMessage(msg);
                } else {
                    Intent printManagerIntent2 = new Intent(activityContext, PrintMangerActivity.class);
                    printManagerIntent2.putExtra("direct", true);
                    activityContext.startActivity(printManagerIntent2);
                    returnFromPrintManager = true;
                }
            }
        });

    }
    
    
    /**
     * Holds the latest loading dialog. Each query replaces it, and the resultHandler cases dismiss
     * it when they are done.
     */
    private Dialog progressDialog;
    /**
     * Shows a loading dialog, then sends the encoded username, token, code and saved printer name
     * to printWaybillOrder. The reply arrives in the callback below, which turns it into
     * resultHandler work.
     */
    private void queryStampInfo(String result){
        progressDialog = ExpressApi.createLoadingDialog(activityContext, "正在获取数据，请稍后...");
        progressDialog.show();
        String name = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        String address =PreferenceUtils.getString2(PreferenceUtils.getString2("bt_address", "") +"name", "");
        String name2 = StringUtils.encode(name);
        ExpressApi.getInstance().printWaybillOrder(name2,token, result, address, new HttpCallback() {
            @Override
            public void execute(int httpState, String res, List<Cookie> cookies) {
                // Only state -1 has its body parsed here. Any other state is forwarded as the
                // message what to resultHandler, where 1, 9, 11, 12, 13 and 100 have their own
                // cases and any other value dismisses the dialog and resumes scanning.
                if(httpState==-1){
                    System.out.println(res);
                    JSONObject result = JSON.parseObject(res);
                    // The reply's "code" string is parsed as an int. A negative code shows "info"
                    // as a toast, dismisses the dialog and reopens the camera on the handler's
                    // thread. Codes 0, 1 and 9 become messages 1, 13 and 9 carrying "info" under
                    // the key "res".
                    int code = Integer.parseInt(result.getString("code"));
                    final String info = result.getString("info");
                    if(code<0){
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(activityContext, info);
                                if(progressDialog!=null){
                                    progressDialog.dismiss();
                                }
                                StampScanAct.this.onResume();
                            }
                        });

                    }else{
                        Message msg = new Message();
                        if(code==0){
                            msg.what=1;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            resultHandler.sendMessage(msg);
                        }else if(code==1){
                            msg.what=13;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            resultHandler.sendMessage(msg);
                        }else if(code==9){
                            msg.what=9;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            resultHandler.sendMessage(msg);

                        }else if (code==2){
                            // Code 2 sends message 2 with no data. resultHandler has no case for
                            // 2, so its default branch dismisses the dialog and reopens the
                            // camera.
                            msg.what=2;
                            resultHandler.sendMessage(msg);
                        }
                    }
                }else{
                    resultHandler.sendEmptyMessage(httpState);
                }
            }
        },this);
    }

    //设置对焦区域
    protected void setFocusArea(Rect focusRect) {
        // Picks continuous-picture focus, or auto focus for one manufacturer string. If the chosen
        // mode is unsupported it falls back to auto when available, and otherwise keeps the
        // current mode. A null list of supported modes counts as unsupported.
        if (camera != null) {
            Parameters parameters = camera.getParameters();
            String focusMode = TextUtils.equals("samsung", android.os.Build.MANUFACTURER) ? Parameters.FOCUS_MODE_AUTO : Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            Log.d("focusMode", focusMode);
            if (!containsItem(focusMode, parameters.getSupportedFocusModes())) {
                Log.d(" not isSupported", "not");
                focusMode = containsItem(Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes()) ? Parameters.FOCUS_MODE_AUTO : parameters.getFocusMode();
                Log.d(" not isSupported", focusMode);
            }
            parameters.setFocusMode(focusMode);
            // Focus areas are set only when the device reports support for at least one. The
            // single area gets weight 1000, the top of Camera.Area's 1..1000 range.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
                focusAreas.add(new Camera.Area(focusRect, 1000));
                parameters.setFocusAreas(focusAreas);
            }
            //设置相机参数
            camera.cancelAutoFocus();
            camera.setParameters(parameters);
            
            // In continuous-picture mode the camera refocuses by itself. Any other mode starts the
            // 500 ms autofocus loop on focusHandler.
            if (!TextUtils.equals(focusMode, Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                Log.d("FOCUS_MODE_CONTINUOUS_PICTURE", "not");
                //延时触发对焦
                focusHandler.sendEmptyMessageDelayed(FOCUS_MESSAGE, 500);
            }
        }
    }

    public boolean containsItem(String key, List<String> list) {
        // A null list yields false, and otherwise membership is tested with equals.
        return list != null && list.indexOf(key) >= 0;
    }
    
    /**
     * autoFocus can throw when the preview is not running. The exception is printed, and the timed
     * loop simply tries again on its next tick.
     */
    private void triggerAutoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the main thread as a field initialiser, so every case runs on the UI thread. The
     * network callback, the printer-state branches and the WebPrintBridge all post their results
     * here.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                // "res" is a JSON array of command objects. Each cmd_content is decoded according
                // to its cmd_encoding: "urlencode" is URL-decoded, "gzip" is uncompressed with
                // GzipUtils, and any other value is treated as Base64 without line wraps. Each
                // decoded result goes to print_cpcl in array order.
                case 9:
                    final String result1 = msg.getData().getString("res");
                    JSONArray array1 = JSON.parseArray(result1);
                    for(int i=0;i<array1.size();i++){
                        JSONObject jsonobject=array1.getJSONObject(i);
                        String s1=jsonobject.getString("cmd_content");
                        String s2=jsonobject.getString("cmd_encoding");
                        if(s2.equals("urlencode")){
                            String message=URLDecoder.decode(s1);
                            PrintUtils.print_cpcl(message);
                        }
                        else{
                            String message3;
                            if(s2.equals("gzip")){
                                message3=GzipUtils.uncompress(s1);
                                try {
                                    message3 =new String(message3.getBytes("utf-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                PrintUtils.print_cpcl(message3);
                            }
                            else{
                                message3 =new String(Base64.decode(s1, Base64.NO_WRAP));
                                PrintUtils.print_cpcl(message3);
                            }
                        }
                    }

                    // The list row comes from the sender object in the first element's "data". It
                    // is inserted at index 0 as a successful print, then the dialog closes and
                    // scanning resumes.
                    final JSONObject data = array1.getJSONObject(0).getJSONObject("data");
                    PrintStampBean mPrintStampBean = new PrintStampBean();
                    mPrintStampBean.setMob(data.getJSONObject("sender").getString("mobile"));
                    mPrintStampBean.setName(data.getJSONObject("sender").getString("name"));
                    mPrintStampBean.setStatu(true);
                    stampBeans.add(0, mPrintStampBean);
                    adapter.notifyDataSetChanged();
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    onResume();
                    break;

                // The array is passed to PrintUtils.parseqr, and the local template page is loaded
                // into the WebView with a WebPrintBridge exposed to its scripts as "jsinterface".
                // This case dismisses the dialog but does not call onResume, so the camera stays
                // released until a later message to this handler reopens it.
                case 1:
                    final String result2 = msg.getData().getString("res");
                    JSONArray array2 = JSON.parseArray(result2);
                    PrintUtils.parseqr(array2.toJSONString());

                    tplWebView.getSettings().setJavaScriptEnabled(true);
                    tplWebView.loadUrl("file:///android_asset/ejs/index.html?");
                    tplWebView.addJavascriptInterface(new PrintUtils.WebPrintBridge(resultHandler, false), "jsinterface");
                    // The sender for the list row sits deeper here than in case 9: first element,
                    // then contents[0], then data.
                    JSONObject data1 = JSON.parseArray(result2).getJSONObject(0).getJSONArray("contents").getJSONObject(0).getJSONObject("data");
                    PrintStampBean mPrintStampBean2 = new PrintStampBean();
                    mPrintStampBean2.setMob(data1.getJSONObject("sender").getString("mobile"));
                    mPrintStampBean2.setName(data1.getJSONObject("sender").getString("name"));
                    mPrintStampBean2.setStatu(true);
                    stampBeans.add(0, mPrintStampBean2);
                    adapter.notifyDataSetChanged(); 
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    break;
                case 13:
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    final String result4 = msg.getData().getString("res");
                    // result4 is the url opened for re-authorization. Cancel restarts the camera;
                    // after ok, returning from the web page resumes it.
                    final View authConfirmView = LayoutInflater.from(activityContext).inflate(R.layout.del_conf_window, null);
                    PopupUtils.show(StampScanAct.this, authConfirmView);
                    ((TextView) authConfirmView.findViewById(R.id.tv_tip_title)).setText("授权失效");
                    ((TextView) authConfirmView.findViewById(R.id.tv_tip_msg)).setText("淘宝授权失效，是否重新授权？");
                    authConfirmView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(authConfirmView);
                            onResume();
                        }
                    });
                    authConfirmView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the web activity at the url from "res", with a fixed title,
                            // type "10" and empty pic, shareurl and intro extras.
                            Intent intent = new Intent();
                            intent.setClass(activityContext, BasewebActivity.class);
                            Bundle bd = new Bundle();
                            bd.putString("title", "淘宝授权");
                            bd.putString("pic", "");
                            bd.putString("type", "10");
                            bd.putString("shareurl", "");
                            bd.putString("intro", "");
                            intent.putExtra("url", result4);
                            intent.putExtras(bd);
                            startActivity(intent);
                        }
                    });
                    break;
                // Messages 11 and 12 come from the printer-state checks. Each dismisses any
                // loading dialog, shows its printer warning and reopens the camera.
                case 11:
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(activityContext, "打印机缺纸！");
                    onResume();
                    break;
                
                case 12:
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    ToastUtils.show(activityContext, "纸仓未关闭！");
                    onResume();
                    break;
                
                case 100:
                    final String result5 = msg.getData().getString("res");
                    JSONObject result6 = JSON.parseObject(result5);
                    String messa=result6.getString("code");
                    String s=result6.getString("cus_tpl");
                    String s2=result6.getString("height");
                    // Only code "0" prints. tpl arrives with &lt;, &gt; and &#34; escaped, and
                    // these are turned back into <, > and ". An empty cus_tpl prints the plain
                    // template; otherwise the custom template is printed with the given height.
                    if(messa.equals("0")){
                        // "info" is itself a JSON string inside the reply, so it is parsed a
                        // second time to reach "tpl".
                        JSONObject info=JSON.parseObject(result6.getString("info"));
                        String ss=StringUtils.decode(info.getString("tpl"));
                        String s11=StringUtils.decode(s);
                        String s22=ss.replace("&lt;", "<").replace("&gt;", ">").replace("&#34;", "\"");
                        if(TextUtils.isEmpty(s11)){
                            PrintUtils.testGetRoot(s22, false, false);
                        }
                        else{
                            PrintUtils.testGetRoot(s11,s2,s22, false, false);
                        }

                    }
                    else{
                        // For any code other than "0", the decoded "info" is shown as a toast and
                        // nothing is printed.
                        ToastUtils.show(activityContext, StringUtils.decode(result6.getString("info")));
                    }
                    onResume();
                    break;

                default:
                    // Covers message 2, and every HTTP state the network callback forwards except
                    // -1, by closing the dialog and reopening the camera.
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    onResume();
                    break;
            }
        }
    };

    /**
     * Set whenever the printer manager is started, from the printer button or from a printer-state
     * branch, and never cleared.
     */
    private boolean returnFromPrintManager = false;
    private String printerName = "";

    private String username = "";
    /**
     * Written only by the recognition thread and only for non-null results, so frames that
     * recognise nothing do not break a match between two equal results on either side of them.
     */
    private String lastRecognized = null;
    private String lastHandled = "";
    private boolean paused = false;
    /**
     * Newest entries are inserted at index 0 on the UI thread. The clear link empties the list,
     * and StampListAdapter reads it directly.
     */
    private List<PrintStampBean> stampBeans = new ArrayList<PrintStampBean>();

    private class StampListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Row i shows the number size-i, so the newest row at the top gets the highest number.
            // With three entries the rows read 3., 2., 1.
            return stampBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return stampBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            final StampViewHolder holder;
            // A recycled view already carries its StampViewHolder as its tag, so the three
            // TextViews are looked up only when a row is first inflated.
            if (view == null) {
                holder = new StampViewHolder();
                LayoutInflater li = LayoutInflater.from(activityContext);
                v = li.inflate(R.layout.stamp_item, null);
                holder.numberView = (TextView) v.findViewById(R.id.tv_stamp_num);
                holder.mobView = (TextView) v.findViewById(R.id.tv_stamp_mob);
                holder.statusView = (TextView) v.findViewById(R.id.tv_stamp_statu);
                v.setTag(holder);
            } else {
                holder = (StampViewHolder) v.getTag();
            }

            PrintStampBean stampBean = stampBeans.get(i);
            holder.numberView.setText((stampBeans.size() - i) + ".");
            // Shows the mobile number followed by the name in full-width parentheses, then a
            // success or failure text taken from the status flag.
            holder.mobView.setText(stampBean.getMob() + "（" + stampBean.getName() + "）");
            if (stampBean.isStatu()) {
                holder.statusView.setText("打印成功");
            } else {
                holder.statusView.setText("打印失败");
            }


            return v;
        }

        class StampViewHolder {
            TextView numberView;
            TextView mobView;
            TextView statusView;
        }
    }

    // 识别线程：只保留最新的一帧，连续两次识别结果相同时才处理
    private class RecognizeThread extends Thread {
        private int previewWidth;
        private int previewHeight;
        /**
         * Capacity one. offerFrame runs only on the main thread (the preview callback and
         * onDestroy) and the worker only removes frames, so after the clear the add always has
         * room.
         */
        private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
        int hitCount = 0;

        // 放入长度为1的数据让线程退出
        public void shutdown() {
            // The sizes of -1 never reach the recognizer, because run returns as soon as it takes
            // a frame of length one or less.
            offerFrame(new byte[]{0}, -1, -1);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // Blocks until a frame or the sentinel arrives, so the thread sits idle while
                    // no preview callback is armed.
                    byte[] data = frameQueue.take();
                    if (data.length <= 1) {
                        return;
                    }
                    int height = previewHeight;
                    int width = previewWidth;
                    // Height goes in as the first argument, so the region becomes {dp(80), 0,
                    // dp(280), preview height} in raw landscape frame pixels. At density 3 with a
                    // 1280x720 preview that is {240, 0, 840, 720}. It is a band across the
                    // sensor's x axis, which shows as a horizontal band on the portrait screen.
                    Map<String, Float> bounds = computeFrameBounds(height, width, 1f, 1f);
                    int[] frameRegion = new int[]{bounds.get("top").intValue(), bounds.get("left").intValue(), bounds.get("bottom").intValue(), bounds.get("right").intValue()};
                    String result = scannerUtil.commonRecognizeExpBox(data, previewWidth, previewHeight, frameRegion);
                    if (result != null) {
                        if (lastRecognized != null && result.equals(lastRecognized)) {
                            int recognizeType = scannerUtil.getRecognizeType();
                            // The recognizer result is split into lines. Types 0 and 2 use the
                            // first line as the code, and type 2 also carries a second line.
                            String[] parts = result.split("\n");
                            Log.d("fox", "分割位置:" + result.indexOf("\n") + ",type:" + recognizeType);
                            String code = "";
                            if (recognizeType == 0) {
                                code = parts[0];
                            }
                            if (recognizeType == 1) {
                                String firstPart = parts[0];
                            }
                            if (recognizeType == 2) {
                                code = parts[0];
                                String secondPart = parts[1];
                            }
                            // lastHandled stops the same code from being handled again while
                            // it stays in view. It is replaced only by a different code.
                            if (!code.isEmpty() && !code.equals(lastHandled)) {
                                lastHandled = code;
                                soundPlayer.play(1);
                                handleResult(code, recognizeType);
                            }
                        }
                        lastRecognized = result;
                    }
                    // The next frame is requested after every attempt, including failed ones in
                    // the catch, which keeps the one-shot chain going. While the camera field is
                    // null the chain stops, and onResume restarts it.
                    requestNextFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                    requestNextFrame();
                }
            }
        }

        public boolean checkCornersInside(int left, int top, int right, int bottom, int[] corners) {
            int matched;
            if (Math.abs(left - corners[6]) < 120 && Math.abs(top - corners[7]) < 120) {
                matched = 1;
            } else {
                matched = 0;
            }
            if (Math.abs(right - corners[0]) < 120 && Math.abs(top - corners[1]) < 120) {
                matched++;
            }
            if (Math.abs(right - corners[2]) < 120 && Math.abs(bottom - corners[3]) < 120) {
                matched++;
            }
            if (Math.abs(left - corners[4]) < 120 && Math.abs(bottom - corners[5]) < 120) {
                matched++;
            }
            System.out.println("inside " + Arrays.toString(corners) + " <>" + left + ", " + top + ", " + right + ", " + bottom
                    + "           " + matched);
            if (matched > 2) {
                if (++hitCount >= 1) {
                    return true;
                }
            } else {
                hitCount = 0;
            }
            return false;
        }

        public void offerFrame(byte[] data, int width, int height) {
            // Drops any frame the worker has not yet taken, so recognition always runs on the most
            // recent preview.
            if (frameQueue.size() == 1) {
                frameQueue.clear();
            }
            frameQueue.add(data);
            previewWidth = width;
            previewHeight = height;
        }
    }

    /**
     * Both values are in dp. computeFrameBounds converts them with dp2px, while focusAtCenter adds
     * them to pixel values as they are.
     */
    float frameWidth = 200; // width of the scan frame in dp
    float frameTop = 80;

    boolean fixedFocus = false;

    boolean autoFocusEnabled = true;

    /**
     * Every call overwrites previewRect, including the calls from the overlay's onDraw with screen
     * scale factors; the recognizer builds its region from the returned map. The map keys describe the portrait screen,
     * while previewRect is in landscape frame order. In the map, left and right are 0 and the
     * first argument, and top and bottom are dp(frameTop) and dp(frameTop + frameWidth), each
     * times scaleY.
     */
    public Map<String, Float> computeFrameBounds(int previewWidth, int previewHeight, float scaleX, float scaleY) {
        float frameWidthPixels = ScreenUtil.dp2px(this, frameWidth) * scaleY;

        Map<String, Float> map = new HashMap<String, Float>();
        float left = ScreenUtil.dp2px(this, frameTop) * scaleY;
        float top = 0;
        float bottom = previewWidth;
        float frameRight = left + frameWidthPixels;
        map.put("left", top);
        map.put("right", bottom);
        map.put("top", left);
        map.put("bottom", frameRight);
        previewRect[0] = (int) left;
        previewRect[1] = (int) top;
        previewRect[2] = (int) frameRight;
        previewRect[3] = (int) bottom;
        return map;
    }

    /**
     * Reads the camera field into a local once, so a concurrent onPause cannot null it between the
     * check and the call. It runs on the recognition thread, and a RuntimeException from a camera
     * that has just been released is printed and ignored.
     */
    private void requestNextFrame() {
        Camera current = camera;
        if (current != null) {
            try {
                current.setOneShotPreviewCallback(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    int[] previewRect = new int[4];

    /**
     * Each FOCUS_MESSAGE triggers one autofocus and schedules the next one in 500 ms. Pending
     * copies are removed first, so even with several posters only one message stays queued. Only
     * onDestroy's removeMessages ends the loop.
     */
    private Handler focusHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == FOCUS_MESSAGE) {
                triggerAutoFocus();
                //重新发送信息以实现定时对焦
                focusHandler.removeMessages(FOCUS_MESSAGE);
                //间隔500毫秒
                focusHandler.sendEmptyMessageDelayed(FOCUS_MESSAGE, 500);
            }
        }
    };


    /**
     * Draws a translucent grey mask outside the scan band, blue corner marks on the band, an
     * optional outline of four recognised corner points and a red line through the middle of the
     * band.
     */
    private class FocusOverlayView extends View {
        private Paint paint = null;
        private int[] cornerPoints = null;
        private int srcHeight;
        private int srcWidth;

        private String label = null;
        private boolean highlighted = false;
        private Context viewContext;

        Path maskPath = new Path();
        RectF frameRect = new RectF();
        float cornerRadius = 12;
        int cornerSize = 9;
        float lineLength = 40;
        float strokeWidth = 8;
        int drawCount = 0;

        public FocusOverlayView(Context context) {
            super(context);
            paint = new Paint();
            viewContext = context;
            paint.setColor(0xffff0000);
        }

        public void setCorners(int[] cornerArray, boolean highlight) {
            // Uses postInvalidate, so this can be called from a thread other than the UI thread.
            cornerPoints = cornerArray;
            highlighted = highlight;
            postInvalidate();
        }

        public void setSourceSize(int sourceHeight, int sourceWidth) {
            // Stored exactly as passed. surfaceChanged passes the preview width as sourceHeight,
            // which matches landscape frames shown on a portrait screen.
            this.srcHeight = sourceHeight;
            this.srcWidth = sourceWidth;

        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        public void updateFrame(float scaleX, float scaleY) {
            float dpFactor = getResources().getDisplayMetrics().density;

            cornerRadius = 0 * dpFactor;
            cornerSize = (int) (9 * dpFactor);

            // Runs the view on a software layer for the path clipping that onDraw applies.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            strokeWidth = 4 * dpFactor;

            // The view's own width is passed as the first argument, so the frame spans the full
            // overlay width, and its top and bottom are the dp offsets times scaleY.
            Map<String, Float> frameData = computeFrameBounds(getWidth(), getHeight(), scaleX, scaleY);
            float left = frameData.get("left");
            float right = frameData.get("right");
            float top = frameData.get("top");
            float bottom = frameData.get("bottom");

            maskPath.reset();
            frameRect.set(left, top, right, bottom);
            maskPath.addRoundRect(frameRect, cornerRadius, cornerRadius, Path.Direction.CW);

        }

        @Override
        public void onDraw(Canvas canvas) {
            // The scales map raw preview pixels onto the overlay. With a 1080x1920 overlay and a
            // 1280x720 preview, srcWidth is 720 and srcHeight is 1280, so both scales are 1.5. At
            // density 3 the band then runs from y 360 to 1260, matching the recognizer's 240..840
            // band along the sensor's long axis.
            float scaleX = getWidth() / (float) srcWidth;
            float scaleY = getHeight() / (float) srcHeight;

            updateFrame(scaleX, scaleY);

            canvas.save();
            // The DIFFERENCE clip limits painting to the area outside maskPath, so drawColor
            // darkens everything except the scan band.
            canvas.clipPath(maskPath, Region.Op.DIFFERENCE);
            canvas.drawColor(0xaa666666);
            canvas.drawRoundRect(frameRect, cornerRadius, cornerRadius, paint);
            canvas.restore();

            // Draw the outlines of the frame
            if (highlighted) {
                paint.setColor(focusColorActive);
            } else {
                paint.setColor(focusColorNormal);
            }
            // Draws two lines at each of the four corners, each lineLength pixels long. Offsetting
            // by half the stroke width keeps the thick strokes inside the frame edges.
            float lengh = lineLength;
            float sw2 = strokeWidth;
            paint.setStrokeWidth(sw2);

            canvas.drawLine(frameRect.left, frameRect.top + sw2 / 2, frameRect.left + lengh + sw2 / 2, frameRect.top + sw2 / 2, paint);
            //			TopLeft
            canvas.drawLine(frameRect.left + sw2 / 2, frameRect.top + sw2 / 2, frameRect.left + sw2 / 2, frameRect.top + lengh + sw2 / 2, paint);
            //			LeftTop
            canvas.drawLine(frameRect.right - lengh - sw2 / 2, frameRect.top + sw2 / 2, frameRect.right, frameRect.top + sw2 / 2, paint);
            //			TopRight
            canvas.drawLine(frameRect.right - sw2 / 2, frameRect.top + sw2 / 2, frameRect.right - sw2 / 2, frameRect.top + lengh + sw2 / 2, paint);
            //			RightTop
            canvas.drawLine(frameRect.right - lengh - sw2 / 2, frameRect.bottom - sw2 / 2, frameRect.right, frameRect.bottom - sw2 / 2, paint);
            //			BottomRight
            canvas.drawLine(frameRect.right - sw2 / 2, frameRect.bottom - lengh - sw2 / 2, frameRect.right - sw2 / 2, frameRect.bottom - sw2 / 2, paint);
            //			RightBottom
            canvas.drawLine(frameRect.left, frameRect.bottom - sw2 / 2, frameRect.left + lengh + sw2 / 2, frameRect.bottom - sw2 / 2, paint);
            //			BottomLeft
            canvas.drawLine(frameRect.left + sw2 / 2, frameRect.bottom - lengh - sw2 / 2, frameRect.left + sw2 / 2, frameRect.bottom - sw2 / 2, paint);
            //			LeftBottom

            // if there are corners, draw them
            drawCount++;
            if (cornerPoints != null) {
                // draw a line from each corner to the next
                // points are (x0,y0) ... (x3,y3)
                paint.setStrokeWidth(3f);
                getWidth();
                canvas.drawLine(cornerPoints[0] * scaleX, cornerPoints[1] * scaleX, cornerPoints[2] * scaleX, cornerPoints[3] * scaleX, paint);
                canvas.drawLine(cornerPoints[2] * scaleX, cornerPoints[3] * scaleX, cornerPoints[4] * scaleX, cornerPoints[5] * scaleX, paint);
                canvas.drawLine(cornerPoints[4] * scaleX, cornerPoints[5] * scaleX, cornerPoints[6] * scaleX, cornerPoints[7] * scaleX, paint);
                canvas.drawLine(cornerPoints[6] * scaleX, cornerPoints[7] * scaleX, cornerPoints[0] * scaleX, cornerPoints[1] * scaleX, paint);
            }
            Map<String, Float> frameData = computeFrameBounds(getWidth(), getHeight(), scaleX, scaleY);
            float left = frameData.get("left");
            float right = frameData.get("right");
            float top = frameData.get("top");
            float bottom = frameData.get("bottom");

            // left top right bottom
            paint.setColor(viewContext.getResources().getColor(R.color.holo_red_light));
            paint.setStrokeWidth(2);

            // draw left-right line
            canvas.drawLine(left, top + ((bottom - top) / 2), right, top + ((bottom - top) / 2), paint);
        }
    }

    /**
     * Holds three children in a fixed order: the SurfaceView at index 0, the placeholder at 1 and
     * the focus overlay at 2. onLayout reaches the first two by index. This class keeps its own
     * camera field, separate from the activity's.
     */
    private class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {
        private final String logTag = "Preview";

        private SurfaceView surfaceView = null;
        private SurfaceHolder surfaceHolder = null;
        private Size previewSize = null;
        private List<Size> supportedSizes = null;
        private Camera camera = null;
        private FocusOverlayView focusOverlay = null;
        private TextView placeholderView = null;

        public CameraPreview(Context context) {
            super(context);

            surfaceView = new SurfaceView(context);
            addView(surfaceView);
            placeholderView = new TextView(context);
            addView(placeholderView);
            focusOverlay = new FocusOverlayView(context);
            addView(focusOverlay);

            // Install a SurfaceHolder.Callback so we get notified when the
            // underlying surface is created and destroyed.
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        public void setCamera(Camera camera) {
            // A null camera, passed from onPause, keeps the previous supported sizes, so the next
            // layout still has a size list.
            this.camera = camera;
            if (camera != null) {
                supportedSizes = camera.getParameters().getSupportedPreviewSizes();
                requestLayout();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);

            if (supportedSizes != null) {
                // The height is passed as w, so the target ratio is long side over short side,
                // like the camera's landscape sizes. For a 1080x1920 view the ratio is about 1.78
                // and the preferred height is 1080. A 720-wide view gets 720 as well.
                previewSize = chooseOptimalSize(supportedSizes, height, width, (width > 720 && width <= 1080) ? width : 720);
                //宽度在720到1080之间时取实际宽度,否则取720
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The preview size is swapped because landscape frames are shown upright on the
            // portrait screen. The surface and the overlay get identical bounds, centred with the
            // preview's aspect ratio. For a 1080x2160 view with a 1280x720 preview, the scaled
            // height is 1280*1080/720=1920, so both are laid out from y 120 to 2040.
            if (changed && getChildCount() > 0) {
                final View child = getChildAt(0);

                final int width = right - left;
                final int height = bottom - top;

                int previewWidth = width;
                int previewHeight = height;
                if (previewSize != null) {
                    previewWidth = previewSize.height;
                    previewHeight = previewSize.width;
                }

                // Center the child SurfaceView within the parent.
                if (width * previewHeight > height * previewWidth) {
                    final int scaledChildWidth = previewWidth * height / previewHeight;
                    child.layout((width - scaledChildWidth) / 2, 0,
                            (width + scaledChildWidth) / 2, height);
                    //视图展示在中间
                    focusOverlay.layout((width - scaledChildWidth) / 2, 0,
                            (width + scaledChildWidth) / 2, height);
                } else {
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    child.layout(0, (height - scaledChildHeight) / 2,
                            width, (height + scaledChildHeight) / 2);
                    focusOverlay.layout(0, (height - scaledChildHeight) / 2,
                            width, (height + scaledChildHeight) / 2);
                }
                View placeholderView = (View) getChildAt(1);
                placeholderView.layout(left, top, right, bottom);
            }
        }

        // SurfaceHolder.Callback methods
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // The Surface has been created, acquire the camera and tell it where to draw.
            try {
                if (camera != null) {
                    // Attaches the current camera to the new surface; with no camera yet, onResume
                    // replays this call later.
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                Log.e(logTag, "IOException caused by setPreviewDisplay()", exception);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Surface will be destroyed when we return,
            // so stop the preview.
            if (camera != null) {
                // Stops the preview before the surface goes away. The camera itself is released
                // only by the activity's onPause.
                camera.stopPreview();
            }
        }

        /**
         * The first pass keeps sizes within 0.2 of the target ratio and within 0.02 of 1.77, and
         * picks the one whose height is closest to prefHeight. If none qualify, the second pass
         * picks the closest height regardless of ratio. A null list returns null, and an empty
         * list leaves the result null as well.
         */
        private Size chooseOptimalSize(List<Size> sizes, int w, int h, int prefHeight) {
            final double ASPECT_TOLERANCE = 0.2;
            double targetRatio = (double) w / h;
            if (sizes == null) return null;

            Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;

            int targetHeight = prefHeight;

            // Try to find an size match aspect ratio and size
            for (Size size : sizes) {
                double ratio = (double) size.width / size.height;

                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetHeight) < minDiff && (Math.abs(ratio - 1.77f) < 0.02)) {
                    //找到比例接近的1280.720或者1920.1080或者分辨率较低的
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }

            // Cannot find the one match the aspect ratio, ignore the requirement
            if (optimalSize == null) {
                minDiff = Double.MAX_VALUE;

                for (Size size : sizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff) {
                        optimalSize = size;
                        minDiff = Math.abs(size.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        }

        private Size findLargestSize(List<Size> sizes) {
            Size targetSize = null;
            for (Size size : sizes) {
                if (targetSize == null) {
                    targetSize = size;
                }
                if (targetSize.width <= size.width && targetSize.height <= size.height) {
                    targetSize = size;
                }
            }
            return targetSize;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            // Now that the size is known, set up the camera parameters and begin
            // the preview.
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();

                parameters.setRotation(0);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPreviewFormat(ImageFormat.NV21);
                requestLayout();
                // Tell the focus overlay the size of the raw images from the camera so it can size things properly.
                focusOverlay.setSourceSize(previewSize.width, previewSize.height);

                camera.setParameters(parameters);
                if (!checkAuthorized()) {
                    focusAtCenter();
                }
                // Important: Call startPreview() to start updating the preview surface.
                // Preview must be started before you can take a picture.
                camera.startPreview();
            }
        }

        public void setRecognizedCorners(int[] corners, boolean highlight) {
            focusOverlay.setCorners(corners, highlight);
        }
    }

    /**
     * Uses the back-camera formula (sensor orientation - display rotation + 360) % 360. With the
     * portrait lock the rotation is usually 0, so a sensor mounted at 90 gives a display
     * orientation of 90.
     */
    private void updateDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(backCameraId, info);
        int rotation = this.getWindowManager().getDefaultDisplay().getRotation();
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN, a touch outside the focused EditText closes the soft keyboard.
        // super still dispatches every event, so touches keep working.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                View v = getCurrentFocus();
                if (shouldHideKeyboard(v, ev)) {
                    hideKeyboard(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
     */
    private boolean shouldHideKeyboard(View v, MotionEvent ev) {
        // Uses screen coordinates with strict bounds, so a touch exactly on the border counts as
        // outside. Any focused view that is not an EditText never hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationOnScreen(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (ev.getRawX() > left && ev.getRawX() < right
                    && ev.getRawY() > top && ev.getRawY() < bottom) {
                // 点击输入框区域事件
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    @Override
    public void hideKeyboard(IBinder token) {
        // A null token is ignored. HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on
        // screen.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Recreating after the grant runs onCreate and onResume again, and this time the camera
        // can be opened.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            this.recreate();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // A denied camera permission ends the screen after a toast, since scanning cannot work
        // without it.
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            ToastUtils.show(activityContext, "申请相机权限已被拒绝!");
            this.finish();
        }
    }

    private static final int CAMERA_PERMISSION_REQUEST = 1001;

    //动态申请相机权限
    @AfterPermissionGranted(CAMERA_PERMISSION_REQUEST)
    private void applyPermissionsCamera() {
        // When the permission is already granted this does nothing. The annotation lets
        // EasyPermissions call it again once the request is granted.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {  //判断上下文是否拥有某个权限
            // 如果验证不通过，调用requestPermissions方法，传参1： Activity, 2: 显示的申请框的文字,3:requestCode 4.请求的权限
            EasyPermissions.requestPermissions(StampScanAct.this,
                    "申请打开相机权限",
                    CAMERA_PERMISSION_REQUEST,
                    Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //交给EasyPermissions处理授权结果
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    
    
}
