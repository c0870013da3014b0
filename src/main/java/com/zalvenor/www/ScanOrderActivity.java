/*
 * Runs a camera scanning screen: it opens the back camera, shows the preview under an overlay that
 * dims everything outside a horizontal band, and hands single preview frames to a background
 * RecognizeThread that reads waybill codes or phone numbers inside that band. A read is accepted
 * when two consecutive recognized frames give the same text, and handleScanResult then routes it
 * by the "tag" extra: back to the caller, to StationSearchAct, into a manual-input popup, or to
 * the server through submitOrder, while phone reads start a call. Server callbacks post to
 * resultHandler, which on the main thread builds popups for choosing among several packages,
 * recording an exception reason, or listing a phone's other packages. The camera lives only
 * between onResume and onPause, and the popups call those two methods directly to stop scanning
 * while open and restart it when closed. Frames are paced one at a time, because each frame the
 * thread finishes asks for the next through requestPreviewFrame.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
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
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quavara.SoundClips;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.pelrofen.exp.sdk.key.ScreenUtil;
import com.zalvenor.www.adapter.ChoiceOutAdapter;
import com.zalvenor.www.adapter.ExceptionReasonAdapter;
import com.zalvenor.www.bean.ExceptionReason;
import com.zalvenor.www.bean.Mobilelist;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.Callback;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.MediaFileUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.VoIPCallActivity;
import com.zalvenor.www.widget.VoIPCallHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import okhttp3.Cookie;

/**
 * 描述 :  扫描单号
 */
public class ScanOrderActivity extends Activity implements Camera.AutoFocusCallback, Camera.PreviewCallback, View.OnClickListener, EasyPermissions.PermissionCallbacks {
    /**
     * Static, so it is shared by every instance of this screen in the process. Once isScanReady
     * sets it to true it is never reset here, and from then on setFocusArea leaves the focus mode
     * untouched and onPreviewFrame starts the periodic autofocus loop instead.
     */
    public static boolean recognizerReady = false;
    /**
     * 请求拍照权限
     */
    private static final int REQUEST_CODE_CAMERA = 1001;
    /**
     * The only message code focusHandler reacts to; onDestroy removes any pending one so the focus
     * loop stops with the screen.
     */
    private static final int FOCUS_MSG = 100;
    private SoundClips.Player soundClips;
    /**
     * The default is replaced in onCreate by the "tag" extra. Values "0" (REQUEST_BUTTON), "2" and
     * "3" each pick a branch in handleScanResult, the Enter-key listener and the manual-input OK
     * button; any other value returns the text to the caller.
     */
    private String mode = "1";
    /**
     * Created lazily by the first preview frame in onPreviewFrame. The thread itself sets this
     * back to null when its loop throws, so the next frame builds a replacement.
     */
    private RecognizeThread recognizeThread = null;
    private ExpScannerCardUtil scanner = null;
    private String username = "";
    /**
     * Text from the previous recognized frame, written on the recognizer thread. A read counts
     * only when the new text equals this value, so one clean read needs two matching frames in a
     * row.
     */
    private String lastRecognized = null;
    private String title = "";  //标题
    /**
     * Tracks whether the torch was switched on by onClick; the button image is swapped alongside
     * it.
     */
    private boolean flashOn = false;
    private ImageButton flashButton;
    private ImageView writeInputButton;
    ImageView backButton;
    /**
     * ARGB colors for the corner brackets in FocusOverlayView.onDraw; the overlay's highlighted
     * flag picks between the two.
     */
    private int normalFocusColor = 0xff2a7df3;
    private int activeFocusColor = 0xff01d2ff;
    /**
     * False only until the first onResume finishes. On later resumes the surface already exists,
     * so no new surfaceCreated or surfaceChanged arrives for the freshly opened camera and
     * onResume replays both by hand.
     */
    boolean cameraStarted = false;
    private float scaleFactor = 2.0F;
    /**
     * Read from the "type" extra with 2 as default. In RecognizeThread, 2 delivers the code part
     * of a read as type 0 and 1 delivers the phone part as type 1; other values deliver nothing.
     */
    private int scanType = 2;

