/*
 * Scans camera preview frames for parcel numbers and phone numbers, and records each accepted pair
 * as a numbered entry. onResume opens the back camera; PreviewContainer sizes the surface and
 * starts the preview; each one-shot preview frame goes to FrameRecognizer, which crops a band,
 * runs the recognizer and passes a result to handleRecognized only when two frames in a row agree.
 * handleRecognized fills the order or phone field, and phoneWatcher turns a complete 11-character
 * phone into a database row, a list entry and an advanced sequence number stored under
 * "setsorderid". Speech input, list-item editing with optional sync upload, and a cloud contact
 * download feed the same fields and lists.
 */
package com.quavara;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.carlos.voiceline.mylibrary.VoiceLineView;
import com.google.gson.Gson;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.pelrofen.exp.sdk.key.ScreenUtil;
import com.zalvenor.www.BrandMangerActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.adapter.OcrPreviewAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.bean.CloudDownBean;
import com.zalvenor.www.bean.Express;
import com.zalvenor.www.bean.Mobilelist;
import com.zalvenor.www.bean.SyncBean;
import com.zalvenor.www.custom.phonelist.CharacterParser;
import com.zalvenor.www.custom.phonelist.ContactBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.callback.ResultCallback;
import com.zalvenor.www.sqlite.DatabaseMobile;
import com.zalvenor.www.util.BitmapUtils;
import com.zalvenor.www.util.CommonUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.ImmersiveUtil;
import com.zalvenor.www.util.KeyboardHeightWatcher;
import com.zalvenor.www.util.MediaFileUtils;
import com.zalvenor.www.util.MediaUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;
import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * The activity serves as its own autofocus callback, preview-frame callback, click listener,
 * result-list item listener, speech event listener and permission callback target, so each of
 * those sources calls back into the methods below.
 */
public class PreviewActivityAuto extends Activity implements Camera.AutoFocusCallback, Camera.PreviewCallback, View.OnClickListener, AdapterView.OnItemClickListener, EventListener, EasyPermissions.PermissionCallbacks {

    private static final String logTag = "PreviewActivityAuto";
    public static final String extraKeyAppKey = "EXTRA_KEY_APP_KEY";
    public static final String extraKeyResultType = "EXTRA_KEY_RESULT_TYPE";
    public static final String extraKeyResultData = "EXTRA_KEY_RESULT_DATA";
    /**
     * Message code used by autoFocusHandler; each message it handles posts the next one, so there
     * is at most one timed focus chain once duplicates are removed.
     */
    private static final int autoFocusMessage = 100;
    /**
     * Request code for the camera permission; onPermissionsGranted recreates the activity only for
     * this code.
     */
    private static final int cameraPermissionRequest = 1001;
    /**
     * Static cache for hasLicense: after it becomes true, it stays true for the life of the
     * process and later calls skip the ROM lookup.
     */
    public static boolean licensed;

    /**
     * Created lazily by the first preview frame in onPreviewFrame, so there is one worker per
     * activity instance; onDestroy stops it with the exit marker.
     */
    private FrameRecognizer recognizeThread = null;
    private PreviewContainer previewView = null;
    private Camera camera = null;
    private int cameraId;
    /**
     * Overwritten in onCreate with the real display density before any layout uses it.
     */
    private float displayDensity = 2;
    private ExpScannerCardUtil scannerUtil = null;
    /**
     * Replaced in onCreate by the app's internal files directory, which is created there if
     * absent.
     */
    private String imageDir = Environment.getExternalStorageDirectory()
            + "/idcardscan/";
    /**
     * Color for the crop-band corner marks; lineColorHighlight replaces it when the overlay's
     * highlight flag is set.
     */
    private int lineColorNormal = 0xff2a7df3;
    private int lineColorHighlight = 0xff01d2ff;
    /**
     * "1" means phone mode and "2" means PDA mode; the value is stored under the "mode" preference
     * and toggled by modeCheckListener.
     */
    private String inputMode = "";
    /**
     * "1" selects camera input and "0" selects speech input for the phone field; the value is
     * stored under "mode_camer" and changed by modeListener.
     */
    private String cameraMode = "";
    private AutoCompleteTextView phoneEditText;
    private ClearEditText orderEditText;
    private Context context;
    private RelativeLayout cropView;
    private LinearLayout numLayout;
    private TextView continueText,totalText,logiNameText;
    private LinearLayout tipLayout,voiceLayout,logiChoiceLayout;
    private ImageView voiceImage;
    private FrameLayout informationLayout;
    /**
     * Value of the "tag" extra; "1" selects the group path: rows go through insertOrderGroup,
     * deletes and edits use the by-id calls, and the logistics chooser and num field are hidden.
     */
    private String sourceTag = "0";

    private int cameraCount;
    private VoiceLineView voiceLineView;
    private int voiceActive = 0; //0未识别 1 识别中
    /**
     * Set to 1 while the user has speech input switched on; the voice button in onClick and
     * modeListener read it to decide whether to stop the recognizer.
     */
    private int voiceState = 0;
    private InputMethodManager inputMethodManager;
    private EventManager eventManager;
    private  String username = "";
    /**
     * True only when the "black" preference holds an empty string; with the default "1" every
     * blacklist check stays active.
     */
    private  boolean blacklistDisabled;
    /**
     * Semicolon-separated lists read with per-user keys; checkBlacklist compares a whole keyword
     * against each entry.
     */
    private String phoneBlacklist = "";
    private String orderBlacklist = "";

