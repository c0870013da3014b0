/*
 * Lets the user edit a shop's basic service settings (address, contact mobile, working weekdays,
 * working hours, pickup time choice and shipper company), then uploads them in one request. The
 * form is prefilled from intent extras when a start time is passed. Each edit to the address runs
 * an asynchronous geocode whose first hit updates the latitude and longitude sent on save. Saving
 * shows a loading dialog and calls ExpressApi.editShopInfo. Its callback reaches the handler,
 * which dismisses that dialog and, on success, flags MyStoreActivity for refresh and closes the
 * screen.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.net.OkHttpDns;
import com.zalvenor.www.util.PreferenceUtils;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.ClearEditText;

import java.util.Calendar;
import java.util.List;

import okhttp3.Cookie;

/**
 * 基础服务
 */
public class BaseServiceActivity extends BaseAct implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, GeocodeSearch.OnGeocodeSearchListener {
    private Context context;
    private TextView weekView;
    private TextView dayFromView;
    private TextView dayToView;
    /**
     * Monday comes first, so dialog item index i lines up with workDayChecked[i].
     */
    private String[] weekNames = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    /**
     * Appended after "周" for each checked day; every label after the first carries its own "、"
     * separator, so Monday, Wednesday and Friday give "周一、三、五".
     */
    private String[] weekDayLabels = new String[]{"一", "、二", "、三", "、四", "、五", "、六", "、日"};
    /**
     * Weekday numbers run from 1 for Monday to 7 for Sunday; a non-empty "work_days" extra
     * replaces this array in initViews.
     */
    private Integer[] workDayNumbers = new Integer[]{1, 2, 3, 4, 5, 6, 7};
    /**
     * Index i stands for weekday i + 1. A copy of this array is handed to the multi-choice dialog,
     * so the dialog opens showing the current selection.
     */
    private boolean[] workDayChecked = new boolean[]{false, false, false, false, false, false, false};
    /**
     * Holds the checked radio button's text, which is sent to the server as the visit time and
     * matched back against the same strings when prefilling.
     */
    private String visitTime = "";
    /**
     * Never reassigned in this class, so every submission sends "0".
     */
    private String serviceType = "0";
    private int startIndex = 1;
    private int endIndex = 7;
    private EditText editText;
    private Calendar calendar;
    /**
     * Rebuilt from workDayChecked both on dialog confirm and on save, so the saved list always
     * reflects the current checks.
     */
    private JSONArray workDays;
    /**
     * Stays 0 until a geocode succeeds; the last successful result wins, and whatever is held at
     * save time is submitted.
     */
    private float latitude = 0;
    private float longitude = 0;
    private TextView shipperNameView;
    private String shipperName = "";
    private String shipperCode = "";
    /**
     * Created in submitService; the handler dismisses it, so messages are only expected after a
     * submission has started.
     */
    private Dialog loadingDialog = null;
    private ClearEditText mobileInput;
    private ClearEditText addressInput;
    private GeocodeSearch geocodeSearch;
    private RadioGroup sizeGroup;
    /**
     * Receives the upload outcome from the network callback; what 1 means the server returned code
     * 0. Any other value only closes the loading dialog.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadingDialog.dismiss();
            if (msg.what == 1) {
                // Tells the store screen to reload its data when it is shown again.
                MyStoreActivity.needRefresh = true;
                ToastUtils.show(context, "上传成功");
                finish();
            }
        }
    };
    /**
     * Taken from the "pca" extra and prefixed to the typed address so the geocoder gets a fuller
     * location string.
     */
    private String regionCode = "";
    private String stationName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_service_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView headtext = (TextView) findViewById(R.id.headtext);
        headtext.setText("基础服务");
        weekView = (TextView) findViewById(R.id.et_service_week_from);
        dayFromView = (TextView) findViewById(R.id.et_service_day_from);
        dayToView = (TextView) findViewById(R.id.et_service_day_to);
        shipperNameView = (TextView) findViewById(R.id.tv_shipper_name);
        weekView.setOnClickListener(this);
        dayFromView.setOnClickListener(this);
        dayToView.setOnClickListener(this);
        shipperNameView.setOnClickListener(this);
        addressInput = (ClearEditText) findViewById(R.id.tv_service_address);
        mobileInput = (ClearEditText) findViewById(R.id.tv_service_mob);
        addressInput.addTextChangedListener(addressWatcher);
        findViewById(R.id.tv_save).setOnClickListener(this);
        sizeGroup = (RadioGroup) findViewById(R.id.rg_size);
        sizeGroup.setOnCheckedChangeListener(this);
        RadioButton rb_service_1 = (RadioButton) findViewById(R.id.rb_service_1);
        RadioButton rb_service_2 = (RadioButton) findViewById(R.id.rb_service_2);
        RadioButton rb_service_3 = (RadioButton) findViewById(R.id.rb_service_3);
        RadioButton rb_service_4 = (RadioButton) findViewById(R.id.rb_service_4);
        RadioButton rb_service_5 = (RadioButton) findViewById(R.id.rb_service_5);

