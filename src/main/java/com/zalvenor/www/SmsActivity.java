/*
 * Runs a phone-number entry screen. Numbers arrive by typing, speech, scanning or batch add, each
 * is stored as a database row with an order id and grid, and the collected rows are then submitted
 * as an SMS send, a voice call plan or a stored-group send. The intent extra "tag" sets modeTag,
 * which picks the layout, the tables and the submit call. Modes "0" and "1" use the shared mobile
 * table and upload pending rows from a one-minute Timer, while "2" and "3" keep rows under the
 * group key stampId and save that group in onPause. Network callbacks and the batch delete report
 * back to uiHandler as numbered messages, and the handler closes the loading dialog before acting
 * on each one. mobileList backs the visible list and allMobileList the duplicate check, and spoken
 * numbers are written into mobileInput so they pass through the same MobileTextWatcher checks as
 * typed ones.
 */
package com.zalvenor.www;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.quavara.PreviewActivityAuto;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.adapter.MobileListAdapter;
import com.zalvenor.www.adapter.SoundListAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.custom.phonelist.CharacterParser;
import com.zalvenor.www.custom.phonelist.ContactBean;
import com.zalvenor.www.bean.CloudDownBean;
import com.zalvenor.www.bean.ListItemSound;
import com.zalvenor.www.bean.Mobilelist;
import com.zalvenor.www.bean.ShipperBean;
import com.zalvenor.www.bean.Sound;
import com.zalvenor.www.bean.SyncBean;
import com.zalvenor.www.bean.Txt;
import com.zalvenor.www.custom.ClearEditText;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.callback.HttpCallback;
import com.zalvenor.www.sqlite.DatabaseMobile;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CommonUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.MediaUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.util.VoiceManager;
import com.waveview.SLoadingIndicatorView;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * One instance is the click, list-item, spinner and speech-event listener for all of its views and
 * popups. For that reason onClick and onItemSelected branch on the view id, and onEvent branches
 * on the event name.
 */
public class SmsActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, EventListener {
    /**
     * Public and static, so a single value is shared by every instance. It is 1 while the list is
     * in multi-select mode, set by LongClickListener and reset to 0 by btncancel, orderid_mode,
     * restartVoiceRecognition, onResume and messages 70 and 80.
     */
    public static int selectMode;
    /**
     * 1 after btnall selected every row and 0 after it cleared them or after select mode ended;
     * btnall chooses selectAll or unselectAll from this value.
     */
    public static int selectAllFlag;
    /**
     * Static fields, set by initViews in each onCreate. uiHandler, both text watchers, onEvent and
     * the delete paths all write into these two views.
     */
    private static AutoCompleteTextView mobileInput;
    private static EditText orderIdInput;
    /**
     * Fields of the edit board popup. bindEditView rebinds them each time onItemClick inflates a
     * new board, so they are only valid while that board is showing.
     */
    private EditText mobileEdit;
    private EditText orderIdEdit;
    private EditText daofuEdit;
    private Spinner editGridSpinner;
    /**
     * Row open in the edit board and its index in mobileList. edit_ok_btn replaces the entry at
     * this index, and edit_del_btn removes this same object from both lists.
     */
    private Mobilelist editingMobile;
    private int editingPosition;
    /**
     * Multi-select action bar with the select-all, delete and cancel buttons. Every path that ends
     * select mode hides it.
     */
    private LinearLayout selectBar;
    private ListView listView;
    /**
     * Rebuilt by loadLocalList and reloadMobileList over mobileList, and handed uiHandler so it
     * can post messages back to this screen.
     */
    private MobileListAdapter mobileAdapter;
    private Spinner gridSpinner;
    private ArrayAdapter<String> gridAdapter;
    private List<Mobilelist> mobileList;
    /**
     * Database id of the row being edited and its Int2 type. Type 2 rows are deleted locally only,
     * types 1 and 3 are also deleted through deleteMobilesRemote, and only type 1 edits are
     * uploaded straight away.
     */
    private int editingId;
    private int editingType;
    /**
     * Batch-delete popup; showBatchDeleteDialog wires its buttons after btnDelete inflates it.
     */
    private View deleteDialogView;
    private TextView expressNameText;
    private ImageView batchAddButton;
    /**
     * Speech recognizer built in initEventManager. It is driven by sending event names such as
     * "asr.start" and "asr.cancel", and its results come back through onEvent.
     */
    private EventManager eventManager;
    private CheckBox autoCheckBox;
    private CheckBox meanwhileCheckBox;
    private LinearLayout selectSmsLayout;
    private TextView soundEmptyText;
    /**
     * Voice template key returned by VoicetplActivity. It is persisted as "voice_tpl_key" and sent
     * along by submitSmsPlan.
     */
    private String voiceKey;
    /**
     * SMS template key, read from "setsoutlinetplkey". submitSmsPlan clears it when neither
     * fallback box is checked.
     */
    private String tplKey;
    private View soundItemView;
    // 语音模板
    private SoundListAdapter.SoundItemHolder soundViewHolder;
    /**
     * Sound template shown in soundItemView. When it is null, soundEmptyText takes the place of
     * the item.
     */
    private ListItemSound selectedSound;
    private Calendar calendar;
    /**
     * Shared progress dialog. Each request replaces it, and uiHandler dismisses whichever one is
     * current on every message it receives.
     */
    private Dialog loadingDialog;
    private Context context;
    /**
     * Pinyin converter that fills the sort letters of contacts downloaded through message 6.
     */
    private CharacterParser contactHelper;
    /**
     * Confirm view for a single-row delete, inflated by message 700.
     */
    private View itemDeleteView;
    private SLoadingIndicatorView voiceIndicator;
    private TextView choiceSmsText;
    private Button okButton;
    /**
     * Group name input used in modes 2 and 3. When it is left empty, onPause saves its hint
     * instead, and textWatcher keeps that hint equal to groupName.
     */
    private ClearEditText groupNameInput;
    private LinearLayout loginLayout;
    /**
     * Task of the current sync timer; startSyncTimer replaces it only when it builds a new Timer.
     */
    private TimerTask syncTask;
    private LinearLayout emptyLayout;
    /**
     * Scan note popup and its checkbox. The popup is shown before scanning until the "isnote"
     * preference is set.
     */
    private View scanNoteView;
    private CheckBox noteCheckBox;
    private ImageView cameraButton;
    /**
     * Played for blacklisted numbers and before each duplicate prompt.
     */
    private Ringtone errorRingtone;
    /**
     * Played when an inserted number has no contact row yet.
     */
    private Ringtone beepRingtone;
    /**
     * Played when an inserted number already has a contact row.
     */
    private Ringtone dupRingtone;
    /**
     * True only when the "black" preference is the empty string. With the default "1",
     * MobileTextWatcher checks each number against phoneBlackList.
     */
    private boolean blackDisabled;
    /**
     * Played after a successful submit whose info is not "99".
     */
    private Ringtone successRingtone;
    private TextView qrcodeButton;
    private ImageView voiceButton;
    private TextView tplText;
    private Button sendButton;
    private LinearLayout smsBottomLayout;
    private LinearLayout voiceBottomLayout;
    private TextView sendVoiceButton;
    /**
     * Null whenever no sync timer is running, which is how startSyncTimer avoids stacking a second
     * timer.
     */
    private Timer syncTimer;
    private Button headImageButton;
    private Button selectAllButton;
    private Button deleteButton;
    private Button cancelButton;
    private TextView titleText;
    private TextView countText;
    private TextView orderModeText;
    private TextView addressHintText;
    /**
     * Send popup built by setupRemindView. It is closed by board_close and by the success messages
     * 8 and 200.
     */
    private View remindView;
    private TextView resultText;
    private TextView tplContentText;
    private Button dateButton;
    private Button timeButton;
    private LinearLayout clockLayout;
    /**
     * Edit board popup; a new one is inflated on every list item click.
     */
    private View editBoardView;
    private Button editDelButton;
    private EditText editNumInput;
    /**
     * Numbers collected by buildSendJson whose contact column is null or "0". Message 200 writes
     * them to the contacts table on a background thread.
     */
    List<ContactBean> newContacts = new ArrayList<>();
    /**
     * Rows waiting to be uploaded, refilled by collectSyncData. Message 1 marks the ids in this
     * list as synced, so it must still hold the uploaded batch when that message arrives.
     */
    private List<SyncBean> syncList = new ArrayList<>();
    private boolean uploading = false;
    /**
     * Mirrors the batch-delete checkbox. When true, the selected type 1 and type 3 rows are also
     * deleted on the server.
     */
    private boolean priceChecked = false;
    /**
     * Grid picked in the edit board spinner. onItemSelected writes it and edit_ok_btn saves it.
     */
    private String editGridName = "";
    /**
     * 1 while the with-order-id radio button is checked and 2 otherwise. It is passed as a string
     * to submitSms and submitRemind.
     */
    private int sendMode = 1;
    /**
     * Row count of the last buildSendJson cursor, used for the cost line in setupRemindView.
     */
    private int totalToSend = 0;
    /**
     * Empty means send now. Otherwise it holds dateText, a space and timeText, for example a date
     * followed by "9:5:00".
     */
    private String sendDateTime = "";
    /**
     * Recent rows that DateUtils.isRecent accepts. In modes 0 and 1, MobileTextWatcher searches
     * this list for an earlier entry of the same number.
     */
    private List<Mobilelist> allMobileList = new ArrayList<>();
    /**
     * Grid from the main spinner. It is stored with each inserted row and restored from the
     * preference "pos".
     */
    private String selectedGrid = "";
    /**
     * Number of rows in mobileList. It is adjusted by hand on each add and delete and displayed by
     * updateTotalCount.
     */
    private int totalCount = 0;
    /**
     * 1 after startVoiceRecognize and 0 after stopVoiceRecognition or a camera path;
     * restartVoiceRecognition only acts while it is 0.
     */
    public int recognizeState = 0;
    /**
     * Replaced with Settings.Secure.ANDROID_ID in initViews and sent with each server call.
     */
    private String deviceId = "111";
    /**
     * Shipper mark and name chosen by message 4 or read from preferences. insertMobileRecord
     * stores both with every inserted row.
     */
    private int markId = 0;
    private String markName = "快递";
    /**
     * Login name and token from preferences. userName also prefixes per-user preference keys such
     * as userName + "mark".
     */
    private String userName = "";
    private String userToken = "";
    /**
     * Next order id as stored under "setsorderid", reloaded in onResume.
     */
    private String savedOrderId = "";
    /**
     * Time of the last spoken number written to mobileInput; results within 1000 ms of it are
     * dropped. It starts at construction time, so results in the first second are dropped as well.
     */
    private long sContacts = System.currentTimeMillis();
    /**
     * JSON parameter text built once by initEventManager and sent with every "asr.start".
     */
    private String asrParams = null;
    /**
     * Comma-separated ids collected by buildSendJson in modes 0 and 1, for example "4,6,9".
     * markMobilesSent receives them after a successful submit.
     */
    private String sendIds = "";
    /**
     * Created during construction on the main thread, so handleMessage runs there. Timer and HTTP
     * callbacks send it a "what" code instead of touching the list or the database views
     * themselves.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String res;
            String res2;
            // Runs for every message, including bare status codes forwarded with
            // sendEmptyMessage(status) that match no case below. Because of this, any callback
            // reply closes the current progress dialog.
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
            switch (msg.what) {
                case 0:
                    // what 0 carries a phone number under key "m", and an empty string is ignored.
                    // Setting the text after requestFocus sends the number through
                    // MobileTextWatcher exactly like typed input.
                    String phone = msg.getData().getString("m");
                    if (!phone.equals("")) {
                        mobileInput.requestFocus();
                        mobileInput.setText(phone);
                        mobileInput.setSelection(mobileInput.length());
                    }
                    break;
                case 1:
                    if (uploading) {
                        ToastUtils.showToast(context, "上传成功");
                        Log.e("上传结束-----", "上传成功");
                    }
                    // what 1 follows a successful uploadSyncData. The non-null ids in syncList are
                    // joined with commas, so ids 3 and 8 become "3,8", and passed to markSynced
                    // through deleteSyncIds.
                    String sendId = "";
                    for (int i = 0; i < syncList.size(); i++) {
                        if (syncList.get(i).getId() != null) {
                            if (sendId.length() == 0) {
                                sendId = syncList.get(i).getId();
                            } else {
                                sendId = sendId + "," + syncList.get(i).getId();
                            }
                        }
                    }
                    deleteSyncIds(sendId);
                    // After marking, the list is reloaded and pending rows are collected again. If
                    // rows remain they are uploaded at once, so uploads chain until
                    // collectSyncData finds none and this case returns early.
                    reloadMobileList();
                    collectSyncData();
                    if (!hasSyncData) {
                        return;
                    }
                    Type listType2 = new TypeToken<List<SyncBean>>() {
                    }.getType();
                    Gson gson2 = new Gson();
                    String json2 = gson2.toJson(syncList, listType2);
                    uploadSyncData(json2);
                    break;
                case 2:
                    // what 2 means the server asked for a fresh login: the login screen opens and
                    // this screen finishes.
                    ToastUtils.showToast(context, "请重新登录!");
                    ToastUtils.openActivity(context, LoginActivity.class);
                    finish();
                    break;
                case 3:
                    // what 3 follows a successful server delete. The sync timer stopped before the
                    // delete is restarted here, and the counter is recomputed from mobileList.
                    startSyncTimer();
                    ToastUtils.showToast(context, "删除成功");
                    totalCount = mobileList.size();
                    updateTotalCount(totalCount);
                    break;
                case 4:
                    res = msg.getData().getString("res");
                    // what 4 carries the shipper list from fetchSubmitData as a JSON array under
                    // "res".
                    JSONArray json = JSON.parseArray(res);

                    List<ShipperBean> list = new ArrayList<>();
                    for (int i = 0; i < json.size(); i++) {
                        ShipperBean shipper = parseShipper(json.getJSONObject(i));
                        list.add(shipper);
                    }
                    // A saved mark of 0 means no shipper has been chosen for this user. The first
                    // shipper then becomes the default and is saved under userName + "mark" and
                    // "markname". An empty list opens BrandMangerActivity and finishes this
                    // screen. The mark must be numeric text for parseInt.
                    if (PreferenceUtils.getInt(userName + "mark", 0) == 0) {
                        if (list.size() > 0) {
                            markId = Integer.parseInt(list.get(0).getMark());
                            markName = list.get(0).getShipper_name();
                            PreferenceUtils.putInt(userName + "mark", markId);
                            PreferenceUtils.putString(userName + "markname", markName);
                        } else {
                            Intent intent = new Intent(context, BrandMangerActivity.class);
                            intent.putExtra("tag", "sms");
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        // Once a mark has been saved, the saved choice wins over the order of the
                        // server list.
                        markId = PreferenceUtils.getInt(userName + "mark", 0);
                        markName = PreferenceUtils.getString(userName + "markname", "快递");
                    }
                    expressNameText.setText(markName);
                    break;
                case 6:
                    res2 = msg.getData().getString("res");
                    if (TextUtils.isEmpty(res2)) {
                        return;
                    }
                    Gson gson = new Gson();
                    // what 6 carries cloud contact changes. The returned vid is saved under "vid_"
                    // + userName, and the next fetchCloudData sends it back.
                    CloudDownBean cloudBean = gson.fromJson(res2, CloudDownBean.class);
                    PreferenceUtils.putString("vid_" + userName, cloudBean.getVid());
                    final List<CloudDownBean.ChangeInfo> datas = new ArrayList<>();
                    datas.addAll(cloudBean.getData());
                    final List<ContactBean> contactBeanList = new ArrayList<>();
                    contactBeanList.clear();
                    // The contact table is updated off the main thread. A change of type 2 deletes
                    // the contact; any other type updates the row when queryContact finds one and
                    // inserts it otherwise.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            String pinyin;
                            ContactBean changeBean;
                            String mobile;
                            for (int i = 0; i < datas.size(); i++) {
                                pinyin = contactHelper.getPinyin(datas.get(i).getMan());
                                mobile = datas.get(i).getMobile();
                                changeBean = new ContactBean();
                                changeBean.setMobile(mobile);
                                changeBean.setName(datas.get(i).getMan());
                                // Contacts with an empty name get empty sort letters instead of
                                // the converter's output.
                                if (!TextUtils.isEmpty(datas.get(i).getMan())) {
                                    changeBean.setSortLetters(pinyin);
                                } else {
                                    changeBean.setSortLetters("");
                                }
                                changeBean.setIschange("0");
                                // The last four characters are taken, so each mobile needs at
                                // least four; for example "13800138000" gives "8000".
                                changeBean.setLast4(mobile.substring(mobile.length() - 4, mobile.length()));
                                changeBean.setAddr(datas.get(i).getAddr());
                                changeBean.setNote(datas.get(i).getNote());
                                contactBeanList.add(changeBean);
                                if (datas.get(i).getType() == 2) {
                                    KDGApplication.dbHelper.open();
                                    KDGApplication.dbHelper.deleteContact(mobile);

                                } else {
                                    KDGApplication.dbHelper.open();
                                    Cursor cqu = KDGApplication.dbHelper
                                            .queryContact(mobile);
                                    int counts = cqu.getCount();
                                    KDGApplication.dbHelper.open();
                                    if (counts > 0) {
                                        KDGApplication.dbHelper.updateContact(mobile, mobile, datas.get(i).getMan(),
                                                pinyin, datas.get(i).getAddr(), datas.get(i).getNote(),
                                                mobile.substring(mobile.length() - 4, mobile.length())
                                        );
                                    } else {
                                        KDGApplication.dbHelper
                                                .insertContact(
                                                        datas.get(i).getMan(),
                                                        mobile,
                                                        datas.get(i).getNote(),
                                                        datas.get(i).getAddr(),
                                                        mobile.substring(mobile.length() - 4, mobile.length()),
                                                        pinyin
                                                );
                                    }
                                    if (cqu != null) {
                                        cqu.close();
                                    }
                                }
                            }
                        }
                    }.start();

                    break;
                case 7:
                    res2 = msg.getData().getString("res");
                    ToastUtils.showToast(context, res2);
                    break;
                case 70:
                    // what 70 ends a batch delete. Modes 2 and 3 reload their group from the
                    // database, modes 0 and 1 restart syncing and reload the mobile table, and
                    // multi-select mode ends in every case.
                    if (!modeTag.equals("0") && !modeTag.equals("1")) {
                        loadLocalList();
                    } else {
                        startSyncTimer();
                        reloadMobileList();
                    }
                    selectMode = 0;
                    selectBar.setVisibility(View.GONE);
                    selectAllFlag = 0;
                    break;
                case 71:
                    // what 71 means the batch delete threw before finishing.
                    ToastUtils.showToast(context, "删除超时，请重试！" + msg.what);
                    break;
                case 700:
                    // what 700 asks to confirm the deletion of one row; arg1 is taken as that
                    // row's index in mobileList.
                    itemDeleteView = LayoutInflater.from(context).inflate(
                            R.layout.sms_del_conf_window, null);
                    PopupUtils.show(SmsActivity.this, itemDeleteView);
                    showDeleteConfirm(msg.arg1, itemDeleteView);
                    break;
                case 8:
                    // what 8 ends a stored-group send. An info value of "99" gets its own toast,
                    // and only other values play the success sound.
                    res2 = msg.getData().getString("info");
                    if (res2.equals("99")) {
                        ToastUtils.showToast(context, "号码提交成功,请勿重复提交");
                    } else {
                        ToastUtils.showToast(context, "号码提交成功");
                        successRingtone.play();
                    }
                    KDGApplication.dbHelper.open();
                    // The sent group is deleted and autoFirst cleared, so the onPause that follows
                    // finish stops the timer instead of saving the group again.
                    KDGApplication.dbHelper.deleteGroup(stampId);
                    autoFirst = false;
                    PopupUtils.dismiss(remindView);
                    finish();
                    break;
                case 80:
                    // what 80 leaves multi-select mode and reloads the mobile table.
                    selectMode = 0;
                    selectBar.setVisibility(View.GONE);
                    reloadMobileList();
                    selectAllFlag = 0;
                    break;
                case 200:
                    // what 200 ends a successful mode 0 or mode 1 submit. Return codes below -9998
                    // also arrive here, with info "99". newContacts are written off the main
                    // thread.
                    MainActivity.isVisible = true;
                    res2 = msg.getData().getString("info");
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            KDGApplication.dbHelper.removeContacts(newContacts);
                            KDGApplication.dbHelper.saveContacts(newContacts);
                        }
                    }.start();
                    // Rows are marked sent using the ids buildSendJson gathered. syncAndExit then
                    // uploads pending edits and stops the timer, and the list is rebuilt before
                    // the toast.
                    markMobilesSent(sendIds);
                    PopupUtils.dismiss(remindView);
                    syncAndExit();
                    reloadMobileList();
                    if (res2.equals("99")) {
                        ToastUtils.showToast(context, "号码提交成功,请勿重复提交");
                    } else {
                        ToastUtils.showToast(context, "号码提交成功");
                        successRingtone.play();
                    }
                    // Last, contacts changed locally are uploaded; this step shows its own
                    // progress dialog.
                    uploadContactsChange();
                    break;
                case 81:
                    ToastUtils.showToast(context, "超时，请重试！" + msg.what);
                    break;

            }
        }
    };

    /**
     * The two halves of sendDateTime. setupRemindView resets them to today and now, and the date
     * and time pickers overwrite them.
     */
    private String dateText = "";
    private String timeText = "";
    /**
     * Key of the stored group in modes 2 and 3. initTexts fills it with a millisecond timestamp
     * for a new group, and in mode 3 onResume replaces it with the intent extra "stamp".
     */
    private String stampId = "";
    /**
     * Template of a mode 3 group. loadLocalList reads it from the group row, request 20 in
     * onActivityResult sets it, and saveGroup writes it back.
     */
    private String sendTplId = "";
    private String sendTplText = "点击选择或添加模板";
    /**
     * Multiplier for the cost line in mode 3; tplTotal does the same job in the other modes.
     */
    private int sendTplCount = 1;
    private String sendTplKey = "";
    /**
     * True until a stored group has been sent. While it is true, onPause in modes 2 and 3 saves
     * the group instead of only stopping the timer.
     */
    private boolean autoFirst = true;
    // 返回是否需要重新加载
    private boolean resumeFlag = true;
    /**
     * Name of the current group. In mode 2 it defaults to "分组" followed by groupIndex.
     */
    private String groupName = "";
    /**
     * Counter read from the preference "group" for the default group name. onDestroy advances it:
     * 10 stores 11, and 11 or more stores 1.
     */
    private int groupIndex = 1;
    /**
     * Read from userName + "_repeat". When false, duplicates are inserted without a prompt but
     * still carry repeatHint.
     */
    private boolean repeatRemind = true;
    /**
     * Cursor of the latest suggestion query, closed at the end of showMobileSuggest.
     */
    private Cursor lastCursor = null;
    /**
     * Order id and grid of the earlier row that a new number repeats, and the hint "重" + grid +
     * order id built from them. repeatHint is reset to "" before each 11-digit check and is stored
     * with the inserted row.
     */
    private String repeatOrderId = "";
    private String repeatGridName = "";
    private String repeatHint = "";
    /**
     * "1" when the inserted number already has a contact row and "0" when it does not.
     * insertMobileRecord and insertMobileRemind set it, and buildMobileItem stores it as isnew.
     */
    private String repeatFlag = "0";
    /**
     * Taken from the intent extra "tag". "0" sends SMS for the mobile table, "1" places voice
     * calls for it, "2" builds a stored group without a send bar, and "3" shows a stored group
     * with the SMS send bar.
     */
    private String modeTag = "0";
    /**
     * Selected voice template id and its type, "2" for a sound and "1" for a text template; both
     * are persisted under the "voice_tpl_*" keys.
     */
    private String voiceTplId = "";
    private String voiceTplType = "";
    /**
     * SMS template id. send_btn refuses to go on while it is empty, whatever the mode.
     */
    private String outlineTplId = "";
    /**
     * Id of the chosen sound. A value above 0 makes a template tap stop preview playback first.
     */
    private int selectedSoundId = 0;
    /**
     * Request code for VoicetplActivity, matched in onActivityResult.
     */
    private final int voiceRequestCode = 12;
    /**
     * Set at submit time: "1" when the meanwhile box is checked, "" otherwise.
     */
    private String autoFlagValue = "";
    /**
     * Digits of a spoken number that started with "1" but had fewer than 11 digits from there. It
     * is shown as an error when recognition exits.
     */
    private String partialPhone = "";
    /**
     * Read by btn_ok_submit. It is true on the button_qrcode scan path and false on the camera
     * path, and it decides where openScanOrBrand goes.
     */
    private boolean ocrFlag = false;
    /**
     * Intent extra "ocr". "0" hides the camera button and makes button_qrcode show an expired
     * notice instead of scanning.
     */
    private String ocrMode = "0";
    /**
     * Per-user lists separated by semicolons; checkBlacklist compares the whole input against each
     * entry.
     */
    private String phoneBlackList = "";
    private String orderBlackList = "";
    /**
     * Mark of the row being edited, copied into the SyncBean uploaded after an edit.
     */
    private String markCode = "";
    /**
     * Intent extra "state". "1" or "2" turns button_qrcode into a prompt whose OK button returns
     * result code 100 to the caller.
     */
    private String stateFlag = "";
    /**
     * Part count of the SMS template, read from "setsoutlinetpltotal" with a default of 1.
     */
    private int tplTotal = 1;
    /**
     * Channel for plain and stored sends: "1" SMS, "2" voice, "12" both. setupRemindView resets it
     * to "1".
     */
    private String sendTypeFlag = "1";
    /**
     * Set by collectSyncData: true when its last query returned rows, false when it returned none.
     */
    private boolean hasSyncData = false;
    /**
     * Puts groupName back as the hint whenever the group field is cleared, so that onPause's hint
     * fallback saves that name.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            if (s.length() == 0) {
                groupNameInput.setHint(groupName);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Copies the seven string fields of one shipper entry; with fastjson a missing key yields null
     * rather than an exception.
     */
    private ShipperBean parseShipper(JSONObject object) {
        ShipperBean shipper = new ShipperBean();
        shipper.setImg(object.getString("img"));
        shipper.setShipper_code(object.getString("shipper_code"));
        shipper.setShipper_name(object.getString("shipper_name"));
        shipper.setSta_id(object.getString("sta_id"));
        shipper.setState(object.getString("state"));
        shipper.setId(object.getString("id"));
        shipper.setMark(object.getString("mark"));
        return shipper;
    }