    private EditText editText;
    /**
     * Handles Enter in the on-screen editText. Acting only on ACTION_UP submits once per key press
     * rather than on both down and up; returning true consumes Enter in every mode, even those
     * that do nothing with it.
     */
    View.OnKeyListener inputKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                String str = editText.getText().toString().trim();
                if (mode.equals("2")) {//出库扫描
                    submitOrder(str);
                } else if (mode.equals("3")) {
                    Intent intent = new Intent(context, StationSearchAct.class);
                    intent.putExtra("orderkey", str);
                    startActivity(intent);
                    finish();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Created as a field on the main thread, so its messages run on the main looper. Each
     * FOCUS_MSG focuses once and queues the next one 500 ms later; removing pending copies first
     * keeps a single message in flight, so starts from both onPreviewFrame and setFocusArea cannot
     * double the loop.
     */
    private Handler focusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FOCUS_MSG) {
                triggerAutoFocus();// 让摄像头自动聚焦一次
                // 然后一定时后再聚焦一次，这样就保证了内部一直是自动聚焦的
                focusHandler.removeMessages(FOCUS_MSG);
                focusHandler.sendEmptyMessageDelayed(FOCUS_MSG, 500); // 0.5秒聚焦一下
            }
        }
    };

    private PreviewLayout previewLayout = null;
    private Camera camera = null;
    private int cameraId;
    private int cameraCount;

    private static final String REQUEST_BUTTON = "0";
    boolean horizontalScanLine = true;
    private String exceptionLabel = "";
    private String exceptionName = "";
    private Dialog loadingDialog;
    private ExceptionReasonAdapter exceptionAdapter;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<Mobilelist> mobileList = new ArrayList<>();
    private List<ExceptionReason> exceptionList = new ArrayList<>();
    private Context context;
    private Ringtone successSound;
    private Ringtone errorSound;
    private Ringtone scanSound;
    /**
     * Receives every server outcome on the main thread and dismisses the loading dialog before
     * anything else. Codes sent by the callbacks below: 0 from exception search, 3 when one number
     * matches several packages, 7 on a successful checkout or exception submit, 8 for an added
     * reason, 9 for a deleted reason. Callback codes other than -1 are forwarded as-is, so they
     * end up here with only the dismiss taking effect unless they equal a case.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null)
                loadingDialog.dismiss();
            switch (msg.what) {
                case 0: {
                    // Releases the camera so no frames are processed while the exception window is
                    // up; its cancel button calls onResume to reopen.
                    onPause();
                    JSONObject jsonObject = JSON.parseObject(msg.getData().getString("res"));
                    JSONArray otherJsonArray = jsonObject.getJSONArray("execptionlist");
                    // exceptionList is cleared and refilled in place rather than replaced, because
                    // the reason popup's adapter and cases 8 and 9 all work on this same list
                    // object.
                    exceptionList.clear();
                    for (int i = 0, len = otherJsonArray.size(); i < len; i++) {
                        ExceptionReason exceptionReason = parseExceptionReason(otherJsonArray.getJSONObject(i));
                        exceptionList.add(exceptionReason);
                    }
                    // The top-level JSON object describes the package itself; note that the image
                    // field comes from the "shipper_img" key.
                    Mobilelist mobilelist = new Mobilelist();
                    mobilelist.setDisabled(jsonObject.getString("disabled"));
                    mobilelist.setGrid(jsonObject.getString("grid"));
                    mobilelist.setId(jsonObject.getString("id"));
                    mobilelist.setMobile(jsonObject.getString("mobile"));
                    mobilelist.setNum(jsonObject.getString("num"));
                    mobilelist.setOrderid(jsonObject.getString("orderid"));
                    mobilelist.setMarkname(jsonObject.getString("markname"));
                    mobilelist.setMarkimage(jsonObject.getString("shipper_img"));
                    mobilelist.setExecptionlist(exceptionList);
                    showExceptionWindow(mobilelist);
                    break;
                }
                case 3: {
                    onPause();
                    // One number matched several packages: the reply's "res" is a JSON array and
                    // the user picks one from a list popup. Closing the popup with its close
                    // button reopens the camera.
                    final View choiceView = LayoutInflater.from(context).inflate(R.layout.choice_view_layout, null);
                    TextView titleView = (TextView) choiceView.findViewById(R.id.tv_title);
                    titleView.setText("此单号对应多个包裹，请选择");
                    final ListView listView = (ListView) choiceView.findViewById(R.id.listview);
                    choiceView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismissPopup(choiceView);
                            onResume();
                        }
                    });
                    PopupUtils.showPopup(ScanOrderActivity.this, choiceView);
                    // The adapter is bound to the mobileList field before the list is refilled;
                    // notifyDataSetChanged below then shows the new rows.
                    final ChoiceOutAdapter choice = new ChoiceOutAdapter(context, mobileList, imageLoader);
                    listView.setAdapter(choice);
                    JSONArray jsonArray = JSONArray.parseArray(msg.getData().getString("res"));
                    mobileList.clear();
                    for (int i = 0, len = jsonArray.size(); i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Mobilelist mobilelist = parseMobilelist(jsonObject);
                        mobileList.add(mobilelist);
                    }
                    choice.notifyDataSetChanged();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // orderId is set only for the duration of this call: submitOrder
                            // receives it as an argument when the call is made, then it is cleared
                            // so later scans do not carry a package id. The empty text leaves the
                            // package to be identified by that id.
                            orderId = mobileList.get(position).getId();
                            submitOrder("");
                            orderId = "";
                            PopupUtils.dismissPopup(choiceView);
                        }
                    });
                    break;
                }
                // Successful checkout or exception submit: plays the success sound and closes the
                // exception window if one was built. When "otherlist" is present and non-empty, a
                // read-only list of the same phone's remaining packages is shown; its close button
                // resumes scanning, and an empty list resumes at once.
                case 7: {//出库扫描成功
                    JSONObject jsonObject = JSON.parseObject(msg.getData().getString("res"));
                    ToastUtils.show(context, "出库成功");
                    successSound.play();
                    if (exceptionWindowView != null)
                        PopupUtils.dismissPopup(exceptionWindowView);
                    if (jsonObject.containsKey("otherlist")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("otherlist");
                        if (jsonArray.size() > 0) {
                            // A local list is built here, shadowing the field, so the chooser from
                            // case 3 keeps its own rows.
                            final List<Mobilelist> mobileList = new ArrayList<>();
                            for (int i = 0, len = jsonArray.size(); i < len; i++) {
                                JSONObject mobileObject = jsonArray.getJSONObject(i);
                                Mobilelist mobilelist = parseMobilelist(mobileObject);
                                mobileList.add(mobilelist);
                            }
                            final View choiceView = LayoutInflater.from(context).inflate(R.layout.choice_view_layout, null);
                            TextView titleView = (TextView) choiceView.findViewById(R.id.tv_title);
                            titleView.setText("此手机号还有其它包裹未出库");
                            ListView listView = (ListView) choiceView.findViewById(R.id.listview);
                            choiceView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PopupUtils.dismissPopup(choiceView);
                                    onResume();
                                }
                            });
                            PopupUtils.showPopup(ScanOrderActivity.this, choiceView);
                            final ChoiceOutAdapter choice = new ChoiceOutAdapter(context, mobileList, imageLoader);
                            listView.setAdapter(choice);
                        } else {
                            onResume();
                        }
                    }
                    break;
                }
                // A newly added reason is appended to the shared list. exceptionAdapter is
                // non-null at this point because the add button exists only inside the reason
                // popup, which creates that adapter.
                case 8: {
                    JSONObject jsonObject = JSON.parseObject(msg.getData().getString("res"));
                    ExceptionReason exceptionReason = new ExceptionReason();
                    exceptionReason.setCheck(false);
                    exceptionReason.setId(jsonObject.getString("id"));
                    exceptionReason.setName(jsonObject.getString("name"));
                    exceptionReason.setLabel(jsonObject.getString("label"));
                    exceptionList.add(exceptionReason);
                    exceptionAdapter.notifyDataSetChanged();
                    break;
                }
                case 9:
                    // arg1 is an int, so this is the index overload of remove: it drops the row at
                    // the position captured when the delete was requested, and that position must
                    // still match the list.
                    exceptionList.remove(msg.arg1);
                    exceptionAdapter.notifyDataSetChanged();
                    ToastUtils.show(context, "删除成功");
                    break;
                // Carries a list position in arg1 and a reason id in obj and starts a delete
                // through submitCheckout. Nothing in this file sends code 10; the handler is
                // passed to ExceptionReasonAdapter in showExceptionWindow.
                case 10: {
                    submitCheckout(msg.arg1, msg.obj.toString());
                    break;
                }
            }
        }
    };

    /**
     * Maps one package JSON object to a Mobilelist; keys that are absent yield null through
     * getString. "disabled" is copied only when present, and the nested reason list is attached
     * only when present and non-empty, so otherwise the bean keeps whatever default Mobilelist
     * gives.
     */
    private Mobilelist parseMobilelist(JSONObject jsonObject) {
        Mobilelist mobilelist = new Mobilelist();
        mobilelist.setDaofu(jsonObject.getString("daofu"));
        mobilelist.setOrderid(jsonObject.getString("orderid"));
        mobilelist.setGrid(jsonObject.getString("grid"));
        mobilelist.setMobile(jsonObject.getString("mobile"));
        mobilelist.setMarkimage(jsonObject.getString("shipper_img"));
        mobilelist.setNum(jsonObject.getString("num"));
        mobilelist.setId(jsonObject.getString("id"));
        mobilelist.setMark(jsonObject.getString("mark"));
        mobilelist.setMarkname(jsonObject.getString("markname"));
        if (jsonObject.containsKey("disabled")) {
            mobilelist.setDisabled(jsonObject.getString("disabled"));
        }
        if (jsonObject.containsKey("execptionlist")) {
            JSONArray jsonArray = jsonObject.getJSONArray("execptionlist");
            if (jsonArray.size() > 0) {
                List<ExceptionReason> exceptionList = new ArrayList<>();
                for (int i = 0, len = jsonArray.size(); i < len; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    ExceptionReason exceptionReason = parseExceptionReason(object);
                    exceptionList.add(exceptionReason);
                }
                mobilelist.setExecptionlist(exceptionList);
            }
        }
        return mobilelist;
    }

    /**
     * Every parsed reason starts unchecked, so the reason list opens with nothing preselected.
     */
    private ExceptionReason parseExceptionReason(JSONObject jsonObject) {
        ExceptionReason exceptionReason = new ExceptionReason();
        exceptionReason.setCheck(false);
        exceptionReason.setId(jsonObject.getString("id"));
        exceptionReason.setName(jsonObject.getString("name"));
        exceptionReason.setLabel(jsonObject.getString("label"));
        return exceptionReason;
    }

    /**
     * Non-empty only while submitOrder is being called from the multi-package chooser in
     * resultHandler case 3.
     */
    private String orderId = ""; //选中包裹的ID
    private View exceptionWindowView = null; //异常窗口

    /**
     * Builds the bottom window for recording an exception on one package and keeps it in
     * exceptionWindowView so case 7 can close it after a successful submit. OK requires a chosen
     * reason; exceptionName and exceptionLabel are activity fields, so a reason picked in an
     * earlier window still counts here. The reason row opens a second popup listing exceptionList,
     * with an add button shown only when the package's disabled value is "0".
     */
    private void showExceptionWindow(final Mobilelist mobilelist) {
        exceptionWindowView = LayoutInflater.from(context).inflate(R.layout.exception_bottom_window, null);
        ImageView shopIconV = (ImageView) exceptionWindowView.findViewById(R.id.iv_shipper_icon);
        TextView shopNameV = (TextView) exceptionWindowView.findViewById(R.id.tv_shipper_name);
        TextView numV = (TextView) exceptionWindowView.findViewById(R.id.tv_shipper_num);
        TextView phoneV = (TextView) exceptionWindowView.findViewById(R.id.tv_phone);
        TextView orderV = (TextView) exceptionWindowView.findViewById(R.id.tv_oid);
        final TextView reasonV = (TextView) exceptionWindowView.findViewById(R.id.tv_reason);
        TextView cancleV = (TextView) exceptionWindowView.findViewById(R.id.tv_cancle);
        TextView okV = (TextView) exceptionWindowView.findViewById(R.id.tv_ok);
        shopNameV.setText(mobilelist.getMarkname());
        numV.setText(mobilelist.getNum());
        phoneV.setText(mobilelist.getMobile());
        // The order label is the grid value and the order id joined with no separator, for example
        // grid "A3" and order "1024" show "A31024".
        orderV.setText(mobilelist.getGrid() + mobilelist.getOrderid());
        ImageLoaderUtil.displayImageWithPlaceholder(imageLoader, mobilelist.getMarkimage(), shopIconV, R.drawable.batch_icon_default);
        cancleV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismissPopup(exceptionWindowView);
                onResume();
            }
        });
        okV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exceptionName.isEmpty()) {
                    ToastUtils.show(context, "请选择异常原因");
                    return;
                }
                // The package id, with the chosen label as type and name as reason, goes to the
                // server; a success there arrives as message 7.
                submitExceptionOrder(mobilelist.getId(), exceptionLabel, exceptionName);
            }
        });
        reasonV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View retreatView = LayoutInflater.from(context).inflate(R.layout.retreat_window, null);
                TextView addV = (TextView) retreatView.findViewById(R.id.tv_add_reason);
                ListView listView = (ListView) retreatView.findViewById(R.id.lv_reason);
                retreatView.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                TextView textView = (TextView) retreatView.findViewById(R.id.headtext);
                textView.setText("异常原因");
                // A fresh adapter is built each time the popup opens but over the same
                // exceptionList, and it receives resultHandler so it can post to it.
                exceptionAdapter = new ExceptionReasonAdapter(resultHandler, context, exceptionList);
                listView.setAdapter(exceptionAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        exceptionName = exceptionList.get(position).getName();
                        exceptionLabel = exceptionList.get(position).getLabel();
                        reasonV.setText(exceptionName);
                        PopupUtils.dismissPopup(retreatView);
                        // Popups can bring the navigation bar back, so immersive mode is reapplied
                        // on devices that have one.
                        if (PhoneUtils.hasNavigationBar(context))
                            setFullScreenUi();
                    }
                });
                if (mobilelist.getDisabled().equals("0")) {
                    addV.setVisibility(View.VISIBLE);
                } else {
                    addV.setVisibility(View.GONE);
                }
                addV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final View addReasonView = LayoutInflater.from(context).inflate(R.layout.add_reason_windows, null);
                        EditText addEditText = (EditText) addReasonView.findViewById(R.id.et_reason_name);
                        addReasonView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.dismissPopup(addReasonView);
                            }
                        });
                        addReasonView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only emptiness is checked before the add request is sent; the
                                // trimmed text is sent as typed.
                                String reason = addEditText.getText().toString().trim();
                                if (reason.isEmpty()) {
                                    ToastUtils.show(context, "请输入退回原因，不超过12个字符");
                                } else {
                                    addExceptionReason(reason);
                                    PopupUtils.dismissPopup(addReasonView);
                                }
                            }
                        });
                        PopupUtils.showPopup(ScanOrderActivity.this, addReasonView);
                    }
                });
                retreatView.findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismissPopup(retreatView);
                        if (PhoneUtils.hasNavigationBar(context))
                            setFullScreenUi();
                    }
                });
                PopupUtils.showPopup(ScanOrderActivity.this, retreatView);
            }
        });
        PopupUtils.showPopup(this, exceptionWindowView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while scanning and hides the title and status bars;
        // requestWindowFeature has to run before setContentView below, which it does.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        previewLayout = new PreviewLayout(this);
        View view = LayoutInflater.from(this).inflate(R.layout.scan_order_activity, null);
        float dens = getResources().getDisplayMetrics().density;
        // The preview fills the wrapper (-1 is MATCH_PARENT) and the inflated controls are wrapped
        // (-2) and pinned bottom-center; -1 in addRule is RelativeLayout.TRUE. The preview is
        // added first, so the controls draw over it.
        RelativeLayout wrapperView = new RelativeLayout(this);
        wrapperView.setBackgroundColor(0xaa666666);
        RelativeLayout.LayoutParams previewLayoutParams = new RelativeLayout.LayoutParams(-1, -1);
        wrapperView.addView(previewLayout, previewLayoutParams);
        RelativeLayout.LayoutParams scanBoxViewParams = new RelativeLayout.LayoutParams(-2, -2);
        scanBoxViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        scanBoxViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        wrapperView.addView(view, scanBoxViewParams);
        setContentView(wrapperView);

        context = this;
        // Called before any getString2 or getInt2 read in this class.
        PreferenceUtils.getInstance(this);
        username = PreferenceUtils.getString2("username", "");
        // Points at raw resources through android.resource URIs so they can be played as
        // Ringtones: scanSound on a confirmed read, successSound on checkout, errorSound on a
        // server error.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.scan);
        Uri uri2 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.successed);
        Uri uri3 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.error);
        scanSound = RingtoneManager.getRingtone(context, uri);
        successSound = RingtoneManager.getRingtone(context, uri2);
        errorSound = RingtoneManager.getRingtone(context, uri3);

        initViews(view);
        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Keeps the last back-facing camera found; if none faces back, cameraId stays 0 and that
        // camera is opened.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }

        // Tapping the preview requests one autofocus with no callback; returning false leaves the
        // touch unconsumed.
        previewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (camera != null) {
                    //点击屏幕触发聚焦
                    camera.autoFocus(null);
                }
                return false;
            }
        });

        scanner = new ExpScannerCardUtil();
        // Recognizer setup runs off the main thread. A non-zero result shows a dialog that cannot
        // be cancelled and whose OK button finishes the screen; zero shows nothing.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return initScanner((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object initResult) {
                showInitError((Integer) initResult);
            }

            protected Integer initScanner(Void... nothing) {
                return scanner.initRecognizer(getApplication(), "YOUR_APP_KEY");
            }

            protected void showInitError(Integer initResult) {
                if (initResult.intValue() != 0) {
                    AlertDialog dialog = new AlertDialog.Builder(ScanOrderActivity.this).setTitle("初始化失败").setMessage("识别库初始失败,请检查 app key是否正确\n,错误码:" + initResult)
                            .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create();
                    dialog.show();
                }
            }
        }.execute(new Void[0]);
        soundClips = SoundClips.getPlayer(this);
        soundClips.play(0);

        // Read after initViews, which does not use mode. The permission request does not block
        // onResume; if the camera cannot be opened yet, onPermissionsGranted recreates the screen
        // once access is given.
        mode = getIntent().getStringExtra("tag");
        applyPermissionsCamera();//请求相机权限
    }

    void initViews(View v) {
        // The title text both labels the header and, for code scans, selects the hint text below.
        title = getIntent().getStringExtra("title");
        scanType = getIntent().getIntExtra("type", 2);
        // Tapping the header toggles the torch, the same as the flash button, because onClick
        // handles both ids together.
        v.findViewById(R.id.headtext).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.headtext)).setText(title);
        // This id is looked up through the activity's content view rather than through v.
        findViewById(R.id.close).setOnClickListener(this);
        flashButton = (ImageButton) v.findViewById(R.id.flash);
        flashButton.setOnClickListener(this);
        writeInputButton = (ImageView) v.findViewById(R.id.ib_write_input);//手动输入
        writeInputButton.setOnClickListener(this);
        backButton = (ImageView) v.findViewById(R.id.authorize_return);//关闭
        backButton.setOnClickListener(this);
        TextView textView = (TextView) v.findViewById(R.id.scan_hint);
        editText = (EditText) v.findViewById(R.id.editText);
        editText.setOnKeyListener(inputKeyListener);
        if (scanType == 1) {//手机号扫描时隐藏手动输入按钮,提示改为请将手机号对准扫描框
            writeInputButton.setVisibility(View.GONE);
            textView.setText("请将手机号对准扫描框");
        } else {
            writeInputButton.setVisibility(View.VISIBLE);
            if (title.equals("出库扫描")) {
                textView.setText("只有正常入库的单号才能在此出库，否则请在取件出库里出库");
            } else {
                textView.setText("请将单号对准扫描框");
            }
        }
    }

    /**
     * Opens the camera by id; if that throws, for example without permission or while another
     * client holds it, the camera stays null and nothing else runs, so no frames arrive. Popups
     * also call this method directly to restart scanning after onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (camera == null) {
            return;
        }
        previewLayout.setCamera(camera);
        setCameraOrientation();

        try {
            // Asks for exactly one frame; after that, each frame the recognizer finishes requests
            // the next through requestPreviewFrame, so only one frame is in flight.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cameraStarted) {
            previewLayout.surfaceCreated(previewLayout.surfaceHolder);
            previewLayout.surfaceChanged(previewLayout.surfaceHolder, 0, previewLayout.surfaceView.getWidth(), previewLayout.surfaceView.getHeight());
        }
        cameraStarted = true;
    }

    /**
     * Clears the field before releasing the camera, so code that checks camera for null
     * (requestPreviewFrame, triggerAutoFocus, the touch listener) stops using it. The preview
     * callback is removed before release so no late frame reaches onPreviewFrame.
     */
    @Override
    public void onPause() {
        super.onPause();
        Camera c = camera;
        if (camera != null) {
            camera = null;
            c.setOneShotPreviewCallback(null);
            previewLayout.setCamera(null);
            c.release();
        }
        if (loadingDialog != null)
            loadingDialog.dismiss();
        if (PhoneUtils.hasNavigationBar(this)) {
            setFullScreenUi();
        }
    }

    /**
     * Below KitKat and above Honeycomb a plain value is set; from KitKat on, immersive flags plus
     * a translucent navigation bar keep the bars hidden after popups or dialogs bring them back.
     */
    protected void setFullScreenUi() {
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)) {
            getWindow().getDecorView().setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The thread is stopped with the sentinel frame and joined before the recognizer is
        // released below, so no frame is still being read while the library is torn down.
        RecognizeThread thread = recognizeThread;
        if (thread != null) {
            thread.stopRecognizing();
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (scanner != null) {
            scanner.releaseRecognizer();
        }
        if (soundClips != null) {
            soundClips.release();
            soundClips = null;
        }
        focusHandler.removeMessages(FOCUS_MSG);
        scanner.releaseExpRecognizer();
        imageLoader.clearMemoryCache();
    }

    /**
     * The torch is toggled only while a camera is open, by switching the flash mode between "off"
     * and "torch" and writing the parameters back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flash:
            case R.id.headtext:
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    if (flashOn) {
                        flashButton.setImageResource(R.drawable.flashlight2_off);
                        flashOn = false;
                        parameters.setFlashMode("off");
                        camera.setParameters(parameters);
                    } else {
                        flashButton.setImageResource(R.drawable.flashlight2_on);
                        flashOn = true;
                        parameters.setFlashMode("torch");
                        camera.setParameters(parameters);
                    }
                }
                break;
            case R.id.close:
            case R.id.authorize_return:
                finish();
                break;
            case R.id.ib_write_input:
                // The popup view is inflated and shown first because setupManualInput looks up its
                // children in intelInputView.
                intelInputView = LayoutInflater.from(this).inflate(R.layout.intell_input_layout, null);
                PopupUtils.showPopup(this, intelInputView);
                setupManualInput("");
                break;
        }
    }

    private View intelInputView; //智能输入窗口
    private EditText manualInputEditText; //输入框

    /**
     * Requires intelInputView to be inflated and shown. inputStr pre-fills the box, empty for the
     * manual button and the scanned text in mode "0". OK accepts eight or more characters, so
     * "1234567" is rejected; mode "2" then submits it, and every other mode, "3" included, returns
     * it to the caller as "results" with result code 10.
     */
    private void setupManualInput(final String inputStr) {
        manualInputEditText = (EditText) intelInputView.findViewById(R.id.et_input);
        manualInputEditText.setHint("请输入运单号");
        // This view is found through the activity's content, not inside the popup.
        findViewById(R.id.ll_input_addr).setVisibility(View.GONE);
        TextView titleV = (TextView) intelInputView.findViewById(R.id.tv_input_title);
        titleV.setText("手动输入");
        manualInputEditText.setMaxEms(20);
        manualInputEditText.setText(inputStr);
        intelInputView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismissPopup(intelInputView);
                onResume();
            }
        });
        intelInputView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = manualInputEditText.getText().toString().trim();
                PopupUtils.dismissPopup(intelInputView);
                if (str.equals("") || str.length() < 8) {
                    ToastUtils.show(ScanOrderActivity.this, "提交的单号不合法！");
                } else {
                    if (mode.equals("2")) {//出库扫描
                        submitOrder(str);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("results", str);  // 把数据装入intent
                        setResult(10, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) { // 当自动聚焦完成后，这个会被调用
    }

    /**
     * Runs once per setOneShotPreviewCallback. getParameters throws if the camera was released
     * under it, and then onResume reopens the camera. The first frame starts the recognizer thread
     * and, when isScanReady is true, starts the 500 ms focus loop after 200 ms; the frame and its
     * size are then queued.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) { // 当摄像头采集到预览的数据后，这个会被调用
        Camera.Size s = null;
        try {
            s = camera.getParameters().getPreviewSize();// 获取当前预览的帧数据尺寸
        } catch (RuntimeException e) {
            onResume();
            return;
        }

        if (recognizeThread == null) {
            recognizeThread = new RecognizeThread();
            recognizeThread.start();
            if (isScanReady()) {
                focusHandler.sendEmptyMessageDelayed(FOCUS_MSG, 200); // 200毫秒后触发自动聚焦
            }
        }
        recognizeThread.enqueueFrame(data, s.width, s.height);// 把摄像头采集的数据和收到帧的数据尺寸传给识别线程
    }

    /**
     * Returns true once the static flag is set or once the platform's ROM type string is
     * non-empty, and caches that true result in the static flag.
     */
    public boolean isScanReady() {
        if (recognizerReady) {
            return true;
        } else if (!TextUtils.isEmpty(MediaFileUtils.getRomType())) {
            recognizerReady = true;
            return true;
        }
        recognizerReady = false;

        return false;
    }

    /**
     * Sizes in dp. computeScanRect uses boxHeight as the band's distance from the top and boxWidth
     * as its thickness, so at yScale 1 the band spans 80 dp to 280 dp down.
     */
    float boxWidth = 200;
    float boxHeight = 80;

    /**
     * Builds a square focus region, half the view width on each side, centered horizontally and at
     * boxHeight + boxWidth / 2 = 180 raw pixels down, then maps it to the camera's -1000..1000
     * grid with x * 2000 / size - 1000. For a 1080 x 1920 surface: x 0..1080 gives -1000..1000; y
     * -360..720 gives -1375..-250, and the top clamps to -1000.
     */
    private void updateFocusArea() {
        int focusAreaCenterX = previewLayout.surfaceView.getWidth() / 2;
        int focusAreaCenterY = (int) (boxHeight + boxWidth / 2);
        int focusAreaSize = previewLayout.surfaceView.getWidth() / 2;

        Rect focusArea = new Rect(focusAreaCenterX - focusAreaSize, focusAreaCenterY - focusAreaSize, focusAreaCenterX + focusAreaSize, focusAreaCenterY + focusAreaSize);

        // transpose of the focus area to the coordinate system of the driver
        int l = focusArea.left * 2000 / previewLayout.surfaceView.getWidth() - 1000;
        int t = focusArea.top * 2000 / previewLayout.surfaceView.getHeight() - 1000;
        int r = focusArea.right * 2000 / previewLayout.surfaceView.getWidth() - 1000;
        int b = focusArea.bottom * 2000 / previewLayout.surfaceView.getHeight() - 1000;

        // Only the sides that can overflow are clamped: left and top can fall below -1000 and
        // right and bottom can pass 1000, as in the example above.
        if (l < -1000) {
            l = -1000;
        }
        if (t < -1000) {
            t = -1000;
        }
        if (r > 1000) {
            r = 1000;
        }
        if (b > 1000) {
            b = 1000;
        }

        Rect mAFArea = new Rect(l, t, r, b);

        setFocusArea(mAFArea);
    }

    /**
     * Called on the recognizer thread and switched to the main thread because camera and views
     * live there. onPause runs first so scanning stops while the result is handled. Type 0 is a
     * code routed by mode; otherwise the text is a phone number, dialed directly when the
     * "calltype" preference is 0 and opened in VoIPCallActivity with call extras otherwise.
     */
    public void handleScanResult(final String scanResult, final int type) { // 当扫描识别出结果后，这个会被调用
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPause();
                if (type == 0) {//扫描单号
                    if (mode.equals(REQUEST_BUTTON)) {
                        intelInputView = LayoutInflater.from(context).inflate(R.layout.intell_input_layout, null);
                        PopupUtils.showPopup(ScanOrderActivity.this, intelInputView);
                        setupManualInput(scanResult);
                    } else if (mode.equals("2")) {//出库扫描
                        submitOrder(scanResult);
                    } else if (mode.equals("3")) {
                        Intent intent = new Intent(context, StationSearchAct.class);
                        intent.putExtra("orderkey", scanResult);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("results", scanResult);  // 把数据装入intent
                        setResult(10, intent);
                        finish();
                    }
                } else {//扫描打电话
                    int cType = PreferenceUtils.getInt2("calltype", 0);
                    if (cType == 0) {
                        PhoneUtils.callPhone(ScanOrderActivity.this, scanResult);
                    } else {
                        Intent intent = new Intent(context, VoIPCallActivity.class);
                        VoIPCallHelper.mHandlerVideoCall = false;
                        intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", scanResult);
                        intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER", scanResult);
                        intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.DIRECT);
                        intent.putExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL", true);
                        intent.putExtra("con.yuntongxun.ecdemo.intent.ACTION_VOICE_CALL", true);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 按单号出库或查询
     */
    private void submitOrder(String text) {
        // Shows a loading dialog, then sends the text, and orderId when set, to the checkout call
        // if the "stype" extra is "getout" and to the exception search otherwise. A callback code
        // of -1 means a reply body was received; its "code" field below 0 gives an error toast,
        // the error sound and a restarted camera, 0 sends message 7 for checkout or 0 for search,
        // 3 sends 3 with the package list, and 2 sends 2. UI work goes through resultHandler so it
        // runs on the main thread.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.normalize(username);
        if (getIntent().getStringExtra("stype").equals("getout")) {
            ExpressApi.getInstance().getOut(username, token, text, "getout", orderId, "", new Callback() {
                @Override
                public void execute(int code, String data, List<Cookie> headers) {
                    if (code == -1) {
                        System.out.println(data);
                        JSONObject jsonObject = JSON.parseObject(data);
                        // The reply's "code" must be a numeric string; parseInt throws on anything
                        // else.
                        final int flag = Integer.parseInt(jsonObject.getString("code"));
                        final String info = jsonObject.getString("info");
                        if (flag < 0) {
                            resultHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    System.out.println(info);
                                    errorSound.play();
                                    ToastUtils.show(context, info);
                                    if (loadingDialog != null)
                                        loadingDialog.dismiss();
                                    onResume();
                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        if (flag == 0) {
                            msg.what = 7;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            resultHandler.sendMessage(msg);
                        } else if (flag == 3) {
                            msg.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            resultHandler.sendMessage(msg);
                        } else if (flag == 2) {
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        // Transport-level codes become the message code directly, so resultHandler
                        // still dismisses the loading dialog.
                        resultHandler.sendEmptyMessage(code);
                    }
                }
            }, context);
        } else {
            ExpressApi.getInstance().exceptionSearch(username, token, orderId, text, new Callback() {
                @Override
                public void execute(int code, String data, List<Cookie> headers) {
                    if (code == -1) {
                        System.out.println(data);
                        JSONObject jsonObject = JSON.parseObject(data);
                        final int flag = Integer.parseInt(jsonObject.getString("code"));
                        final String info = jsonObject.getString("info");
                        if (flag < 0) {
                            resultHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    System.out.println(info);
                                    errorSound.play();
                                    ToastUtils.show(context, info);
                                    if (loadingDialog != null)
                                        loadingDialog.dismiss();
                                    onResume();
                                }
                            });
                            return;
                        }
                        Message msg = new Message();
                        if (flag == 0) {
                            msg.what = 0;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            resultHandler.sendMessage(msg);
                        } else if (flag == 3) {
                            msg.what = 3;
                            Bundle bundle = new Bundle();
                            bundle.putString("res", info);
                            msg.setData(bundle);
                            resultHandler.sendMessage(msg);
                        } else if (flag == 2) {
                            msg.what = 2;
                            resultHandler.sendMessage(msg);
                        }
                    } else {
                        resultHandler.sendEmptyMessage(code);
                    }
                }
            }, this);
        }
    }

    /**
     * Stacks three children in this order: the camera SurfaceView at index 0, a hint TextView at 1
     * and the FocusOverlayView at 2; onLayout relies on those indexes. Its camera field is
     * separate from the activity's and is set through setCamera by onResume and onPause.
     */
    private class PreviewLayout extends ViewGroup implements SurfaceHolder.Callback {
        private final String tagName = "Preview";
        private SurfaceView surfaceView = null;
        private SurfaceHolder surfaceHolder = null;
        private Camera.Size previewSize = null;
        private List<Camera.Size> supportedSizes = null;
        private Camera camera = null;
        private FocusOverlayView overlayView = null;
        private TextView hintView = null;

        public PreviewLayout(Context context) {
            super(context);
            surfaceView = null;
            surfaceHolder = null;
            previewSize = null;
            supportedSizes = null;
            camera = null;
            overlayView = null;
            hintView = null;
            surfaceView = new SurfaceView(context);
            addView(surfaceView);
            hintView = new TextView(context);
            addView(hintView);
            overlayView = new FocusOverlayView(context);
            addView(overlayView);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        /**
         * Caches the camera's supported preview sizes and asks for a new layout, so onMeasure
         * picks a preview size for this camera before surfaceChanged needs it.
         */
        public void setCamera(Camera cameraInstance) {
            camera = cameraInstance;
            if (camera != null) {
                supportedSizes = camera.getParameters().getSupportedPreviewSizes();
                requestLayout();
            }
        }

        /**
         * Camera sizes are landscape while the view is portrait, so height and width are passed
         * swapped. The target height is the view width when it is above 720 and at most 1080, and
         * 720 otherwise: widths 1080, 1440 and 600 give 1080, 720 and 720.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            final int viewWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int viewHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(viewWidth, viewHeight);

            if (supportedSizes != null) {
                previewSize = chooseBestPreviewSize(supportedSizes, viewHeight, viewWidth, viewWidth > 720 && viewWidth <= 1080 ? viewWidth : 720);
            }
        }

        /**
         * Fits the surface to the preview's aspect ratio, using the preview size swapped to
         * portrait, and centers it; the overlay gets the same rectangle so its drawing lines up
         * with the image. For a 1080 x 2160 view and a 1920 x 1080 preview, 1080 * 1920 is not
         * more than 2160 * 1080, so the height is 1920 * 1080 / 1080 = 1920 and the surface spans
         * y 120 to 2040.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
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
                    child.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                    overlayView.layout((width - scaledChildWidth) / 2, 0, (width + scaledChildWidth) / 2, height);
                } else {
                    final int scaledChildHeight = previewHeight * width / previewWidth;
                    child.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                    overlayView.layout(0, (height - scaledChildHeight) / 2, width, (height + scaledChildHeight) / 2);
                }
                getChildAt(1).layout(left, top, right, bottom);
            }
        }

        /**
         * Attaches the preview to the surface; a failure is only logged, and the preview then
         * shows nothing.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                Log.e(tagName, "IOException caused by setPreviewDisplay()",
                        exception);
            }
        }

        /**
         * Stops the preview only; the camera is released in the activity's onPause.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
            }
        }

        /**
         * First pass keeps sizes whose width/height ratio is within 0.2 of the target and within
         * 0.02 of 1.77, and picks the one whose height is nearest targetHeight; strict comparison
         * keeps the earlier of equal candidates. If none qualifies, the second pass picks the
         * nearest height at any ratio. With target 1920 / 1080, 1920 x 1080 beats 1280 x 720 for
         * targetHeight 1080. A null or empty list returns null.
         */
        private Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int width,
                                                  int height, int targetHeight) {
            final double ASPECT_TOLERANCE = 0.2;
            double targetRatio = (double) width / height;
            double bestAspectRatio = 1.77f;
            Camera.Size optimalSize = null;
            double minDiffHeight = Double.MAX_VALUE;

            if (sizes == null)
                return null;

            for (Camera.Size size : sizes) {
                double aspectRatio = (double) size.width / size.height;
                if (Math.abs(aspectRatio - targetRatio) > ASPECT_TOLERANCE)
                    continue;
                if (Math.abs(size.height - targetHeight) < minDiffHeight) {
                    if (Math.abs(aspectRatio - bestAspectRatio) < 0.02) {
                        optimalSize = size;
                        minDiffHeight = Math.abs(size.height - targetHeight);
                    }
                }
            }

            if (optimalSize == null) {
                minDiffHeight = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
                    if (Math.abs(size.height - targetHeight) < minDiffHeight) {
                        optimalSize = size;
                        minDiffHeight = Math.abs(size.height - targetHeight);
                    }
                }
            }
            return optimalSize;
        }

        /**
         * Needs previewSize already chosen by onMeasure. Preview size and NV21 format are written
         * before startPreview because they are applied while the preview is stopped;
         * updateFocusArea then reads the parameters again and adds the focus region before the
         * preview starts.
         */
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setRotation(0);
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                parameters.setPreviewFormat(ImageFormat.NV21);
                requestLayout();
                overlayView.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(parameters);
                updateFocusArea();
                camera.startPreview();
            }
        }
    }

    /**
     * Draws the scan band over the preview: everything outside the band is dimmed, brackets mark
     * its corners, and a thin line runs through its middle. It draws in the same coordinates as
     * the surface because PreviewLayout gives both the same bounds.
     */
    private class FocusOverlayView extends View {
        /* UI */
        private Paint overlayPaint = null;
        private int[] cornerPoints = null;
        private String labelText = null;
        private boolean highlighted = false;

        Path mClipPath = new Path();
        RectF cropRect = new RectF();
        float rx = 12f;
        int margin = 9;
        float lineLength = 40f;
        float mStrokeWidth = 8f;

        public FocusOverlayView(Context context) {
            super(context);
            overlayPaint = new Paint();
            mContext = context;
            overlayPaint.setColor(0xffff0000);
        }

        /**
         * Stores the camera size swapped, so previewWidth and previewHeight hold the portrait
         * width and height used for scaling in onDraw.
         */
        public void setPreviewSize(int pWidth, int pHeight) {
            previewWidth = pHeight;
            previewHeight = pWidth;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        int unusedCounter = 0;
        private Context mContext;

        /**
         * Recomputes the band each draw from computeScanRect and builds the clip path from it. A
         * software layer is set so the clipPath call in onDraw is drawn by the software renderer;
         * the stroke is 4 dp, 12 px on a density-3 screen.
         */
        public void updateCropRect(float xScale, float yScale) {//更新矩形
            float dens = getResources().getDisplayMetrics().density;
            rx = 0;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            mStrokeWidth = 4 * dens;
            Map<String, Float> coord = computeScanRect(this.getWidth(), this.getHeight(), xScale, yScale);
            float left = coord.get("left");
            float right = coord.get("right");
            float top = coord.get("top");
            float bottom = coord.get("bottom");
            mClipPath.reset();
            cropRect.set(left, top, right, bottom);
            mClipPath.addRoundRect(cropRect, rx, rx, Path.Direction.CW);
        }

        private int previewWidth;
        private int previewHeight;

        /**
         * Scale factors map preview pixels to view pixels; a 1080 px wide view over a 1080 px
         * portrait preview gives xScale 1. The band is cut out of the clip so only the area around
         * it is dimmed, in the same translucent gray as the wrapper background.
         */
        @Override
        public void onDraw(Canvas canvas) {
            float xScale = (float) this.getWidth() / previewWidth;
            float yScale = (float) this.getHeight() / previewHeight;

            updateCropRect(xScale, yScale);
            canvas.save();
            canvas.clipPath(mClipPath, Region.Op.DIFFERENCE);
            canvas.drawColor(0xaa666666);//半透明
            canvas.drawRoundRect(cropRect, rx, rx, overlayPaint);
            canvas.restore();

            if (highlighted) {
                overlayPaint.setColor(activeFocusColor);
            } else {
                overlayPaint.setColor(normalFocusColor);
            }
            float cap = lineLength;
            float strokeWidth = mStrokeWidth;
            overlayPaint.setStrokeWidth(strokeWidth);

            // Each corner gets two lines cap + stroke / 2 long, shifted inward by half the stroke
            // so the thick lines sit inside the band instead of straddling its edge.
            canvas.drawLine(cropRect.left, cropRect.top + strokeWidth / 2, cropRect.left + cap + strokeWidth / 2, cropRect.top + strokeWidth / 2, overlayPaint);//top
            canvas.drawLine(cropRect.left + strokeWidth / 2, cropRect.top + strokeWidth / 2, cropRect.left + strokeWidth / 2, cropRect.top + cap + strokeWidth / 2, overlayPaint);//left
            canvas.drawLine(cropRect.right - cap - strokeWidth / 2, cropRect.top + strokeWidth / 2, cropRect.right, cropRect.top + strokeWidth / 2, overlayPaint);//right
            canvas.drawLine(cropRect.right - strokeWidth / 2, cropRect.top + strokeWidth / 2, cropRect.right - strokeWidth / 2, cropRect.top + cap + strokeWidth / 2, overlayPaint);//right
            canvas.drawLine(cropRect.right - cap - strokeWidth / 2, cropRect.bottom - strokeWidth / 2, cropRect.right, cropRect.bottom - strokeWidth / 2, overlayPaint);//bottom
            canvas.drawLine(cropRect.right - strokeWidth / 2, cropRect.bottom - cap - strokeWidth / 2, cropRect.right - strokeWidth / 2, cropRect.bottom - strokeWidth / 2, overlayPaint);//bottom
            canvas.drawLine(cropRect.left, cropRect.bottom - strokeWidth / 2, cropRect.left + cap + strokeWidth / 2, cropRect.bottom - strokeWidth / 2, overlayPaint);//left
            canvas.drawLine(cropRect.left + strokeWidth / 2, cropRect.bottom - cap - strokeWidth / 2, cropRect.left + strokeWidth / 2, cropRect.bottom - strokeWidth / 2, overlayPaint);//left

            // Drawn only when cornerPoints holds four x,y pairs, as a closed quadrilateral; every
            // coordinate, y included, is scaled by xScale.
            if (cornerPoints != null) {
                overlayPaint.setStrokeWidth(3);
                canvas.drawLine(cornerPoints[0] * xScale, cornerPoints[1] * xScale, cornerPoints[2] * xScale, cornerPoints[3] * xScale, overlayPaint);
                canvas.drawLine(cornerPoints[2] * xScale, cornerPoints[3] * xScale, cornerPoints[4] * xScale, cornerPoints[5] * xScale, overlayPaint);
                canvas.drawLine(cornerPoints[4] * xScale, cornerPoints[5] * xScale, cornerPoints[6] * xScale, cornerPoints[7] * xScale, overlayPaint);
                canvas.drawLine(cornerPoints[6] * xScale, cornerPoints[7] * xScale, cornerPoints[0] * xScale, cornerPoints[1] * xScale, overlayPaint);
            }

            Map<String, Float> coord = computeScanRect(this.getWidth(), this.getHeight(), xScale, yScale);
            float left = coord.get("left");
            float right = coord.get("right");
            float top = coord.get("top");
            float bottom = coord.get("bottom");
            overlayPaint.setColor(mContext.getResources().getColor(R.color.back_line_3));
            overlayPaint.setStrokeWidth(1);
            // With the band at top 240 and bottom 840, the horizontal line sits at y = (840 - 240)
            // / 2 + 240 = 540; the vertical variant uses the middle x instead.
            if (horizontalScanLine) {
                float y = (bottom - top) / 2 + top;
                canvas.drawLine(left, y, right, y, overlayPaint);
            } else {
                float x = (right - left) / 2 + left;
                canvas.drawLine(x, top, x, bottom, overlayPaint);
            }
        }
    }

    /**
     * Called from the recognizer thread but runs on the main thread, where the camera is opened
     * and released. The null check skips the request once onPause has released the camera.
     */
    private void requestPreviewFrame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (camera != null) {
                    camera.setOneShotPreviewCallback(ScanOrderActivity.this);
                }
            }
        });
    }

    /**
     * Rotates the back camera's image to match the display: (sensor orientation - display rotation
     * + 360) % 360. A sensor at 90 gives 90 for rotation 0, 0 for rotation 90, and (90 - 270 +
     * 360) % 360 = 180 for rotation 270.
     */
    private void setCameraOrientation() {
        int degrees = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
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
        int result = (cameraInfo.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }

    /**
     * While the recognizer is not ready, picks continuous-picture focus on most devices and "auto"
     * on the one manufacturer checked by name, falls back to auto and then to the current mode
     * when unsupported, and cancels any running autofocus. The region is applied only when the
     * camera supports focus areas, with the maximum weight of 1000. When not ready and not in
     * continuous mode, the 500 ms focus loop starts after 2 s.
     */
    protected void setFocusArea(Rect focusArea) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String focusMode = "auto";
            if (!isScanReady()) {
                if (!TextUtils.equals("samsung", Build.MANUFACTURER))
                    focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                if (!isFocusModeSupported(focusMode, parameters.getSupportedFocusModes())) {
                    Log.d(" not isSupported", "not");
                    if (!isFocusModeSupported(Camera.Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes())) {
                        focusMode = parameters.getFocusMode();
                    } else {
                        focusMode = Camera.Parameters.FOCUS_MODE_AUTO;
                    }
                    Log.d(" not isSupported", focusMode);
                }
                parameters.setFocusMode(focusMode);
                camera.cancelAutoFocus();
            }
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> mylist = new ArrayList();
                mylist.add(new Camera.Area(focusArea, 1000));
                parameters.setFocusAreas(mylist);
            }
            camera.setParameters(parameters);
            if (!isScanReady() && !TextUtils.equals(focusMode, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                Log.d("FOCUS_MODE_CONTINUOUS_PICTURE", "not");
                focusHandler.sendEmptyMessageDelayed(FOCUS_MSG, 2000); // 2s聚焦一下
            }
        }
    }

    /**
     * A null list counts as no support.
     */
    public boolean isFocusModeSupported(String focusMode, List<String> supportedFocusModes) {
        return supportedFocusModes != null && supportedFocusModes.indexOf(focusMode) >= 0;
    }

    /**
     * Autofocus can throw if the camera was released between the null check and the call, and that
     * is caught here. The callback it passes, onAutoFocus, does nothing.
     */
    private void triggerAutoFocus() { // 执行对焦
        if (camera != null) {
            try {
                camera.autoFocus(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the band's edges in a map: it spans the full width, starts dp(boxHeight) * yScale
     * from the top and is dp(boxWidth) * yScale tall. At density 3 and yScale 1: top 240, bottom
     * 240 + 600 = 840, left 0, right equal to width. The top value is truncated to whole pixels
     * before scaling, the thickness is not.
     */
    public Map<String, Float> computeScanRect(int width, int height, float xScale, float yScale) {
        float scanW = ScreenUtil.dp2px(this, boxWidth) * yScale;

        Map<String, Float> coord = new HashMap<String, Float>();
        float scanH = ((int) ScreenUtil.dp2px(this, boxHeight)) * yScale;

        float left = 0;
        float top = scanH;
        float right = width;
        float bottom = scanW + scanH;

        coord.put("left", 0f);
        coord.put("right", right);
        coord.put("top", scanH);
        coord.put("bottom", bottom);

        return coord;
    }

    /**
     * 启动识别线程 识别线程位于独立线程内
     */
    private class RecognizeThread extends Thread {
        /**
         * Written by enqueueFrame on the main thread and read by the loop when the frame is
         * processed.
         */
        private int previewWidth;
        private int previewHeight;
        /**
         * Capacity one: an unprocessed frame is replaced by the newest, so the recognizer never
         * works through a backlog.
         */
        private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);

        /**
         * Queues a one-byte array with -1 sizes; the loop treats any array of length one or less
         * as the signal to stop.
         */
        public void stopRecognizing() {
            enqueueFrame(new byte[]{0}, -1, -1);
        }

        /**
         * Takes frames until it gets an array of length 1 or less, which is the stop signal from
         * stopRecognizing; a real NV21 frame is always longer. Any exception thrown inside the
         * loop also ends the thread; recognizeThread is then cleared and the next frame is
         * requested, so onPreviewFrame starts a replacement.
         */
        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a frame or the stop signal arrives.
                    byte[] nv21Data = (byte[]) frameQueue.take();

                    if (nv21Data.length <= 1) {
                        break;
                    }

                    int h = previewHeight;
                    int w = previewWidth;
                    // Height and width go in swapped, so right is the frame height, and the band
                    // edges come from the box sizes at scale 1. The recognizer gets its own copy of
                    // the band, so onDraw's calls cannot change it.
                    Map<String, Float> coord = computeScanRect(h, w, 1.0f, 1.0f);
                    float left = coord.get("left");
                    float right = coord.get("right");
                    float top = coord.get("top");
                    float bottom = coord.get("bottom");
                    // The recognizer gets the band in frame pixels as top, 0, bottom and right;
                    // for a 1920 x 1080 frame at density 3 that is {240, 0, 840, 1080}, right
                    // being the frame height.
                    String text = scanner.commonRecognizeExpBox(nv21Data, previewWidth, previewHeight, new int[]{(int) top, 0, (int) bottom, (int) right});
                    if (text != null) {//这里不用动态定位 直接用识别框就行了
                        // A null result leaves lastRecognized alone. The first read only primes
                        // lastRecognized, and a second identical read triggers the result.
                        if ((lastRecognized != null)) {
                            if (text.equals(lastRecognized)) {
                                // The recognizer's type tells how the lines split: type 1 holds
                                // only a phone number, type 2 a code on the first line and a phone
                                // number on the second, type 0 only a code. The field not filled
                                // stays empty and is passed on empty if scanType asks for it.
                                int type = scanner.getRecognizeType();
                                String[] barcodes = text.split("\n");
                                Log.d("fox", "分割位置:" + text.indexOf("\n") + ",type:" + type);
                                scanSound.play();//播放识别声音
                                String mobile = "";
                                String code = "";
                                if (type == 1)
                                    mobile = barcodes[0];
                                if (type == 2) {
                                    code = barcodes[0];
                                    mobile = barcodes[1];
                                }
                                if (type == 0)
                                    code = barcodes[0];
                                if (scanType == 2) {
                                    handleScanResult(code, 0);
                                } else if (scanType == 1) {
                                    handleScanResult(mobile, 1);
                                }
                            }
                        }
                        lastRecognized = text;
                    }
                    // Each finished frame asks for the next one. When a result was just handled,
                    // its runnable was posted to the main thread first, so onPause clears the
                    // camera before this request runs and scanning stops.
                    requestPreviewFrame();
                }
            } catch (Exception e) {
                e.printStackTrace();
                recognizeThread = null;
                requestPreviewFrame();
            }
        }

        /**
         * Clearing a full queue first keeps add from throwing on the capacity-one queue. The size
         * fields are written after the frame is added.
         */
        public void enqueueFrame(byte[] yuv, int width, int height) {
            if (frameQueue.size() == 1) {
                frameQueue.clear();
            }
            frameQueue.add(yuv);
            previewWidth = width;
            previewHeight = height;
        }
    }

    /**
     * A touch-down outside the focused EditText hides the soft keyboard; the event is still
     * dispatched normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                View v = getCurrentFocus();
                if (isTouchOutsideEditText(v, event)) {
                    hideKeyboard(v.getWindowToken());
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    /**
     * 判断当前是否需要隐藏键盘
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Compares raw screen coordinates with the view's on-screen rectangle using strict bounds,
        // so a touch exactly on an edge counts as outside. Views that are not EditText return
        // false.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationOnScreen(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(event.getRawX() > left && event.getRawX() < right && event.getRawY() > top && event.getRawY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏输入法
     */
    private void hideKeyboard(IBinder windowToken) {
        // Hides the keyboard only when asked for without the force flag, and does nothing for a
        // null token.
        if (windowToken != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 运行时权限处理---相机
     */
    @AfterPermissionGranted(REQUEST_CODE_CAMERA)
    private void applyPermissionsCamera() {//运行时权限处理
        // Asks for the camera permission when it is missing, showing the given title as the
        // rationale. The annotation makes EasyPermissions call this method again once that request
        // code is granted.
        String perArr = Manifest.permission.CAMERA;
        if (!EasyPermissions.hasPermissions(this, perArr)) {
            String title = "申请打开相机权限";
            EasyPermissions.requestPermissions(this, title, REQUEST_CODE_CAMERA, perArr);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results are handed to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied below.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA://相机权限通过
                // Recreating reruns onCreate and onResume, so the camera is opened now that access
                // is allowed.
                recreate();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case REQUEST_CODE_CAMERA://相机权限被拒绝
                // Without the camera the screen has nothing to do, so it closes after the toast.
                ToastUtils.show(context, "申请相机权限已被拒绝!");
                finish();
                break;
        }
    }

    /**
     * 提交异常
     */
    private void submitExceptionOrder(String addressId, String type, String reason) {
        // Sends the package id with the chosen reason label and name. A reply code of 0 becomes
        // message 7, the same success path as checkout, which also closes the exception window;
        // below 0 shows the message and restarts the camera, and 2 sends message 2.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.normalize(username);
        ExpressApi.getInstance().editException(username, token, addressId, type, reason, new Callback() {
            @Override
            public void execute(int code, String data, List<Cookie> headers) {
                if (code == -1) {
                    System.out.println(data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    final int flag = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (flag < 0) {
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (loadingDialog != null)
                                    loadingDialog.dismiss();
                                onResume();
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    if (flag == 0) {
                        msg.what = 7;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        resultHandler.sendMessage(msg);
                    } else if (flag == 2) {
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    /**
     * 添加异常原因
     */
    private void addExceptionReason(String reason) {
        // Sends a new reason text. A reply code of 0 passes the returned reason JSON as message 8,
        // which appends it to the open reason list; below 0 shows the server message and restarts
        // the camera.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.normalize(username);
        ExpressApi.getInstance().addException(username, token, reason, new Callback() {
            @Override
            public void execute(int code, String data, List<Cookie> headers) {
                if (code == -1) {
                    System.out.println(data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    final int flag = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (flag < 0) {
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (loadingDialog != null)
                                    loadingDialog.dismiss();
                                onResume();
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    if (flag == 0) {//更新消息
                        msg.what = 8;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.setData(bundle);
                        resultHandler.sendMessage(msg);
                    } else if (flag == 2) {
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);
    }

    /**
     * 删除异常原因
     */
    private void submitCheckout(final int position, String id) {
        // Deletes a reason by id. The list position is captured as final so the success reply
        // (code 0) can carry it in arg1 to message 9, which removes that row from the shared list;
        // below 0 shows the message and restarts the camera.
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();

        String token = PreferenceUtils.getString2("token", "");
        username = StringUtils.normalize(username);
        ExpressApi.getInstance().deleteException(username, token, id, new Callback() {
            @Override
            public void execute(int code, String data, List<Cookie> headers) {
                if (code == -1) {
                    System.out.println(data);
                    JSONObject jsonObject = JSON.parseObject(data);
                    final int flag = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    if (flag < 0) {
                        resultHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.show(context, info);
                                if (loadingDialog != null)
                                    loadingDialog.dismiss();
                                onResume();
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    if (flag == 0) {//删除异常
                        msg.what = 9;
                        Bundle bundle = new Bundle();
                        bundle.putString("res", info);
                        msg.arg1 = position;
                        msg.setData(bundle);
                        resultHandler.sendMessage(msg);
                    } else if (flag == 2) {
                        msg.what = 2;
                        resultHandler.sendMessage(msg);
                    }
                } else {
                    resultHandler.sendEmptyMessage(code);
                }
            }
        }, this);
    }
}
