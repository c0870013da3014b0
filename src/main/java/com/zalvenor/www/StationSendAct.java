/*
 * Shows the phone numbers stored in the local database and lets the user pick an SMS template and
 * delivery options. It then submits the numbers to the server and uploads the customer table.
 * onCreate loads each row into two parallel lists, mobileList for the adapter and syncBeans for
 * the upload JSON, plus contactList for rows not flagged as new; the parallel lists keep the same
 * order, so one position indexes both. The send button needs a template returned by
 * SmstplActivity, then opens a popup whose controls set sendType, sendMode and sendDateTime before
 * submitNumbers posts the JSON. Network callbacks report through the shared handler: a successful
 * submit stores contacts, clears the stored numbers and runs syncCustomers, whose successful
 * upload closes the activity.
 */
package com.zalvenor.www;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvenor.www.adapter.UrgingListAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.Mobilelist;
import com.zalvenor.www.bean.SyncBean;
import com.zalvenor.www.custom.phonelist.ContactBean;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.DateUtils;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Handles every click itself in onClick, and gives the list adapter the shared handler so the
 * adapter can send messages back to this activity.
 */
public class StationSendAct extends BaseAct implements View.OnClickListener {

    private ListView listView;
    private UrgingListAdapter adapter;
    private EditText contentEdit;
    /**
     * Rows shown by the adapter; position i here and in syncBeans refer to the same database row,
     * which the removal in handler case 3 relies on.
     */
    private List<Mobilelist> mobileList = new ArrayList<Mobilelist>();
    private TextView iv_scan, totalView;
    private View remindView;
    private TextView sendView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private Context context;
    /**
     * Stays empty until the template screen returns; the send button refuses to open the popup
     * while it is empty.
     */
    private String templateId = "";
    private String sendKey = "";
    private Dialog progressDialog;
    /**
     * Billed messages per phone number as reported by the template screen; the popup multiplies it
     * by the number count, e.g. 5 numbers with a total of 2 shows 10.
     */
    private int totalCount = 1;
    /**
     * Type code sent with the submit; the popup resets it to 1 each time it opens and its radio
     * group switches it among 1, 2, 12 and 21.
     */
    private String sendType = "1";
    private Ringtone ringtone;
    /**
     * Defaults taken when the activity is created; the picker callbacks overwrite them and rebuild
     * sendDateTime from both, so picking only a time reuses this date.
     */
    private String sendDate = DateUtils.today();
    private String sendTime = DateUtils.currentTime();