    private void deleteSyncIds(String ids) {
        KDGApplication.dbHelper.open();
        KDGApplication.dbHelper.markSynced(ids);
    }

    /**
     * Cancelled results return before any branch reads data, so the branches below can assume a
     * result intent.
     */
    @Override
    public void onActivityResult(int reqcode, int resultcode, Intent data) {
        super.onActivityResult(reqcode, resultcode, data);
        if (resultcode == RESULT_CANCELED)
            return;
        switch (reqcode) {
            case 1:
                // Request 1 appends returned text to the mobile field. Text longer than 11
                // characters is cut to its first 11, and text of 2 to 10 characters vibrates but
                // is still appended; for example "138001380001234" becomes "13800138000".
                String result = data.getStringExtra("results");
                if (result.length() > 11) {
                    result = result.substring(0, 11);
                } else if (result.length() < 11 && result.length() > 1) {
                    MediaUtils.vibrate();
                }
                mobileInput.append(result);
                break;
            case voiceRequestCode: {
                // -1 means no template was picked. The choice is stored under the "voice_tpl_*"
                // keys that initTemplates reads.
                int soundId = data.getIntExtra("data", -1);
                if (soundId == -1)
                    return;
                voiceKey = data.getStringExtra("voicekey");
                PreferenceUtils.putString("voice_tpl_key", voiceKey);
                int stype = data.getIntExtra("stype", -1);
                // For a sound template, the sound with the returned id becomes selectedSound and
                // its id is saved with type "2". With no match, selectedSound keeps its earlier
                // value.
                if (stype == Sound.STYPE_SOUND) {
                    VoiceManager.saveTemplet(this, soundId, Sound.STYPE_SOUND);
                    List<Sound> sounds = VoiceManager.getSounds(this);
                    if (sounds.size() > 0) {
                        Iterator<Sound> iterator = sounds.iterator();
                        while (iterator.hasNext()) {
                            Sound sound = iterator.next();
                            if (sound.getId() == soundId) {
                                selectedSound = Sound.convertToListItem(sound);
                                selectedSoundId = sound.getId();
                                voiceTplId = String.valueOf(sound.getId());
                                voiceTplType = "2";
                                PreferenceUtils.putString("voice_tpl_id",
                                        String.valueOf(sound.getId()));
                                PreferenceUtils.putString("voice_tpl_type", "2");
                                break;
                            }
                        }
                    }
                    // A selected sound is shown in the item view. Otherwise the empty text shows
                    // the no-template string and the item is hidden.
                    if (selectedSound != null) {
                        soundViewHolder.bind(selectedSound);
                        soundViewHolder.showDetailMode();
                        soundEmptyText.setVisibility(View.GONE);
                        soundItemView.setVisibility(View.VISIBLE);
                    } else {
                        soundEmptyText.setText(R.string._no_templet);
                        soundEmptyText.setVisibility(View.VISIBLE);
                        soundItemView.setVisibility(View.INVISIBLE);
                    }
                } else if (stype == Sound.STYPE_TXT) {
                    // A text template is shown as its content in soundEmptyText and saved with
                    // type "1". The sound item stays hidden whether or not the id was found.
                    VoiceManager.saveTemplet(this, soundId, Sound.STYPE_TXT);
                    List<Txt> txts = VoiceManager.getTxts(this);
                    Txt txt = null;
                    if (txts.size() > 0) {
                        Iterator<Txt> iterator = txts.iterator();
                        while (iterator.hasNext()) {
                            Txt item = iterator.next();
                            if (item.getId() == soundId) {
                                soundEmptyText.setText(item.getContents());
                                soundEmptyText.setTextColor(getResources().getColor(
                                        R.color.textcolor3));
                                voiceTplId = String.valueOf(item.getId());
                                voiceTplType = "1";
                                PreferenceUtils.putString("voice_tpl_id",
                                        String.valueOf(item.getId()));
                                PreferenceUtils.putString("voice_tpl_type", "1");
                                soundItemView.setVisibility(View.INVISIBLE);
                                txt = item;
                                break;
                            }
                        }
                    }
                    soundItemView.setVisibility(View.INVISIBLE);
                    soundEmptyText.setVisibility(View.VISIBLE);
                    if (txt == null) {
                        soundEmptyText.setText(R.string._no_templet);
                    }
                }
                break;
            }
            case 20: {
                // SMS template result. It is stored in the "setsoutlinetpl*" preferences that
                // initViews, initTemplates and setupRemindView read back.
                String content = data.getStringExtra("tpl_content");
                String tplId = data.getStringExtra("tpl_id");
                tplKey = data.getStringExtra("key");
                tplTotal = data.getIntExtra("total", 1);
                PreferenceUtils.putInt("setsoutlinetpltotal", tplTotal);
                PreferenceUtils.putString("setsoutlinetplid", tplId);
                PreferenceUtils.putString("setsoutlinetplcon", content);
                PreferenceUtils.putString("setsoutlinetplkey", tplKey);
                tplText.setText(content);
                outlineTplId = tplId;
                // Mode 1 also shows the content under the voice controls. Mode 3 copies the choice
                // into the group's sendTpl fields and clears resumeFlag, so the onResume that
                // follows does not reload the group row and overwrite them.
                if (modeTag.equals("1")) {
                    tplContentText.setText(content);
                }
                if (modeTag.equals("3")) {
                    sendTplId = tplId;
                    sendTplText = content;
                    sendTplCount = tplTotal;
                    sendTplKey = tplKey;
                    resumeFlag = false;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * With true, opens BrandMangerActivity with tag "auto" and allMobileList. With false, opens
     * PreviewActivityAuto: in modes 2 and 3 it passes the current group (list, stamp and name, tag
     * "1"), otherwise allMobileList with tag "0". The lists travel as Serializable extras.
     */
    private void openScanOrBrand(boolean scanOrder) {
        if (scanOrder) {
            Bundle bundle = new Bundle();
            Intent camera_intent = new Intent(context, BrandMangerActivity.class);
            bundle.putString("tag", "auto");
            bundle.putSerializable("temlist", (Serializable) (allMobileList));
            camera_intent.putExtras(bundle);
            startActivity(camera_intent);
        } else {
            Bundle bundle = new Bundle();
            Intent camera_intent = new Intent(this, PreviewActivityAuto.class);
            bundle.putBoolean("scan_order", scanOrder);
            if (modeTag.equals("2") || modeTag.equals("3")) {
                bundle.putSerializable("temlist", (Serializable) (mobileList));
                bundle.putString("tag", "1");
                bundle.putString("tamp", stampId);
                groupName = groupNameInput.getText().toString().trim();
                bundle.putString("group", groupName);
            } else {
                bundle.putString("tag", "0");
                bundle.putSerializable("temlist", (Serializable) (allMobileList));
            }
            camera_intent.putExtras(bundle);
            startActivity(camera_intent);
        }
    }

    /**
     * Click handler of the scan note checkbox, named in the layout. It stores "yes" or "" under
     * "isnote" in the "user_set" preferences and commits synchronously.
     */
    public void cb_note_click(View view) {
        SharedPreferences sp = getSharedPreferences("user_set", MODE_PRIVATE);
        if (noteCheckBox.isChecked()) {
            sp.edit().putString("isnote", "yes").commit();
        } else {
            sp.edit().putString("isnote", "").commit();
        }
    }

    /**
     * Confirm button of the scan note popup. It reuses the ocrFlag set by whichever button opened
     * the popup, then closes the popup.
     */
    public void btn_ok_submit(View view) {
        openScanOrBrand(this.ocrFlag);
        PopupUtils.dismiss(scanNoteView);
    }

    /**
     * initViews has to run first, because it finds the views and reads modeTag and stateFlag,
     * which the later steps use. clearLocalData runs once per creation, and fetchCloudData then
     * asks for contact changes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        initViews();
        initEventManager();
        initTexts();
        initClickListeners();
        contactHelper = CharacterParser.getInstance();
        mobileInput.addTextChangedListener(new MobileTextWatcher());
        clearLocalData();
        groupNameInput.addTextChangedListener(textWatcher);
        groupNameInput.setHint(groupName);
        fetchCloudData();
    }

    /**
     * Order id and grid position are re-read from preferences, where the watchers and spinner
     * saved them. Modes 0 and 1 restart syncing, reload and fetch shippers; modes 2 and 3 reload
     * their group unless resumeFlag was cleared by a template pick.
     */
    @Override
    protected void onResume() {
        super.onResume();
        savedOrderId = PreferenceUtils.getString("setsorderid", "1");
        orderIdInput.setText(savedOrderId);
        gridSpinner.setSelection(PreferenceUtils.getInt("pos", 0), true);
        selectedGrid = CommonUtils.GRIDS[PreferenceUtils.getInt("pos", 0)];

        if (modeTag.equals("0") || modeTag.equals("1")) {
            startSyncTimer();
            reloadMobileList();
            fetchSubmitData();
        } else if (resumeFlag) {
            if (modeTag.equals("3")) {
                stampId = getIntent().getStringExtra("stamp");
            }
            loadLocalList();
        }
        resumeFlag = true;
        // Every resume leaves multi-select mode and sets resumeFlag again for the next return.
        selectMode = 0;
        selectBar.setVisibility(View.GONE);
        selectAllFlag = 0;
    }

    /**
     * Modes 0 and 1, and modes 2 and 3 after their group was sent, only stop the timer. Otherwise
     * the group is saved under stampId with its name (or the hint when the name is empty) and its
     * template, or with blank template fields and count 1 when none is chosen. Speech recognition
     * stops in every case.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!modeTag.equals("2") && !modeTag.equals("3") || !autoFirst) {
            stopSyncTimer();
        } else {
            groupName = groupNameInput.getText().toString().trim();
            if (TextUtils.isEmpty(groupName)) {
                groupName = groupNameInput.getHint().toString();
            }
            sendTplText = tplText.getText().toString().trim();
            KDGApplication.dbHelper.open();
            if (TextUtils.isEmpty(sendTplId)) {// 还没有选择模板
                KDGApplication.dbHelper
                        .saveGroup(stampId, groupName, "", "", 1, "");
            } else {
                KDGApplication.dbHelper.saveGroup(stampId, groupName, sendTplId, sendTplText, sendTplCount, sendTplKey);
            }
        }
        stopVoiceRecognition();
    }

    /**
     * Rebuilds mobileList from the rows of group stampId. The first row also carries the group's
     * name and template in columns 9 to 13. Each item gets type 2, an empty num and daofu "0", and
     * a fresh adapter is installed.
     */
    private void loadLocalList() {
        countText.setText("");
        totalCount = 0;
        mobileList.clear();
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.queryGroup(stampId);
        Mobilelist mobileItem;
        int gridSize = cursor.getCount();
        if (gridSize > 0) {
            cursor.moveToFirst();
            groupName = cursor.getString(9);
            sendTplText = cursor.getString(10);
            sendTplCount = cursor.getInt(11);
            sendTplId = cursor.getString(12);
            sendTplKey = cursor.getString(13);
        }
        for (int i = 0; i < gridSize; i++) {
            mobileItem = new Mobilelist();
            String id = cursor.getString(0);
            String mobile = cursor.getString(1);
            String orderId = cursor.getString(2);
            String date = cursor.getString(5);
            String grid = cursor.getString(6);
            String isnew = cursor.getString(7);
            String isrepeat = cursor.getString(8);
            if (grid == null) {
                grid = "";
            }
            mobileItem.setId(id);
            mobileItem.setMobile(mobile);
            mobileItem.setOrderid(orderId);
            mobileItem.setAdd_time(date);
            mobileItem.setGrid(grid);
            mobileItem.setState(false);
            mobileItem.setInt2(2);
            mobileItem.setNum("");
            mobileItem.setDaofu("0");
            mobileItem.setIsnew(isnew);
            mobileItem.setIsrepeat(isrepeat);
            mobileList.add(mobileItem);
            totalCount += 1;
            cursor.moveToNext();
        }
        cursor.close();
        updateTotalCount(totalCount);
        groupNameInput.setText(groupName);
        // An empty template text shows the pick-a-template placeholder.
        if (TextUtils.isEmpty(sendTplText)) {
            tplText.setText("点击选择或添加模板");
        } else {
            tplText.setText(sendTplText);
        }
        mobileAdapter = new MobileListAdapter(context, mobileList, 0, uiHandler);
        listView.setAdapter(mobileAdapter);
        // Only the SMS send button is enabled or greyed here, following whether the group has
        // rows.
        if (mobileList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            sendButton.setBackground(context.getResources().getDrawable(
                    R.drawable.shape_blue));
            sendButton.setEnabled(true);
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            sendButton.setBackground(context.getResources().getDrawable(
                    R.drawable.shape_c8c8c8));
            sendButton.setEnabled(false);
        }

    }

    /**
     * In mode 2, a group with rows advances the "group" counter used for the next default name: 10
     * stores 11, and above 10 stores 1. Recognition is cancelled and the listener removed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (modeTag.equals("2") && mobileList.size() > 0) {
            if (groupIndex > 10) {
                PreferenceUtils.putInt("group", 1);
            } else {
                PreferenceUtils.putInt("group", groupIndex + 1);
            }
        }
        stopSyncTimer();
        eventManager.send("asr.cancel", "{}", null, 0, 0);
        eventManager.unregisterListener(this);
    }

    /**
     * Back uploads pending rows before the default handling closes the screen. Either volume key
     * starts speech recognition, and the key still goes on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                syncAndExit();
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                restartVoiceRecognition();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 初始化界面
    private void initViews() {
        // The four ringtones are resolved from raw resources once here. Preferences are
        // initialised before any read. The intent extras "state" and "tag" are later used with
        // equals and no null check, so callers must supply both.
        context = this;
        Uri errorUri = Uri.parse("android.resource://" + context.getPackageName() + "/2131492903");
        Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_02);
        Uri successUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_16);
        Uri beepUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_14);
        Uri dupUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.sound_10);
        beepRingtone = RingtoneManager.getRingtone(context, beepUri);
        dupRingtone = RingtoneManager.getRingtone(context, dupUri);
        errorRingtone = RingtoneManager.getRingtone(context, errorUri);
        successRingtone = RingtoneManager.getRingtone(context, successUri);
        PreferenceUtils.init(context);
        MediaUtils.init(context);
        userName = PreferenceUtils.getString("username", "");
        userToken = PreferenceUtils.getString("token", "");
        blackDisabled = PreferenceUtils.getString("black", "1").equals("");
        phoneBlackList = PreferenceUtils.getString(userName + "phoneblackstring", "");
        orderBlackList = PreferenceUtils.getString(userName + "orderblackstring", "");
        repeatRemind = PreferenceUtils.getBoolean(userName + "_repeat", true);
        deviceId = Settings.Secure.getString(
                getContentResolver(), Settings.Secure.ANDROID_ID);
        stateFlag = getIntent().getStringExtra("state");
        modeTag = getIntent().getStringExtra("tag");
        titleText = (TextView) findViewById(R.id.headtext);
        headImageButton = (Button) findViewById(R.id.headimg);
        batchAddButton = (ImageView) findViewById(R.id.button_batchadd);
        qrcodeButton = (TextView) findViewById(R.id.button_qrcode);
        qrcodeButton.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.listView);
        countText = (TextView) findViewById(R.id.sumtext);
        voiceButton = (ImageView) findViewById(R.id.tb_vbt);
        voiceIndicator = (SLoadingIndicatorView) findViewById(R.id.voicLine);
        groupNameInput = (ClearEditText) findViewById(R.id.et_group_name);
        loginLayout = (LinearLayout) findViewById(R.id.ll_login);
        smsBottomLayout = (LinearLayout) findViewById(R.id.ll_sms_bottom);
        voiceBottomLayout = (LinearLayout) findViewById(R.id.ll_voice_bottom);
        tplText = (TextView) findViewById(R.id.tv_tpl);
        tplText.setOnClickListener(this);
        orderModeText = (TextView) findViewById(R.id.orderid_mode);
        mobileInput = (AutoCompleteTextView) findViewById(R.id.addmobile);
        // Enter moves the cursor to the start of the field and is consumed, so it neither inserts
        // a line break nor reaches the default key handling.
        mobileInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    mobileInput.setSelection(0);
                    return true;
                }
                return false;
            }
        });
        orderIdInput = (EditText) findViewById(R.id.outlineaddorderid);
        // Every non-empty edit of the order id is saved to "setsorderid" at once. Clearing the
        // field saves nothing, so the last non-empty value remains.
        orderIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() > 0) {
                    String e = String.valueOf(s);
                    PreferenceUtils.putString("setsorderid", e);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addressHintText = (TextView) findViewById(R.id.addmobilebig);
        expressNameText = (TextView) findViewById(R.id.spinnerexpress);

        // A mark of 0 means no shipper has been chosen yet, so a placeholder label stays until
        // message 4 fills in a name.
        if (PreferenceUtils.getInt(userName + "mark", 0) == 0) {
            expressNameText.setText("快递公司");
        } else {
            expressNameText.setText(PreferenceUtils.getString(userName + "markname", ""));
        }
        expressNameText.setOnClickListener(this);
        findViewById(R.id.ll_spinnergrid).setOnClickListener(this);
        gridSpinner = (Spinner) findViewById(R.id.spinnergrid);
        deleteButton = (Button) findViewById(R.id.btnDelete);
        cancelButton = (Button) findViewById(R.id.btncancel);
        selectAllButton = (Button) findViewById(R.id.btnall);
        selectBar = (LinearLayout) findViewById(R.id.groupt);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(new LongClickListener());

        voiceIndicator.setOnClickListener(this);
        voiceButton.setOnClickListener(this);
        // modeTag decides which panels show: the SMS bar in "0" and "3", the voice bar in "1", the
        // login row in "0" and "1", and the group name field in "2" and "3".
        if (modeTag.equals("0")) {
            smsBottomLayout.setVisibility(View.VISIBLE);
            voiceBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            groupNameInput.setVisibility(View.GONE);
            String outlineTplCon = PreferenceUtils.getString("setsoutlinetplcon", "点击选择或添加模板");
            if (TextUtils.isEmpty(outlineTplCon)) {
                tplText.setText("点击选择或添加模板");
            } else {
                tplText.setText(outlineTplCon);
            }

        } else if (modeTag.equals("1")) {
            smsBottomLayout.setVisibility(View.GONE);
            voiceBottomLayout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.VISIBLE);
            groupNameInput.setVisibility(View.GONE);
        } else if (modeTag.equals("2")) {
            smsBottomLayout.setVisibility(View.GONE);
            voiceBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            batchAddButton.setVisibility(View.GONE);
            groupNameInput.setVisibility(View.VISIBLE);
        } else if (modeTag.equals("3")) {
            smsBottomLayout.setVisibility(View.VISIBLE);
            voiceBottomLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.GONE);
            batchAddButton.setVisibility(View.GONE);
            groupNameInput.setVisibility(View.VISIBLE);
        }

        soundItemView = findViewById(R.id.listitem_sound);
        soundEmptyText = (TextView) findViewById(R.id.soundEmpty);
        View editView = findViewById(R.id.edit_board);
        editView.setVisibility(View.GONE);
        tplContentText = (TextView) findViewById(R.id.tpl_content);
        sendVoiceButton = (TextView) findViewById(R.id.tv_send_voice);
        autoCheckBox = (CheckBox) findViewById(R.id.cb_btn_1);
        meanwhileCheckBox = (CheckBox) findViewById(R.id.cb_btn_2);
        selectSmsLayout = (LinearLayout) findViewById(R.id.select_sms);
        choiceSmsText = (TextView) findViewById(R.id.tv_choice_sms);
        // The two fallback-SMS boxes exclude each other. Checking one saves its preference and
        // unchecks the other; the template row hides only when both are off.
        autoCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean b) {
                        if (b) {
                            PreferenceUtils.putBoolean("automatic", true);
                            meanwhileCheckBox.setChecked(false);
                            selectSmsLayout.setVisibility(View.VISIBLE);
                            choiceSmsText.setVisibility(View.VISIBLE);
                        } else {
                            PreferenceUtils.putBoolean("automatic", false);
                            if (!meanwhileCheckBox.isChecked()){
                                selectSmsLayout.setVisibility(View.GONE);
                                choiceSmsText.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        meanwhileCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton,
                                                 boolean b) {
                        if (b) {
                            PreferenceUtils.putBoolean("meanwhile", true);
                            autoCheckBox.setChecked(false);
                            selectSmsLayout.setVisibility(View.VISIBLE);
                            choiceSmsText.setVisibility(View.VISIBLE);
                        } else {
                            PreferenceUtils.putBoolean("meanwhile", false);
                            if (!autoCheckBox.isChecked()) {
                                selectSmsLayout.setVisibility(View.GONE);
                                choiceSmsText.setVisibility(View.GONE);
                            }
                        }
                    }
                });
        // The listeners are installed first, so restoring a checked box also runs them. If both
        // preferences are true, restoring meanwhile unchecks auto, which saves "automatic" as
        // false.
        if (PreferenceUtils.getBoolean("automatic", false)) {
            autoCheckBox.setChecked(true);
        } else {
            autoCheckBox.setChecked(false);
        }
        if (PreferenceUtils.getBoolean("meanwhile", false)) {
            meanwhileCheckBox.setChecked(true);
        } else {
            meanwhileCheckBox.setChecked(false);
        }
        tplContentText.setOnClickListener(this);
        soundEmptyText.setOnClickListener(this);
        soundItemView.setOnClickListener(this);
        sendVoiceButton.setOnClickListener(this);
        choiceSmsText.setOnClickListener(this);
        // initTemplates needs tplContentText, soundItemView and soundEmptyText, all found above.
        initTemplates();
        mobileAdapter = new MobileListAdapter(context, mobileList, 0, uiHandler);
        listView.setAdapter(mobileAdapter);
        // 获取分组数
        groupIndex = PreferenceUtils.getInt("group", 1);
        // Only mode 2 gets a default name; mode 3 takes its name from the group row in
        // loadLocalList.
        if (modeTag.equals("2")) {
            groupName = "分组" + groupIndex;
            groupNameInput.setText(groupName);
        }
    }

    // 初始化文本
    private void initTexts() {
        // Sets button and title texts from stateFlag and modeTag. In modes 2 and 3 it also turns
        // button_qrcode into a plain save button and creates a new stampId. mobileList is created
        // here.
        if (stateFlag.equals("1") || stateFlag.equals("2")) {
            qrcodeButton.setText("入库扫描");
        } else {
            qrcodeButton.setText("录入单号");
        }
        if (modeTag.equals("0")) {
            titleText.setText("群发短信");
        } else if (modeTag.equals("1")) {
            titleText.setText("语音群呼");
        } else if (modeTag.equals("2") || modeTag.equals("3")) {
            titleText.setText("预存发送");
            // Current milliseconds become the new group's key; in mode 3 onResume replaces it with
            // the intent's "stamp".
            stampId = "" + DateUtils.nowMillis();
            qrcodeButton.setText("保存");
            qrcodeButton.setTextSize(14);
            qrcodeButton.setCompoundDrawables(null, null, null, null);
        }

        mobileList = new ArrayList<>();

        // An empty "lock" preference means order ids advance after each insert; any other value
        // keeps them fixed.
        if (PreferenceUtils.getString("lock", "").equals("")) {
            orderModeText.setText("累加");
            orderModeText.setTextColor(getResources().getColor(
                    R.color.main_color));
        } else {
            orderModeText.setText("固定");
            orderModeText.setTextColor(getResources().getColor(R.color.red));
        }
        mobileInput.requestFocus();

        orderIdInput.setText(savedOrderId);

        gridAdapter = new ArrayAdapter<>(
                context, R.layout.cus_spinner_item, CommonUtils.GRIDS);
        gridAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        gridSpinner.setAdapter(gridAdapter);
        gridSpinner.setVisibility(View.VISIBLE);
        // "pos" indexes CommonUtils.GRIDS, so it must stay below the array's length.
        // onItemSelected only ever saves positions taken from that array.
        int pos = PreferenceUtils.getInt("pos", 0);
        // 下拉选择框恢复上次选择
        gridSpinner.setSelection(PreferenceUtils.getInt("pos", 0), true);
        selectedGrid = CommonUtils.GRIDS[pos];
        // 默认隐藏多选操作模块
        selectBar.setVisibility(View.GONE);
    }

    // 初始化点击事件
    private void initClickListeners() {
        // The camera button is hidden when ocrMode is "0". The "ocr" extra is used with equals and
        // no null check, so callers must pass it.
        orderModeText.setOnClickListener(this);
        batchAddButton.setOnClickListener(this);
        ocrMode = getIntent().getStringExtra("ocr");
        cameraButton = (ImageView) findViewById(R.id.button_camera);
        cameraButton.setOnClickListener(this);
        if (ocrMode.equals("0")) {
            cameraButton.setVisibility(View.GONE);
        } else {
            cameraButton.setVisibility(View.VISIBLE);
        }
        gridSpinner.setOnItemSelectedListener(this);
        headImageButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);
    }

    /**
     * Runs clearSentMobiles on the shared mobile table once per onCreate.
     */
    public void clearLocalData() {
        KDGApplication.dbHelper.open();
        KDGApplication.dbHelper.clearSentMobiles();
    }

    /**
     * Creates the recognizer and registers this activity as its listener. The fixed parameters are
     * serialized once with org.json, so every start sends the same text.
     */
    private void initEventManager() {
        eventManager = EventManagerFactory.create(this, "asr");
        eventManager.registerListener(this);
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pid", 1536);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", 800);
        params.put("prop", 10008);
        org.json.JSONObject json = new org.json.JSONObject(params);
        asrParams = json.toString();
    }

    /**
     * Looks up the number in the contacts table before inserting it. No row sets repeatFlag to "0"
     * and beeps; a row sets "1" and plays the other sound. The row is then inserted with type 2
     * and the current repeatHint, and its new id is returned. If queryContact returns null,
     * repeatFlag keeps its earlier value.
     */
    public Long insertMobileRecord(String id, int orderId, String grid,
                                   String num, int markId, String markName, String daofu) {
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.queryContact(id);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                repeatFlag = "0";
                beepRingtone.play();
            } else {
                repeatFlag = "1";
                dupRingtone.play();
            }
            cursor.close();
        }
        Long rowId = KDGApplication.dbHelper.insertMobile(id, orderId, 2, grid, num,
                markId, markName, daofu, repeatHint, repeatFlag);
        return rowId;
    }

    /**
     * Counterpart for modes 2 and 3. It runs the same contact check, then insertRemind stores the
     * row under stampId with the group name passed in as remind.
     */
    public Long insertMobileRemind(String id, int orderId, String grid,
                                   String remind) {
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.queryContact(id);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                repeatFlag = "0";
                beepRingtone.play();
            } else {
                repeatFlag = "1";
                dupRingtone.play();
            }
            cursor.close();
        }
        Long rowId = KDGApplication.dbHelper.insertRemind(id, orderId, 2, grid, repeatHint, repeatFlag, stampId, remind);
        return rowId;
    }

    /**
     * Flag "1" checks phoneBlackList and any other flag checks orderBlackList, with entries split
     * on ";". An entry equal to content returns a message, which the watcher treats as a block
     * when it is non-empty. An empty list returns "".
     */
    public String checkBlacklist(String flag, String content) {
        String s = "";
        String blackSring;
        String returnmsg;
        if (flag.equals("1")) {
            blackSring = phoneBlackList;
            returnmsg = "手机号码";
        } else {
            blackSring = orderBlackList;
            returnmsg = "单号";
        }
        if (blackSring.length() > 0) {
            String[] blacklist = blackSring.split(";");
            for (int i = 0; i < blacklist.length; i++) {
                if (content.equals(blacklist[i])) {
                    return returnmsg + "黑名单无法录入！";
                }
                returnmsg = "";
            }
            s = returnmsg;
        }
        return s;
    }

    /**
     * Adds the number to a DatabaseMobile table chosen by its last digit, with the last four
     * digits as the name, unless that table already holds it. For example "13800138000" goes to
     * suffix "0" with name "8000". Exceptions are swallowed so entry goes on. The number needs at
     * least four characters.
     */
    public void saveMobileRecord(String mobile) {
        DatabaseMobile dbHelper = new DatabaseMobile(context);
        int len = mobile.length();
        String man = mobile.substring(len - 4, len);
        String tag = mobile.substring(len - 1, len);
        dbHelper.setTableSuffix(tag);
        dbHelper.open();
        try {
            if (dbHelper.countByMobile(mobile) == 0) {
                dbHelper.addRecord(mobile, "", man, null, null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns updateMobile's result; edit_ok_btn treats true as success and only then changes the
     * in-memory row.
     */
    public Boolean updateMobileRecord(int id, String mobile, int orderId,
                                      String grid, String num, String daofu, String stime) {
        KDGApplication.dbHelper.open();
        Boolean bool = KDGApplication.dbHelper.updateMobile(id, mobile, orderId, grid,
                num, daofu, stime);
        return bool;
    }

    /**
     * Used after syncs, deletes and submits in modes 0 and 1. It replaces the adapter and enables
     * or greys the send button of the current mode.
     */
    public void reloadMobileList() {
        // 重新计数
        countText.setText("");
        // Rebuilds both lists from every mobile row. mobileList and the count hold rows not yet
        // submitted (issms 0). allMobileList holds the rows DateUtils.isRecent accepts, and it is
        // the duplicate source in modes 0 and 1.
        totalCount = 0;
        mobileList.clear();
        allMobileList.clear();
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.queryMobiles("");
        int gridSize = cursor.getCount();
        if (gridSize > 0) {
            cursor.moveToFirst();
        }
        for (int i = 0; i < gridSize; i++) {
            Mobilelist mobileItem = new Mobilelist();
            String id = cursor.getString(0);
            String mobile = cursor.getString(1);
            String orderid = cursor.getString(2);
            // Columns 4 and 5 must hold numeric text for parseInt. Column 11 becomes the Int2 type
            // checked by delete and edit, and column 12 becomes the mark.
            int issms = Integer.parseInt(cursor.getString(4));
            int smsok = Integer.parseInt(cursor.getString(5));
            int isDel = cursor.getInt(11);
            int isTag = cursor.getInt(12);
            String isnew = cursor.getString(13);
            String isrepeat = cursor.getString(14);
            String superId = String.valueOf(isTag);
            String add_time = cursor.getString(6);
            String grid = cursor.getString(8);
            // Null grid, num and daofu become "", "" and "0", so the equals checks in onItemClick
            // never meet null.
            if (grid == null) {
                grid = "";
            }
            String num = cursor.getString(9);
            if (num == null) {
                num = "";
            }
            String daofu = cursor.getString(10);
            if (daofu == null) {
                daofu = "0";
            }
            mobileItem.setId(id);
            mobileItem.setMobile(mobile);
            mobileItem.setOrderid(orderid);
            mobileItem.setMark(superId);
            mobileItem.setIssms(issms);
            mobileItem.setSmsok(smsok);
            mobileItem.setAdd_time(add_time);
            mobileItem.setGrid(grid);
            mobileItem.setNum(num);
            mobileItem.setDaofu(daofu);
            mobileItem.setState(false);
            mobileItem.setInt2(isDel);
            mobileItem.setIsnew(isnew);
            mobileItem.setIsrepeat(isrepeat);
            try {
                // An add_time that isRecent cannot parse throws ParseException. That row stays out
                // of allMobileList but is still listed when unsent.
                if (DateUtils.isRecent(add_time)) {
                    allMobileList.add(mobileItem);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 未上传短信的
            if (issms == 0) {
                mobileList.add(mobileItem);
                totalCount += 1;
            }
            cursor.moveToNext();
        }
        cursor.close();

        updateTotalCount(totalCount);

        mobileAdapter = new MobileListAdapter(context, mobileList, 0, uiHandler);
        listView.setAdapter(mobileAdapter);
        if (mobileList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            // Mode 0 toggles the SMS send button and mode 1 the voice send button; each is enabled
            // only while rows exist.
            if (modeTag.equals("0")) {
                sendButton.setBackground(context.getResources().getDrawable(
                        R.drawable.shape_blue));
                sendButton.setEnabled(true);
            } else if (modeTag.equals("1")) {
                sendVoiceButton.setBackground(context.getResources()
                        .getDrawable(R.drawable.shape_blue));
                sendVoiceButton.setEnabled(true);
            }
        } else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            if (modeTag.equals("0")) {
                sendButton.setBackground(context.getResources().getDrawable(
                        R.drawable.shape_c8c8c8));
                sendButton.setEnabled(false);
            } else if (modeTag.equals("1")) {
                sendVoiceButton.setBackground(context.getResources()
                        .getDrawable(R.drawable.shape_c8c8c8));
                sendVoiceButton.setEnabled(false);
            }
        }

    }

    /**
     * At four typed digits, contacts whose numbers start with them are offered as suggestions.
     * Each stored number is split into 3, 4 and 4 digit pieces, such as "138", "0013" and "8000",
     * and the click handler joins them back into the full number. Exceptions leave the previous
     * adapter in place.
     */
    private void showMobileSuggest(String startPhone) {
        List<Map<String, String>> items = new ArrayList<>();
        Map<String, String> item = null;
        items.clear();
        KDGApplication.dbHelper.open();
        try {
            int count = 0;
            lastCursor = KDGApplication.dbHelper.queryContactsByPrefix(startPhone);
            count = lastCursor.getCount();
            if (count > 0) {
                while (count > 0) {
                    item = new HashMap<>();
                    items.add(item);
                    item.put("smobile", startPhone);
                    item.put("fmobile", lastCursor.getString(0).substring(0, 3));
                    item.put("smobile", lastCursor.getString(0).substring(3, 7));
                    item.put("tmobile", lastCursor.getString(0).substring(7, 11));
                    item.put("man", lastCursor.getString(1));
                    count--;
                    lastCursor.moveToNext();
                }

                SimpleAdapter sAdapter = new SimpleAdapter(context, items,
                        R.layout.main_item_three_line_row,
                        new String[]{"smobile", "fmobile", "smobile",
                                "tmobile", "man"}, new int[]{
                        R.id.smobile, R.id.fmobile, R.id.smobile,
                        R.id.tmobile, R.id.man});
                mobileInput.setAdapter(sAdapter);
                // A threshold of 0 lets the suggestion list show without further typing.
                mobileInput.setThreshold(0);
                mobileInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        TextView fmobileTV = (TextView) arg1
                                .findViewById(R.id.fmobile);
                        TextView smobileTV = (TextView) arg1
                                .findViewById(R.id.smobile);
                        TextView tmobileTV = (TextView) arg1
                                .findViewById(R.id.tmobile);
                        String fmobile = fmobileTV.getText().toString().trim()
                                + smobileTV.getText().toString().trim()
                                + tmobileTV.getText().toString().trim();
                        mobileInput.setText(fmobile);
                        mobileInput.setSelection(mobileInput.getText()
                                .toString().trim().length());
                    }
                });
            }
        } catch (Exception e) {
        }
        if (lastCursor != null) {
            lastCursor.close();
        }
    }

    /**
     * Deletes the comma-separated ids from the group table in modes 2 and 3 and from the mobile
     * table otherwise, and returns the helper's result.
     */
    public Boolean deleteMobileIds(String ids) {
        Boolean bool = false;
        KDGApplication.dbHelper.open();
        if (modeTag.equals("2") || modeTag.equals("3")) {
            bool = KDGApplication.dbHelper.deleteRemind(ids);
        } else {
            bool = KDGApplication.dbHelper.deleteMobiles(ids);
        }
        return bool;
    }

    public Boolean deleteMobileRecord(int id) {
        KDGApplication.dbHelper.open();
        Boolean bool = KDGApplication.dbHelper.deleteMobile(id);
        return bool;
    }

    /**
     * Partial results are stripped to digits, and a number is read starting at the first "1" once
     * 11 or more digits follow it. For example "5 138 0013 8000" gives "513800138000", whose first
     * "1" is at index 1, so "13800138000" is written to mobileInput. "99999991234" leaves only
     * "1234", which is kept in partialPhone.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int arg1,
                        int arg2) {
        JSONObject json = null;
        int index = -1;
        if ("asr.partial".equals(name)) {
            Log.d("识别结果：", params);
            json = JSON.parseObject(params);
            String best_result = json.getString("best_result");
            // The pattern matches every non-digit, so replaceAll keeps only digits, whatever words
            // surround the spoken number.
            Pattern p = Pattern.compile("[^0-9]");
            Matcher m = p.matcher(best_result);
            String pstr = m.replaceAll("").trim();

            if (pstr.contains("1") && pstr.length() >= 11) {
                index = pstr.indexOf("1");
                String tphone = pstr.substring(index, pstr.length());
                // With a full number found, recognition is cancelled; asr.exit then starts a new
                // session, giving one number per session.
                if (tphone.length() >= 11) {
                    // 停止录音
                    eventManager.send("asr.cancel", null, null, 0, 0);

                    index = tphone.indexOf("1");
                    tphone = tphone.substring(index, 11);
                    // Results within 1000 ms of the last accepted one are dropped instead of
                    // replacing the field again.
                    if (System.currentTimeMillis() - sContacts > 1000) {
                        sContacts = System.currentTimeMillis();
                        mobileInput.setText(tphone);
                    }
                    partialPhone = "";
                } else {
                    partialPhone = tphone;
                }
            }
        }
        if ("asr.finish".equals(name)) {
            Log.d("识别结束：", "======" + params);
        }
        if ("asr.end".equals(name)) {
            Log.d("检测到说话结束：", "======" + params);
        }
        // Exit always restarts recognition, so listening continues until stopVoiceRecognition
        // unregisters this listener. A leftover partial number is first shown in red and then
        // cleared.
        if ("asr.exit".equals(name)) {
            if (partialPhone.length() > 0) {
                String msg = "<font color=#FF0000>" + partialPhone + "号码错误，请重说</font>";
                addressHintText.setText(Html.fromHtml(msg));
                partialPhone = "";
            }
            startVoiceRecognize();
        }
    }

    // 停止语音识别
    private void stopVoiceRecognition() {
        // Cancels the session, unregisters this listener and sets recognizeState to 0. Called from
        // onPause and from a tap on the indicator.
        eventManager.send("asr.cancel", "{}", null, 0, 0);
        eventManager.unregisterListener(this);
        recognizeState = 0;
    }

    // 打开语音识别
    private void startVoiceRecognize() {
        // Registers again before starting, because stopVoiceRecognition unregisters.
        // recognizeState 1 blocks restartVoiceRecognition until the next stop.
        eventManager.registerListener(this);
        eventManager.send("asr.start", asrParams, null, 0, 0);
        recognizeState = 1;
    }

    /**
     * Stops the sync timer while the edit board is open; cancel, and a successful save or delete,
     * restart it in modes 0 and 1. The board's spinner is set to the last GRIDS entry equal to the
     * row's grid, or to index 0 when none matches.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        stopSyncTimer();
        //打开数据编辑框
        editBoardView = LayoutInflater.from(context).inflate(R.layout.board_edit, null);
        PopupUtils.show(this, editBoardView);
        bindEditView(editBoardView);
        editingMobile = mobileList.get(position);
        markCode = editingMobile.getMark();
        editingPosition = position;
        editingId = Integer.parseInt(editingMobile.getId());
        editingType = editingMobile.getInt2();
        gridAdapter = new ArrayAdapter<>(
                context, R.layout.cus_spinner_item, CommonUtils.GRIDS);
        gridAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        editGridSpinner.setAdapter(gridAdapter);
        String grid = editingMobile.getGrid();
        if (!grid.equals("")) {
            int gridIndex = 0;
            for (int i = 0, gridLength = CommonUtils.GRIDS.length; i < gridLength; i++) {
                if (grid.equals(CommonUtils.GRIDS[i])) {
                    gridIndex = i;
                }
            }
            editGridSpinner.setSelection(gridIndex, true);
        }
        mobileEdit.setText(editingMobile.getMobile());
        orderIdEdit.setText(editingMobile.getOrderid());
        String daofu = editingMobile.getDaofu();
        String num = editingMobile.getNum();
        // A daofu of "0" or "" leaves the field empty, so that the field is only filled for a real
        // amount.
        if (!daofu.equals("") && !daofu.equals("0")) {
            daofuEdit.setText(daofu);
        }
        if (!num.equals("")) {
            editNumInput.setText(num);
        }
        // The count field is hidden for stored groups in modes 2 and 3.
        if (modeTag.equals("2") || modeTag.equals("3")) {
            editNumInput.setVisibility(View.GONE);
        }
    }

    /**
     * Every click target of the screen and its popups arrives here, keyed by view id; mobile is
     * only used by edit_ok_btn.
     */
    @Override
    public void onClick(View v) {
        String mobile = "";
        switch (v.getId()) {
            // Uploads pending rows before finishing.
            case R.id.headimg:
                syncAndExit();
                finish();
                break;
            case R.id.button_camera:
                // Camera path with ocrFlag false. When "isnote" is set, the scan screen opens
                // directly. Otherwise SDK levels 1 to 14 get a toast, and newer ones get the scan
                // note popup, whose confirm button calls btn_ok_submit.
                ocrFlag = false;
                if (PreferenceUtils.getString("isnote", "") != "") {
                    recognizeState = 0;
                    voiceButton.setVisibility(View.VISIBLE);
                    voiceIndicator.setVisibility(View.GONE);
                    // 识别界面窗口
                    openScanOrBrand(false);
                } else {
                    int os_version = StringUtils.getSdkVersion();
                    if (os_version > 0 && os_version < 15) {
                        ToastUtils.showToast(context, "手机系统的android系统版本不能低于4.03，不能使用OCR功能！");
                    } else {
                        scanNoteView = LayoutInflater.from(context).inflate(
                                R.layout.scannote, null);
                        PopupUtils.show(this, scanNoteView);
                        noteCheckBox = (CheckBox) scanNoteView
                                .findViewById(R.id.cb_note);
                    }
                }
                break;
            case R.id.button_qrcode:
                // With stateFlag "1" or "2", a prompt offers numbers-only entry (the same steps as
                // the camera path) or leaving with result code 100 for the caller.
                if (stateFlag.equals("1") || stateFlag.equals("2")) {// 入库扫描
                    View tipView = LayoutInflater.from(context).inflate(
                            R.layout.del_conf_window, null);
                    PopupUtils.show(this, tipView);
                    // title
                    TextView titleText = (TextView) tipView
                            .findViewById(R.id.tv_tip_title);
                    titleText.setText("温馨提示");
                    // btcancel
                    TextView btcancel = (TextView) tipView
                            .findViewById(R.id.bt_del_cancel);
                    // btok
                    TextView btok = (TextView) tipView
                            .findViewById(R.id.bt_del_ok);
                    btcancel.setText("只录手机号");
                    btok.setText("前往驿站");
                    TextView tipText = (TextView) tipView
                            .findViewById(R.id.tv_tip_msg);
                    tipText.setText("您已开通驿站，请前往\"驿站 > 入库\"录入单号！");
                    btcancel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(tipView);
                            ocrFlag = false;
                            if (PreferenceUtils.getString("isnote", "") != "") {
                                recognizeState = 0;
                                voiceButton.setVisibility(View.VISIBLE);
                                voiceIndicator.setVisibility(View.GONE);
                                // 识别界面窗口
                                openScanOrBrand(false);
                            } else {
                                int os_version = StringUtils.getSdkVersion();
                                if (os_version > 0 && os_version < 15) {
                                    ToastUtils.showToast(context,
                                            "手机系统的android系统版本不能低于4.03，不能使用OCR功能！");
                                } else {
                                    scanNoteView = LayoutInflater.from(context)
                                            .inflate(R.layout.scannote, null);
                                    PopupUtils.show(SmsActivity.this, scanNoteView);
                                    noteCheckBox = (CheckBox) scanNoteView
                                            .findViewById(R.id.cb_note);
                                }
                            }
                        }
                    });
                    btok.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PopupUtils.dismiss(tipView);
                            Intent intent = new Intent();
                            setResult(100, intent);
                            finish();
                        }
                    });
                } else if (modeTag.equals("2") || modeTag.equals("3")) {
                    // In modes 2 and 3 this button saves by finishing: onPause stores the group
                    // while autoFirst is still true.
                    finish();
                } else {
                    // ocrMode "0" shows an expired notice, and the break leaves the switch without
                    // scanning.
                    if (ocrMode.equals("0")) {
                        // 提示开通
                        View view = LayoutInflater.from(context).inflate(
                                R.layout.del_conf_window, null);
                        PopupUtils.show(this, view);
                        // title
                        TextView titleText = (TextView) view
                                .findViewById(R.id.tv_tip_title);
                        titleText.setText("温馨提示");
                        TextView tipText = (TextView) view
                                .findViewById(R.id.tv_tip_msg);
                        tipText.setText("该功能已过期，请升级最新版本！");
                        view.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.dismiss(view);
                            }
                        });

                        view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PopupUtils.dismiss(view);
                            }
                        });

                        break;
                    }
                    // Otherwise the scan uses ocrFlag true, which makes openScanOrBrand open
                    // BrandMangerActivity with allMobileList.
                    this.ocrFlag = true;
                    if (PreferenceUtils.getString("isnote", "") != "") {
                        recognizeState = 0;
                        voiceButton.setVisibility(View.VISIBLE);
                        voiceIndicator.setVisibility(View.GONE);
                        // 识别界面窗口
                        openScanOrBrand(true);
                    } else {
                        int os_version = StringUtils.getSdkVersion();
                        if (os_version > 0 && os_version < 15) {
                            ToastUtils.showToast(context, "手机系统的android系统版本不能低于4.03，不能使用OCR功能！");
                        } else {
                            scanNoteView = LayoutInflater.from(context)
                                    .inflate(R.layout.scannote, null);
                            PopupUtils.show(this, scanNoteView);
                            noteCheckBox = (CheckBox) scanNoteView
                                    .findViewById(R.id.cb_note);
                        }
                    }
                }
                break;
            case R.id.button_batchadd:
                ToastUtils.openActivity(context, AddMobileActivity.class);
                break;
            case R.id.tb_vbt:
                // Speech starts only when RECORD_AUDIO is already granted. Otherwise the
                // permission is requested, and the mic has to be tapped again afterwards.
                if (checkRecordPermission()) {
                    restartVoiceRecognition();
                }
                break;
            // Tapping the indicator stops listening and shows the mic button again.
            case R.id.voicLine:
                voiceIndicator.setVisibility(View.GONE);
                voiceButton.setVisibility(View.VISIBLE);
                stopVoiceRecognition();
                break;
            case R.id.spinnerexpress:
                Intent intent = new Intent(context, BrandMangerActivity.class);
                intent.putExtra("tag", "sms");
                startActivity(intent);
                break;
            case R.id.orderid_mode:
                // Toggles between advancing order ids ("lock" empty) and fixed ones ("yes"),
                // vibrating when fixing, and leaves multi-select mode.
                if (PreferenceUtils.getString("lock", "").equals("")) {
                    PreferenceUtils.putString("lock", "yes");
                    orderModeText.setText("固定");
                    orderModeText.setTextColor(getResources().getColor(
                            R.color.red));
                    MediaUtils.vibrate();
                } else {
                    PreferenceUtils.putString("lock", "");
                    orderModeText.setText("累加");
                    orderModeText.setTextColor(getResources().getColor(
                            R.color.main_color));
                }
                selectBar.setVisibility(View.GONE);
                selectMode = 0;
                mobileAdapter.unselectAll();
                mobileAdapter.notifyDataSetChanged();
                selectAllFlag = 0;
                break;
            case R.id.smsdate:
                // Dates run from one second before now to DateUtils.daysLaterMillis(3). The text
                // is year-(month+1)-day with no zero padding, because DatePicker months start at
                // 0: month index 0 gives 1.
                calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                dateButton.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                                dateText = year + "-" + (month + 1) + "-" + dayOfMonth;
                                sendDateTime = dateText + " " + timeText;
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                long today = DateUtils.nowMillis();
                long endday = DateUtils.daysLaterMillis(3);
                dialog.getDatePicker().setMaxDate(endday);
                dialog.getDatePicker().setMinDate(today - 1000);
                dialog.show();
                break;
            case R.id.tpl_voice_btn:
            case R.id.soundEmpty:
            case R.id.listitem_sound:
                // Any preview playback is stopped before the voice template screen opens; its
                // result comes back under voiceRequestCode.
                if (soundViewHolder != null && selectedSoundId > 0) {
                    soundViewHolder.stopPlayback();
                }
                Intent voiceIntent = new Intent(context, VoicetplActivity.class);
                startActivityForResult(voiceIntent, voiceRequestCode);
                break;
            case R.id.tv_send_voice:
                // A voice template is always required. By the && and || precedence here, an SMS
                // template is also required only when auto or meanwhile is checked.
                if (!TextUtils.isEmpty(voiceTplId)) {
                    if (!autoCheckBox.isChecked()
                            && !meanwhileCheckBox.isChecked()
                            || !TextUtils.isEmpty(outlineTplId)) {
                        remindView = LayoutInflater.from(context).inflate(R.layout.remind_view, null);
                        PopupUtils.show(this, remindView);
                        setupRemindView(remindView);
                        clockLayout.setVisibility(View.GONE);
                    } else {
                        ToastUtils.showToast(context, "请选择群呼不成功发送的短信模板！");
                        tplContentText.requestFocus();
                    }
                } else {
                    ToastUtils.showToast(context, "请选择语音模板！");
                }
                break;
            case R.id.tv_tpl:
            case R.id.tpl_content:
            case R.id.tv_choice_sms:
                // The template screen returns under request 20, handled in onActivityResult.
                Intent tplIntent = new Intent();
                tplIntent.setClass(context, SmstplActivity.class);
                tplIntent.putExtra("tag", "0");
                tplIntent.putExtra("haslabel", false);
                startActivityForResult(tplIntent, 20);
                break;
            case R.id.smstime:
                calendar = Calendar.getInstance();
                // The time text is hour:minute:00 with no padding; for example 9 and 5 give
                // "9:5:00".
                new TimePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                timeButton.setText(hourOfDay + ":" + minute + ":00");
                                timeText = hourOfDay + ":" + minute + ":00";
                                sendDateTime = dateText + " " + timeText;
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                break;
            case R.id.board_close:
                PopupUtils.dismiss(remindView);
                break;
            case R.id.ll_spinnergrid:
                gridSpinner.performClick();
                break;
            case R.id.send_btn:

                // Every mode needs outlineTplId, and mode 3 also needs its group template. Mode 3
                // saves the group with that template before the popup opens.
                if ((modeTag.equals("3") && TextUtils.isEmpty(sendTplId)) || TextUtils.isEmpty(outlineTplId)) {
                    ToastUtils.showToast(context, "请选择发送短信的模板！");
                    return;
                }
                if (modeTag.equals("3")) {
                    KDGApplication.dbHelper.open();
                    KDGApplication.dbHelper.saveGroup(stampId, groupName, sendTplId, sendTplText, sendTplCount, sendTplKey);
                }
                remindView = LayoutInflater.from(context).inflate(R.layout.remind_view, null);
                PopupUtils.show(this, remindView);
                setupRemindView(remindView);
                clockLayout.setVisibility(View.GONE);
                break;
            case R.id.edit_del_btn:
                // Modes 2 and 3 delete from the group table. Other modes delete locally and, for
                // types 1 and 3, also on the server. A type outside 1 to 3 is not deleted and
                // shows the failure toast. After success the order field reloads from
                // "setsorderid" and the input clears.
                if (modeTag.equals("2") || modeTag.equals("3")) {
                    KDGApplication.dbHelper.open();
                    boolean delOk = KDGApplication.dbHelper
                            .deleteRemind(String.valueOf(editingId));
                    if (delOk) {
                        int orderid = Integer.parseInt(PreferenceUtils.getString("setsorderid", "1"));
                        orderIdInput.setText(String.valueOf(orderid));
                        mobileInput.setText("");
                        // Removal is by object, so this same row leaves both mobileList and
                        // allMobileList.
                        mobileList.remove(editingMobile);
                        allMobileList.remove(editingMobile);
                        mobileAdapter.notifyDataSetChanged();
                        totalCount = totalCount - 1;
                        updateTotalCount(totalCount);
                        PopupUtils.dismiss(editBoardView);
                    } else {
                        ToastUtils.showToast(context, "删除数据失败，请重试");
                    }
                } else {
                    boolean isDelete = false;
                    if (editingType == 2) {
                        // 不用上传
                        isDelete = deleteMobileRecord(editingId);
                    } else if (editingType == 1 || editingType == 3) {
                        isDelete = deleteMobileRecord(editingId);
                        deleteMobilesRemote(String.valueOf(editingId));
                    }
                    if (isDelete) {
                        int orderid = Integer.parseInt(PreferenceUtils.getString("setsorderid", "1"));
                        orderIdInput.setText(String.valueOf(orderid));
                        mobileInput.setText("");
                        mobileList.remove(editingMobile);
                        allMobileList.remove(editingMobile);
                        mobileAdapter.notifyDataSetChanged();
                        totalCount = totalCount - 1;
                        updateTotalCount(totalCount);
                        PopupUtils.dismiss(editBoardView);
                        startSyncTimer();
                    } else {
                        ToastUtils.showToast(context, "删除数据失败，请重试");
                    }
                }
                break;
            case R.id.edit_cancle_btn:
                // Cancel restarts syncing only in modes 0 and 1, where the timer runs.
                if (modeTag.equals("0") || modeTag.equals("1")) {
                    startSyncTimer();
                }
                PopupUtils.dismiss(editBoardView);
                break;
            case R.id.edit_ok_btn:
                // An empty daofu is saved as "0" and an empty order id as "1". The number must be
                // exactly 11 characters, and the order id must parse as an int. Modes 2 and 3
                // update the group table, the other modes the mobile table.
                String order = orderIdEdit.getText().toString();
                String num = editNumInput.getText().toString();
                String daofu = daofuEdit.getText().toString();
                mobile = mobileEdit.getText().toString();
                Boolean isUpdated = false;
                String editTime = DateUtils.nowDateTime();
                if (daofu.equals("")) {
                    daofu = "0";
                }
                if (order.equals("")) {
                    order = "1";
                }
                if (mobile.length() == 11) {
                    if (modeTag.equals("2") || modeTag.equals("3")) {
                        KDGApplication.dbHelper.open();
                        isUpdated = KDGApplication.dbHelper
                                .updateRemind(String.valueOf(editingId), mobile,
                                        Integer.parseInt(order), editGridName,
                                        daofu, editTime);
                    } else {
                        isUpdated = updateMobileRecord(editingId, mobile,
                                Integer.parseInt(order), editGridName, num,
                                daofu, editTime);
                    }
                    if (isUpdated) {
                        int orderid = Integer.parseInt(PreferenceUtils.getString("setsorderid", "1"));
                        orderIdInput.setText(String.valueOf(orderid));
                        mobileInput.setText("");
                        editingMobile.setMobile(mobile);
                        editingMobile.setOrderid(order);
                        editingMobile.setGrid(editGridName);
                        editingMobile.setNum(num);
                        editingMobile.setDaofu(daofu);
                        // Removing and re-adding at editingPosition keeps the edited row in its
                        // place in the list.
                        mobileList.remove(editingPosition);
                        mobileList.add(editingPosition, editingMobile);
                        mobileAdapter.notifyDataSetChanged();
                        PopupUtils.dismiss(editBoardView);
                        // In modes 0 and 1, a type 1 row is uploaded at once as a single SyncBean
                        // with issms "0" and its mark, then syncing restarts.
                        if (modeTag.equals("0") || modeTag.equals("1")) {
                            if (editingType == 1) {
                                SyncBean syncBean = new SyncBean();
                                syncBean.setId(String.valueOf(editingId));
                                syncBean.setStime(editTime);
                                syncBean.setDaofu(daofu);
                                syncBean.setGrid(editGridName);
                                syncBean.setIssms("0");
                                syncBean.setMark(markCode);
                                syncBean.setMobile(mobile);
                                syncBean.setNum(num);
                                syncBean.setOrderid(order);
                                String json = new Gson().toJson(syncBean, SyncBean.class);
                                uploadMobiles(json);
                            }
                            startSyncTimer();
                        }
                    } else {
                        ToastUtils.showToast(context, "修改数据失败，请重试");
                    }
                } else {
                    ToastUtils.showToast(context, "请输入11位号码！");
                }
                break;
            case R.id.btnDelete:
                deleteDialogView = LayoutInflater.from(context).inflate(R.layout.sms_del_conf_window, null);
                PopupUtils.show(this, deleteDialogView);
                showBatchDeleteDialog();
                break;

            case R.id.btnall:
                // Selects or clears all rows according to selectAllFlag and relabels the button to
                // match.
                if (selectAllFlag == 0) {
                    mobileAdapter.selectAll();
                    mobileAdapter.notifyDataSetChanged();
                    selectAllButton.setText("全不选");
                    selectAllFlag = 1;
                } else {
                    mobileAdapter.unselectAll();
                    mobileAdapter.notifyDataSetChanged();
                    selectAllButton.setText("全选");
                    selectAllFlag = 0;
                }
                break;
            case R.id.btncancel:
                selectBar.setVisibility(View.GONE);
                selectMode = 0;
                mobileAdapter.unselectAll();
                mobileAdapter.notifyDataSetChanged();
                selectAllFlag = 0;
                break;
        }
    }

    /**
     * Confirms deleting mobileList row i. The sync timer stops while the dialog shows and restarts
     * on cancel in modes 0 and 1, and after a mode 0 or 1 delete.
     */
    private void showDeleteConfirm(final int i, final View view) {
        stopSyncTimer();
        view.findViewById(R.id.cb_set_price).setVisibility(View.GONE);
        view.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismiss(view);
                if (modeTag.equals("0") || modeTag.equals("1")) {
                    startSyncTimer();
                }
            }
        });
        view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeTag.equals("2") || modeTag.equals("3")) {
                    KDGApplication.dbHelper.open();
                    boolean flag = KDGApplication.dbHelper
                            .deleteRemind(mobileList.get(i)
                                    .getId());
                    // When the row's number equals the hint text with whitespace removed, which is
                    // the number shown in the hint, its contact row is deleted as well.
                    String mobile = addressHintText
                            .getText().toString()
                            .replaceAll("\\s*", "");
                    if (flag) {
                        if (mobileList.get(i)
                                .getMobile()
                                .equals(mobile)) {
                            KDGApplication.dbHelper.deleteContact(mobile);

                        }
                        int orderid = Integer
                                .parseInt(PreferenceUtils
                                        .getString("setsorderid",
                                                "1"));
                        orderIdInput
                                .setText(String
                                        .valueOf(orderid));
                        mobileInput.setText("");
                        mobileList.remove(i);

                        mobileAdapter.notifyDataSetChanged();
                        totalCount = totalCount - 1;
                        // 更新总记录数
                        updateTotalCount(totalCount);
                        PopupUtils.dismiss(view);
                    } else {
                        ToastUtils.showToast(context, "删除数据失败，请重试");
                    }
                } else {
                    // 删除
                    boolean flag = deleteMobileRecord(Integer
                            .parseInt(mobileList.get(i)
                                    .getId()));
                    // Modes 0 and 1 delete locally and then request the server delete for the same
                    // id, whatever the row's type.
                    deleteMobilesRemote(mobileList
                            .get(i).getId());
                    String mobile = addressHintText
                            .getText().toString()
                            .replaceAll("\\s*", "");
                    if (flag) {
                        if (mobileList.get(i)
                                .getMobile()
                                .equals(mobile)) {
                            KDGApplication.dbHelper.deleteContact(mobile);
                        }
                        int orderid = Integer
                                .parseInt(PreferenceUtils
                                        .getString("setsorderid",
                                                "1"));
                        orderIdInput
                                .setText(String
                                        .valueOf(orderid));
                        mobileInput.setText("");
                    } else {
                        ToastUtils.showToast(context, "删除数据失败，请重试");
                    }
                    Mobilelist mobileItem = mobileList
                            .get(i);
                    mobileList.remove(i);
                    allMobileList.remove(mobileItem);
                    mobileAdapter.notifyDataSetChanged();
                    PopupUtils.dismiss(view);
                    totalCount = totalCount - 1;
                    updateTotalCount(totalCount);
                    startSyncTimer();
                }
            }
        });
    }

    /**
     * 批量删除
     */
    private void showBatchDeleteDialog() {
        // The remote-delete checkbox is offered only in modes 0 and 1. On confirm, selected rows
        // are split by type: type 2 ids go to successIds and types 1 and 3 to allowSyncIds. For
        // example, selected ids 5 (type 2), 7 (type 1) and 9 (type 3) give "5" and "7,9". Both
        // lists are deleted locally, and the second also on the server when the box is checked.
        CheckBox priceCheckBox = (CheckBox) deleteDialogView.findViewById(R.id.cb_set_price);
        if (!modeTag.equals("2") && !modeTag.equals("3")) {
            priceCheckBox.setVisibility(View.VISIBLE);
        } else {
            priceCheckBox.setVisibility(View.GONE);
        }
        priceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                priceChecked = isChecked;
            }
        });
        deleteDialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismiss(deleteDialogView);
            }
        });
        deleteDialogView.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismiss(deleteDialogView);
                // The timer stays stopped during the delete; message 70 restarts it in modes 0 and
                // 1.
                stopSyncTimer();
                loadingDialog = ExpressApi.createLoadingDialog(context, "正在删除，请稍后");
                loadingDialog.show();
                Message delMsg = new Message();
                try {
                    int tagType = 0;
                    String successIds = "";
                    String allowSyncIds = "";
                    for (int i = 0; i < mobileList.size(); i++) {
                        tagType = mobileList.get(i).getInt2();
                        if (mobileList.get(i).getState()) {//勾选上的
                            if (tagType == 2) {
                                // 无需上传的号码 直接删除
                                if (successIds.length() == 0) {
                                    successIds = String
                                            .valueOf(mobileList.get(i)
                                                    .getId());
                                } else {
                                    successIds += ","
                                            + mobileList.get(i).getId();
                                }
                            } else if (tagType == 1 || tagType == 3) {
                                if (allowSyncIds.length() == 0) {
                                    allowSyncIds = String
                                            .valueOf(mobileList.get(i)
                                                    .getId());
                                } else {
                                    allowSyncIds += ","
                                            + mobileList.get(i).getId();
                                }
                            }
                        }
                    }
                    if (successIds.length() > 0) {
                        deleteMobileIds(successIds);
                    }
                    if (allowSyncIds.length() > 0) {
                        deleteMobileIds(allowSyncIds);
                        if (priceChecked) {// 同步删除云端
                            deleteMobilesRemote(allowSyncIds);
                        }
                    }
                    delMsg.what = 70;
                } catch (Exception ex) {
                    // Any exception while collecting or deleting posts 71 instead of 70.
                    delMsg.what = 71;
                }
                uiHandler.sendMessage(delMsg);
            }
        });
    }

    // 删除云端号码
    private void deleteMobilesRemote(String ids) {
        // Status -1 is the reply path. A code below 0 is only logged, 0 posts 3, and 2 posts the
        // re-login message 2. Other statuses are forwarded, so the handler closes the dialog.
        String userName = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        String uName = StringUtils.encode(userName);
        ExpressApi.getInstance().deleteMobiles(uName, token, deviceId, ids, new HttpCallback() {

            @Override
            public void execute(int status, String response, List<okhttp3.Cookie> list) {
                if (status == -1) {
                    System.out.println(response);
                    JSONObject json = JSON.parseObject(response);
                    final int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    if (code < 0) {// 出错
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    if (code == 0) {
                        msg.what = 3;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    } else if (code == 2) {// 需要重新登录
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    uiHandler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    /**
     * Shows progress and loads the shipper list. Code 0 posts 4 with the list, a code below 0
     * toasts info, and code 2 posts 2.
     */
    private void fetchSubmitData() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在请求，请稍后...");
        loadingDialog.show();
        String token = PreferenceUtils.getString("token", "");
        String uName = StringUtils.encode(userName);
        ExpressApi.getInstance().getShippers(uName, token, new HttpCallback() {
            @Override
            public void execute(int status, String response, List<okhttp3.Cookie> list) {
                if (status == -1) {
                    System.out.println(response);
                    JSONObject json = JSON.parseObject(response);
                    final int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    if (code < 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    if (code == 0) {
                        msg.what = 4;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    } else if (code == 2) {
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    uiHandler.sendEmptyMessage(status);
                }
            }
        }, context);
    }

    /**
     * Handles every change to mobileInput, whether typed, scanned, spoken or chosen from
     * suggestions. The main work starts once the text is 11 characters long.
     */
    class MobileTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // "*" characters are removed and the cleaned text is written back with the cursor at
            // 0. The hint line shows StringUtils.formatMobile of the number on each non-empty
            // change.
            if (s.toString().length() > 0) {
                String mobile;
                if (s.toString().contains("*")) {
                    mobile = s.toString().replaceAll("\\*", "");
                    mobileInput.setText(mobile);
                    mobileInput.setSelection(0);
                } else {
                    mobile = s.toString();
                }
                addressHintText.setText(StringUtils.formatMobile(mobile));
                int len = mobile.length();
                if (len == 4) {
                    showMobileSuggest(mobile);
                }
                // Eleven characters whose first is the digit 1 go on to the checks and the insert.
                // Any other first character, including a non-digit (for which Character.digit
                // returns -1), shows the format error.
                if (len == 11 && !mobile.contains("*")) {
                    int first = Character.digit(mobile.charAt(0), 10);
                    if (first == 1) {
                        // An empty order id field counts as "1".
                        String lastId = orderIdInput.getText().toString();
                        if (lastId.equals("")) {
                            lastId = "1";
                        }
                        repeatHint = "";
                        // A blacklisted number shows the message in red, vibrates, plays the error
                        // sound and is not inserted.
                        if (!blackDisabled) {
                            String hint = checkBlacklist("1", mobile);
                            if (hint.length() > 0) {
                                addressHintText.setText(hint);
                                addressHintText.setTextColor(getResources()
                                        .getColor(R.color.red));
                                MediaUtils.vibrate();
                                errorRingtone.play();
                                return;
                            }
                        }
                        // 判断是否重复
                        int isReplace = 0;
                        // Modes 0 and 1 search allMobileList from its end, and the first hit sets
                        // repeatHint; for example grid "A" and order id "12" give "重A12".
                        if (modeTag.equals("0") || modeTag.equals("1")) {
                            for (int i = allMobileList.size() - 1; i >= 0; i--) {
                                if (allMobileList.get(i).getMobile()
                                        .equals(mobile)) {
                                    repeatOrderId = allMobileList.get(i)
                                            .getOrderid();
                                    repeatGridName = allMobileList.get(i)
                                            .getGrid();
                                    repeatHint = "重" + repeatGridName
                                            + repeatOrderId;
                                    isReplace = 1;
                                    break;
                                }
                            }
                            // With reminders on, a duplicate waits for the dialog: cancel clears
                            // the input, and continue inserts it. With reminders off it is
                            // inserted at once, still carrying repeatHint.
                            if (repeatRemind && isReplace == 1) {
                                MediaUtils.vibrate();
                                errorRingtone.play();
                                final View view = LayoutInflater.from(context)
                                        .inflate(R.layout.del_conf_window, null);
                                PopupUtils.show(SmsActivity.this, view);
                                // title
                                TextView titleText = (TextView) view
                                        .findViewById(R.id.tv_tip_title);
                                titleText.setText("重复提醒");
                                TextView tipText = (TextView) view
                                        .findViewById(R.id.tv_tip_msg);
                                tipText.setText("当前手机号与编号" + repeatGridName
                                        + repeatOrderId + "重复！\n是否继续录入？");
                                view.findViewById(R.id.bt_del_cancel)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PopupUtils.dismiss(view);
                                                mobileInput.setText("");
                                            }
                                        });
                                // lastId is reassigned above, so a final copy is needed for the
                                // dialog's callback; it holds the order id as it was when the
                                // prompt opened.
                                final String lastOrderId = lastId;
                                view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PopupUtils.dismiss(view);
                                                // Insert path: store the row, put the new item at
                                                // the top of both lists, refresh the button and
                                                // counter, record the number in DatabaseMobile, then
                                                // advance the order id.
                                                Long rawId = insertMobileRecord(
                                                        mobile, Integer.parseInt(lastOrderId), selectedGrid, "",
                                                        markId, markName, "");
                                                String add_time = DateUtils
                                                        .nowDateTime();
                                                Mobilelist mobileItem = null;
                                                try {
                                                    mobileItem = buildMobileItem(
                                                            rawId,
                                                            mobile,
                                                            lastOrderId,
                                                            selectedGrid,
                                                            "",
                                                            "0",
                                                            add_time,
                                                            repeatHint,
                                                            repeatFlag);
                                                    mobileList.add(0, mobileItem);
                                                    allMobileList.add(0,
                                                            mobileItem);
                                                    if (mobileList.size() > 0) {
                                                        listView.setVisibility(View.VISIBLE);
                                                        emptyLayout.setVisibility(View.GONE);
                                                        if (modeTag.equals("0")) {
                                                            sendButton.setBackground(context
                                                                    .getResources()
                                                                    .getDrawable(R.drawable.shape_blue));
                                                            sendButton.setEnabled(true);
                                                        } else if (modeTag.equals("1")) {
                                                            sendVoiceButton.setBackground(context.getResources()
                                                                    .getDrawable(R.drawable.shape_blue));
                                                            sendVoiceButton.setEnabled(true);
                                                        }

                                                    } else {
                                                        listView.setVisibility(View.GONE);
                                                        emptyLayout.setVisibility(View.VISIBLE);
                                                        if (modeTag.equals("0")) {
                                                            sendButton.setBackground(context
                                                                    .getResources()
                                                                    .getDrawable(R.drawable.shape_c8c8c8));
                                                            sendButton.setEnabled(false);
                                                        } else if (modeTag
                                                                .equals("1")) {
                                                            sendVoiceButton
                                                                    .setBackground(context
                                                                            .getResources()
                                                                            .getDrawable(
                                                                                    R.drawable.shape_c8c8c8));
                                                            sendVoiceButton
                                                                    .setEnabled(false);
                                                        }

                                                    }

                                                    mobileAdapter
                                                            .notifyDataSetChanged();
                                                    totalCount = totalCount + 1;
                                                    updateTotalCount(totalCount);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                saveMobileRecord(mobile);
                                                // The order id goes up by one unless locked and
                                                // wraps to 1 above 99999: "41" becomes 42, "99999"
                                                // becomes 1, and a locked "41" stays 41. The new id
                                                // is saved and shown, then the input is cleared,
                                                // which calls the watcher again with empty text.
                                                int orderid = Integer
                                                        .parseInt(lastOrderId);
                                                if (PreferenceUtils.getString("lock",
                                                        "").equals("")) {
                                                    orderid = orderid + 1;
                                                }
                                                if (orderid > 99999) {
                                                    orderid = 1;
                                                }
                                                PreferenceUtils.putString(
                                                        "setsorderid",
                                                        String.valueOf(orderid));
                                                orderIdInput.setText(String
                                                        .valueOf(orderid));
                                                mobileInput.setText("");
                                            }
                                        });
                            } else {
                                Long rawId = insertMobileRecord(mobile,
                                        Integer.parseInt(lastId), selectedGrid,
                                        "", markId, markName, "");
                                String add_time = DateUtils.nowDateTime();
                                Mobilelist mobileItem = null;
                                try {
                                    mobileItem = buildMobileItem(rawId, mobile,
                                            lastId, selectedGrid, "", "0",
                                            add_time, repeatHint, repeatFlag);
                                    mobileList.add(0, mobileItem);
                                    allMobileList.add(0, mobileItem);
                                    if (mobileList.size() > 0) {
                                        listView.setVisibility(View.VISIBLE);
                                        emptyLayout.setVisibility(View.GONE);
                                        if (modeTag.equals("0")) {
                                            sendButton.setBackground(context
                                                    .getResources().getDrawable(
                                                            R.drawable.shape_blue));
                                            sendButton.setEnabled(true);
                                        } else if (modeTag.equals("1")) {
                                            sendVoiceButton
                                                    .setBackground(context
                                                            .getResources()
                                                            .getDrawable(
                                                                    R.drawable.shape_blue));
                                            sendVoiceButton.setEnabled(true);
                                        }

                                    } else {
                                        listView.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        if (modeTag.equals("0")) {
                                            sendButton.setBackground(context
                                                    .getResources().getDrawable(
                                                            R.drawable.shape_c8c8c8));
                                            sendButton.setEnabled(false);
                                        } else if (modeTag.equals("1")) {
                                            sendVoiceButton
                                                    .setBackground(context
                                                            .getResources()
                                                            .getDrawable(
                                                                    R.drawable.shape_c8c8c8));
                                            sendVoiceButton.setEnabled(false);
                                        }

                                    }

                                    mobileAdapter.notifyDataSetChanged();

                                    totalCount = totalCount + 1;
                                    updateTotalCount(totalCount);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                saveMobileRecord(mobile);
                                int orderid = Integer.parseInt(lastId);
                                if (PreferenceUtils.getString("lock", "").equals("")) {
                                    orderid = orderid + 1;
                                }
                                if (orderid > 99999) {
                                    orderid = 1;
                                }
                                PreferenceUtils.putString("setsorderid",
                                        String.valueOf(orderid));
                                orderIdInput.setText(String.valueOf(orderid));
                                mobileInput.setText("");
                            }
                        } else if (modeTag.equals("2") || modeTag.equals("3")) {
                            // Modes 2 and 3 look for duplicates only within the current group
                            // (mobileList) and store the row through insertMobileRemind with the
                            // group name; allMobileList is left unchanged.
                            String group = groupNameInput.getText()
                                    .toString().trim();
                            for (int i = mobileList.size() - 1; i >= 0; i--) {
                                if (mobileList.get(i).getMobile().equals(mobile)) {
                                    repeatOrderId = mobileList.get(i)
                                            .getOrderid();
                                    repeatGridName = mobileList.get(i)
                                            .getGrid();
                                    repeatHint = "重" + repeatGridName
                                            + repeatOrderId;
                                    isReplace = 1;
                                    break;
                                }
                            }
                            if (repeatRemind && isReplace == 1) {
                                MediaUtils.vibrate();
                                errorRingtone.play();
                                final View view = LayoutInflater.from(context)
                                        .inflate(R.layout.del_conf_window, null);
                                PopupUtils.show(SmsActivity.this, view);
                                // title
                                TextView titleText = (TextView) view
                                        .findViewById(R.id.tv_tip_title);
                                titleText.setText("重复提醒");
                                TextView tipText = (TextView) view
                                        .findViewById(R.id.tv_tip_msg);
                                tipText.setText("当前手机号与编号" + repeatGridName
                                        + repeatOrderId + "重复！\n是否继续录入？");
                                view.findViewById(R.id.bt_del_cancel)
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PopupUtils.dismiss(view);
                                                mobileInput.setText("");
                                            }
                                        });
                                final String lastOrderId = lastId;
                                view.findViewById(R.id.bt_del_ok).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PopupUtils.dismiss(view);
                                                Long rawId = insertMobileRemind(mobile,
                                                        Integer.parseInt(lastOrderId), selectedGrid, group);
                                                String add_time = DateUtils.nowDateTime();
                                                Mobilelist mobileItem = null;
                                                try {
                                                    mobileItem = buildMobileItem(
                                                            rawId,
                                                            mobile,
                                                            lastOrderId,
                                                            selectedGrid,
                                                            "",
                                                            "0",
                                                            add_time,
                                                            repeatHint,
                                                            repeatFlag);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                mobileList.add(0, mobileItem);
                                                if (mobileList.size() > 0) {
                                                    listView.setVisibility(View.VISIBLE);
                                                    emptyLayout.setVisibility(View.GONE);
                                                    if (modeTag.equals("3")) {
                                                        sendButton.setBackground(context
                                                                .getResources()
                                                                .getDrawable(R.drawable.shape_blue));
                                                        sendButton.setEnabled(true);
                                                    }

                                                } else {
                                                    listView.setVisibility(View.GONE);
                                                    emptyLayout.setVisibility(View.VISIBLE);
                                                    if (modeTag.equals("3")) {
                                                        sendButton.setBackground(context
                                                                .getResources()
                                                                .getDrawable(
                                                                        R.drawable.shape_c8c8c8));
                                                        sendButton.setEnabled(false);
                                                    }
                                                }
                                                mobileAdapter.notifyDataSetChanged();
                                                totalCount = totalCount + 1;
                                                updateTotalCount(totalCount);
                                                saveMobileRecord(mobile);
                                                int orderid = Integer.parseInt(lastOrderId);
                                                if (PreferenceUtils.getString("lock", "").equals("")) {
                                                    orderid = orderid + 1;
                                                }
                                                if (orderid > 99999) {
                                                    orderid = 1;
                                                }
                                                PreferenceUtils.putString("setsorderid", String.valueOf(orderid));
                                                orderIdInput.setText(String.valueOf(orderid));
                                                mobileInput.setText("");
                                            }
                                        });
                            } else {
                                Long rawId = insertMobileRemind(
                                        mobile, Integer.parseInt(lastId),
                                        selectedGrid, group);
                                String add_time = DateUtils.nowDateTime();
                                Mobilelist mobileItem = null;
                                try {
                                    mobileItem = buildMobileItem(rawId, mobile, lastId, selectedGrid, "", "0", add_time, repeatHint,
                                            repeatFlag);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mobileList.add(0, mobileItem);
                                if (mobileList.size() > 0) {
                                    listView.setVisibility(View.VISIBLE);
                                    emptyLayout.setVisibility(View.GONE);
                                    if (modeTag.equals("3")) {
                                        sendButton.setBackground(context
                                                .getResources().getDrawable(
                                                        R.drawable.shape_blue));
                                        sendButton.setEnabled(true);
                                    }

                                } else {
                                    listView.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    if (modeTag.equals("3")) {
                                        sendButton.setBackground(context
                                                .getResources().getDrawable(
                                                        R.drawable.shape_c8c8c8));
                                        sendButton.setEnabled(false);
                                    }

                                }

                                mobileAdapter.notifyDataSetChanged();

                                totalCount = totalCount + 1;
                                updateTotalCount(totalCount);

                                saveMobileRecord(mobile);
                                int orderid = Integer.parseInt(lastId);
                                if (PreferenceUtils.getString("lock", "").equals("")) {
                                    orderid = orderid + 1;
                                }
                                if (orderid > 99999) {
                                    orderid = 1;
                                }
                                PreferenceUtils.putString("setsorderid",
                                        String.valueOf(orderid));
                                orderIdInput.setText(String.valueOf(orderid));
                                mobileInput.setText("");
                            }
                        }
                    } else {
                        MediaUtils.vibrate();
                        addressHintText.setText("号码格式不正确请修改");
                        addressHintText.setTextColor(getResources().getColor(
                                R.color.red));
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }


    /**
     * Asks for contact changes since the saved vid. The vid key uses the userName field, read
     * before the local variable of the same name shadows it. Code 0 posts 6 with the changes, and
     * then the status itself is posted so the dialog closes.
     */
    private void fetchCloudData() {
        String vid = PreferenceUtils.getString("vid_" + userName, "");
        String userName = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        String uName = StringUtils.encode(userName);
        String decodeToken = StringUtils.encode(token);
        ExpressApi.getInstance().getCloudContacts(uName, decodeToken, vid, deviceId, new HttpCallback() {

            @Override
            public void execute(int status, String response, List<okhttp3.Cookie> list) {
                Log.e("getincloud----", response);
                if (status == -1) {
                    JSONObject json = JSON.parseObject(response);
                    int code = Integer.parseInt(json.getString("code"));
                    String info = json.getString("info");
                    Message msg = new Message();
                    if (code < 0) {// 数据获取失败
                        msg.what = 99;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    }
                    if (code == 0) {// 数据获取成功
                        msg.what = 6;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    }
                }
                uiHandler.sendEmptyMessage(status);
            }

        }, context);
    }

    /**
     * Collects contacts from queryChangedContacts. A column 2 value of "0" becomes type "2" and
     * any other value type "1". The list is sent as JSON even when it is empty.
     */
    private void uploadContactsChange() {
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在同步客户数据");
        loadingDialog.show();
        List<ContactBean> list = new ArrayList<>();
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.queryChangedContacts();
        int count = cursor.getCount();
        cursor.moveToFirst();
        if (count > 0) {
            do {
                ContactBean bean = new ContactBean();
                bean.setId(cursor.getInt(0));
                bean.setName(cursor.getString(3));
                bean.setMobile(cursor.getString(1));
                bean.setAddr(cursor.getString(5));
                bean.setNote(cursor.getString(6));
                String type = cursor.getString(2);
                if (type.equals("0"))
                    bean.setType("2");
                else
                    bean.setType("1");
                list.add(bean);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        Gson gson = new Gson();
        String json = gson.toJson(list);
        uploadContactChanges(json);

    }

    /**
     * Uploads the changed contacts. After the reply, the callback dismisses the dialog itself and
     * forwards the status to uiHandler.
     */
    private void uploadContactChanges(String json) {
        String userName = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        String uName = StringUtils.encode(userName);
        String decodeToken = StringUtils.encode(token);
        Gson gson2 = new Gson();
        Log.e("上传的更新数据--change---", json);
        ExpressApi.getInstance().uploadContacts(uName, decodeToken, json, deviceId, new HttpCallback() {

            @Override
            public void execute(int status, String response, List<okhttp3.Cookie> list) {
                if (status == -1) {
                    Log.e("上传返回值-", response);
                    JSONObject json = JSON.parseObject(response);
                    Integer.parseInt(json.getString("code"));
                    json.getString("info");
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                uiHandler.sendEmptyMessage(status);
            }

        }, context);
    }

    /**
     * The main grid spinner and the edit board spinner both report here. The main one saves its
     * position as "pos"; the edit one only sets editGridName.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2,
                               long arg3) {
        if (adapterView.getId() == R.id.spinnergrid) {
            selectedGrid = CommonUtils.GRIDS[arg2];
            PreferenceUtils.putInt("pos", arg2);
        } else if (adapterView.getId() == R.id.edit_grid) {
            editGridName = CommonUtils.GRIDS[arg2];
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    /**
     * 开启同步短信数据报给服务器的定时任务
     */
    private void startSyncTimer() {
        // The first run comes after 60 s, then every 60 s. The task runs on the Timer's thread, so
        // collectSyncData and uploadSyncData run off the main thread there. When nothing is
        // pending the task stops its own timer, and a later call builds a new one because
        // stopSyncTimer sets the field to null.
        uploading = false;
        if (syncTimer == null) {
            syncTimer = new Timer();
            syncTask = new TimerTask() {
                @Override
                public void run() {
                    collectSyncData();
                    if (hasSyncData) {
                        // The TypeToken gives Gson the generic List<SyncBean> type for serializing
                        // syncList.
                        Type listType2 = new TypeToken<List<SyncBean>>() {
                        }.getType();
                        Gson gson2 = new Gson();
                        String json2 = gson2.toJson(syncList, listType2);
                        uploadSyncData(json2);
                    } else {
                        stopSyncTimer();
                    }
                }
            };
            syncTimer.schedule(syncTask, 60 * 1000, 60 * 1000);// 延时1min，每隔1min执行1次run方法
        }
    }

    /**
     * 关闭定时任务
     */
    private void stopSyncTimer() {
        // A cancelled java.util.Timer cannot schedule again, so the field is set to null for
        // startSyncTimer to create a fresh one.
        if (syncTimer != null) {
            Log.e("-----", "关闭定时器");
            syncTimer.cancel();
            syncTimer.purge();
            syncTimer = null;
        }
    }

    /**
     * 上传数据到服务器同步
     */
    private void uploadSyncData(String json) {
        // Sub accounts (is_sub other than 0) send their sub name as the sync name while the login
        // name still identifies the request. Code 0 posts 1, which marks the batch synced and may
        // upload the next one.
        String uName = StringUtils.encode(userName);
        String sync_uname = uName;
        if (PreferenceUtils.getInt("is_sub", 0) != 0) {// 子账号
            sync_uname = StringUtils.encode(PreferenceUtils.getString("subname", ""));
        }
        ExpressApi.getInstance().syncMobiles(uName, userToken, deviceId, json,
                sync_uname, new HttpCallback() {

                    @Override
                    public void execute(int status, String response,
                                        List<okhttp3.Cookie> list) {
                        if (status == -1) {
                            System.out.println(response);
                            JSONObject json = JSON.parseObject(response);
                            final int code = Integer.parseInt(json.getString("code"));
                            final String info = json.getString("info");
                            if (code < 0) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println(info);
                                        ToastUtils.showToast(context, info);
                                    }
                                });
                                return;
                            }
                            Message msg = new Message();
                            if (code == 0) {// 上传到云端成功！
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putString("res", info);
                                msg.setData(data);
                                uiHandler.sendMessage(msg);
                            } else if (code == 2) {// 需要重新登录
                                msg.what = 2;
                                uiHandler.sendMessage(msg);
                            }
                        } else {
                            uiHandler.sendEmptyMessage(status);
                        }
                    }
                }, context);
    }

    /*
     * 收集准备上传的数据
     */
    private void collectSyncData() {
        // Rebuilds syncList from querySyncMobiles and sets hasSyncData. With no rows the flag
        // becomes false but syncList keeps its earlier contents. Each row becomes a SyncBean,
        // skipped when syncList.contains finds an equal one.
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.querySyncMobiles();
        if (cursor != null) {
            int count = cursor.getCount();
            String id = "";
            String mobile = "";
            String daofu = "";
            String num = "";
            String grid = "";
            String stime = "";
            String issms = "";
            String orderid = "";
            String mark = "";
            if (count > 0) {
                hasSyncData = true;
                syncList.clear();
                cursor.moveToFirst();
                while (count > 0) {
                    mobile = cursor.getString(0);
                    orderid = String.valueOf(cursor.getInt(1));
                    id = String.valueOf(cursor.getInt(2));
                    grid = cursor.getString(3);
                    mark = String.valueOf(cursor.getInt(4));
                    daofu = cursor.getString(5);
                    issms = String.valueOf(cursor.getInt(6));
                    num = cursor.getString(7);
                    cursor.getInt(8);
                    stime = cursor.getString(9);
                    SyncBean listItem = new SyncBean();
                    listItem.setId(id);
                    listItem.setNum(num);
                    listItem.setDaofu(daofu);
                    listItem.setGrid(grid);
                    listItem.setMobile(mobile);
                    listItem.setIssms(issms);
                    listItem.setMark(mark);
                    listItem.setOrderid(orderid);
                    listItem.setStime(stime);
                    if (!syncList.contains(listItem)) {
                        syncList.add(listItem);
                    }
                    --count;
                    cursor.moveToNext();
                }
            } else {
                hasSyncData = false;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 更新总记录数
     */
    private void updateTotalCount(int count) {
        // Zero or less clears the counter text instead of showing a count of 0.
        if (count > 0) {
            countText.setText("共 " + count + " 条");
        } else {
            countText.setText("");
        }
    }

    /**
     * New rows get issms 0, smsok 0 and type 2. repeatHint is stored as isrepeat and repeatFlag as
     * isnew.
     */
    private Mobilelist buildMobileItem(Long rawId, String mobile, String
            lastId, String selectedGrid, String num, String daofu, String
                                               add_time, String repeatHint, String repeatFlag) throws JSONException {
        Mobilelist mobileItem = new Mobilelist();
        mobileItem.setId(rawId.toString());
        mobileItem.setMobile(mobile);
        mobileItem.setOrderid(lastId);
        mobileItem.setIssms(0);
        mobileItem.setSmsok(0);
        mobileItem.setInt2(2);
        mobileItem.setAdd_time(add_time);
        mobileItem.setGrid(selectedGrid);
        mobileItem.setNum(num);
        mobileItem.setDaofu(daofu);
        mobileItem.setState(false);
        mobileItem.setIsrepeat(repeatHint);
        mobileItem.setIsnew(repeatFlag);
        return mobileItem;
    }

    // 停止定时器并立即上传待同步的数据
    private void syncAndExit() {
        // Stops the timer and uploads pending rows once. The timer is not restarted here, and the
        // reply still goes to uiHandler.
        stopSyncTimer();
        collectSyncData();
        if (hasSyncData) {
            Type listType = new TypeToken<List<SyncBean>>() {
            }.getType();
            uploadSyncData(new Gson().toJson(syncList, listType));
        }
    }

    /*上传到云端*/
    private void uploadMobiles(String data) {
        // Sends one edited row. Code 0 posts 7, so the server's info is shown as a toast.
        String uName = StringUtils.encode(userName);
        ExpressApi.getInstance().uploadMobile(uName, userToken, data, deviceId, new HttpCallback() {

            @Override
            public void execute(int status, String response, List<okhttp3.Cookie> list) {
                if (status == -1) {
                    System.out.println(response);
                    JSONObject json = JSON.parseObject(response);
                    final int code = Integer.parseInt(json.getString("code"));
                    final String info = json.getString("info");
                    if (code < 0) {// 出错
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                System.out.println(info);
                                ToastUtils.showToast(context, info);
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    if (code == 0) {
                        msg.what = 7;
                        Bundle data = new Bundle();
                        data.putString("res", info);
                        msg.setData(data);
                        uiHandler.sendMessage(msg);
                    } else if (code == 2) {// 需要重新登录
                        msg.what = 2;
                        uiHandler.sendMessage(msg);
                    }
                } else {
                    uiHandler.sendEmptyMessage(status);
                }
            }

        }, context);
    }

    /**
     * 点击输入框外部时隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch down, hides the keyboard when focus is in an EditText and the touch lands
        // outside it; the event is then dispatched as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEdit(v, ev) && v.getWindowToken() != null) {//点到空白区域隐藏键盘
                hideSoftKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断是否隐藏软键盘所使用的View必须为EditText
     *
     * @param v  editText
     * @param ev 触点event
     */
    private boolean isTouchOutsideEdit(View v, MotionEvent ev) {
        // Focus that is not an EditText returns false, so the keyboard is left alone. The bounds
        // test is strict: for a field at left 100 with width 200, x 150 is inside but x 100 counts
        // as outside.
        if (v == null || !(v instanceof EditText))
            return false;
        int[] location = {0, 0};
        v.getLocationOnScreen(location);
        int left = location[0], top = location[1], right = left + v.getWidth(), bottom = top + v.getHeight();
        if (ev.getRawX() > left && ev.getRawX() < right) {
            if (ev.getRawY() > top && ev.getRawY() < bottom) {
                return false;
            }
        }
        return true;
    }

    /**
     * 关闭软键盘
     *
     * @param token
     */
    private void hideSoftKeyboard(IBinder token) {
        // A null window token is ignored.
        if (token != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Binds the send popup. It resets the channel, order-id mode and send time, shows panels by
     * mode, and builds the JSON of rows to send once, so rows added after the popup opens are not
     * part of this submit.
     */
    private void setupRemindView(View view) {
        sendTypeFlag = "1";
        sendMode = 1;
        sendDateTime = "";
        resultText = (TextView) view.findViewById(R.id.result);
        dateButton = (Button) view.findViewById(R.id.smsdate);
        timeButton = (Button) view.findViewById(R.id.smstime);
        timeButton.setText(DateUtils.nowTime());
        dateButton.setText(DateUtils.todayDate());
        dateText = DateUtils.todayDate();
        timeText = DateUtils.nowTime();
        RadioButton timingButton = (RadioButton) view.findViewById(R.id.rb_send_timing);
        RadioButton nowButton = (RadioButton) view.findViewById(R.id.rb_send_now);
        RadioButton orderIdButton = (RadioButton) view.findViewById(R.id.cb_orderid);
        RadioButton noOrderIdButton = (RadioButton) view.findViewById(R.id.cb_noorderid);
        clockLayout = (LinearLayout) view.findViewById(R.id.layout_clock);
        LinearLayout sendSmsLayout = (LinearLayout) view.findViewById(R.id.ll_sendsms);
        LinearLayout addNumLayout = (LinearLayout) view.findViewById(R.id.ll_add_num);
        LinearLayout sendWayLayout = (LinearLayout) view.findViewById(R.id.ll_send_way);
        final CheckBox smsBox = (CheckBox) view.findViewById(R.id.cb_sms);
        final CheckBox voiceBox = (CheckBox) view.findViewById(R.id.cb_voice);
        if (modeTag.equals("0")) {
            sendSmsLayout.setVisibility(View.VISIBLE);
            addNumLayout.setVisibility(View.VISIBLE);
        } else if (modeTag.equals("1")) {
            sendSmsLayout.setVisibility(View.GONE);
            addNumLayout.setVisibility(View.GONE);
        } else if (modeTag.equals("3")) {
            sendSmsLayout.setVisibility(View.VISIBLE);
            addNumLayout.setVisibility(View.VISIBLE);
            sendWayLayout.setVisibility(View.GONE);
        }
        // 短信、语音至少选中一种发送方式
        smsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (voiceBox.isChecked()) {
                        sendTypeFlag = "12";
                    } else {
                        sendTypeFlag = "1";
                    }
                } else {
                    // Unchecking SMS forces voice on. For example, with both on, unchecking SMS
                    // gives "2", since voice is already checked and its listener does not fire.
                    voiceBox.setChecked(true);
                    sendTypeFlag = "2";
                }
            }
        });
        voiceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (smsBox.isChecked()) {
                        sendTypeFlag = "12";
                    } else {
                        sendTypeFlag = "2";
                    }
                } else {
                    smsBox.setChecked(true);
                    sendTypeFlag = "1";
                }
            }
        });
        dateButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        view.findViewById(R.id.board_close).setOnClickListener(this);
        outlineTplId = PreferenceUtils.getString("setsoutlinetplid", "");
        tplKey = PreferenceUtils.getString("setsoutlinetplkey", "");
        tplTotal = PreferenceUtils.getInt("setsoutlinetpltotal", 1);
        // buildSendJson also sets totalToSend and sendIds, which the cost line and the success
        // path use.
        final String mobiles = buildSendJson();
        int tplCount;
        if (modeTag.equals("3")) {
            tplCount = sendTplCount;
        } else {
            tplCount = tplTotal;
        }
        // The cost line is totalToSend times the part count; for example 25 numbers with a 2-part
        // template show 50. Between 24:00 and 7:00 a delay notice is appended.
        if (DateUtils.isBetween(24, 0, 7, 0)) {
            resultText.setText("共有 " + totalToSend + " 个号码需要发送，按 " + totalToSend * tplCount
                    + " 条计费\n为了不打扰客户，24:00—7:00之间提交的号码将延迟到7:00以后发送！");
        } else {
            resultText.setText("共有 " + totalToSend + " 个号码需要发送，按 " + totalToSend * tplCount
                    + " 条计费");
        }
        orderIdButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendMode = 1;
                } else {
                    sendMode = 2;
                }
            }
        });
        timingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clockLayout.setVisibility(View.VISIBLE);
                    sendDateTime = dateText + " " + timeText;
                } else {
                    clockLayout.setVisibility(View.GONE);
                    sendDateTime = "";
                }
            }
        });
        okButton = (Button) view.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button disables itself so a second tap cannot submit twice; the error
                // callbacks re-enable it. The sync timer is stopped before submitting.
                okButton.setEnabled(false);
                stopSyncTimer();
                if (modeTag.equals("0")) {
                    submitPlainSend(mobiles);
                } else if (modeTag.equals("1")) {
                    submitSmsPlan(mobiles);
                } else if (modeTag.equals("3")) {
                    submitRemindSend(mobiles);
                }
            }
        });
    }

    /**
     * Restores the template choices saved by earlier picks and shows VoiceManager's selected one:
     * a Sound fills the item view, a Txt shows its text, and anything else shows the no-template
     * string.
     */
    private void initTemplates() {
        voiceTplId = PreferenceUtils.getString("voice_tpl_id", "");
        voiceTplType = PreferenceUtils.getString("voice_tpl_type", "");
        voiceKey = PreferenceUtils.getString("voice_tpl_key", "");
        outlineTplId = PreferenceUtils.getString("setsoutlinetplid", "");
        tplKey = PreferenceUtils.getString("setsoutlinetplkey", "");
        tplContentText.setText(PreferenceUtils.getString("setsoutlinetplcon", "点击选择或添加短信模板"));
        soundViewHolder = new SoundListAdapter.SoundItemHolder(
                soundItemView);
        Object temp = VoiceManager.getSelectedTemplet(this);
        if (temp != null && temp instanceof Sound) {
            selectedSound = Sound.convertToListItem((Sound) temp);
            soundViewHolder.bind(selectedSound);
            soundViewHolder.showDetailMode();
            soundEmptyText.setVisibility(View.GONE);
            soundItemView.setVisibility(View.VISIBLE);
        } else {
            soundEmptyText.setVisibility(View.VISIBLE);
            soundItemView.setVisibility(View.INVISIBLE);
            if (temp != null && temp instanceof Txt) {
                Txt txt = (Txt) temp;
                soundEmptyText.setText(txt.getContents());
                soundEmptyText.setTextColor(getResources().getColor(
                        R.color.textcolor3));
            } else {
                soundEmptyText.setText(R.string._no_templet);
            }
        }
    }

    /**
     * Acts only while idle. It clears the input, leaves multi-select mode, starts listening and
     * swaps the mic for the indicator. Reached from the mic button and the volume keys.
     */
    private void restartVoiceRecognition() {
        if (recognizeState == 0) {
            mobileInput.setText("");
            selectBar.setVisibility(View.GONE);
            selectMode = 0;
            mobileAdapter.unselectAll();
            mobileAdapter.notifyDataSetChanged();
            selectAllFlag = 0;
            startVoiceRecognize();
            voiceButton.setVisibility(View.GONE);
            voiceIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the newly inflated edit board to this activity's listeners. The delete icon gets 32 by
     * 32 pixel bounds because setCompoundDrawables draws nothing without bounds.
     */
    private void bindEditView(View view) {
        editDelButton = (Button) view.findViewById(R.id.edit_del_btn);
        Drawable icon_del = view.getResources().getDrawable(R.drawable.icon_del);
        icon_del.setBounds(0, 0, 32, 32);
        editDelButton.setCompoundDrawables(icon_del, null, null, null);
        editNumInput = (EditText) view.findViewById(R.id.edit_num);
        mobileEdit = (EditText) view.findViewById(R.id.edit_addmobile);
        orderIdEdit = (EditText) view.findViewById(R.id.edit_orderid);
        daofuEdit = (EditText) view.findViewById(R.id.edit_daofu);
        editGridSpinner = (Spinner) view.findViewById(R.id.edit_grid);
        editGridSpinner.setOnItemSelectedListener(this);
        view.findViewById(R.id.edit_cancle_btn).setOnClickListener(this);
        view.findViewById(R.id.edit_ok_btn).setOnClickListener(this);
        editDelButton.setOnClickListener(this);
    }

    /**
     * 语音群呼计划
     *
     * @param mobiles
     */
    private void submitSmsPlan(String mobiles) {
        // Meanwhile checked sends autoFlagValue "1". Only auto keeps the SMS template with flag
        // "". Neither clears outlineTplId and tplKey, so no fallback template is sent.
        String uname = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        String uName = StringUtils.encode(uname);
        if (meanwhileCheckBox.isChecked()) {
            autoFlagValue = "1";
        } else {
            autoFlagValue = "";
            if (!autoCheckBox.isChecked()) {
                outlineTplId = "";
                tplKey = "";
            }
        }
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
        loadingDialog.show();
        ExpressApi.getInstance().submitVoice(uName, token, "1", mobiles, deviceId,
                voiceTplId, voiceTplType,
                sendDateTime, "0",
                outlineTplId, autoFlagValue, voiceKey, tplKey,
                new HttpCallback() {
                    @Override
                    public void execute(int status, String response,
                                        List<okhttp3.Cookie> list) {
                        if (status == -1) {
                            System.out.println(response);
                            JSONObject json = JSON.parseObject(response);
                            final int code = Integer.parseInt(json.getString("return_code"));
                            final String info = json.getString("return_info");
                            if (code < 0) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        System.out.println(info);
                                        // A return code below -9998 counts as an accepted repeat;
                                        // for example -9999 + 9998 = -1 posts 200 with info "99".
                                        // Other negative codes toast info and re-enable OK.
                                        if ((code + 9998) < 0) {
                                            Message msg = new Message();
                                            msg.what = 200;
                                            Bundle data = new Bundle();
                                            msg.setData(data);
                                            data.putString("info", "99");
                                            uiHandler.sendMessage(msg);
                                        } else {
                                            ToastUtils.showToast(context, info);
                                        }
                                        okButton.setEnabled(true);
                                    }
                                });
                            }
                            Message msg = new Message();
                            if (code == 0) {//提交成功
                                msg.what = 200;
                                Bundle data = new Bundle();
                                msg.setData(data);
                                // For code 0, info is kept only when it contains "成功"; otherwise
                                // "99" is sent, which gets the repeat-submit toast. Code 1 posts
                                // what 1 with info, and status -2 posts 201.
                                if (info.contains("成功")) {
                                    data.putString("info", info);
                                } else {
                                    data.putString("info", "99");
                                }
                                uiHandler.sendMessage(msg);
                                return;
                            }
                            if (code == 1) {
                                msg.what = 1;
                                Bundle data = new Bundle();
                                data.putString("info", info);
                                msg.setData(data);
                                uiHandler.sendMessage(msg);
                                return;
                            }
                        } else if (status == -2) {
                            Message msg = new Message();
                            msg.what = 201;
                            uiHandler.sendMessage(msg);
                            return;
                        }
                        uiHandler.sendEmptyMessage(status);
                    }
                }, context);
    }

    /**
     * 提交号码到服务器
     *
     * @param mobiles
     */
    private void submitPlainSend(String mobiles) {
        // Sends the mode 0 rows with the shown template text and id, sendMode, sendDateTime, key
        // and channel. Code 0 posts 200 with empty info, codes below -9998 post 200 with "99",
        // other negative codes toast, and 2 asks for a new login.
        String content = tplText.getText().toString();

        String uname = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        String uName = StringUtils.encode(uname);
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
        loadingDialog.show();
        ExpressApi.getInstance().submitSms(uName, token, "1", deviceId,
                String.valueOf(sendMode), mobiles, content, outlineTplId,
                sendDateTime, tplKey, sendTypeFlag, new HttpCallback() {

                    @Override
                    public void execute(int status, String response,
                                        List<okhttp3.Cookie> list) {
                        if (status == -1) {
                            JSONObject json = JSON.parseObject(response);
                            final int code = Integer.parseInt(json.getString("return_code"));
                            final String info = json.getString("return_info");
                            if (code < 0) {// 出错
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        System.out.println(info);
                                        if ((code + 9998) < 0) {
                                            Message msg = new Message();
                                            msg.what = 200;
                                            Bundle data = new Bundle();
                                            msg.setData(data);
                                            data.putString("info", "99");
                                            uiHandler.sendMessage(msg);
                                        } else {
                                            ToastUtils.showToast(context, info);
                                        }
                                        okButton.setEnabled(true);
                                    }
                                });
                                return;
                            }
                            Message msg = new Message();
                            if (code == 0) {
                                msg.what = 200;
                                Bundle data = new Bundle();
                                msg.setData(data);
                                data.putString("info", "");
                                uiHandler.sendMessage(msg);
                                return;
                            }
                            if (code == 2) {// 需要重新登录
                                msg.what = 2;
                                uiHandler.sendMessage(msg);
                                return;
                            }
                        } else if (status == -2) {
                            Message msg = new Message();
                            msg.what = 201;
                            uiHandler.sendMessage(msg);
                            return;
                        }
                        uiHandler.sendEmptyMessage(status);
                    }
                }, context);

    }

    /**
     * 提交预存分组的号码到服务器
     *
     * @param mobiles
     */
    private void submitRemindSend(String mobiles) {
        // Handles return codes like submitPlainSend but posts 8, and sends the group's sendTpl
        // fields. The send time is passed as an empty string.
        String content = tplText.getText().toString();

        String uname = PreferenceUtils.getString("username", "");
        String token = PreferenceUtils.getString("token", "");
        String uName = StringUtils.encode(uname);
        loadingDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
        loadingDialog.show();
        ExpressApi.getInstance().submitRemind(uName, token, "1", deviceId,
                String.valueOf(sendMode), mobiles, content, sendTplId,
                "", sendTplKey, sendTypeFlag, new HttpCallback() {

                    @Override
                    public void execute(int status, String response,
                                        List<okhttp3.Cookie> list) {
                        if (status == -1) {
                            JSONObject json = JSON.parseObject(response);
                            final int code = Integer.parseInt(json.getString("return_code"));
                            final String info = json.getString("return_info");
                            if (code < 0) {// 出错
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        System.out.println(info);
                                        if ((code + 9998) < 0) {
                                            Message msg = new Message();
                                            msg.what = 8;
                                            Bundle data = new Bundle();
                                            msg.setData(data);
                                            data.putString("info", "99");
                                            uiHandler.sendMessage(msg);
                                        } else {
                                            ToastUtils.showToast(context, info);
                                        }
                                        okButton.setEnabled(true);
                                    }
                                });
                                return;
                            }
                            Message msg = new Message();
                            if (code == 0) {
                                msg.what = 8;
                                Bundle data = new Bundle();
                                msg.setData(data);
                                data.putString("info", "");
                                uiHandler.sendMessage(msg);
                                return;
                            }
                            if (code == 2) {// 需要重新登录
                                msg.what = 2;
                                uiHandler.sendMessage(msg);
                                return;
                            }
                        } else if (status == -2) {
                            Message msg = new Message();
                            msg.what = 201;
                            uiHandler.sendMessage(msg);
                            return;
                        }
                        uiHandler.sendEmptyMessage(status);
                    }
                }, context);

    }

    /**
     * 准备提交的号码数据（JSON格式）
     */
    public String buildSendJson() {
        // Mode 3 reads the rows of stampId; the other modes read the unsent mobile rows. Each row
        // becomes a SyncBean in a JSON array, and totalToSend takes the cursor count.
        KDGApplication.dbHelper.open();
        Cursor cursor = null;
        if (modeTag.equals("3")) {
            cursor = KDGApplication.dbHelper.queryRemindMobiles(stampId);
        } else {
            // 取出所有数据
            cursor = KDGApplication.dbHelper.queryUnsentMobiles("0", "100000");
        }

        int count = cursor.getCount();
        sendIds = "";
        totalToSend = cursor.getCount();
        List<SyncBean> list = new ArrayList<>();

        if (count > 0) {
            cursor.moveToFirst();
            while (count > 0) {
                String mobile = cursor.getString(0);
                int orderid = cursor.getInt(1);
                int id = cursor.getInt(2);
                String grid = cursor.getString(3);
                int mark = cursor.getInt(4);
                String daofu = cursor.getString(5);
                int issms = cursor.getInt(6);
                String num = cursor.getString(7);
                SyncBean listItem = new SyncBean();
                listItem.setId(String.valueOf(id));
                listItem.setNum(num);
                listItem.setDaofu(daofu);
                listItem.setGrid(grid);
                listItem.setMobile(mobile);
                listItem.setIssms(String.valueOf(issms));
                listItem.setMark(String.valueOf(mark));
                listItem.setOrderid(String.valueOf(orderid));
                listItem.setStime(cursor.getString(8));
                // A row whose column 9 is null or "0" also adds a blank ContactBean for its number
                // to newContacts, which message 200 saves.
                if (cursor.getString(9) == null
                        || cursor.getString(9).equals("0")) {
                    ContactBean bean = new ContactBean();
                    bean.setMobile(mobile);
                    bean.setName("");
                    bean.setAddr("");
                    bean.setNote("");
                    bean.setSortLetters(" ");
                    bean.setIschange("0");
                    bean.setLast4(mobile.substring(mobile.length() - 4, mobile.length()));
                    newContacts.add(bean);
                }
                list.add(listItem);
                // Only modes 0 and 1 collect ids, for example "4,6,9"; mode 3 rows leave sendIds
                // empty.
                if (modeTag.equals("0") || modeTag.equals("1")) {
                    if (sendIds.length() == 0) {
                        sendIds = String.valueOf(id);
                    } else {
                        sendIds = sendIds + "," + String.valueOf(id);
                    }
                }
                count--;
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        Type listType = new TypeToken<List<SyncBean>>() {
        }.getType();
        Gson gson = new Gson();
        String json = gson.toJson(list, listType);
        return json;
    }

    /**
     * 提交成功后标记号码
     *
     * @param orderIds
     */
    public void markMobilesSent(String orderIds) {
        // Passes the comma-separated ids from sendIds to markSent after message 200.
        KDGApplication.dbHelper.open();
        KDGApplication.dbHelper.markSent(orderIds);
    }

    /**
     * 长按列表进入多选模式
     */
    protected class LongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * Turns on multi-select for the whole list, not just the pressed row. It returns true, so
         * no item click follows the long press.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            selectMode = 1;
            selectAllFlag = 0;
            selectBar.setVisibility(View.VISIBLE);
            selectAllButton.setText("全选");
            mobileAdapter.notifyDataSetChanged();
            return true;
        }
    }

    /**
     * Grant results trigger nothing here, so after recording is allowed the mic button has to be
     * tapped again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Returns true when RECORD_AUDIO is already granted. Otherwise it requests the missing
     * permission under code 123 and returns false.
     */
    private boolean checkRecordPermission() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO};
        final List<String> permissionsList = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            String perm = permissions[i];
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(perm);
            }
        }

        final int size = permissionsList.size();
        String[] strings = new String[size];
        if (!permissionsList.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsList.toArray(strings), 123);
            return false;
        }
        return true;

    }
}
