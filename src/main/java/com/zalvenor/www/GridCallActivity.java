/*
 * Runs a dialer screen that gathers an 11-character number and starts a call with it. The number
 * can come from a 12-key on-screen pad (the system soft keyboard is suppressed), from speech
 * recognition that pulls out a run of digits beginning with 1, or from the scan, contact-list and
 * call-record screens through onActivityResult. Each change to the input searches a local contact
 * database and fills the list below the field. The phone icon checks the number, then places a
 * device call or opens the VoIP call screen, depending on callType. callType is kept in
 * preferences and changed through a popup menu that reports back through messageHandler; the same
 * handler also drives the verification-code countdown and the callback-call path.
 */
package com.zalvenor.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zalvenor.www.adapter.CallPopAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.MediaUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.PhoneUtils;
import com.zalvenor.www.widget.FileAccessor;
import com.zalvenor.www.widget.MyGridLayout;
import com.zalvenor.www.widget.VoIPCallActivity;
import com.zalvenor.www.widget.VoIPCallHelper;
import com.waveview.SLoadingIndicatorView;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Cookie;


public class GridCallActivity extends Activity implements View.OnClickListener, View.OnLongClickListener, EventListener {
    /**
     * Message code that CallPopAdapter sends through messageHandler when a call type is picked;
     * arg1 carries the chosen type.
     */
    private final static int MSG_SHOW_CALL_TYPE = 100;
    private PopupWindow callPopup;
    private ListView popList;

    private String[] callListArray1;
    private String[] callListArray2;
    private String[] callListArray3;

    private MyGridLayout keyboardGrid;
    private MyGridLayout extraKeyboardGrid;
    private GridCallActivity selfActivity;
    private Activity hostActivity;

    private TextView keyNumText;    // 每键上对应的数字文本
    private TextView keyLetterText;// 每键上对应的字母文本
    private TextView titleText;
    private TextView recordText;
    private TextView mailListText;

    /**
     * Static so that the static showDialedNumber can write to it; it holds the field of the most
     * recently created instance of this activity.
     */
    private static AutoCompleteTextView numberInput;  // 手机号码输入框
    private ListView contactList;
    private SimpleAdapter contactAdapter;
    /**
     * Backs contactAdapter; each row map uses key "mobile" for the number and "man" for the name,
     * bound to tv_call_list_num and tv_name.
     */
    private ArrayList<HashMap<String, String>> contactData = new ArrayList<HashMap<String, String>>();
    /**
     * Labels for the 12 keypad cells by position: 0-8 are "1"-"9", 9 is "*", 10 is "0", and 11 is
     * empty because that cell is the delete key.
     */
    private final String[] keyLabels = {"1", "2", "3", "4", "5", "6", "7",
            "8", "9", "*", "0", ""};

    private String mobileNumber;
    private String contactName;

    private Button backButton;
    private Button confirmButton;
    private Button callTypeButton;
    private Drawable downDrawable;
    private Context context;

    private int callType = 1;  //0:本机拨打 1：网络电话
    private String username = "";

    private boolean flagPending;
    private EventManager eventManager;
    private Ringtone ringtone;
    /**
     * True sends a direct voice call to VoIPCallActivity; false sends the callback extras instead.
     * Only the handler's message 300 sets it to false.
     */
    private boolean useVoiceCall =true;
    private ImageView soundIcon;
    private SLoadingIndicatorView voiceIndicator;
    private ImageView phoneIcon;

    private boolean isVerifying = false;

    private View rootView;
    private Dialog loadingDialog;

    private EditText phoneInput;

    private EditText codeInput;
    private LinearLayout verifyLayout;
    private TextView resendText;

    private TextView hintText;
    private CheckBox checkBox;