    /**
     * Created without an explicit Looper while the activity is constructed, so it runs on the main
     * thread; network callbacks route their UI work through it, and every message first dismisses
     * any progress dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    String info = msg.getData().getString("info");
                    // 99 is the marker the submit callback puts in when the server code is -9999
                    // or lower; any other info takes the full success path.
                    if (info.equals("99")) {
                        ToastUtils.showToast(context, "号码提交成功,请勿重复提交");
                    } else {
                        // Contact table writes run on a separate thread; the toast, sound and
                        // popup dismissal below do not wait for them.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                KDGApplication.dbHelper.updateContacts(contactList);
                                KDGApplication.dbHelper.insertContacts(contactList);
                            }
                        }.start();
                        ToastUtils.showToast(context, "号码提交成功");
                        ringtone.play();
                        PopupUtils.dismissPopup(remindView);
                        // Stored numbers are wiped before the customer upload starts; that
                        // upload's success message (what 1) closes the activity.
                        KDGApplication.dbHelper.open();
                        KDGApplication.dbHelper.deleteAllMobiles();
                        syncCustomers();
                    }
                    break;
                // Sent by the upload callback when the server code is 0.
                case 1:
                    finish();
                    break;
                // A submit with server code 2 gets only the dialog dismissal done above.
                case 2:
                    break;
                // arg1 carries a list position; the database id is read before the row leaves
                // mobileList, and syncBeans drops the same position so both lists stay aligned.
                case 3:
                    KDGApplication.dbHelper.open();
                    long id = Long.parseLong(mobileList.get(msg.arg1).getId());
                    KDGApplication.dbHelper.deleteStation(id);
                    mobileList.remove(msg.arg1);
                    syncBeans.remove(msg.arg1);
                    adapter.notifyDataSetChanged();
                    totalView.setText(mobileList.size() + "条");
                    // Recomputes hasLabel: true as soon as a remaining row has a non-empty label,
                    // false when a checked row has none and no later row is labelled.
                    for (int i = 0; i < mobileList.size(); i++) {
                        if (!TextUtils.isEmpty(mobileList.get(i).getLabel())) {
                            hasLabel = true;
                            break;
                        } else {
                            hasLabel = false;
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Empty unless the user picks a date or time in the popup; cleared again when the timing
     * option is unchecked.
     */
    private String sendDateTime = "";
    /**
     * Mode code sent with the submit: 3 while cb_orderid is checked, 4 once it is unchecked.
     */
    private int sendMode = 3;
    /**
     * Upload counterpart of mobileList, serialized to JSON by Gson when the popup's OK button is
     * pressed.
     */
    List<SyncBean> syncBeans = new ArrayList<SyncBean>();
    /**
     * Contacts built from rows whose isnew column is null or 0; written to the contact table after
     * a successful submit.
     */
    List<ContactBean> contactList = new ArrayList<>();
    /**
     * True when at least one listed row has a label; hides three send-type options and is passed
     * to the template screen.
     */
    private boolean hasLabel = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.urging_activity);

        context = this;
        // sound played after a successful submission
        String path = "android.resource://" + context.getPackageName() + "/" + R.raw.sound_16;
        Uri uri = Uri.parse(path);
        ringtone = RingtoneManager.getRingtone(context, uri);

        // Rows must be loaded before initViews, which builds the adapter over mobileList and shows
        // its size.
        loadMobileList();
        initViews();
    }

    /**
     * Copies each row of the mobile cursor into a SyncBean and a Mobilelist in the same order. The
     * SyncBean also takes columns 9 and 10 (issms, stime), while the Mobilelist also takes columns
     * 3 and 4 (mark image and mark name).
     */
    private void loadMobileList() {
        mobileList.clear();
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.getMobileCursor();
        int count = cursor.getCount();
        if (count > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                SyncBean bean = new SyncBean();
                bean.setNum(cursor.getString(0));
                bean.setGrid(cursor.getString(1));
                bean.setOrderid(cursor.getString(2));
                bean.setMark(cursor.getString(5));
                bean.setMobile(cursor.getString(6));
                bean.setId(cursor.getString(7));
                bean.setDaofu(cursor.getString(8));
                bean.setIssms(cursor.getString(9));
                bean.setStime(cursor.getString(10));
                bean.setLabel(cursor.getString(11));
                bean.setIsnew(cursor.getString(12));
                bean.setFlag(cursor.getString(13));
                String mobile = cursor.getString(6);
                // Column 12 is the isnew flag; null or 0 adds the number to contactList with blank
                // name, address and note.
                if (cursor.getString(12) == null || cursor.getString(12).equals("0")) {
                    ContactBean contactBean = new ContactBean();
                    contactBean.setMobile(cursor.getString(6));
                    contactBean.setName("");
                    contactBean.setAddr("");
                    contactBean.setNote("");
                    contactBean.setSortLetters(" ");
                    contactBean.setIschange("0");
                    // Keeps the final four characters, e.g. an eleven-digit number ending in 1234
                    // gives 1234.
                    contactBean.setLast4(mobile.substring(mobile.length() - 4, mobile.length()));
                    contactList.add(contactBean);
                }
                syncBeans.add(bean);
                Mobilelist bean2 = new Mobilelist();
                bean2.setNum(cursor.getString(0));
                bean2.setGrid(cursor.getString(1));
                bean2.setOrderid(cursor.getString(2));
                bean2.setMarkimage(cursor.getString(3));
                bean2.setMarkname(cursor.getString(4));
                bean2.setMark(cursor.getString(5));
                bean2.setMobile(cursor.getString(6));
                bean2.setId(cursor.getString(7));
                bean2.setDaofu(cursor.getString(8));
                bean2.setLabel(cursor.getString(11));
                bean2.setIsnew(cursor.getString(12));
                bean2.setFlag(cursor.getString(13));
                mobileList.add(bean2);
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("入库通知");

        // hasLabel is set here so it is ready before the popup or the template screen reads it.
        for (int i = 0; i < mobileList.size(); i++) {
            if (!TextUtils.isEmpty(mobileList.get(i).getLabel())) {
                hasLabel = true;
                break;
            } else {
                hasLabel = false;
            }
        }

        listView = (ListView) findViewById(R.id.lv_ocrList);
        // The adapter shares mobileList itself, so list changes appear after notifyDataSetChanged.
        adapter = new UrgingListAdapter(context, mobileList, imageLoader, handler);
        listView.setAdapter(adapter);
        totalView = (TextView) findViewById(R.id.tv_total);
        iv_scan = (TextView) findViewById(R.id.iv_scan);
        contentEdit = (EditText) findViewById(R.id.soundEmpty);
        sendView = (TextView) findViewById(R.id.tv_send);

        totalView.setText(mobileList.size() + "条");

        findViewById(R.id.headbutton).setOnClickListener(this);
        iv_scan.setOnClickListener(this);
        contentEdit.setOnClickListener(this);
        sendView.setOnClickListener(this);
    }

    // 模板界面返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled template screen may return no data, so the intent is not read in that case.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // 20 is the request code used when opening SmstplActivity from the content field.
        if (requestCode == 20) {
            String content = intent.getStringExtra("tpl_content");
            String tpl_id = intent.getStringExtra("tpl_id");
            sendKey = intent.getStringExtra("key");
            // Defaults to 1 when the template screen sends no total.
            totalCount = intent.getIntExtra("total", 1);
            templateId = tpl_id;
            contentEdit.setText(content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.clearMemoryCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.iv_scan:
                // Opens the scanning screen with state 1 and closes this one, so the list is read
                // from the database again when this screen is next created.
                Intent intent = new Intent(this, StationInAct.class);
                intent.putExtra("state", "1");
                startActivity(intent);
                finish();
                break;
            case R.id.soundEmpty:
                Intent intent1 = new Intent();
                intent1.setClass(context, SmstplActivity.class);
                intent1.putExtra("tag", "1");
                // The template screen receives tag 1 and hasLabel; its result arrives in
                // onActivityResult with request code 20.
                intent1.putExtra("haslabel", hasLabel);
                startActivityForResult(intent1, 20);
                break;
            case R.id.headbutton:
                // Confirmation popup before wiping all stored numbers; cancel only closes it.
                final View view = LayoutInflater.from(context).inflate(R.layout.new_order_windows, null);
                PopupUtils.showPopup(this, view);
                TextView title = (TextView) view.findViewById(R.id.tv_win_title);
                title.setText("温馨提示");
                Button deleteOk = (Button) view.findViewById(R.id.bt_ok);
                deleteOk.setText("确定");
                ((TextView) view.findViewById(R.id.tv_id_card)).setText("尚未入库，是否删除全部号码？");
                View deleteCancel = view.findViewById(R.id.bt_cancel);
                deleteCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismissPopup(view);
                    }
                });
                deleteOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismissPopup(view);
                        // Deletes from the database first, then empties both parallel lists and
                        // refreshes the adapter so the screen matches the table.
                        KDGApplication.dbHelper.open();
                        KDGApplication.dbHelper.deleteAllMobiles();
                        totalView.setText("0 条");
                        mobileList.clear();
                        syncBeans.clear();
                        adapter.notifyDataSetChanged();
                    }
                });
                break;
            case R.id.tv_send:
                // No popup without a chosen template, since templateId is sent with the submit.
                if (TextUtils.isEmpty(templateId)) {
                    ToastUtils.showToast(context, "请选择发送短信的模板！");
                    return;
                }
                // A fresh popup view is inflated on every send tap, so its OK button starts
                // enabled again.
                remindView = LayoutInflater.from(context).inflate(R.layout.urging_remind_view, null);
                PopupUtils.showPopup(this, remindView);
                setupRemindView(remindView);
                break;
        }
    }

    /**
     * Wires the send popup: resets sendType, shows today's date and the current time, and hides
     * three type options when hasLabel is set. Radio, picker and close events write straight into
     * the activity's fields, and the OK button serializes syncBeans and starts the submit.
     */
    private void setupRemindView(final View view) {
        sendType = "1";
        TextView resultText = (TextView) view.findViewById(R.id.result);
        final Button theDateBtn = (Button) view.findViewById(R.id.smsdate);
        final Button theTimeBtn = (Button) view.findViewById(R.id.smstime);
        String date = DateUtils.currentTime();
        String dateString = DateUtils.today();
        theTimeBtn.setText(date);
        theDateBtn.setText(dateString);
        RadioButton timingButton = (RadioButton) view.findViewById(R.id.rb_send_timing);
        RadioButton sendNowButton = (RadioButton) view.findViewById(R.id.rb_send_now);
        RadioButton cb_orderid = (RadioButton) view.findViewById(R.id.cb_orderid);
        RadioButton cb_noorderid = (RadioButton) view.findViewById(R.id.cb_noorderid);
        final LinearLayout dateContainer = (LinearLayout) view.findViewById(R.id.layout_clock);
        RadioGroup typeGroup = (RadioGroup) view.findViewById(R.id.rg_type);
        RadioButton cb_v = (RadioButton) view.findViewById(R.id.cb_v);
        RadioButton cb_sv = (RadioButton) view.findViewById(R.id.cb_sv);
        RadioButton cb_v_s = (RadioButton) view.findViewById(R.id.cb_v_s);

        // With labelled rows only the cb_s option remains, which keeps sendType at 1.
        if (hasLabel) {
            cb_v.setVisibility(View.GONE);
            cb_sv.setVisibility(View.GONE);
            cb_v_s.setVisibility(View.GONE);
        } else {
            cb_v.setVisibility(View.VISIBLE);
            cb_sv.setVisibility(View.VISIBLE);
            cb_v_s.setVisibility(View.VISIBLE);
        }

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.cb_s:
                        sendType = "1";
                        break;
                    case R.id.cb_v:
                        sendType = "2";
                        break;
                    case R.id.cb_sv:
                        sendType = "12";
                        break;
                    case R.id.cb_v_s:
                        sendType = "21";
                        break;
                }
            }
        });

        theDateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view,
                                          int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months start at 0, so monthOfYear is incremented; day and
                        // month get no zero padding.
                        theDateBtn.setText(year + "-" + (monthOfYear + 1) + "-"
                                + dayOfMonth);
                        sendDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        sendDateTime = sendDate + " " + sendTime;
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));

                // Selectable dates run from one second before now up to the limit
                // DateUtils.millisDaysAhead(3) returns; the one-second margin keeps the current
                // day inside the range.
                long currentTime = DateUtils.nowMillis();
                long selectTime = DateUtils.millisDaysAhead(3);
                dialog.getDatePicker().setMaxDate(selectTime);
                dialog.getDatePicker().setMinDate(currentTime - 1000);
                dialog.show();
            }
        });

        theTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog dialog = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // Hour and minute are not padded, e.g. 9 and 5 give 9:5:00.
                        theTimeBtn.setText(hour + ":" + minute + ":00");
                        sendTime = hour + ":" + minute + ":00";
                        // Rebuilt from both parts, so the default date or time fills whichever one
                        // was not picked.
                        sendDateTime = sendDate + " " + sendTime;
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE), true);
                dialog.show();
            }
        });

        view.findViewById(R.id.board_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupUtils.dismissPopup(remindView);
            }
        });

        cb_orderid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sendMode = 3;
                } else {
                    sendMode = 4;
                }
            }
        });

        // Unchecking hides the date and time buttons and clears sendDateTime, so the submit
        // carries an empty schedule.
        timingButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    dateContainer.setVisibility(View.VISIBLE);
                } else {
                    dateContainer.setVisibility(View.GONE);
                    sendDateTime = "";
                }

            }
        });

        // Billing estimate is numbers times totalCount, e.g. 4 numbers with a total of 3 gives 12.
        int count = syncBeans.size();
        int size = totalCount;
        if (DateUtils.isInTimeRange(24, 00, 7, 00)) {
            resultText.setText("共有 " + count + " 个号码需要发送，按 " + count * size + " 条计费\n为了不打扰客户，24:00—7:00之间提交的号码将延迟到7:00以后发送！");
        } else {
            resultText.setText("共有 " + count + " 个号码需要发送，按 " + count * size + " 条计费");
        }
        final Button okButton = (Button) view.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Disabled at once so a second tap cannot submit the same list again while the
                // request runs.
                okButton.setEnabled(false);
                // The anonymous TypeToken subclass keeps the generic List<SyncBean> type for Gson.
                Type gsonType = new TypeToken<List<SyncBean>>() {
                }.getType();
                Gson gson = new Gson();
                String gsonString = gson.toJson(syncBeans, gsonType);
                submitNumbers(gsonString);
            }
        });
    }

    /**
     * Reads the message text, stored login values and all send options, shows a progress dialog
     * and posts them through ExpressApi.submitNotice. The callback maps the server reply onto
     * handler messages, each of which dismisses the dialog.
     */
    private void submitNumbers(String send) {
        String content = contentEdit.getText().toString();
        String username = PreferenceUtils.getString2("username", "");
        String subname = PreferenceUtils.getString2("subname", "");
        String password = PreferenceUtils.getString2("token", "");
        username = StringUtils.encode(username);
        progressDialog = ExpressApi.createLoadingDialog(context, "正在提交，请稍后");
        progressDialog.show();
        ExpressApi.getInstance().submitNotice(username, password, subname, KDGApplication.androidId, String.valueOf(sendMode), send, content, templateId, sendDateTime, sendKey, sendType, new OkHttpDns.Callback() {
            @Override
            public void execute(int responseStatus, String responseData, List<okhttp3.Cookie> headers) {
                // Only status -1 carries a JSON body with code and info; -2 and any other status
                // skip parsing.
                if (responseStatus == -1) {
                    JSONObject jObject = JSON.parseObject(responseData);
                    final int statuscode = Integer.parseInt(jObject.getString("code"));
                    final String info = jObject.getString("info");
                    // Negative codes of -9999 and below are routed as a success with info 99, e.g.
                    // -9999 + 9998 = -1; higher negatives such as -1 give 9997 and only show the
                    // server's info text.
                    if (statuscode < 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                System.out.println(info);
                                if (statuscode + 9998 < 0) {
                                    Message message = new Message();
                                    message.what = 0;
                                    Bundle bundle = new Bundle();
                                    message.setData(bundle);
                                    bundle.putString("info", "99");
                                    handler.sendMessage(message);
                                } else {
                                    ToastUtils.showToast(context, info);
                                }
                            }
                        });
                        return;
                    }
                    Message msg = new Message();
                    // Code 0 forwards the server's info to handler case 0.
                    if (statuscode == 0) {
                        msg.what = 0;
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        bundle.putString("info", info);
                        handler.sendMessage(msg);
                        return;
                    }
                    if (statuscode == 2) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                        return;
                    }
                } else if (responseStatus == -2) {
                    // 201 matches no handler case, so it only dismisses the dialog.
                    Message msg = new Message();
                    msg.what = 201;
                    handler.sendMessage(msg);
                    return;
                }
                // Reached for status -1 with a code other than 0 or 2, and for any status besides
                // -1 and -2; the status becomes the message code, and -1 matches no case, so it
                // only dismisses the dialog.
                handler.sendEmptyMessage(responseStatus);
            }
        }, context);
    }

    /**
     * Reads every customer row into ContactBean objects, serializes them with Gson and uploads
     * them; it runs only after a successful submit. moveToFirst precedes the count check and the
     * do-while runs only for at least one row, so an empty table uploads an empty JSON array.
     */
    private void syncCustomers() {
        progressDialog = ExpressApi.createLoadingDialog(context, "正在同步客户数据");
        progressDialog.show();
        List<ContactBean> gsonList = new ArrayList<ContactBean>();
        KDGApplication.dbHelper.open();
        Cursor dbcursor = KDGApplication.dbHelper.getCustomerCursor();
        int dbcount = dbcursor.getCount();
        dbcursor.moveToFirst();
        if (dbcount > 0) {
            do {
                ContactBean gsonBean = new ContactBean();
                gsonBean.setId(dbcursor.getInt(0));
                gsonBean.setName(dbcursor.getString(3));
                gsonBean.setMobile(dbcursor.getString(1));
                gsonBean.setAddr(dbcursor.getString(5));
                gsonBean.setNote(dbcursor.getString(6));
                // Column 2 equal to 0 maps to type 2; any other value maps to type 1.
                if (dbcursor.getString(2).equals("0")) {
                    gsonBean.setType("2");
                } else {
                    gsonBean.setType("1");
                }
                gsonList.add(gsonBean);
            } while (dbcursor.moveToNext());
        }
        if (dbcursor != null) {
            dbcursor.close();
        }
        Gson gson = new Gson();
        String changeGson = gson.toJson(gsonList);
        uploadUpdates(changeGson);
    }

    // 上传数据
    private void uploadUpdates(String gsonString) {
        String username = PreferenceUtils.getString2("username", "");
        String password = PreferenceUtils.getString2("token", "");
        // Both username and token are encoded before the upload.
        username = StringUtils.encode(username);
        password = StringUtils.encode(password);
        Gson gson = new Gson();
        Log.e("上传的更新数据--change---", gsonString);
        ExpressApi.getInstance().uploadContacts(username, password, gsonString, KDGApplication.androidId, new OkHttpDns.Callback() {
            @Override
            public void execute(int responseStatus, String responseData, List<okhttp3.Cookie> headers) {
                // Server code 0 sends what 1, which closes the activity after the handler
                // dismisses the dialog.
                if (responseStatus == -1) {
                    Log.e("上传返回值-", responseData);
                    JSONObject jObject = JSON.parseObject(responseData);
                    int statuscode = Integer.parseInt(jObject.getString("code"));
                    String info = jObject.getString("info");
                    Message msg = new Message();
                    if (statuscode == 0) {
                        msg.what = 1;
                        Bundle bundle = new Bundle();
                        msg.setData(bundle);
                        bundle.putString("info", info);
                        handler.sendMessage(msg);
                        return;
                    }
                }
                // Any other outcome dismisses the dialog here and passes the raw status on to the
                // handler.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                handler.sendEmptyMessage(responseStatus);
            }

        }, context);
    }

}