    /**
     * Next sequence number, kept as text and parsed with Integer.parseInt wherever it is advanced;
     * nextIdEdit's watcher and onResume keep it in step with the "setsorderid" preference.
     */
    private String nextOrderId = "1";
    private ImageView reduceButton,plusButton;
    private EditText nextIdEdit;
    private CheckBox modeCheckBox,flashCheckBox;
    private RadioGroup endRadioGroup;
    /**
     * From the "scan_order" extra; when true an order number must be captured before a phone, and
     * the order field gets focus first.
     */
    private boolean scanOrderMode = false;
    /**
     * Logistics mark id and name, reread from per-user preferences in onResume and stored with
     * each inserted row.
     */
    private int markId = 0;
    private String markName;
    /**
     * Time of the last accepted phone read in the worker; a new read within 1000 ms of it is
     * compared character by character with lastScannedPhone.
     */
    private long lastScanTime = System.currentTimeMillis();
    /**
     * Time of the last phone taken from speech; onEvent ignores another one arriving within 1000
     * ms.
     */
    private long lastAsrTime = System.currentTimeMillis();
    private ListView resultListView;
    /**
     * Entries added or edited in this session, newest at index 0; the adapter shows this list and
     * totalText reports its size.
     */
    private ArrayList<Mobilelist> records;
    private OcrPreviewAdapter adapter;
    private Dialog progressDialog;
    /**
     * List from the "temlist" extra; duplicate phone and order lookups search it, and each new
     * record is prepended to it as well as to records.
     */
    private  List<Mobilelist> templateList;
    /**
     * Set by insertRecord to "0" for a phone not yet in the contacts and "1" for a known one, then
     * copied into the new list entry by buildMobilelist.
     */
    private String repeatFlag = "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        displayDensity = dm.density;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView further down; after content is set,
        // the platform rejects the call with an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Uses internal storage, which needs no storage permission; mkdirs only runs when the
        // directory is missing.
        imageDir = this.getFilesDir().getPath();
        File dir = new File(imageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // The preview fills the whole RelativeLayout, and the inflated control layout is placed
        // over it, centered horizontally and anchored to the bottom.
        previewView = new PreviewContainer(this);
        View view = LayoutInflater.from(this) .inflate(R.layout.activity_cameras,null);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(0xAA666666);
        RelativeLayout.LayoutParams roLp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.addView(previewView, roLp1);
        RelativeLayout.LayoutParams roLp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        roLp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        roLp2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        roLp2.bottomMargin = (int)(bottomMarginScale * 10);
        relativeLayout.addView(view, roLp2);
        setContentView(relativeLayout);
        if(ImmersiveUtil.isNeeded(this)){
            ImmersiveUtil.apply(this.findViewById(android.R.id.content));
        }
        // context must be set before initViews, because downloadCloudData there builds its loading
        // dialog from it.
        context = this;
        if (PhoneUtils.needsAdjust(this)) {
            PhoneUtils.adjustForKeyboard(this);
        }
        // The instance is created before the static getString2 reads that follow, which read
        // through it.
        PreferenceUtils.getInstance(this);
        username = PreferenceUtils.getString2("username","");
        // Any stored value other than an empty string, including the default "1", keeps blacklist
        // checks on.
        blacklistDisabled = PreferenceUtils.getString2("black","1").equals("");
        phoneBlacklist = PreferenceUtils.getString2(username + "phoneblackstring","");
        orderBlacklist = PreferenceUtils.getString2(username + "orderblackstring","");
        // Four sounds are loaded from raw resources: errorRingtone plays on blacklist or
        // duplicate-phone hits, alertRingtone is loaded here too, and insertRecord plays
        // newRecordRingtone or repeatRingtone depending on whether the phone is already a contact.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.finedp);
        Uri soundUri1 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alertdp);
        errorRingtone =RingtoneManager.getRingtone(context,soundUri);
        alertRingtone =RingtoneManager.getRingtone(context,soundUri1);
        Uri soundUri2 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.newrecord);
        Uri soundUri3 = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.repeatrecord);
        newRecordRingtone =RingtoneManager.getRingtone(context,soundUri2);
        repeatRingtone =RingtoneManager.getRingtone(context,soundUri3);

        // initViews runs after username is read, because downloadCloudData inside it encodes that
        // field in place.
        initViews(view);
        initAsr();
        // Each touch asks for one focus pass with no callback; returning false lets the touch go
        // on to other handlers.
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
        // The recognizer library is initialized off the UI thread; a nonzero return code shows a
        // dialog that cannot be cancelled, and its OK button finishes the activity.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... arg0) {
                return initInBackground();
            }

            @Override
            protected void onPostExecute(Integer result) {
                showInitResult(result);
            }

            protected Integer initInBackground(Void... arg0) {
                int ret = scannerUtil.initRecognizer(getApplication(), "YOUR_APP_KEY");
                return ret;
            }

            protected void showInitResult(Integer result) {
                if (result != 0) {
                    new AlertDialog.Builder(PreviewActivityAuto.this)
                            .setTitle("初始化失败")
                            .setMessage("识别库初始失败,请检查 app key是否正确\n,错误码:" + result)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialoginterface, int i) {
                                    finish();
                                }
                            }).create().show();

                }
            }
        }.execute();

        // Loaded here and released in onDestroy; onResume plays clip 0 before opening the camera.
        soundClips = SoundClips.load(this);
        // Attached only after initViews has looked up flashCheckBox; onResume attaches it again
        // before restoring the torch state.
        flashCheckBox.setOnCheckedChangeListener(flashListener);
        // Both permission requests run on every create; a camera grant triggers recreate, which
        // runs this method again with access in place.
        requestCameraPermission();
        requestAudioPermission();
    }

    /**
     * Wires every control and reads the intent extras and per-user preferences; it must run after
     * setContentView because some views are found through the activity.
     */
    private void initViews(View view){
        pinyinHelper = CharacterParser.getInstance();
        downloadCloudData();
        // Gets the list used for duplicate checks; newly added records are prepended to it later.
        templateList = (List<Mobilelist>)getIntent().getSerializableExtra("temlist");
        scanOrderMode = getIntent().getBooleanExtra("scan_order",false);
        sourceTag = getIntent().getStringExtra("tag");
        markId = PreferenceUtils.getInt2(username +"mark",0);
        markName = PreferenceUtils.getString2(username +"markname","快递");
        // Per-user switch for the duplicate-phone dialog; it defaults to true.
        boolean warningStatus = PreferenceUtils.getBoolean2(username +"_repeat", true);
        repeatWarning = warningStatus;
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        voiceLineView = (VoiceLineView) view.findViewById(R.id.voicLine);
        informationLayout = (FrameLayout) view.findViewById(R.id.information);
        cropView = (RelativeLayout) view.findViewById(R.id.capture_crop_view);
        tipLayout = (LinearLayout) view.findViewById(R.id.ll_tip);
        view.findViewById(R.id.iv_camera_back).setOnClickListener(this);
        continueText = (TextView) findViewById(R.id.tv_continue);
        continueText.setOnClickListener(this);
        orderEditText = (ClearEditText) view.findViewById(R.id.et_ocr_order);
        phoneEditText = (AutoCompleteTextView) view.findViewById(R.id.et_ocr_phone);
        orderEditText.setOnKeyListener(orderKeyListener);
        phoneEditText.addTextChangedListener(phoneWatcher);
        modeCheckBox = (CheckBox) view.findViewById(R.id.tv_moude);
        inputMode = PreferenceUtils.getString2("mode", "1");
        modeCheckBox.setOnCheckedChangeListener(modeCheckListener);
        endRadioGroup = (RadioGroup) view.findViewById(R.id.rg_end);
        cameraMode = PreferenceUtils.getString2("mode_camer", "1");
        // The stored mode is applied before modeListener is attached, so this initial check does
        // not run the listener's camera or voice side effects.
        if (cameraMode.equals("1")) {
            endRadioGroup.check(R.id.rb_end_camer);
        } else {
            endRadioGroup.check(R.id.rb_end_asr);
        }
        endRadioGroup.setOnCheckedChangeListener(modeListener);
        flashCheckBox = (CheckBox) view.findViewById(R.id.iv_camera_flash);
        resultListView = (ListView) view.findViewById(R.id.lv_ocrList);
        resultListView.setOnItemClickListener(this);
        records = new ArrayList<>();
        // The adapter gets messageHandler and sourceTag as well as both lists, so it can send
        // messages that messageHandler handles.
        adapter = new OcrPreviewAdapter(this,records,templateList,messageHandler,sourceTag);
        resultListView.setAdapter(adapter);
        voiceImage = (ImageView) view.findViewById(R.id.btn_yuyin);
        voiceLayout = (LinearLayout) view.findViewById(R.id.ll_yuyin);
        voiceLayout.setOnClickListener(this);
        view.findViewById(R.id.tv_reply_scan).setOnClickListener(this);
        view.findViewById(R.id.tv_finish).setOnClickListener(this);
        logiChoiceLayout = (LinearLayout) view.findViewById(R.id.ll_logi_choice);
        logiChoiceLayout.setOnClickListener(this);
        totalText = (TextView) view.findViewById(R.id.tv_total_sun);
        logiNameText = (TextView) view.findViewById(R.id.tv_logi_name);
        logiNameText.setText(markName);
        numLayout = (LinearLayout) findViewById(R.id.ll_num);
        // In scan-order mode the order field gets focus and phoneFocusListener is attached; only
        // then can focusing the phone field start speech or re-check the order blacklist. The mode
        // checkbox is set from the stored value after its listener is attached; for stored mode
        // "1" the listener fires once and only rewrites the same values.
        if (scanOrderMode) {
            phoneEditText.setOnFocusChangeListener(phoneFocusListener);
            numLayout.setVisibility(View.VISIBLE);
            endRadioGroup.setVisibility(View.VISIBLE);
            modeCheckBox.setVisibility(View.VISIBLE);
            if (inputMode.equals("1")) {
                modeCheckBox.setChecked(true);
                modeCheckBox.setText("手机模式");
            } else {
                modeCheckBox.setChecked(false);
                modeCheckBox.setText("PDA模式");
            }
            orderEditText.requestFocus();
        }else {
            phoneEditText.requestFocus();
            endRadioGroup.setVisibility(View.GONE);
            modeCheckBox.setVisibility(View.GONE);
            numLayout.setVisibility(View.GONE);
        }
        // The group path takes its timestamp and group name from the intent; insertRecord passes
        // both to insertOrderGroup.
        if (sourceTag.equals("1")) {
            logiChoiceLayout.setVisibility(View.GONE);
            timestamp = getIntent().getStringExtra("tamp");
            groupName = getIntent().getStringExtra("group");
        }
        gridSpinner = (Spinner) view.findViewById(R.id.tv_grid);
        gridAdapter = new ArrayAdapter<String>(context, R.layout.cus_spinner_item_gren, CommonUtils.expressCompanies);
        gridAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gridSpinner.setAdapter(gridAdapter);
        // selectedGrid is assigned directly from the stored position, so it holds a value before
        // the spinner's listener reports a selection. Example: stored pos 2 selects
        // expressCompanies[2].
        gridSpinner.setSelection(PreferenceUtils.getInt2("pos", 0),true);
        selectedGrid = CommonUtils.expressCompanies[PreferenceUtils.getInt2("pos", 0)];
        gridSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos,
                                       long id) {
                // Each selection is stored under "pos", so the next screen opens on the same
                // company.
                selectedGrid = CommonUtils.expressCompanies[pos];
                PreferenceUtils.putInt2("pos", pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        reduceButton = (ImageView) view.findViewById(R.id.iv_reduce);
        reduceButton.setOnClickListener(this);
        plusButton = (ImageView) view.findViewById(R.id.iv_plus);
        plusButton.setOnClickListener(this);
        nextIdEdit = (EditText) view.findViewById(R.id.et_nextid);
        nextIdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is neither stored nor copied, so clearing the text keeps the
                // previous nextOrderId.
                if (s.length() > 0) {
                    PreferenceUtils.putString2("setsorderid",s.toString());
                    nextOrderId = s.toString();
                }
            }
        });
        // Each time the soft keyboard hides, the keyboard adjustment is applied again on devices
        // that need it.
        KeyboardHeightWatcher.watch(this, new KeyboardHeightWatcher.KeyboardListener() {
            @Override
            public void onKeyboardHidden(int height) {
                if (PhoneUtils.needsAdjust(context)) {
                    PhoneUtils.adjustForKeyboard(PreviewActivityAuto.this);
                }
            }

            @Override
            public void onKeyboardShown(int height) {

            }
        });
    }

    /**
     * Rereads the sequence number and mark from preferences, then opens the back camera and
     * restores the torch. Dialogs and mode switches in this class also call it directly to reopen
     * the camera after onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        nextOrderId = PreferenceUtils.getString2("setsorderid","1");//获取当前单号
        markId = PreferenceUtils.getInt2(username +"mark",0);
        markName = PreferenceUtils.getString2(username +"markname","快递");
        logiNameText.setText(markName);
        // An empty stored sequence falls back to "1" in the field; the field's watcher then copies
        // it into nextOrderId.
        if (!TextUtils.isEmpty(nextOrderId)) {
            nextIdEdit.setText(nextOrderId);
        } else {
            nextIdEdit.setText("1");
        }
        // The loop keeps the last back-facing index it finds; if there is none, cameraId keeps its
        // previous value, which starts at 0.
        Camera.CameraInfo info = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
        // If Camera.open throws, the method returns with camera null, so preview attachment and
        // flash restore are skipped until a later resume.
        try {
            soundClips.playClip(0);
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (camera != null) {
            previewView.setCamera(camera);
            setCameraDisplayOrientation();
            try {
                // The one-shot callback delivers a single frame; the worker re-arms it through
                // requestPreviewFrame after each frame, which paces recognition.
                camera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // On the first resume the SurfaceHolder calls surfaceCreated and surfaceChanged by
            // itself; on later resumes the surface already exists, so they are called here to
            // attach the new camera and restart the preview.
            if (cameraReady) {
                previewView.surfaceCreated(previewView.surfaceHolder);
                previewView.surfaceChanged(previewView.surfaceHolder, 0, previewView.surfaceView.getWidth(), previewView.surfaceView.getHeight());
            }
            cameraReady = true;
            flashCheckBox.setOnCheckedChangeListener(flashListener);
            // The torch state comes from "isOpenFlash"; setChecked fires flashListener, which
            // writes the same value back.
            Camera.Parameters localParameters = camera.getParameters();
            if (PreferenceUtils.getBoolean2("isOpenFlash",false)) {
                localParameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(localParameters);
                flashCheckBox.setChecked(true);
            } else {
                localParameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(localParameters);
                flashCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Called by the system and also directly by this class to freeze the camera while a dialog is
     * shown.
     */
    @Override
    protected void onPause() {
        // The field is nulled before release, so requestPreviewFrame and triggerAutoFocus, which
        // read camera into a local or check it for null, see no camera once release begins.
        Camera tmpCam = camera;
        if (tmpCam != null) {
            camera = null;
            tmpCam.setOneShotPreviewCallback(null);
            previewView.setCamera(null);
            tmpCam.release();
        }
        super.onPause();
    }

    /**
     * Tears down in this order: recognizer library, worker thread (through its exit marker), sound
     * clips, the pending autofocus chain, then speech recognition.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scannerUtil != null) {
            scannerUtil.releaseRecognizer();
        }
        if (recognizeThread != null) {
            recognizeThread.stopWorker();
        }
        if (soundClips != null) {
            soundClips.release();
            soundClips = null;
        }
        // Removes the self-rescheduling focus message so autoFocusHandler stops posting after the
        // activity is gone.
        autoFocusHandler.removeMessages(PreviewActivityAuto.autoFocusMessage);
        if (eventManager != null) {
            eventManager.send("asr.cancel", "{}",null, 0, 0);
            eventManager.unregisterListener(this);
        }
        stopVoice();
    }

    /**
     * Runs for each one-shot frame and forwards it to the worker together with the preview size
     * the camera reports.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size previewSize;
        // getParameters throws a RuntimeException once the camera has been released; the method
        // then calls onResume to reopen it and drops this frame.
        try {
            previewSize = camera.getParameters().getPreviewSize();
        } catch (RuntimeException e) {
            // 获取预览参数失败时重新打开相机
            onResume();
            return;
        }
        // 执行识别操作
        if (recognizeThread == null) {
            // The first frame starts the worker; on licensed builds it also starts the focus loop
            // after 200 ms, while unlicensed builds start theirs from setFocusArea.
            recognizeThread = new FrameRecognizer();
            recognizeThread.start();
            if (hasLicense()) {
                autoFocusHandler.sendEmptyMessageDelayed(autoFocusMessage, 200);
            }
        }
        // Width and height here are the sensor's landscape preview dimensions, such as 1920 by
        // 1080.
        recognizeThread.enqueueFrame(data, previewSize.width, previewSize.height);
    }

    /**
     * Called from the worker thread after each frame; the local copy means a concurrent onPause
     * that nulls the field cannot cause a null dereference between the check and the call.
     */
    private void requestPreviewFrame() {
        Camera tmpCam = camera;
        if (tmpCam != null) {
            try {
                tmpCam.setOneShotPreviewCallback(this);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Computes the display rotation for the chosen camera, using the formula for a back-facing
     * camera.
     */
    private void setCameraDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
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

        // Example: sensor orientation 90 and display rotation 0 give (90 - 0 + 360) % 360 = 90,
        // which turns the landscape sensor image upright in the portrait layout.
        int result = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(result);
    }


    /**
     * Child order matters: index 0 is the SurfaceView, 1 the hint TextView and 2 the overlay, and
     * onLayout addresses the first two by index.
     */
    private class PreviewContainer extends ViewGroup implements SurfaceHolder.Callback {
        private final String logTag = "Preview";
        CropOverlayView overlay = null;
        SurfaceView surfaceView = null;
        SurfaceHolder surfaceHolder = null;
        /**
         * Preview size chosen in onMeasure from supportedSizes; surfaceChanged applies it to the
         * camera and onLayout uses it for the aspect ratio.
         */
        Size previewSize = null;
        TextView hintText = null;
        List<Size> supportedSizes = null;
        Camera camera = null;

        PreviewContainer(Context context) {
            super(context);
            surfaceView = new SurfaceView(context);
            addView(surfaceView);
            hintText = new TextView(context);
            addView(hintText);
            overlay = new CropOverlayView(context);
            addView(overlay);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }

        /**
         * Caching the supported sizes and requesting layout makes onMeasure choose a preview size
         * for this camera before surfaceChanged applies it.
         */
        public void setCamera(Camera camera) {
            this.camera = camera;
            if (camera != null) {
                supportedSizes = camera.getParameters().getSupportedPreviewSizes();
                requestLayout();
            }
        }

        /**
         * Passes height as the width argument of chooseOptimalSize and width as its height, so the
         * target ratio is tall over wide, matching the landscape sensor sizes. Example: a 1080 by
         * 1920 view gives ratio 1920/1080 = 1.78 and bestWidth 1080.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
            // bestWidth stays 720 unless the view width lies above 720 and at most 1080, in which
            // case the view width itself is used.
            int bestWidth = 720;
            if (width > 720 && width <= 1080) {
                bestWidth = width;
            }
            if (supportedSizes != null) {
                previewSize = chooseOptimalSize(supportedSizes, height, width, bestWidth);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (changed && getChildCount() > 0) {
                final View child = getChildAt(0);
                final int width = r - l;
                final int height = b - t;
                int previewW = width;
                int previewH = height;
                if (previewSize != null) {
                    previewW = previewSize.height;
                    previewH = previewSize.width;
                }
                // Center the child SurfaceView within the parent.
                if (width * previewH > height * previewW) {
                    // Preview width and height are swapped because the sensor frame is landscape
                    // and the view is portrait. Example: view 1080 by 2340 with preview 1920 by
                    // 1080 gives previewW 1080 and previewH 1920; 1080*1920 is not greater than
                    // 2340*1080, so the else branch gives scaled height 1920 and top 210. The
                    // overlay receives the same bounds, so the crop band lines up with the
                    // picture.
                    final int scaledChildWidth = previewW * height / previewH;
                    final int cutRightEdge = (width - scaledChildWidth) / 2;
                    child.layout(cutRightEdge, 0, cutRightEdge + scaledChildWidth, height);
                    overlay.layout(cutRightEdge, 0, cutRightEdge + scaledChildWidth, height);
                } else {
                    final int scaledChildHeight = previewH * width / previewW;
                    final int cutTopEdge = (height - scaledChildHeight) / 2;
                    child.layout(0, cutTopEdge, width, cutTopEdge + scaledChildHeight);
                    overlay.layout(0, cutTopEdge, width, cutTopEdge + scaledChildHeight);
                }
                // The hint view is laid out with the parent-relative bounds passed in, not the
                // surface's bounds.
                final View hint = getChildAt(1);
                hint.layout(l, t, r, b);
            }
        }

        /**
         * Attaches the camera to the new surface; an IOException is only logged, and the preview
         * stays unattached.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(holder);
                }
            } catch (IOException exception) {
                Log.e(logTag, "IOException caused by setPreviewDisplay()", exception);
            }
        }

        /**
         * Stops the preview while the surface is gone; onPause releases the camera separately.
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (camera != null) {
                camera.stopPreview();
            }
        }

        /**
         * Two passes: first, among sizes within 0.2 of the target ratio and within 0.02 of 1.77,
         * take the one whose height is nearest bestWidth; if none qualify, take the height nearest
         * bestWidth whatever the ratio. Example: target 1080 with 1920x1080 and 1280x720 available
         * picks 1920x1080 (height difference 0). It returns null only for a null or empty list.
         */
        private Size chooseOptimalSize(final List<Size> sizes, final int w, final int h, final int bestWidth) {
            final double ASPECT_TOLERANCE = 0.2;
            final double MAX_ASPECT = 1.77f;
            double targetRatio = (double) w / h;
            if (sizes == null) {
                return null;
            }
            Size optimalSize = null;
            double minDiff = Double.MAX_VALUE;
            int targetHeight = bestWidth;
            // Try to find an size match aspect ratio and size
            for (Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
                if (Math.abs(size.height - targetHeight) < minDiff && Math.abs(ratio - MAX_ASPECT) < 0.02) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
            // Cannot find the one match the aspect ratio, ignore the
            // requirement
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

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (camera != null) {
                if (camera != null) {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setRotation(0);
                    // Applies the size from onMeasure in NV21 format, the format that the frames
                    // handed to the worker and yuvToBitmap are in.
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    requestLayout();
                    // Because of the parameter order in setSourceSize, sourceHeight receives the
                    // preview width (the long side); that is the frame's height once it is turned
                    // upright.
                    overlay.setSourceSize(previewSize.width, previewSize.height);
                    camera.setParameters(parameters);
                    // The focus area is set before startPreview, so the first frames already use
                    // the band-centered area.
                    setFocusAtCenter();
                    camera.startPreview();
                }
            }
        }
    }

    /**
     * Draws the scan band over the preview: it darkens the area outside the band, draws corner
     * marks, an optional four-point outline and a thin guide line through the middle of the band.
     */
    private class CropOverlayView extends View {
        private Paint paint = null;
        private int sourceHeight, sourceWidth;
        /**
         * When set, it holds four x,y points in source pixels, drawn as a closed outline scaled by
         * wr.
         */
        private int pointCoords[] = null;
        /**
         * Chooses the corner-mark color: lineColorHighlight when true, lineColorNormal when false.
         */
        private boolean highlight = false;
        private Context context;

        public CropOverlayView(Context context) {
            super(context);
            paint = new Paint();
            this.context = context;
            paint.setColor(Color.RED);
        }

        /**
         * The first argument goes into sourceHeight, so callers pass the long side first.
         */
        public void setSourceSize(int h, int w) {
            sourceHeight = h;
            sourceWidth = w;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
        }

        Path cropPath = new Path();
        RectF cropRect = new RectF();
        float cornerRadius = 12;
        float cornerLength = 40;
        float strokeWidth = 8;

        /**
         * Rebuilds cropPath and cropRect from computeCropBounds on every draw. The radius is
         * forced to 0, so the band is a plain rectangle, and the stroke becomes 4 dp, for example
         * 12 px at density 3.
         */
        public void updateCropRect(float wr, float hr) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            cornerRadius = 0;
            // The view is drawn in a software layer, which clipPath with Region.Op.DIFFERENCE in
            // onDraw relies on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            strokeWidth = 4;
            strokeWidth *= dm.density;

            Map<String, Float> map = computeCropBounds(getWidth(), getHeight(), wr, hr);

            float rleft = map.get("left");
            float rright = map.get("right");
            float rtop = map.get("top");
            float rbottom = map.get("bottom");

            cropPath.reset();
            cropRect.set(rleft, rtop, rright, rbottom);
            cropPath.addRoundRect(cropRect, cornerRadius, cornerRadius, Path.Direction.CW);
        }

        /**
         * wr and hr are view size over source size. Example: a 1080 by 1920 overlay with source
         * 1080 by 1920 gives wr = hr = 1, so the band's dp offsets map straight to screen pixels.
         */
        @Override
        public void onDraw(Canvas canvas) {
            float wr = (float) getWidth() / sourceWidth;
            float hr = (float) getHeight() / sourceHeight;

            updateCropRect(wr, hr);

            // darken outside of crop area
            canvas.save();
            // Clipping to everything outside cropPath lets drawColor darken only the surroundings
            // and leaves the band clear; save and restore limit the clip to this block.
            canvas.clipPath(cropPath, Region.Op.DIFFERENCE);//正方形取反，即正方形区域镂空
            canvas.drawColor(0xAA666666);//区域外的背景色
            canvas.drawRoundRect(cropRect, cornerRadius, cornerRadius, paint);
            canvas.restore();
            //边框
            if (highlight) {
                paint.setColor(lineColorHighlight);
            } else {
                paint.setColor(lineColorNormal);
            }
            // Each corner gets two lines of length L plus half a stroke, inset by half the stroke
            // width so the thick line stays inside cropRect.
            float L = cornerLength;
            paint.setStrokeWidth(strokeWidth);
            // top left corner
            canvas.drawLine(cropRect.left, cropRect.top + strokeWidth / 2, cropRect.left + L + strokeWidth / 2, cropRect.top + strokeWidth / 2, paint);
            canvas.drawLine(cropRect.left + strokeWidth / 2, cropRect.top + strokeWidth / 2, cropRect.left + strokeWidth / 2, cropRect.top + L + strokeWidth / 2, paint);
            // top right corner
            canvas.drawLine(cropRect.right - L - strokeWidth / 2, cropRect.top + strokeWidth / 2, cropRect.right, cropRect.top + strokeWidth / 2, paint);
            canvas.drawLine(cropRect.right - strokeWidth / 2, cropRect.top + strokeWidth / 2, cropRect.right - strokeWidth / 2, cropRect.top + L + strokeWidth / 2, paint);
            // right bottom corner
            canvas.drawLine(cropRect.right - L - strokeWidth / 2, cropRect.bottom - strokeWidth / 2, cropRect.right, cropRect.bottom - strokeWidth / 2, paint);
            canvas.drawLine(cropRect.right - strokeWidth / 2, cropRect.bottom - L - strokeWidth / 2, cropRect.right - strokeWidth / 2, cropRect.bottom - strokeWidth / 2, paint);
            //left bottom corner
            canvas.drawLine(cropRect.left, cropRect.bottom - strokeWidth / 2, cropRect.left + L + strokeWidth / 2, cropRect.bottom - strokeWidth / 2, paint);
            canvas.drawLine(cropRect.left + strokeWidth / 2, cropRect.bottom - L - strokeWidth / 2, cropRect.left + strokeWidth / 2, cropRect.bottom - strokeWidth / 2, paint);
            // The outline's four lines join point 0 to 1, 1 to 2, 2 to 3 and 3 back to 0, and both
            // coordinates of each point are scaled by wr.
            if (pointCoords != null) {
                paint.setStrokeWidth(3);
                canvas.drawLine(pointCoords[0] * wr, pointCoords[1] * wr, pointCoords[2] * wr, pointCoords[3] * wr, paint);
                canvas.drawLine(pointCoords[2] * wr, pointCoords[3] * wr, pointCoords[4] * wr, pointCoords[5] * wr, paint);
                canvas.drawLine(pointCoords[4] * wr, pointCoords[5] * wr, pointCoords[6] * wr, pointCoords[7] * wr, paint);
                canvas.drawLine(pointCoords[6] * wr, pointCoords[7] * wr, pointCoords[0] * wr, pointCoords[1] * wr, paint);
            }

            //draw line
            Map<String, Float> map = computeCropBounds(getWidth(), getHeight(), wr, hr);

            // Bounds are computed a second time with the same inputs, so the guide line uses
            // exactly the band's edges.
            float rleft = map.get("left");
            float rright = map.get("right");
            float rtop = map.get("top");
            float rbottom = map.get("bottom");

            paint.setColor(context.getResources().getColor(R.color.back_line_3));
            paint.setStrokeWidth(1);

            // A true scanHorizontal draws one horizontal line halfway down the band; false draws a
            // vertical line halfway across it.
            if (scanHorizontal) {
                //横向
                float len = (rbottom - rtop) / 2;
                float y = rtop + len;
                canvas.drawLine(rleft, y, rright, y, paint);

            } else {
                //纵向
                float len = (rright - rleft) / 2;
                float x = rleft + len;
                canvas.drawLine(x, rtop, x, rbottom, paint);
            }

        }
    }

    /**
     * Becomes true after the first camera setup in onResume; from then on onResume drives the
     * surface callbacks itself.
     */
    boolean cameraReady = false;


    /**
     * Uses List.indexOf, so the match is by equals; a null list, which getSupportedFocusModes can
     * return, counts as not found.
     */
    public boolean containsItem(String item,List<String> items){
        if(items == null){
            return false;
        }
        int i = items.indexOf(item);
        if(i<0){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Builds a square as wide as the surface, centered horizontally at the band's middle, and maps
     * it into the camera's -1000 to 1000 focus space. Note that cropOffset and cropSize go in as
     * raw numbers here. Example: surface 1080 by 1920 gives x 540, y 180 and square
     * (0,-360,1080,720), which maps to (-1000,-1375,1000,-250) and is clamped to
     * (-1000,-1000,1000,-250).
     */
    private void setFocusAtCenter() {
        int x = previewView.surfaceView.getWidth() / 2;
        int y = (int) (cropOffset + cropSize / 2);
        int offset = previewView.surfaceView.getWidth() / 2;
        Rect r = new Rect(x - offset, y - offset, x + offset, y + offset);
        int left = r.left * 2000 / previewView.surfaceView.getWidth() - 1000;
        int top = r.top * 2000 / previewView.surfaceView.getHeight() - 1000;
        int right = r.right * 2000 / previewView.surfaceView.getWidth() - 1000;
        int bottom = r.bottom * 2000 / previewView.surfaceView.getHeight() - 1000;
        // 限制在(-1000,-1000)到(1000,1000)的范围内
        left = left < -1000 ? -1000 : left;
        // Only the outer sides are clamped; left and top are limited at -1000, right and bottom at
        // 1000.
        top = top < -1000 ? -1000 : top;
        right = right > 1000 ? 1000 : right;
        bottom = bottom > 1000 ? 1000 : bottom;
        setFocusArea(new Rect(left, top, right, bottom));
    }

    /**
     * Sets the focus mode, and the focus area when the camera supports one. On unlicensed builds
     * it also decides whether a timed autofocus chain is needed.
     */
    protected void setFocusArea(Rect r) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String focusMode = Parameters.FOCUS_MODE_AUTO;

            // Unlicensed builds prefer continuous-picture focus, except on devices whose
            // manufacturer string matches the one named here. If the chosen mode is unsupported,
            // the code falls back to auto, and then to the camera's current mode.
            if (!hasLicense()) {//只针对非license版本
                if (!TextUtils.equals("samsung", android.os.Build.MANUFACTURER)) {
                    focusMode = Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                }
                if (!containsItem(focusMode, parameters.getSupportedFocusModes())) {
                    Log.d(" not isSupported", "not");
                    if (!containsItem(Parameters.FOCUS_MODE_AUTO, parameters.getSupportedFocusModes())) {
                        focusMode = parameters.getFocusMode();
                    } else {
                        focusMode = Parameters.FOCUS_MODE_AUTO;
                    }
                    Log.d(" not isSupported", focusMode);
                }
                parameters.setFocusMode(focusMode);
                camera.cancelAutoFocus();
            }
            // The area is added only if the camera reports at least one focus area; it gets weight
            // 1000, the largest allowed.
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> mylist = new ArrayList<Camera.Area>();
                mylist.add(new Camera.Area(r, 1000));
                parameters.setFocusAreas(mylist);
            }
            camera.setParameters(parameters);

            //只针对非license版本,非连续对焦时定时触发对焦
            if (!hasLicense()) {
                // Continuous-picture focus needs no trigger, so the 2000 ms delayed autofocus loop
                // is started only for the other modes.
                if (!TextUtils.equals(focusMode, Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    Log.d("FOCUS_MODE_CONTINUOUS_PICTURE", "not");
                    autoFocusHandler.sendEmptyMessageDelayed(autoFocusMessage, 2000);
                }

            }
        }

    }

    /**
     * Returns the cached true at once; otherwise a non-empty getRomType result both sets the cache
     * and returns true, and an empty one returns false without caching anything.
     */
    public static boolean hasLicense() {
        if (licensed) {
            return true;
        }
        if (!TextUtils.isEmpty(MediaFileUtils.getRomType())) {
            licensed = true;
            return true;
        } else {
            licensed = false;
            return false;
        }
    }

    /**
     * Created during construction on the UI thread, so its messages and triggerAutoFocus run
     * there. Each handled message triggers focus and schedules the next one 1000 ms later.
     */
    private Handler autoFocusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case autoFocusMessage:
                    triggerAutoFocus();
                    // Removes pending copies before rescheduling, so two starters (onPreviewFrame
                    // and setFocusArea) do not leave two parallel chains.
                    autoFocusHandler.removeMessages(autoFocusMessage);
                    autoFocusHandler.sendEmptyMessageDelayed(autoFocusMessage, 1000);
                    break;
            }
        }
    };

    /**
     * Asks for one focus pass with this activity as callback, whose onAutoFocus does nothing; an
     * exception, such as focusing while the preview is stopped, is printed and dropped.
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

    private float bottomMarginScale;

    /**
     * Only decides the direction of the guide line in onDraw; the band passed to the recognizer
     * does not depend on it.
     */
    boolean scanHorizontal = true;//true:横着扫描 false:竖着扫描

    /**
     * Band height and top offset in dp, which computeCropBounds converts to pixels;
     * setFocusAtCenter also reads them, as raw numbers.
     */
    float cropSize = 200;
    float cropOffset = 80;

    /**
     * Returns a band spanning the full width, starting cropOffset dp from the top and cropSize dp
     * tall, both scaled by hr. Example at density 3 with hr 1: top 240, bottom 840, right equal to
     * width. Both onDraw and the worker call it.
     */
    public Map<String, Float> computeCropBounds(int width, int height, float wr, float hr) {
        Map<String, Float> map = new HashMap<String, Float>();
        float offset = ScreenUtil.dp2px(this, cropSize) * hr;
        float rleft;
        rleft = 0;
        float rright;
        rright = (float) width;
        float rtop = ScreenUtil.dp2px(this, cropOffset) * hr;
        float rbottom = rtop + offset;
        map.put("left", rleft);
        map.put("right", rright);
        map.put("top", rtop);
        map.put("bottom", rbottom);
        return map;
    }

    /**
     * Worker thread that runs recognition on the newest preview frame. It holds at most one frame.
     * Its loop ends on the stop marker from stopWorker. After an exception it requests the next
     * frame and goes on.
     */
    private class FrameRecognizer extends Thread {
        /**
         * Capacity 1 holds only the newest frame; enqueueFrame clears it before adding.
         */
        private ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
        /**
         * Dimensions of the queued frame, in the sensor's landscape orientation; they are set
         * right after the frame is added.
         */
        int frameWidth;
        private int frameHeight;

        /**
         * Queues a one-byte array; run treats any array of length 1 or less as the exit marker.
         */
        public void stopWorker() {
            enqueueFrame(new byte[]{0}, -1, -1);
        }

        @Override
        public void run() {
            while (true) {
                try {
                    // take blocks until onPreviewFrame or stopWorker queues something, so the
                    // thread sleeps while no frames arrive.
                    byte[] frame = frameQueue.take();
                    // 退出信号
                    if (frame.length <= 1) {
                        break;
                    }
                    // The frame height is passed as width and both ratios are 1, so the band is in
                    // pixels of the frame turned upright. The recognizer gets its own copy of the
                    // band, so onDraw's calls cannot change it.
                    Map<String, Float> map = computeCropBounds(frameHeight, frameWidth, 1, 1);

                    float rleft = map.get("left");
                    float rright = map.get("right");
                    float rtop = map.get("top");
                    float rbottom = map.get("bottom");

                    // Only the band is passed to the recognizer, as an int array built from its
                    // top, a zero, its bottom and its right edge; a null result means nothing was
                    // read in this frame.
                    String ret = scannerUtil.commonRecognizeExpBox(frame, frameWidth, frameHeight, new int[]{(int) rtop, 0, (int) rbottom, (int) rright});
                    if (ret != null) {
                        // A read is acted on only when it equals the previous non-null read, so
                        // two consecutive frames must agree; lastResult is updated for every
                        // non-null read, whether or not it matched.
                        if (lastResult != null && ret.equals(lastResult)) {
                            long now = System.currentTimeMillis();
                            // The type decides the path: 1 is a phone, 2 carries the phone on its
                            // second line, and other types go to handleRecognized as order numbers
                            // when the order field has focus.
                            int type = scannerUtil.getRecognizeType();//拿到识别类型
                            // Cleared for every agreed result, so only a type 2 result leaves a
                            // value for handleRecognized and phoneFocusListener to use.
                            recognizedPhone = "";
                            final String[] result = ret.split("\n");//将识别结果以换行进行切割
                            Log.d("fox","分割位置:" + ret.indexOf("\n") + ",type:" + type);
                            final String phone = result[0];
                            // Phone reads are cross-checked only while the phone field has focus;
                            // a type 1 read without that focus goes to the final else branch.
                            if (type == 1 && phoneEditText.hasFocus()) {
                                // Within 1000 ms of the previous phone read, the two normalized
                                // strings are compared position by position. Zero differences
                                // means vibrate only (action 0); one or two open the comparison
                                // dialog; three or more are treated as a new number. Example:
                                // 13800138000 against 13800138001 differs at position 10 only, so
                                // the dialog opens.
                                if (now - lastScanTime < 1000) {
                                    char[] data1 = StringUtils.normalize(phone).toCharArray();
                                    char[] data2 = StringUtils.normalize(lastScannedPhone).toCharArray();
                                    List<Integer> checkPos = new ArrayList<>();
                                    // A position the previous normalized phone lacks counts
                                    // as a difference.
                                    for (int i = 0; i < data1.length; i++) {
                                        // Extra trailing characters in the new read count as
                                        // differences, while a shorter new read ignores the
                                        // previous read's surplus.
                                        if (i >= data2.length || data1[i] != data2[i]) {
                                            checkPos.add(i);
                                        }
                                    }
                                    if (checkPos.size() == 0) {
                                        handleRecognized(phone,type,0);
                                    } else if (checkPos.size() < 3) {
                                        showErrorCheckDialog(frame, phone, lastScannedPhone, rleft, rtop, rright, rbottom, frameWidth, frameHeight, checkPos);
                                    } else {
                                        handleRecognized(phone,type,1);
                                    }
                                } else {
                                    handleRecognized(phone,type,1);
                                }
                                // Updated in every branch, so the next comparison is always
                                // against the most recent phone read.
                                lastScannedPhone = phone;
                                lastScanTime = now;
                            } else if (type == 2) {
                                handleRecognized(phone,type,1);
                                recognizedPhone = result[1];
                            } else {
                                handleRecognized(phone,type,1);
                            }
                        }
                        lastResult = ret;
                    }
                    // Asks for the next one-shot frame after each processed frame; without this
                    // the preview would deliver no more frames to recognize.
                    requestPreviewFrame();
                } catch (Exception e) {
                    e.printStackTrace();
                    requestPreviewFrame();
                }
            }
        }

        /**
         * Keeps only the newest frame: a waiting frame is dropped before the new one is added.
         * Called from the UI thread's onPreviewFrame and from stopWorker.
         */
        public void enqueueFrame(byte[] frame, int width, int height) {
            if (frameQueue.size() == 1) {
                frameQueue.clear();
            }
            frameQueue.add(frame);
            frameWidth = width;
            frameHeight = height;
        }
    }

    private Set<String> seenPhones = new HashSet<>();
    /**
     * Last phone placed into the phone field from a scan or from the comparison dialog;
     * handleRecognized skips a read equal to it, so a held label is not entered twice.
     */
    private String lastPhone = "";
    /**
     * Previous phone read used by the worker's position comparison; phoneFocusListener also
     * overwrites it with recognizedPhone.
     */
    private String lastScannedPhone = "00000000000";
    /**
     * Phone from the second line of a type 2 result; empty after any other accepted result.
     */
    private String recognizedPhone = "";
    private SoundClips.Player soundClips;

    String lastResult = null;
    int frameCounter = 0;
    private Ringtone errorRingtone;
    private Ringtone alertRingtone;
    private Ringtone newRecordRingtone;
    private Ringtone repeatRingtone;
    /**
     * Set by phoneWatcher to the duplicate marker plus the matching entry's grid and order id, or
     * left empty when there is no match; insertRecord and buildMobilelist store it.
     */
    private String repeatInfo = "";
    /**
     * Group timestamp and name from the intent, used only by the group insert path.
     */
    private String timestamp = "";
    private String groupName = "";
    /**
     * Per-user preference that decides whether a duplicate phone shows the confirmation popup or
     * is inserted at once.
     */
    private boolean repeatWarning = true;
    /**
     * Main insertion path. Four characters show contact suggestions. At eleven characters the code
     * checks, in order, that an order is present (in scan-order mode), the leading "1", the
     * blacklist and duplicates, then inserts a row, prepends the record, advances the sequence and
     * resets the fields.
     */
    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String phoneStr = s.toString().trim();
            int phoneLen = phoneStr.length();
            // Suggestions are requested only at exactly four characters, once the last four digits
            // can match stored contacts.
            if (phoneLen == 4) {
                showPhoneSuggestions(phoneStr);
            }
            if (phoneLen == 11){
                // In scan-order mode a full phone with an empty order field is discarded and focus
                // goes back to the order field.
                if (scanOrderMode && orderEditText.getText().toString().trim().length() <= 0){
                    phoneEditText.setText("");
                    orderEditText.requestFocus();
                    return;
                }
                // Only the first character is tested here, unlike the stricter isValidPhone
                // pattern that handleRecognized uses.
                if (phoneStr.substring(0, 1).equals("1")) {
                    if (nextOrderId.equals("")) {
                        nextOrderId = "1";
                    }
                    String orderNum = "";
                    if (scanOrderMode) {
                        orderNum = orderEditText.getText().toString().trim();
                    }
                    // A blacklisted phone stops here with a toast, vibration and errorRingtone;
                    // the phone text stays in the field.
                    if (!blacklistDisabled) {
                        String black = checkBlacklist("1",phoneStr);
                        if (black.length() > 0) {
                            ToastUtils.show(context,black);
                            MediaUtils.vibrate();
                            errorRingtone.play();
                            return;
                        }
                    }
                    boolean isCheck = false;
                    String checkOrderId = "";
                    String checkGrid = "";
                    repeatInfo = "";
                    // Scans from the last index down and stops at the first entry with the same
                    // mobile, recording its grid and order id for the message and for repeatInfo.
                    for (int i = templateList.size() -1; i >= 0;i--) {
                        if (templateList.get(i).getMobile().equals(phoneStr)) {
                            isCheck = true;
                            checkOrderId = templateList.get(i).getOrderid();
                            checkGrid = templateList.get(i).getGrid();
                            repeatInfo = "重" + checkGrid +checkOrderId;
                            break;
                        }
                    }
                    final String numStr = orderNum;
                    // With the warning enabled, a duplicate waits for the popup: cancel clears the
                    // phone field, and OK runs the same insertion as the branch below.
                    if (repeatWarning && isCheck) {//重复号码后弹窗
                        MediaUtils.vibrate();
                        errorRingtone.play();
                        final View dialogView = LayoutInflater.from(context).inflate(R.layout.del_conf_window,null);
                        PopupUtils.show(PreviewActivityAuto.this, dialogView);
                        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_tip_title);
                        titleText.setText("重复提醒");
                        TextView msgText = (TextView) dialogView.findViewById(R.id.tv_tip_msg);
                        msgText.setText("当前手机号与编号" + checkGrid + checkOrderId+ "重复！\n是否继续录入？" );
                        dialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener()  {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.dismiss(dialogView);
                                phoneEditText.setText("");
                            }
                        });
                        dialogView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener()  {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.dismiss(dialogView);
                                // Inserts the row before building the list entry, because
                                // buildMobilelist needs the returned id and insertRecord sets
                                // repeatFlag.
                                Long id = insertRecord(phoneStr,Integer.parseInt(nextOrderId),selectedGrid,
                                        numStr,markId,markName,"");
                                String stime = DateUtils.nowDateTime();
                                try {
                                    Mobilelist record = buildMobilelist(id, phoneStr, nextOrderId, selectedGrid,
                                            numStr, "", stime, repeatInfo, repeatFlag);
                                    records.add(0, record);
                                    templateList.add(0,record);
                                    if (records.size() > 0){
                                        resultListView.setVisibility(View.VISIBLE);
                                    } else {
                                        resultListView.setVisibility(View.GONE);
                                    }
                                    adapter.notifyDataSetChanged();
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                                // Also records the phone in the per-digit mobile tables used for
                                // suggestions.
                                saveMobileRecord(phoneStr);
                                // A non-empty "lock" preference keeps the same sequence number for
                                // the next entry instead of adding one.
                                String lock = PreferenceUtils.getString2("lock","");//是否锁定增加
                                if(lock.equals("")) {
                                    nextOrderId = String.valueOf(Integer.parseInt(nextOrderId) + 1);
                                } else{
                                    nextOrderId = String.valueOf(Integer.parseInt(nextOrderId));
                                }
                                // The sequence wraps to 1 above 99999. Example: 99999 becomes
                                // 100000, which is reset to "1".
                                if (Integer.parseInt(nextOrderId) > 99999) {
                                    nextOrderId = "1";
                                }
                                // Stored before the field is updated; the field's watcher then
                                // stores the same value again.
                                PreferenceUtils.putString2("setsorderid",nextOrderId);
                                nextIdEdit.setText(nextOrderId);
                                phoneEditText.setText("");
                                if (scanOrderMode) {
                                    orderEditText.requestFocus();
                                    orderEditText.setText("");
                                }else {
                                    phoneEditText.requestFocus();
                                }
                                totalText.setText("本次共录入 " + records.size() + " 条");
                            }
                        });
                    } else {
                        // Same insertion sequence as the popup's OK handler, run at once when
                        // there is no duplicate or warnings are off.
                        Long id = insertRecord(phoneStr,Integer.parseInt(nextOrderId),selectedGrid,
                                numStr,markId,markName,"");
                        String stime = DateUtils.nowDateTime();
                        try {
                            Mobilelist record = buildMobilelist(id, phoneStr, nextOrderId, selectedGrid,
                                    numStr, "", stime, repeatInfo, repeatFlag);
                            records.add(0, record);
                            templateList.add(0,record);
                            if (records.size() > 0){
                                resultListView.setVisibility(View.VISIBLE);
                            } else {
                                resultListView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        saveMobileRecord(phoneStr);
                        String lock = PreferenceUtils.getString2("lock","");//是否锁定增加
                        if(lock.equals("")) {
                            nextOrderId = String.valueOf(Integer.parseInt(nextOrderId) + 1);
                        } else{
                            nextOrderId = String.valueOf(Integer.parseInt(nextOrderId));
                        }
                        if (Integer.parseInt(nextOrderId) > 99999) {
                            nextOrderId = "1";
                        }
                        PreferenceUtils.putString2("setsorderid",nextOrderId);
                        nextIdEdit.setText(nextOrderId);
                        phoneEditText.setText("");
                        if (scanOrderMode) {
                            orderEditText.requestFocus();
                            orderEditText.setText("");
                        } else {
                            phoneEditText.requestFocus();
                        }
                        totalText.setText("本次共录入 " + records.size() + " 条");
                    }
                } else {
                    phoneEditText.setText("");
                    ToastUtils.show(context,"请输入正确的手机号码！");
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
    /**
     * Called from the worker thread with both reads and the band; it pauses the camera, then
     * builds and shows the comparison popup on the UI thread.
     */
    private void showErrorCheckDialog(byte[] data, String info1, String info2, float strx, float stry, float endx, float endy, int dataWidth, int dataHeight, List<Integer> checkPos) {
        onPause();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final View dialog = LayoutInflater.from(context).inflate(R.layout.error_check_layout,null);
                // The frame is NV21 at sensor size, so the bitmap is landscape until it is rotated
                // below.
                Bitmap bitmap = BitmapUtils.yuvToBitmap(data, dataWidth, dataHeight);
                Matrix matrix = new Matrix();
                // 旋转角度
                matrix.preRotate(90);
                // A 90-degree rotation turns the image upright, which matches computeCropBounds
                // being given frameHeight as the width.
                Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // Crops with x = band left, y = band top, width = band right and height = bottom
                // minus top. Example: a 1920 by 1080 frame at density 3 rotates to 1080 by 1920
                // and crops (0, 240, 1080, 600).
                Bitmap bitmap2 = Bitmap.createBitmap(bitmap1, (int)strx, (int)stry, (int)endx,(int)(endy - stry));
                fillCheckDialog(dialog,info1,info2,bitmap2,checkPos);
                PopupUtils.show(PreviewActivityAuto.this,dialog);
            }
        });
    }

    // 顺时针旋转NV21数据,宽高互换
    private byte[] rotateNv21(byte[] yuv,int width, int height)
    {
        byte[] yuv1 = new byte[width * height * 3 / 2];
        int k = 0;
        for(int i = 0; i < width;i++) {
            for(int j = height -1; j >= 0 ; j--) {
                yuv1[k++] = yuv[width * j + i];
            }
        }

        int index = width * height*3/2-1;
        for(int i=width-1;i>0;i-=2) {    //u v
            for(int j=0;j<height/2;j++) {
                yuv1[index--] = yuv[width*height+j*width+i];
                yuv1[index--] = yuv[width*height+j*width+(i-1)];
            }
        }
        return yuv1;
    }


    /**
     * Fills the popup with the band image and both reads, highlighting the differing positions;
     * each choice reopens the camera through onResume.
     */
    private void fillCheckDialog(View dialog, final String info1, final String info2, Bitmap bitmap2, List<Integer> checkPos) {
        ImageView imageView = (ImageView) (dialog.findViewById(R.id.iv_data));
        imageView.setImageBitmap(bitmap2);
        TextView tv1 = (TextView) (dialog.findViewById(R.id.tv_check_1));
        TextView tv2 = (TextView) (dialog.findViewById(R.id.tv_check_2));
        Spanned sp1;
        Spanned sp2;
        // checkPos holds one or two positions here, because the caller opens this popup only for
        // fewer than three differences.
        if(checkPos.size() == 1){
            sp1 = StringUtils.highlightDiff(StringUtils.normalize(info1),checkPos.get(0),0);
            sp2 = StringUtils.highlightDiff(StringUtils.normalize(info2),checkPos.get(0),0);
        } else {
            sp1 = StringUtils.highlightDiff(StringUtils.normalize(info1),checkPos.get(0),checkPos.get(1));
            sp2 = StringUtils.highlightDiff(StringUtils.normalize(info2),checkPos.get(0),checkPos.get(1));
        }
        tv1.setText(sp1);
        tv2.setText(sp2);
        // Cancel discards both reads and only reopens the camera.
        dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismiss(dialog);
                onResume();
            }
        });
        // Both buttons in each pair take the same read: the _1 buttons pick the newer read (info1)
        // and the _2 buttons the earlier one. Setting the field fires phoneWatcher, which inserts
        // the phone once it has 11 characters, and lastPhone blocks a repeat scan.
        dialog.findViewById(R.id.tv_left_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText(info1);
                lastPhone = info1;
                PopupUtils.dismiss(dialog);
                onResume();
            }
        });
        dialog.findViewById(R.id.tv_right_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText(info1);
                lastPhone = info1;
                PopupUtils.dismiss(dialog);
                onResume();
            }
        });
        dialog.findViewById(R.id.tv_left_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText(info2);
                lastPhone = info2;
                PopupUtils.dismiss(dialog);
                onResume();
            }
        });
        dialog.findViewById(R.id.tv_right_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText(info2);
                lastPhone = info2;
                PopupUtils.dismiss(dialog);
                onResume();
            }
        });
    }

    /**
     * Posts to the UI thread because the worker calls it; whichever field has focus decides
     * whether the text is treated as an order number or as a phone.
     */
    public void handleRecognized(final String phone, final int type,final int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Action 0 means the same phone was read again within the time window, so the user
                // only gets a vibration.
                if (action == 0) {
                    MediaUtils.vibrate();//震动
                    return;
                }
                // Order numbers are accepted only while the order field has focus; the blacklist
                // check uses type "2", the order list.
                if ((type == 0 || type == 2) && orderEditText.hasFocus())  {
                    if (!blacklistDisabled) {
                        String black = checkBlacklist("2",phone);
                        if (black.length() > 0) {
                            ToastUtils.show(context,black);
                            MediaUtils.vibrate();
                            errorRingtone.play();
                            return;
                        }
                    }
                    String checkOrderId = "";
                    String checkGrid = "";
                    // This loop only finds the grid and order id for the message text; the
                    // contains test below decides whether the popup is shown.
                    for (int i = templateList.size() -1;i >= 0;i--) {
                        if (templateList.get(i).getNum().equals(phone)) {
                            checkOrderId = templateList.get(i).getOrderid();
                            checkGrid = templateList.get(i).getGrid();
                            break;
                        }
                    }
                    Mobilelist checkNum = new Mobilelist();
                    checkNum.setNum(phone);
                    // contains uses Mobilelist equality against an entry that holds only this
                    // number, so the result depends on what that equality compares.
                    if (templateList.contains(checkNum)) {
                        MediaUtils.vibrate();
                        onPause();
                        final View dialogView = LayoutInflater.from(context).inflate(R.layout.del_conf_window,null);
                        PopupUtils.show(PreviewActivityAuto.this, dialogView);
                        TextView titleText = (TextView) dialogView.findViewById(R.id.tv_tip_title);
                        titleText.setText("重复提醒");
                        TextView msgText = (TextView) dialogView.findViewById(R.id.tv_tip_msg);
                        msgText.setText("此单号与编号" + checkGrid + checkOrderId+ "重复！\n是否继续？" );
                        dialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener()  {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.dismiss(dialogView);
                                orderEditText.requestFocus();
                                orderEditText.setText("");
                                onResume();
                            }
                        });
                        dialogView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener()  {
                            @Override
                            public void onClick(View v) {
                                // Accepting the duplicate fills the order field and moves focus to
                                // the phone field, which in scan-order mode runs
                                // phoneFocusListener.
                                orderEditText.setText(phone);
                                phoneEditText.requestFocus();
                                MediaUtils.playRingtone();
                                PopupUtils.dismiss(dialogView);
                                onResume();
                            }
                        });
                    } else {
                        // Moving focus to the phone field prepares the phone step; in scan-order
                        // mode the focus change also runs phoneFocusListener.
                        orderEditText.setText(phone);
                        phoneEditText.requestFocus();
                        MediaUtils.playRingtone();
                    }
                }else if (phoneEditText.hasFocus()) {
                    // A scanned phone goes into the field only if it differs from lastPhone and
                    // passes isValidPhone; setting the text fires phoneWatcher, which inserts it.
                    if (type == 1) {//进行判断
                        if (!lastPhone.equals(phone)) {
                            if (isValidPhone(phone)) {
                                phoneEditText.setText(phone);
                                lastPhone = phone;
                            }
                        }
                    } else if (type == 2) {
                        // Type 2 uses the second-line phone that the worker saved, not the first
                        // line passed in as phone.
                        if (!lastPhone.equals(recognizedPhone)) {
                            if (isValidPhone(recognizedPhone)) {
                                phoneEditText.setText(recognizedPhone);
                                lastPhone = recognizedPhone;
                            }
                        }
                    }
                }
            }
        });
    }
    private Button deleteButton;
    private EditText numEdit,mobileEdit,orderIdEdit,daofuEdit;
    private ArrayAdapter<String> gridAdapter;
    private String selectedGrid;
    private String editGrid = "";
    private View editDialogView;
    private Spinner gridSpinner,editGridSpinner;
    /**
     * Requires exactly 11 digits, starting with 1 followed by a digit from 3 to 9. Example:
     * 13912345678 matches; 12012345678 does not.
     */
    private boolean isValidPhone(String mobile){
        Pattern pattern = Pattern.compile("^1[3456789]\\d{9}$");
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    /**
     * Switches the phone input between camera and speech, stores the choice and clears the order
     * field for the next entry.
     */
    private RadioGroup.OnCheckedChangeListener modeListener = new RadioGroup.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(RadioGroup group, int id) {
            if (id == R.id.rb_end_camer) {
                PreferenceUtils.putString2("mode_camer","1");
                // Reopens the camera only when switching back from speech mode, where the camera
                // may have been paused.
                if (cameraMode.equals("0")) {
                    onResume();
                }
                cameraMode = "1";
                // Stops a running speech session and refreshes the list when speech had been
                // switched on.
                if (voiceState == 1) {
                    if (voiceActive == 1) {
                        stopVoice();
                    }
                    voiceState = 0;
                    adapter.notifyDataSetChanged();
                }
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
            if (id == R.id.rb_end_asr) {
                PreferenceUtils.putString2("mode_camer","0");
                cameraMode = "0";
                // In PDA mode, choosing speech input also pauses the camera.
                if (inputMode.equals("2")) {
                    onPause();
                }
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
        }
    };

    /**
     * Toggles phone mode ("1") and PDA mode ("2"), storing the choice and reopening or pausing the
     * camera as the combination requires.
     */
    private CompoundButton.OnCheckedChangeListener modeCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (isChecked) {
                modeCheckBox.setText("手机模式");
                PreferenceUtils.putString2("mode","1");
                // The camera is reopened only when leaving PDA mode while speech input is
                // selected, the one combination in which it was paused.
                if (inputMode.equals("2") && cameraMode.equals("0")) {
                    onResume();
                }
                inputMode = "1";
                orderEditText.setText("");
                orderEditText.requestFocus();
            } else {
                PreferenceUtils.putString2("mode","2");
                inputMode = "2";
                modeCheckBox.setText("PDA模式");
                // Entering PDA mode with speech input selected pauses the camera.
                if (cameraMode.equals("0")) {
                    onPause();
                }
                orderEditText.setText("");
                orderEditText.requestFocus();
            }
        }
    };


    /**
     * Turns the torch on or off and stores the state in "isOpenFlash"; with no open camera,
     * nothing changes and nothing is stored.
     */
    private CompoundButton.OnCheckedChangeListener flashListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            if (camera != null) {
                Parameters localParameters = camera.getParameters();
                if (isChecked) {
                    localParameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_TORCH);//open
                    camera.setParameters(localParameters);
                    PreferenceUtils.putBoolean2("isOpenFlash",true);
                } else{
                    localParameters.setFlashMode(android.hardware.Camera.Parameters.FLASH_MODE_OFF);//close
                    camera.setParameters(localParameters);
                    PreferenceUtils.putBoolean2("isOpenFlash",false);
                }

            }
        }
    };

    private View.OnFocusChangeListener orderFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            orderEditText.onFocusChange(v,hasFocus);
            if (hasFocus) {
                phoneEditText.setText("");
            } else {
                String orderStr = orderEditText.getText().toString().trim();
                if (!blacklistDisabled) {
                    String black = checkBlacklist("2",orderStr);
                    if (black.length() > 0) {
                        ToastUtils.show(context,black);
                        MediaUtils.vibrate();
                        errorRingtone.play();
                        orderEditText.setText("");
                    }
                }
            }
        }
    };

    /**
     * Attached only in scan-order mode. When the phone field gains focus it checks the order
     * blacklist again, and in speech mode it requires an order number, then starts listening.
     */
    private View.OnFocusChangeListener phoneFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // A blacklisted order clears the order field and sends focus back to it before
                // speech can start.
                if (!blacklistDisabled) {
                    String orderStr = orderEditText.getText().toString().trim();
                    String black = checkBlacklist("2",orderStr);
                    if (black.length() > 0) {
                        ToastUtils.show(context,black);
                        MediaUtils.vibrate();
                        errorRingtone.play();
                        orderEditText.setText("");
                        orderEditText.requestFocus();
                        return;
                    }
                }
                // In speech mode an empty order field sends focus back with a toast; otherwise
                // speech starts, the keyboard is hidden and voiceState is set.
                if (cameraMode.equals("0")) {
                    if (scanOrderMode) {
                        String orderStr = orderEditText.getText().toString().trim();
                        if (orderStr.length() <= 0) {
                            ToastUtils.show(context,"请先录入单号！");
                            orderEditText.requestFocus();
                            return;
                        }
                    }
                    startVoice();
                    hideKeyboard();
                    voiceState = 1;
                    // A phone kept from a type 2 scan is filled in at once, and lastScannedPhone
                    // is aligned with it.
                    if (!recognizedPhone.isEmpty()) {
                        phoneEditText.setText(recognizedPhone);
                        lastScannedPhone = recognizedPhone;
                    }
                }
            }
        }
    };
    /**
     * Queries contacts matching the first four typed characters and attaches a dropdown adapter
     * that shows each number in three parts with the contact name.
     */
    private void showPhoneSuggestions(String phone) {
        List<Map<String,String>> list = new ArrayList<Map<String,String>>();
        list.clear();
        KDGApplication.dbHelper.getTableSuffix();
        Cursor c = null;
        try {
            // Each db access in this file is preceded by getTableSuffix; queryByMobile supplies
            // the matching rows, with the number in column 0 and the name in column 1.
            c = KDGApplication.dbHelper.queryByMobile(phone);
            int recordCount = c.getCount();
            if(recordCount>0){
                while (recordCount>0 ){
                    Map<String, String> map1 = new HashMap<String, String>();
                    list.add(map1);
                    map1.put("smobile", phone);
                    // Splits each stored number 3-4-4. Example: 13812345678 gives 138, 1234 and
                    // 5678; the second "smobile" put replaces the typed text stored just above.
                    map1.put("fmobile", c.getString(0).substring(0, 3));
                    map1.put("smobile", c.getString(0).substring(3, 7));
                    map1.put("tmobile",  c.getString(0).substring(7,11));//getString(0):手机号
                    map1.put("man", c.getString(1));//姓名
                    recordCount--;
                    c.moveToNext();
                }
                // The "smobile" key is mapped twice, to the same view id both times.
                final SimpleAdapter listItemAdapter = new SimpleAdapter(context,list,R.layout.main_item_three_line_row,
                        new String[]{"smobile","fmobile","smobile","tmobile","man"},
                        new int[]{R.id.smobile,R.id.fmobile,R.id.smobile,R.id.tmobile,R.id.man});
                phoneEditText.setAdapter(listItemAdapter);
                phoneEditText.setThreshold(4);
                // Picking a suggestion rebuilds the full number from the three parts; setting it
                // fires phoneWatcher, and the cursor is moved to the end.
                phoneEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        TextView fmobile = (TextView) view.findViewById(R.id.fmobile);
                        TextView smobile = (TextView) view.findViewById(R.id.smobile);
                        TextView tmobile = (TextView) view.findViewById(R.id.tmobile);
                        String allMobile = fmobile.getText().toString().trim()+smobile.getText().toString().trim()+tmobile.getText().toString().trim();
                        phoneEditText.setText(allMobile);
                        int index = phoneEditText.getText().toString().trim().length();
                        phoneEditText.setSelection(index);//移动光标
                    }
                });

            }
        }catch (Exception e){}
        // The cursor is closed after the try, including when a row shorter than 11 characters
        // makes substring throw and the empty catch ends the loop.
        if(c!=null){
            c.close();
        }
    }
    /**
     * Handles every button in the main layout and in the edit popup built by initEditDialogViews.
     */
    @Override
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.ll_yuyin://语音识别
                // Toggles speech: turning it off stops the recognizer and reopens the camera;
                // turning it on pauses the camera (outside scan-order mode) and starts listening.
                if (voiceState == 1) {
                    if (voiceActive == 1) {
                        stopVoice();
                    }
                    voiceState = 0;
                    onResume();
                    adapter.notifyDataSetChanged();
                } else {
                    if (!scanOrderMode) {
                        onPause();
                    }
                    startVoice();
                    hideKeyboard();
                    voiceState = 1;
                }
                break;
            case R.id.iv_camera_back:
            case R.id.tv_finish:
                finish();
                break;

            case R.id.ll_logi_choice:
                Intent intent = new Intent(context,BrandMangerActivity.class);
                intent.putExtra("tag","sms");
                startActivity(intent);
                break;
            // Reopens the camera and hides the continue button.
            case R.id.tv_continue:
                onResume();
                continueText.setVisibility(View.GONE);
                break;

            // Decreases the sequence but not below 0. Example: 1 becomes 0, and 0 stays 0.
            case R.id.iv_reduce:
                int oid=Integer.parseInt(nextOrderId);
                if (oid > 0){
                    oid -= 1;
                }
                nextOrderId = String.valueOf(oid);
                nextIdEdit.setText(nextOrderId);
                PreferenceUtils.putString2("setsorderid",nextOrderId);
                break;

            // Increases the sequence with no upper limit here; only phoneWatcher wraps values
            // above 99999.
            case R.id.iv_plus:
                nextOrderId = String.valueOf(Integer.parseInt(nextOrderId)+1);
                nextIdEdit.setText(nextOrderId);
                PreferenceUtils.putString2("setsorderid",nextOrderId);
                break;

            case R.id.scan_image:
                onResume();
                break;
            // Clears both fields so the next pair starts again from the order field.
            case R.id.tv_reply_scan:
                orderEditText.setText("");
                phoneEditText.setText("");
                orderEditText.requestFocus();
                break;
            // Closes the edit popup, resets whichever field starts an entry in the current mode,
            // and reopens the camera.
            case R.id.edit_cancle_btn:
                PopupUtils.dismiss(editDialogView);
                if (numLayout.getVisibility() == View.VISIBLE) {
                    orderEditText.requestFocus();
                    orderEditText.setText("");
                }else {
                    phoneEditText.requestFocus();
                    phoneEditText.setText("");
                }
                onResume();
                break;
            // Saves the edit popup: empty daofu becomes "0", an empty order id becomes "1", and
            // the phone must be 11 characters long.
            case R.id.edit_ok_btn:
                String numStr = numEdit.getText().toString();
                String orderIdStr = orderIdEdit.getText().toString();
                String daofuStr = daofuEdit.getText().toString();
                String phoneNumber = mobileEdit.getText().toString();
                Boolean resOb;
                String sTime = DateUtils.nowDateTime();
                if (daofuStr.equals("")) {
                    daofuStr = "0";
                }
                if (orderIdStr.equals("")) {
                    orderIdStr = "1";
                }
                if (phoneNumber.length() == 11) {
                    // The group path updates by id without the num field; the other path also
                    // stores num.
                    if (sourceTag.equals("1")) {
                        resOb =  KDGApplication.dbHelper.updateRecordById(String.valueOf(selectedRecordId), phoneNumber, Integer.parseInt(orderIdStr), editGrid, daofuStr, sTime);
                    }else {
                        resOb = updateRecord(selectedRecordId, phoneNumber, Integer.parseInt(orderIdStr), editGrid,numStr, daofuStr, sTime);
                    }
                    // On success the edited object replaces the entry at selectedIndex in both
                    // lists.
                    if (resOb) {
                        selectedRecord.setMobile(phoneNumber);
                        selectedRecord.setOrderid(orderIdStr);
                        selectedRecord.setGrid(editGrid);
                        selectedRecord.setNum(numStr);
                        selectedRecord.setDaofu(daofuStr);
                        records.remove(selectedIndex);
                        templateList.remove(selectedIndex);
                        records.add(selectedIndex, selectedRecord);
                        templateList.add(selectedIndex,selectedRecord);
                        adapter.notifyDataSetChanged();
                        PopupUtils.dismiss(editDialogView);
                        if (numLayout.getVisibility() == View.VISIBLE) {
                            orderEditText.requestFocus();
                            orderEditText.setText("");
                        }else {
                            phoneEditText.requestFocus();
                            phoneEditText.setText("");
                        }
                        onResume();

                        // Uploads only for non-group records whose int2 flag is 1; records built
                        // in this session carry 2, so their edits are not uploaded.
                        if(!sourceTag.equals("1")){
                            if (syncFlag == 1) {
                                SyncBean syncBean = new SyncBean();
                                syncBean.setId(String.valueOf(selectedRecordId));
                                syncBean.setStime(sTime);
                                syncBean.setDaofu(daofuStr);
                                syncBean.setGrid(editGrid);
                                syncBean.setIssms("0");
                                syncBean.setMark(mark);
                                syncBean.setMobile(phoneNumber);
                                syncBean.setNum(numStr);
                                syncBean.setOrderid(orderIdStr);
                                Gson gson = new Gson();
                                String jsonStr = gson.toJson(syncBean, SyncBean.class);
                                uploadSyncData(jsonStr);
                            }
                        }

                    } else {
                        ToastUtils.show(context, "修改数据失败，请重试");
                    }
                }else {
                    ToastUtils.show(context,"请输入11位号码！");
                }
                break;
            case R.id.edit_del_btn:
                // Deletes by database id, then removes the same object from both lists and updates
                // the count.
                Boolean resDel = deleteRecordById(selectedRecordId);
                if (resDel) {
                    records.remove(selectedRecord);
                    templateList.remove(selectedRecord);
                    adapter.notifyDataSetChanged();
                    totalText.setText("本次共录入 " + records.size() + " 条");
                    PopupUtils.dismiss(editDialogView);
                    onResume();
                } else {
                    ToastUtils.show(context, "删除数据失败，请重试");
                }
                break;
        }
    }

    /**
     * Code -1 means a body arrived and is parsed; any other code is forwarded as the message type.
     * username is already in its encoded form here.
     */
    private void uploadSyncData(String json) {
        String token = PreferenceUtils.getString2("token","");
        String md = KDGApplication.androidId;
        ExpressApi.getInstance().editList(username, token, json, md, new ResultCallback() {

            @Override
            public void execute(int code, String result, List<okhttp3.Cookie> cookies) {
                // The response code field decides the follow-up: negative shows the info as a
                // toast, 0 sends message 7 whose handler shows it, and 2 sends message 2.
                if (code == -1) {
                    System.out.println(result);
                    JSONObject json = JSON.parseObject(result);
                    final int resultCode = Integer.parseInt(json.getString("code"));
                    final String resultInfo = json.getString("info");
                    if (resultCode < 0) {
                        messageHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(resultInfo);
                                ToastUtils.show(context, resultInfo);
                            }
                        });
                    } else {
                        Message message = new Message();
                        if (resultCode == 0) {
                            message.what = 7;
                            Bundle data = new Bundle();
                            data.putString("res", resultInfo);
                            message.setData(data);
                            messageHandler.sendMessage(message);
                        } else if (resultCode == 2) {
                            message.what = 2;
                            messageHandler.sendMessage(message);
                        }
                    }

                } else {
                    messageHandler.sendEmptyMessage(code);
                }
            }
        }, context);
    }

    /**
     * Selection state set by onItemClick and read by the save and delete buttons of the edit
     * popup.
     */
    private int selectedIndex;
    private Mobilelist selectedRecord;
    private int selectedRecordId;
    private String mark = "";
    /**
     * Copy of the selected record's int2 value; the save button uploads the edit only when it
     * equals 1.
     */
    private  int syncFlag;

    /**
     * Group records are deleted through the by-id call with a string id; other records through
     * deleteRecord with the int id.
     */
    public Boolean deleteRecordById(int recordId) {
        KDGApplication.dbHelper.getTableSuffix();
        if (sourceTag.equals("1")) {
            return KDGApplication.dbHelper.deleteRecordById(String.valueOf(recordId));
        } else {
            return KDGApplication.dbHelper.deleteRecord(recordId);
        }
    }

    /**
     * Updates a non-group record by id, including num, and returns the helper's success flag.
     */
    public Boolean updateRecord(int recordId, String phone, int orderId, String grid, String num, String daofu, String sTime) {
        KDGApplication.dbHelper.getTableSuffix();
        return KDGApplication.dbHelper.updateRecord(recordId, phone, orderId, grid, num, daofu, sTime);
    }

    /**
     * Pauses the camera while the edit popup is open and fills the popup from the tapped record.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onPause();
        editDialogView = LayoutInflater.from(context).inflate(R.layout.board_edit, null);
        PopupUtils.show((Activity)context, editDialogView);
        initEditDialogViews(editDialogView);
        // The popup's views are looked up before the record fields are copied into them.
        selectedRecord = records.get(position);
        mark = selectedRecord.getMark();
        selectedIndex = position;
        selectedRecordId = Integer.parseInt(selectedRecord.getId());
        syncFlag = selectedRecord.getInt2();
        // Replaces the gridAdapter field with one for the popup layout; the main spinner keeps the
        // adapter it already has.
        gridAdapter = new ArrayAdapter<String>(context, R.layout.cus_spinner_item, CommonUtils.expressCompanies);
        gridAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        editGridSpinner.setAdapter(gridAdapter);
        String selectedcompany = selectedRecord.getGrid();
        // The last matching company index wins, and the spinner falls back to index 0 when none
        // matches; an empty grid leaves the spinner as it is.
        if (!selectedcompany.equals("")){
            int selindex = 0;
            for (int k = 0; k < CommonUtils.expressCompanies.length; k++) {
                if (selectedcompany.equals(CommonUtils.expressCompanies[k])){
                    selindex = k;
                }
            }
            editGridSpinner.setSelection(selindex, true);
        }
        mobileEdit.setText(selectedRecord.getMobile());
        orderIdEdit.setText(selectedRecord.getOrderid());
        String dbDaofu = selectedRecord.getDaofu();
        String dbNum = selectedRecord.getNum();
        // A daofu of "0" is shown as an empty field; on save, an empty field is stored as "0"
        // again.
        if (!dbDaofu.equals("") && !dbDaofu.equals("0")) {
            daofuEdit.setText(dbDaofu);
        }
        if (!dbNum.equals("")) {
            numEdit.setText(dbNum);
        }
    }
    /**
     * Looks up the edit popup's views and routes its three buttons to onClick.
     */
    private void initEditDialogViews(View view) {
        deleteButton = (Button) view.findViewById(R.id.edit_del_btn);
        Drawable drawable1 = view.getResources().getDrawable(
                R.drawable.icon_del);
        // The icon gets fixed 32 by 32 pixel bounds, which setCompoundDrawables requires.
        drawable1.setBounds(0, 0, 32, 32);
        deleteButton.setCompoundDrawables(drawable1, null, null, null);
        numEdit = (EditText) view.findViewById(R.id.edit_num);
        if (sourceTag.equals("1")) {
            numEdit.setVisibility(View.GONE);
        }
        mobileEdit = (EditText)  view.findViewById(R.id.edit_addmobile);
        orderIdEdit = (EditText)  view.findViewById(R.id.edit_orderid);
        daofuEdit = (EditText)  view.findViewById(R.id.edit_daofu);
        editGridSpinner = (Spinner) view.findViewById(R.id.edit_grid);
        editGridSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos,
                                       long id) {
                editGrid = CommonUtils.expressCompanies[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        view.findViewById(R.id.edit_cancle_btn).setOnClickListener(this);
        view.findViewById(R.id.edit_ok_btn).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Handles speech events: partial results may yield a phone number, and an exit event starts
     * the next session.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        JSONObject js;
        String result = "";
        String mNum = "";
        if (name.equals("asr.partial")) {
            Log.d("识别结果：", params);
            js = JSON.parseObject(params);//将params转换为json
            result = js.getString("best_result");
            // Keeps only the digits of the best partial result. Example: "138 0013 8000" becomes
            // 13800138000.
            mNum =Pattern.compile("[^0-9]").matcher(result).replaceAll("").trim();//删除非数字
            if (mNum.contains("1") && mNum.length() >= 11) {
                mNum = mNum.substring(mNum.indexOf("1"), mNum.length());//找到1的位置
                // Cuts the digits to start at the first "1", so a leading digit such as 5 in
                // 513800138000 is dropped before the length is tested again.
                if (mNum.length() >= 11) {
                    eventManager.send("asr.cancel", null, null, 0, 0);
                    // After the cut, the "1" is at index 0, so this takes the first 11 digits;
                    // recognition is cancelled first so the rest of the utterance is ignored.
                    String phone = mNum.substring(mNum.indexOf("1"), 11);
                    mNum = "";
                    // A second number within 1000 ms of the last one is discarded; setting the
                    // field fires phoneWatcher, which inserts it.
                    if ((System.currentTimeMillis() - lastAsrTime) > 1000) {
                        phoneEditText.setText(phone);
                        lastAsrTime = System.currentTimeMillis();
                    }
                }
            }
        }
        if (name.equals("asr.finish")) {
            Log.d("识别结束：","======" + mNum);
        }
        if (name.equals("asr.volume")) {
            Log.d("语音音量回调：",params);
            js = JSON.parseObject(params);
            result = js.getString("volume-percent");
        }
        // An exit event starts a new session, so listening resumes on its own until stopVoice
        // unregisters the listener.
        if (name.equals("asr.exit")) {
            Log.d("识别退出：","---------------");
            startVoice();
        }
    }

    /**
     * Creates the speech event manager and registers this activity for its events.
     */
    private void initAsr() {
        eventManager = EventManagerFactory.create(this, "asr");
        eventManager.registerListener(this);
        Map<String, Object> params = new LinkedHashMap();
        params.put("accept-audio-volume", true);
        params.put("pid", 1536);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 800);
        params.put("prop", 10008);

    }
    /**
     * Shows the waveform instead of the microphone icon, registers again and sends start with
     * empty parameters.
     */
    private void startVoice(){
        voiceLineView.setVisibility(View.VISIBLE);
        voiceImage.setVisibility(View.GONE);
        eventManager.registerListener(this);
        eventManager.send("asr.start", "{}", null, 0, 0);
        voiceActive = 1;
    }

    /**
     * Cancels any session and unregisters, so a later exit event does not restart listening.
     */
    private void stopVoice(){
        voiceLineView.setVisibility(View.GONE);
        voiceImage.setVisibility(View.VISIBLE);
        eventManager.send("asr.cancel", "{}", null, 0, 0);
        eventManager.unregisterListener(this);
        voiceActive = 0;
    }

    /**
     * Returns true when a hide was requested for the focused view's window.
     */
    private boolean hideKeyboard() {
        if (this.inputMethodManager.isActive(this.getCurrentFocus())) {
            this.inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    /**
     * Adds the phone to the mobile table chosen by its last digit, only if it is not there yet.
     * Example: 13800138000 uses suffix "0" and last4 "8000"; exceptions are ignored.
     */
    public void saveMobileRecord(String mobile) {
        DatabaseMobile mDbHelper = new DatabaseMobile(context);
        int mLenZ = mobile.length();
        String last4 = mobile.substring(mLenZ - 4, mLenZ);
        mDbHelper.setTableSuffix(mobile.substring(mLenZ - 1, mLenZ));
        mDbHelper.open();
        try {
            if (mDbHelper.countByMobile(mobile) == 0) {
                mDbHelper.addRecord(mobile, "", last4, null, null);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Registers the phone as a contact if it is new, sets repeatFlag and plays the matching sound,
     * then inserts the order row and returns its id.
     */
    public Long insertRecord(String mobile,int orderid,String grid,String num,int mark,String logiName,String deviceid){
        Cursor mCursor;
        KDGApplication.dbHelper.getTableSuffix();
        // A phone with no contact row yet is added as a contact (and, outside the group path, as a
        // record) and marked new; a known phone is marked repeat.
        mCursor =  KDGApplication.dbHelper.countMobile(mobile);
        if (mCursor != null) {
            if (mCursor.getCount() <= 0) {
                String last4 = mobile.substring(mobile.length() - 4,mobile.length());
                KDGApplication.dbHelper.addContact(" ",mobile,"","",last4," ");
                if (!sourceTag.equals("1")) {
                    KDGApplication.dbHelper.addRecord(" ",mobile,"","","1");
                }
                repeatFlag = "0";
                newRecordRingtone.play();
            } else {
                repeatFlag = "1";
                repeatRingtone.play();
            }
            mCursor.close();
        }
        KDGApplication.dbHelper.getTableSuffix();
        Long id;
        // Non-group rows get num, mark and device id; group rows get the timestamp and group name.
        // Both take repeatInfo and repeatFlag as they are at this point.
        if (!sourceTag.equals("1")) {
            id = KDGApplication.dbHelper.insertOrder(mobile,orderid,2,grid,num,mark,logiName,deviceid,repeatInfo,repeatFlag);
        } else {
            id = KDGApplication.dbHelper.insertOrderGroup(mobile,orderid,2,grid,repeatInfo,repeatFlag,timestamp,groupName);
        }
        return id;
    }

    /**
     * Returns a message when the keyword exactly equals an entry of the phone list (type "1") or
     * of the order list (any other type), otherwise an empty string. Example: list "A;B" with
     * keyword "B" returns the order-blacklist message.
     */
    public String checkBlacklist(String type,String keyword) {
        String msg = "";
        String typeName;
        String blacklist;
        if (type.equals("1")) {
            blacklist = phoneBlacklist;
            typeName = "手机号码";
        } else {
            blacklist = orderBlacklist;
            typeName = "单号";
        }
        // An empty list skips the split and returns the empty string; callers treat length 0 as
        // allowed.
        if (blacklist.length() > 0) {
            String[] blackArray = blacklist.split(";");
            for(int i =0; i < blackArray.length; i++) {
                if (keyword.equals(blackArray[i])) {
                    msg = typeName + "黑名单无法录入！";
                    break;
                }
            }
        }
        return msg;
    }

    /**
     * Builds the in-memory list entry for a new row; int2 is set to 2 and the send flags to 0, and
     * repeat and new markers come from insertRecord's results.
     */
    private Mobilelist buildMobilelist(Long id,String phoneStr,String orderStr,String gridStr,String numStr,String daofuStr,String sTime,String repeatInfo,String newInfo) throws JSONException {
        Mobilelist record = new Mobilelist();
        record.setId(id.toString());
        record.setMobile(phoneStr);
        record.setOrderid(orderStr);
        record.setIssms(0);
        record.setSmsok(0);
        record.setInt2(2);
        record.setAdd_time(sTime);
        record.setGrid(gridStr);
        record.setNum(numStr);
        record.setDaofu(daofuStr);
        record.setState(false);
        record.setIsrepeat(repeatInfo);
        record.setIsnew(newInfo);
        return record;
    }

    /**
     * Shows a loading dialog and requests contact changes since the stored version; responses go
     * through messageHandler.
     */
    private void downloadCloudData() {
        progressDialog = ExpressApi.createLoadingDialog(context,"正在同步客户数据");
        progressDialog.show();
        String vid = PreferenceUtils.getString2("vid_" +username,"");

        String token = PreferenceUtils.getString2("token","");
        String md = KDGApplication.androidId;
        // From here on, username holds its encoded form, which later per-user preference keys and
        // uploadSyncData use.
        username = StringUtils.encode(username);
        String encodedToken = StringUtils.encode(token);
        ExpressApi.getInstance().downloadYunback(username, encodedToken,vid, md, new ResultCallback() {
            @Override
            public void execute(int code, String res, List<okhttp3.Cookie> cookies) {
                Log.e("getincloud----", res);
                // Code -1 means a body arrived: a negative code field sends message 99 with the
                // info, and 0 sends message 6 with the payload.
                if (code == -1) {
                    JSONObject json = JSON.parseObject(res);//将res转换为json
                    final int resultCode = Integer.parseInt(json.getString("code"));
                    final String resultInfo = json.getString("info");
                    if (resultCode < 0) {
                        Message message = new Message();
                        message.what = 99;
                        Bundle data = new Bundle();
                        data.putString("res", resultInfo);
                        message.setData(data);
                        messageHandler.sendMessage(message);
                    }
                    if (resultCode == 0) {
                        Message message = new Message();
                        message.what = 6;
                        Bundle data = new Bundle();
                        data.putString("res", resultInfo);
                        message.setData(data);
                        messageHandler.sendMessage(message);
                    }
                }
                // The transport code is sent in every case, including -1, which no handler case
                // matches.
                messageHandler.sendEmptyMessage(code);
            }
        }, context);
    }

    private CharacterParser pinyinHelper;
    /**
     * Handles Enter in the order field: checks the order blacklist, checks for a duplicate number
     * and moves focus to the phone field, returning true so Enter is consumed.
     */
    View.OnKeyListener orderKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                final String orderStr = orderEditText.getText().toString().trim();
                // The blacklist check runs only while the order field has focus; the duplicate
                // check below always runs.
                if (orderEditText.hasFocus()) {
                    if (!blacklistDisabled) {
                        String black = checkBlacklist("2",orderStr);
                        if (black.length() > 0) {
                            ToastUtils.show(context,black);
                            MediaUtils.vibrate();
                            errorRingtone.play();
                            return true;
                        }
                    }
                }
                // Scans from the last index down for an entry with the same num, for the duplicate
                // popup.
                boolean isCheck = false;
                String checkOrderId = "";
                String checkGrid = "";
                for (int i = templateList.size() -1;i >= 0;i--) {
                    if (templateList.get(i).getNum().equals(orderStr)) {
                        isCheck = true;
                        checkOrderId = templateList.get(i).getOrderid();
                        checkGrid = templateList.get(i).getGrid();
                        break;
                    }
                }
                // A duplicate pauses the camera and asks: cancel clears the order and reopens the
                // camera, OK keeps the text and moves to the phone field.
                if (isCheck) {
                    MediaUtils.vibrate();
                    onPause();
                    final View dialogView = LayoutInflater.from(context).inflate(R.layout.del_conf_window,null);
                    PopupUtils.show(PreviewActivityAuto.this, dialogView);
                    TextView titleText = (TextView) dialogView.findViewById(R.id.tv_tip_title);
                    titleText.setText("重复提醒");
                    TextView msgText = (TextView) dialogView.findViewById(R.id.tv_tip_msg);
                    msgText.setText("此单号与编号" + checkGrid + checkOrderId+ "重复！\n是否继续？" );
                    dialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener()  {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(dialogView);
                            orderEditText.requestFocus();
                            orderEditText.setText("");
                            onResume();
                        }
                    });
                    dialogView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener()  {
                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(dialogView);
                            orderEditText.setText(orderStr);
                            phoneEditText.requestFocus();
                            onResume();
                        }
                    });
                } else {
                    orderEditText.setText(orderStr);
                    phoneEditText.requestFocus();
                }
                return true;
            } else {
                return false;
            }
        }
    };

    private Express parseExpress(JSONObject bean) {

        Express express = new Express();
        express.setMark(bean.getInteger("mark"));
        express.setName(bean.getString("name"));
        express.setId(bean.getString("id"));
        return express;
    }

    /**
     * Runs on the UI thread; message codes come from the adapter and the network callbacks in this
     * class.
     */
    private android.os.Handler messageHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows one less than nextOrderId, but never below 1, and stores it. The field's
                // watcher then copies it into nextOrderId. Example: "5" becomes "4".
                case 0:
                    if (Integer.parseInt(nextOrderId) < 2) {
                        nextIdEdit.setText("1");
                        PreferenceUtils.putString2("setsorderid","1");
                    } else {
                        nextIdEdit.setText((Integer.parseInt(nextOrderId)-1) +"");
                        PreferenceUtils.putString2("setsorderid",(Integer.parseInt(nextOrderId)-1) + "");
                    }
                    break;
                // Dismisses the loading dialog, stores the new version, then applies the contact
                // changes on a background thread so database writes stay off the UI thread.
                case 6:
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    String content  = msg.getData().getString("res");
                    if(!TextUtils.isEmpty(content)) {
                        Gson gson = new Gson();
                        CloudDownBean cloudDownBean = gson.fromJson(content, CloudDownBean.class);
                        PreferenceUtils.putString2("vid_"+ username,cloudDownBean.getVid());
                        final List<CloudDownBean.ChangeInfo> mobileLists = new ArrayList<>();
                        mobileLists.addAll(cloudDownBean.getData());
                        final List<ContactBean> contactBeanList = new ArrayList<>();
                        contactBeanList.clear();
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                for (int i =0;i<mobileLists.size();i++) {
                                    String pinyin = pinyinHelper.getSortLetters(mobileLists.get(i).getMan());//获取Sortletter
                                    String mobileStr = mobileLists.get(i).getMobile();
                                    ContactBean contact = new ContactBean();
                                    contact.setMobile(mobileStr);
                                    contact.setName(mobileLists.get(i).getMan());
                                    if(!TextUtils.isEmpty(mobileLists.get(i).getMan())) {
                                        contact.setSortLetters(pinyin);
                                    }else {
                                        contact.setSortLetters("");
                                    }
                                    contact.setIschange("0");
                                    contact.setLast4(mobileStr.substring(mobileStr.length() -4,mobileStr.length()));
                                    contact.setAddr(mobileLists.get(i).getAddr());
                                    contact.setNote(mobileLists.get(i).getNote());
                                    contactBeanList.add(contact);
                                    // Type 2 deletes the contact; any other type updates an
                                    // existing contact or adds a new one, with pinyin sort letters
                                    // and last four digits.
                                    if (mobileLists.get(i).getType() == 2 ) {
                                        KDGApplication.dbHelper.getTableSuffix();
                                        KDGApplication.dbHelper.deleteByMobile(mobileStr);
                                    } else {
                                        KDGApplication.dbHelper.getTableSuffix();
                                        Cursor mCursor = KDGApplication.dbHelper.countMobile(mobileStr);
                                        if(mCursor.getCount()>0){
                                            KDGApplication.dbHelper.getTableSuffix();
                                            KDGApplication.dbHelper.updateContact(mobileStr, mobileStr,  mobileLists.get(i).getMan(), pinyin
                                                    , mobileLists.get(i).getAddr(), mobileLists.get(i).getNote(), mobileStr.substring(mobileStr.length() - 4, mobileStr.length()));
                                        }else{
                                            KDGApplication.dbHelper.getTableSuffix();
                                            KDGApplication.dbHelper.addContact(mobileLists.get(i).getMan(), mobileStr
                                                    , mobileLists.get(i).getNote(), mobileLists.get(i).getAddr()
                                                    , mobileStr.substring(mobileStr.length() - 4, mobileStr.length()), pinyin);
                                        }
                                        if (mCursor != null) {
                                            mCursor.close();
                                        }
                                    }
                                }
                            }
                        }.start();



                    }
                    break;
                // A negative response code dismisses the loading dialog and shows the server's
                // message.
                case 99:
                    if(progressDialog!=null){
                        progressDialog.dismiss();
                    }
                    String errInfo  = msg.getData().getString("res");
                    ToastUtils.show(context, errInfo);
                    break;
                // Shows the info text from a successful sync upload.
                case 7:
                    String res  = msg.getData().getString("res");
                    ToastUtils.show(context, res);
                    break;
            }
        }
    };

    /**
     * Asks for the camera only if it is missing; the result arrives through
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA) ) {
            EasyPermissions.requestPermissions(this, "扫描功能需要申请打开相机权限", cameraPermissionRequest, Manifest.permission.CAMERA);
        }
    }

    /**
     * Recreating the activity reruns onCreate and onResume, so the camera is opened now that
     * access is granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (cameraPermissionRequest == requestCode) {
            recreate();
        }
    }

    /**
     * Only a permanent denial shows the settings dialog; cancelling or dismissing it finishes the
     * activity.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)) {
            new AlertDialog.Builder(this)
                    .setMessage("获取相机权限失败,将导致该功能无法正常使用，需要到设置页面手动授权")
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(),null);
                            intent.setData(uri);
                            startActivity(intent);

                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Forwards the result so EasyPermissions can call onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void requestAudioPermission() {
        String[] Needpermissions ={
                Manifest.permission.RECORD_AUDIO
        };
        // allGranted turns false when a permission is missing, and only then is a request sent.
        // Code 123 differs from cameraPermissionRequest, so granting it does not recreate the
        // activity.
        boolean allGranted = true;
        ArrayList<String> myPermissions = new ArrayList<>();
        for(String permissionName:Needpermissions){
            // 检测是否有此权限
            int permission = ContextCompat.checkSelfPermission(this, permissionName);
            if(permission!= PackageManager.PERMISSION_GRANTED){
                allGranted = false;
                myPermissions.add(permissionName);
            }
        }
        int size = myPermissions.size();
        String[] sPermissions = new String[size];
        if(!allGranted) {
            ActivityCompat.requestPermissions(
                    this,
                    myPermissions.toArray(sPermissions),
                    123);
        }
    }

    /**
     * The focus result is ignored; autoFocusHandler's timer alone drives repeated focusing.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }


}