    private ResendCodeTimer resendTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.grid_call_activity);
        context = this;

        initViews();

        initKeyboard();

        requestAudioPermission();

        initSpeech();

        // Read before ECDevice.initial so the asynchronous onInitialized callback can put it into
        // the login params; when nothing is stored it is the empty string.
        username = PreferenceUtils.getString("username", "");

        // The SDK is set up and logged in only once per process; later activity creations skip
        // this block. onDestroy undoes it with unInitial.
        if (!ECDevice.isInitialized()) {
            ECDevice.initial(context, new ECDevice.InitListener(){
                @Override
                public void onInitialized() {
                    Log.i("","初始化SDK成功");
                    ECInitParams params = ECInitParams.createParams();
                    params.setUserid(username);
                    params.setAppKey(FileAccessor.getAppKey());
                    params.setToken(FileAccessor.getAppToken());
                    params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
                    params.setMode(ECInitParams.LoginMode.AUTO);
                    ECDevice.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener(){
                        @Override
                        public void onConnect() {}
                        @Override
                        public void onDisconnect(ECError ecError) {}
                        @Override
                        public void onConnectState(ECDevice.ECConnectState state,
                                                   ECError error) {
                            // Failures and successes are only logged; error code 175004 gets its
                            // own log line, separate from every other login failure code.
                            if (state == ECDevice.ECConnectState.CONNECT_FAILED) {
                                if (error.errorCode == 175004) {
                                    Log.i("","==帐号异地登陆");
                                }
                                else {
                                    Log.i("","==其他登录失败,错误码："+error.errorCode);
                                }
                            } else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
                                Log.i("","==登陆成功");
                            }
                        }
                    });
                    // Login is attempted only when the params validate; otherwise the SDK stays
                    // initialized but not logged in.
                    if (params.validate()) {
                        ECDevice.login(params);
                    }
                }
                @Override
                public void onError(Exception exception) {
                    Log.i("", ("初始化SDK失败" + exception.getMessage()));
                }
            });
        }
        // Ringtone built from a raw resource in this package; onEvent plays it when speech
        // recognition finds a number.
        Uri uri = Uri.parse("android.resource://"
                + context.getPackageName() + "/" + R.raw.sound_02);
        ringtone = RingtoneManager.getRingtone(context, uri);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume. A number filled in by a returning screen
        // is therefore dialed at once through performClick and then cleared here.
        numberInput.setText("");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ECDevice.unInitial();
    }
    /**
     * 百度语音识别模块
     * @param name
     * @param params
     * @param data
     * @param offset
     * @param length
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        Log.d("onEvent：","======"+params);
        Log.d("name：","======"+name);
        // Partial results may arrive many times during one recognition session, so each one is
        // checked for a phone number as it comes in.
        if (name.equals("asr.partial")) {
            Log.d("识别结果：", "======" + params);
            JSONObject json = JSON.parseObject(params);
            String content = json.getString("best_result");
            String pattern = "[^0-9]";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(content);
            // All non-digits are stripped. For example, best_result "2013812345678" stays as is,
            // and spoken text with words around the digits keeps only the digits.
            content = m.replaceAll("").trim();
            // The first gate checks the whole digit string; after cutting to the first "1" it is
            // checked again, since the cut can leave fewer than 11 digits.
            if (content.contains("1") && content.length() >= 11) {
                int index = content.indexOf("1");
                content = content.substring(index, content.length());
                if (content.length() >= 11) {
                    stopRecognition();
                    index = content.indexOf("1");
                    // Trace: "2013812345678" has its first "1" at index 2, which gives
                    // "13812345678" (11 digits); substring(0, 11) then keeps exactly 11 digits.
                    content = content.substring(index, 11);
                    // play Audio Resource after match pattern
                    ringtone.play();
                    // Appended, not set; startRecognition is reached from the sound icon only
                    // after the field has been cleared.
                    numberInput.append(content);
                   }
            }
        }
        // When the recognizer ends its session, the UI and listener are reset even if no number
        // was found.
        if (name.equals("asr.exit")) {
            Log.d("检测到单次识别结束：", "======" + params);
            stopRecognition();
        }
    }

    private void initSpeech() {
        // Creates the recognizer and registers this activity as its listener, so results reach
        // onEvent.
        eventManager = EventManagerFactory.create(this, "asr");
        eventManager.registerListener(this); //  EventListener 中 onEvent方法
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("accept-audio-volume", true);
        params.put("pid", 1536);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 800);
        params.put("prop", 10008);
    }

    private void startRecognition() {
        soundIcon.setVisibility(View.GONE);
        voiceIndicator.setVisibility(View.VISIBLE);
        // Registered again on every start, because stopRecognition unregisters the listener;
        // without this, later sessions would deliver no events to onEvent.
        eventManager.registerListener(this);

        // Swaps the sound icon for the animated indicator, then starts recognition with an empty
        // JSON parameter object.
        eventManager.send("asr.start", "{}", null, 0, 0);
    }

    private void stopRecognition() {
        soundIcon.setVisibility(View.VISIBLE);
        voiceIndicator.setVisibility(View.GONE);
        // Cancels the session and detaches the listener, so no further partial results can append
        // digits after a match.
        eventManager.send("asr.cancel", "{}", null, 0, 0);
        eventManager.unregisterListener(this);
    }

    public static int resultFlag;

    /**
     * Input longer than 10 characters is cut to its first 11 and shown, e.g. "138123456789"
     * becomes "13812345678". Shorter non-empty input only vibrates, and empty input does nothing.
     */
    public static void showDialedNumber(String fillString) {
        if (fillString.length() > 10) {
            resultFlag = 0;
            fillString = fillString.substring(0, 11);
            numberInput.setText(fillString);
        } else {
            if (fillString.length() > 0) {
                MediaUtils.vibrate();
            }
        }
    }

    private void showCallMenu() {
        View popView = getLayoutInflater().inflate(R.layout.call_pop_layout, null, false);

        // A touch anywhere on the popup content closes it and drops the reference; returning false
        // lets the touch still reach the list rows.
        popView.setOnTouchListener((view, motionEvent) -> {

            if (null != callPopup && callPopup.isShowing()) {
                callPopup.dismiss();
                callPopup = null;
            }
            return false;
        });

        //读取菜单的文字数组
        callListArray1 = getResources().getStringArray(R.array.call_list_array_1);
        callListArray2 = getResources().getStringArray(R.array.call_list_array_2);
        callListArray3 = getResources().getStringArray(R.array.call_list_array_3);

        //获取菜单中的listview
        popList = (ListView) popView.findViewById(R.id.lv_call_pop_list);

        //设置listView的适配器
        CallPopAdapter adapter = new CallPopAdapter(selfActivity,callListArray1,callListArray3,messageHandler,callType);
        popList.setAdapter(adapter);

        //创建popupWindow
        callPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        //setOutsideTouchable为true表示设置外部可点击
        callPopup.setOutsideTouchable(true);
    }

    // 初始化数字键盘控件的adapter和单击事件
    private void initKeyboard() {
        keyboardGrid = (MyGridLayout) this.findViewById(R.id.mg_call_keyboard);
        keyboardGrid.setGridAdapter(new MyGridLayout.GridAdatper() {
            // 返回指定位置上显示的View
            @Override
            public View getView(int position) {
                // keyNumText and keyLetterText are overwritten for each cell, so after layout they
                // refer to the last cell built.
                View view = LayoutInflater.from(selfActivity).inflate(R.layout.call_keyboard_item, null);

                keyNumText = (TextView) view.findViewById(R.id.tv_keyboard_item_num);
                keyLetterText = (TextView) view.findViewById(R.id.tv_keyboard_item_letter);

                keyNumText.setText(keyLabels[position]);
                // Position 11 has an empty label and shows the delete drawable instead.
                if (position == 11)
                    keyNumText.setBackgroundResource(R.drawable.dele_keyboard);
                return view;
            }

            @Override
            public int getCount() {
                return keyLabels.length;
            }
        });
        // 单击键盘指定位置，在文本框相应光标位置插入数字
        keyboardGrid.setOnItemClickListener(new MyGridLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Insertions go at the cursor, not at the end, so moving the cursor lets digits be
                // placed in the middle of the number.
                int index = numberInput.getSelectionStart();
                Editable edit = numberInput.getText();
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 10:
                        edit.insert(index, keyLabels[position]);// 在光标所在位置插入文字
                        break;
                    // The "*" key inserts nothing; it only moves the cursor to the start of the
                    // field.
                    case 9: // 光标移到开头
                        numberInput.setSelection(0);
                        break;
                    case 11: // 删除前一个字符
                        int index1 = numberInput.getSelectionStart();
                        // At cursor position 0 there is no previous character, so the delete key
                        // does nothing.
                        if (index1 != 0) {
                            numberInput.getText().delete(index1 - 1, index1);
                        }
                        break;
                }
            }
        });

    }

    // 初始化界面控件
    @SuppressLint("NewApi")
    private void initViews() {

        titleText = (TextView) findViewById(R.id.headtext);
        backButton = (Button) findViewById(R.id.headimg);
        callTypeButton = (Button) findViewById(R.id.headbutton);
        callTypeButton.setVisibility(View.VISIBLE);
        downDrawable = getResources().getDrawable(R.drawable.global_down);
        // The left bound of 5 shifts the drop-down arrow inside its box; it is placed as the
        // button's right-hand compound drawable.
        downDrawable.setBounds(5, 0, downDrawable.getMinimumWidth(),
                downDrawable.getMinimumHeight());
        callTypeButton.setCompoundDrawables(null, null, downDrawable, null);
        titleText.setText("打电话");

        // Defaults to 1 (network call) when no preference has been saved; values other than 0 and
        // 1 leave the button text unset.
        callType = PreferenceUtils.getInt("calltype", 1);
        if(callType == 0){
        	callTypeButton.setText("本机拨打");
        }else if(callType == 1){
        	callTypeButton.setText("网络电话");
        }
        callTypeButton.setTextSize(12);

        backButton.setOnClickListener(this);
        callTypeButton.setOnClickListener(this);

        voiceIndicator = findViewById(R.id.voicLine);
        soundIcon = findViewById(R.id.iv_call_sound);
        soundIcon.setOnClickListener(this);
        voiceIndicator.setOnClickListener(this);

        findViewById(R.id.iv_call_scan).setOnClickListener(this);
        findViewById(R.id.tv_call_mail_list).setOnClickListener(this);

        selfActivity = this;
        contactAdapter = new SimpleAdapter(selfActivity, contactData,
                R.layout.call_list_item, new String[]{ "mobile", "man" },
                new int[]{ R.id.tv_call_list_num, R.id.tv_name });
        numberInput = (AutoCompleteTextView) findViewById(R.id.et_call_result);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // Runs on every edit, including text set by code, so scan, voice or contact picks
                // also refresh the contact list.
                if(length>0){
                    if(length>3)
                        StringUtils.updateInput(numberInput,s.toString());
                    searchContacts(String.valueOf(s));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable editable) {}
        });

        disableSoftKeyboard();

        mailListText = findViewById(R.id.tv_call_mail_list);

        recordText = findViewById(R.id.tv_call_record);
        recordText.setOnClickListener(this);

        phoneIcon = findViewById(R.id.iv_call_phone);
        phoneIcon.setOnClickListener(this);

        contactList = findViewById(R.id.lv_call_phone_list);
        contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        contactList.setAdapter(contactAdapter);
    }

    /**
     * Clears the list and then rebuilds it from the database. Exactly four characters use the
     * four-digit query, and longer input uses the number query. For three characters or fewer no
     * query runs, and the list stays empty.
     */
    private void searchContacts(String searchName){

        contactData.clear();
        contactAdapter.notifyDataSetChanged();
        KDGApplication.dbHelper.open();

        try {
            Cursor cursor = null;
            if(searchName.length() > 3){
                if(searchName.length() == 4)
                    cursor = KDGApplication.dbHelper.queryByFourDigits(searchName);
                else
                    cursor = KDGApplication.dbHelper.queryByNumber(searchName);
            }
            int length = cursor.getCount();

            if (length > 0) {

                // Reads rows in cursor order, one per result count. A null or empty name becomes
                // "" so the name view is cleared rather than left showing a stale value.
                while (length > 0) {
                    HashMap<String, String> item = new HashMap<String, String>();
                    contactData.add(item);
                    item.put("mobile", cursor.getString(0));

                    if(!TextUtils.isEmpty(cursor.getString(1)))
                        item.put("man", cursor.getString(1));
                    else
                        item.put("man", "");

                    length--;
                    cursor.moveToNext();
                }
                contactAdapter.notifyDataSetChanged();

                // Picking a row fills the field, remembers the name for the call screen, and dials
                // at once through the phone icon.
                contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        numberInput.setText(contactData.get(position).get("mobile"));
                        contactName = contactData.get(position).get("man");
                        phoneIcon.performClick();
                    }
                });
            }
            // The cursor is closed only on the normal path; any exception inside this try is
            // swallowed and leaves whatever rows were added so far.
            cursor.close();

        }catch (Exception e){
        }
    }

    public void disableSoftKeyboard() {
        // On API 10 and below, input type TYPE_NULL stops the soft keyboard from appearing. Later
        // versions instead use reflection to turn off showing it on focus.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            numberInput.setInputType(InputType.TYPE_NULL);
        } else {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            try {
                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(numberInput, false);
            } catch (Exception e) {
            }

            // Tried separately from the first method name so that a missing method under one name
            // does not stop the attempt under the other; failures are ignored.
            try {
                setShowSoftInputOnFocus = cls.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(numberInput, false);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View mView) {//重写onClick方法
        switch (mView.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.iv_call_scan:
                Intent scanIntent = new Intent();
                scanIntent.putExtra("tag", "1");
                scanIntent.putExtra("type", 1);
                scanIntent.putExtra("title", "扫描手机号");
                scanIntent.setClass(selfActivity, ScanOrderActivity.class);
                // Request code 11; onActivityResult reads the scanned number from the "results"
                // extra.
                startActivityForResult(scanIntent, 11);
                break;
            case R.id.headbutton:
                // Acts as a toggle: a second tap while the menu is open closes it without
                // rebuilding.
                if (null != callPopup && callPopup.isShowing()) {
                    callPopup.dismiss();
                    return;
                }
                showCallMenu();
                callPopup.showAsDropDown(mView);
                break;

            case R.id.iv_call_sound:
                // The field is cleared first because onEvent appends the recognized number.
                numberInput.setText("");
                startRecognition();
                break;
            case R.id.tv_call_mail_list:
                Intent listIntent = new Intent();
                listIntent.setClass(selfActivity, AddPhoneActivity.class);
                // Request codes 20 (contact list) and 30 (call records) both return "mobile" and
                // "name" extras.
                startActivityForResult(listIntent, 20);
                break;
            case R.id.tv_call_record:
                Intent recordIntent = new Intent();
                recordIntent.setClass(selfActivity, CallRecordActivity.class);
                startActivityForResult(recordIntent, 30);
                break;
            case R.id.iv_call_phone: {
                // Whitespace is removed before checking, so a value shown with spaces still counts
                // as 11 digits.
                mobileNumber = org.apache.commons.lang.StringUtils.deleteWhitespace(numberInput.getText().toString());
                if (TextUtils.isEmpty(mobileNumber) || mobileNumber.length() != 11) {
                    ToastUtils.show(this, "请输入正确的号码！");
                } else {
                    // callType 0 places a device call through PhoneUtils; 1 opens the VoIP screen.
                    // Any other value does nothing.
                    if (callType == 0) {
                        PhoneUtils.call(this, mobileNumber);
                    } else if (callType == 1) {
                        startCall();
                    }
                }
            }
            break;
            case R.id.voicLine:
                stopRecognition();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen returns without touching the field or dialing.
        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 11:
                mobileNumber = data.getStringExtra("results");
                // A scan carries no name, so the number itself is used as the display name on the
                // call screen.
                contactName  = mobileNumber;
                numberInput.setText(mobileNumber);
                // Each result path reuses the phone icon's click handler, so the 11-character
                // check and call-type choice are applied the same way.
                phoneIcon.performClick();
            break;
            case 20:
                mobileNumber = data.getStringExtra("mobile");
                contactName  = data.getStringExtra("name");
                numberInput.setText(mobileNumber);
                phoneIcon.performClick();
            break;
            case 30:
                mobileNumber = data.getStringExtra("mobile");
                contactName  = data.getStringExtra("name");
                numberInput.setText(mobileNumber);
                phoneIcon.performClick();
            break;
            default: break;
        }
    }

    private void emptyInit() {
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case MSG_SHOW_CALL_TYPE:
                    // Applies the type chosen in the popup, closes the popup, and saves the type
                    // so initViews restores it next time.
                    callType = msg.arg1;
                    if (callPopup.isShowing()) {
                        callPopup.dismiss();
                    }
                    if (callType == 0) {
                        callTypeButton.setText("本机拨打");
                        PreferenceUtils.putInt("calltype", 0);
                    } else if (callType == 1) {
                        callTypeButton.setText("网络电话");
                        PreferenceUtils.putInt("calltype", 1);
                    }
                    break;
				case 500:
					//60秒倒计时
					resendTimer = new ResendCodeTimer(1000*60, 1000);
					resendTimer.start();
					break;
				case 300:
					// Callback result: the loading dialog is closed and the flag is switched
					// before startCall, so the intent carries the callback extras. The flag stays
					// false for the rest of this activity's life, so later network calls take the
					// callback branch too.
					loadingDialog.dismiss();
					String result = msg.getData().getString("result");
					useVoiceCall = false;
					startCall();
					Log.e("回拨返回值：", result);
					break;
            }
        }
    };

    private void startCall(){

        Intent intent = new Intent(selfActivity, VoIPCallActivity.class);
        // Sets the helper's static flag before the call screen starts.
        VoIPCallHelper.mHandlerVideoCall = false;

        // The display name falls back to the number when no contact name was chosen.
        if(!TextUtils.isEmpty(contactName))
            intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", contactName);
        else
            intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NAME", mobileNumber);

        intent.putExtra("con.yuntongxun.ecdemo.VoIP_CALL_NUMBER", mobileNumber);
        intent.putExtra("com.ccp.phone.call_type", ECVoIPCallManager.CallType.DIRECT);
        intent.putExtra("con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL",true);

        if(useVoiceCall) {
            intent.putExtra("con.yuntongxun.ecdemo.intent.ACTION_VOICE_CALL", true);
        }else {
            intent.putExtra("con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALLBACK", true);
            intent.putExtra("trans_mobile", username);
        }
        selfActivity.startActivity(intent);

        // Cleared after each launch, so a later call typed by hand does not show the previous
        // contact's name.
        contactName ="";
    }

    private void requestAudioPermission() {
        // Builds the list of permissions not yet granted and requests only those, with request
        // code 123; if all are granted, no dialog is shown.
        String[] needPermissions = new String[1];
        needPermissions[0] = "android.permission.RECORD_AUDIO";
        List<String> permissions = new ArrayList<>();
        for (String permission : needPermissions) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) { //这个是权限判断是否授权的方法
                permissions.add(permission);
            }
        }
        String[] permissions2 = new String[permissions.size()];
        if (!permissions.isEmpty()) {
            //请求授权
            ActivityCompat.requestPermissions(this, permissions.toArray(permissions2), 123);
        }
    }


    public void requestVerifyCode(String resendFlag) {
        String mobile = phoneInput.getText().toString();
        // The number must be exactly 11 characters before any request is sent; otherwise focus
        // returns to the input.
        if (mobile.length() != 11) {
            ToastUtils.show(this, "请输入正确手机号码！");
            phoneInput.requestFocus();
            return;
        }
        loadingDialog = ExpressApi.createLoadingDialog(this, "正在获取验证码...");
        loadingDialog.show();
        ExpressApi.getInstance().sendVerifyCode(mobile, resendFlag, "",
                new OkHttpDns.Callback() {
                    @Override
                    public void execute(int p_states, String result, List<Cookie> responseHeader) {
                        // p_states -1 means a response body to parse. return_code below 0 shows
                        // return_info; 0 starts the resend countdown through message 500.
                        if (p_states == -1) {
                            System.out.println(result);
                            JSONObject obj = JSON.parseObject(result);
                            int returncode = Integer.parseInt(obj.getString("return_code"));
                            final String returninfo = obj.getString("return_info");
                            loadingDialog.dismiss();
                            if (returncode < 0) {
                                messageHandler.post(new Runnable() {
                                    public void run() {
                                        ToastUtils.show(GridCallActivity.this, returninfo);
                                        loadingDialog.dismiss();
                                    }
                                });
                                return;
                            } else {
                                Message msg = new Message();
                                if (returncode == 0) {
                                    msg.what = 500;
                                    messageHandler.sendMessage(msg);
                                    return;
                                }
                            }
                        }
                        // Every other path sends p_states itself as the message code to
                        // messageHandler, which acts only on the codes it has cases for.
                        messageHandler.sendEmptyMessage(p_states);
                    }
                }, context);
    }
    /**
     * 验证码重新获取倒计时
     * **/
    class ResendCodeTimer extends CountDownTimer {

		public ResendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			//结束后显示
			resendText.setText("重新获取");
			resendText.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			//倒计时期间不可点击
			resendText.setClickable(false);
			// Shows whole seconds left, rounded down; for example, 59500 ms left shows "59秒".
			resendText.setText((millisUntilFinished / 1000L) + "秒");
		}
	}

    @Override
    public boolean onLongClick(View v) {
        // Clears the whole number; returning false does not consume the long press, so other
        // handling of it still runs.
        numberInput.setText("");

        return false;
    }
}