        Intent intent = getIntent();
        String start_time = intent.getStringExtra("start_time");
        // Prefill only happens when a start time was passed; otherwise the fields keep their
        // layout defaults and visitTime stays empty.
        if (!TextUtils.isEmpty(start_time)) {
            regionCode = intent.getStringExtra("pca");
            dayFromView.setText(intent.getStringExtra("start_time"));
            dayToView.setText(intent.getStringExtra("end_time"));
            addressInput.setText(intent.getStringExtra("site_addr"));
            mobileInput.setText(intent.getStringExtra("mobile"));
            stationName = intent.getStringExtra("station_name");
            shipperNameView.setText(intent.getStringExtra("shipper_brand"));
            visitTime = intent.getStringExtra("visittime");
            // The passed visit time text picks the radio button with the same label; checking it
            // also fires onCheckedChanged, which writes the same text back into visitTime.
            if (visitTime.equals("半小时内上门")) {
                rb_service_1.setChecked(true);
            }
            if (visitTime.equals("1小时内上门")) {
                rb_service_2.setChecked(true);
            }
            if (visitTime.equals("2小时内上门")) {
                rb_service_3.setChecked(true);
            }
            if (visitTime.equals("3小时内上门")) {
                rb_service_4.setChecked(true);
            }
            if (visitTime.equals("不上门取件")) {
                rb_service_5.setChecked(true);
            }
        }
        // A non-empty list marks only the listed days; an empty list marks all seven.
        JSONArray array = JSON.parseArray(intent.getStringExtra("work_days"));
        if (array.size() > 0) {
            workDayNumbers = new Integer[array.size()];
            for (int i = 0; i < array.size(); i++) {
                Integer integer = (Integer) array.get(i);
                workDayNumbers[i] = integer;
            }
            for (int i = 0; i < workDayNumbers.length; i++) {
                // A day number n sets index n - 1, e.g. [1, 3] checks Monday and Wednesday.
                workDayChecked[workDayNumbers[i] - 1] = true;
            }
        } else {
            workDayChecked = new boolean[]{true, true, true, true, true, true, true};
        }
        // Builds the initial weekday summary the same way the dialog's confirm handler does.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 7; i++) {
            if (workDayChecked[i]) {
                sb.append(weekDayLabels[i]);
            }
        }
        weekView.setText("周" + sb);
    }

    private TextWatcher addressWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every keystroke, including the setText during prefill, so each change starts
            // a new geocode request.
            String addressName = regionCode + s.toString().trim();
            searchCoordinates(addressName);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void searchCoordinates(String address) {
        // A fresh GeocodeSearch is made for each request; results arrive in onGeocodeSearched.
        geocodeSearch = new GeocodeSearch(BaseServiceActivity.this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        // The full address string is passed both as the place name and as the city argument.
        GeocodeQuery query = new GeocodeQuery(address, address);
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        switch (vId) {
            case R.id.tv_shipper_name:
                Intent intent = new Intent(context, ChoiceCompanyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("tag", "tag");
                intent.putExtras(bundle);
                // Request code 20 is the one onActivityResult checks to read the chosen company.
                startActivityForResult(intent, 20);
                break;
            case R.id.et_service_day_from:
                calendar = Calendar.getInstance();
                new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Hour and minute are joined without padding, so 9:05 is shown and
                                // submitted as "9:5".
                                dayFromView.setText(hourOfDay + ":" + minute);
                            }
                        }
                        , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                break;
            case R.id.et_service_day_to:
                calendar = Calendar.getInstance();
                new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                dayToView.setText(hourOfDay + ":" + minute);
                            }
                        }
                        , calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                break;
            case R.id.et_service_week_from:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Each toggle is written into a copy of workDayChecked, which is kept only when
                // 确定 is pressed.
                final boolean[] pendingChecked = workDayChecked.clone();
                builder.setTitle("").setMultiChoiceItems(weekNames,
                        pendingChecked, new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if (isChecked) {
                                    pendingChecked[which] = true;
                                } else {
                                    pendingChecked[which] = false;
                                }
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                // Adopting the copy commits all toggles at once; cancelling leaves
                                // workDayChecked untouched.
                                workDayChecked = pendingChecked;
                                // Days are stored as numbers 1 to 7, e.g. checks at indices 0 and
                                // 4 give [1,5].
                                workDays = new JSONArray();
                                for (int i = 0; i < 7; i++) {
                                    if (workDayChecked[i]) {
                                        workDays.add(i + 1);
                                    }
                                }
                                StringBuffer sb = new StringBuffer();
                                for (int i = 0; i < 7; i++) {
                                    if (workDayChecked[i]) {
                                        sb.append(weekDayLabels[i]);
                                    }
                                }
                                weekView.setText("周" + sb);
                                di.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
                break;
            case R.id.tv_save:
                String address = addressInput.getText().toString().trim();
                String start = dayFromView.getText().toString();
                String end = dayToView.getText().toString();
                String mobile = mobileInput.getText().toString();
                // Rebuilt here so the submitted list matches the checks even if the dialog was
                // never opened.
                workDays = new JSONArray();
                for (int i = 0; i < 7; i++) {
                    if (workDayChecked[i]) {
                        workDays.add(i + 1);
                    }
                }
                if (workDays != null) {
                    submitService(address, visitTime, workDays.toJSONString(), start, end, serviceType, mobile, stationName);
                } else {
                    ToastUtils.show(context, "数据异常");
                }
                break;
            case R.id.headimg:
                this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the previous company name and code in place.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        //企业名称
        if (requestCode == 20) {
            // The company name and code chosen in ChoiceCompanyActivity are kept for
            // submitService, which sends them with the other fields.
            shipperName = data.getStringExtra("shipper_name");
            shipperCode = data.getStringExtra("shipper_code");
            shipperNameView.setText(shipperName);
        }
    }


    private void submitService(String address, String visitTime, String workDays, String workTimeFrom, String workTimeTo, String serviceType, String mobile, String stationName) {
        // The dialog stays up until the handler or the error runnable dismisses it.
        loadingDialog = ExpressApi.createLoadingDialog(BaseServiceActivity.this, "正在提交数据，请稍后...");
        loadingDialog.show();
        String userId = PreferenceUtils.getString2("username", "");
        String token = PreferenceUtils.getString2("token", "");
        // The stored username is converted before being sent as the user id alongside the stored
        // token.
        userId = StringUtils.toUserId(userId);
        // Shipper name and code come from fields set by onActivityResult, and longitude and
        // latitude from the last geocode, not from parameters.
        ExpressApi.getInstance().editShopInfo(userId, token, address, visitTime, workDays, workTimeFrom, workTimeTo, serviceType, shipperName, shipperCode, "", "", "", mobile, longitude, latitude, stationName, new OkHttpDns.Callback() {
            @Override
            public void execute(int code, final String response, List<Cookie> l) {

                // A callback code of -1 means a response body arrived; its JSON "code" field
                // decides the outcome, and any other callback code is forwarded to the handler as
                // the message type.
                if (code == -1) {
                    System.out.println(response);
                    JSONObject jsonObject = JSON.parseObject(response);
                    int code_rep = Integer.parseInt(jsonObject.getString("code"));
                    final String info = jsonObject.getString("info");
                    // A negative server code shows the server's "info" text and keeps the screen
                    // open for another try.
                    if (code_rep < 0) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                System.out.println(info);
                                ToastUtils.show(context, info);
                            }
                        });

                        return;
                    } else {
                        Message msg = new Message();
                        // Only code 0 counts as success; it becomes message type 1, which the
                        // handler treats as uploaded.
                        if (code_rep == 0) {
                            msg.what = 1;
                            Bundle b = new Bundle();
                            b.putString("res", info);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        } else if (code_rep == 2) {
                            msg.what = 2;
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    handler.sendEmptyMessage(code);
                }
            }
        }, context);
    }


    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Reads the label of whichever button is now checked rather than mapping the id, so the
        // text sent is exactly what the user sees.
        RadioButton radioButton = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
        visitTime = radioButton.getText().toString();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // 1000 is the AMap success code; on any other code the previous coordinates are kept.
        if (rCode == 1000) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
                // Only the first match is used; its coordinates are narrowed from double to float
                // for the upload.
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                LatLonPoint llp = address.getLatLonPoint();
                latitude = (float) llp.getLatitude();
                longitude = (float) llp.getLongitude();
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }
}
