/*
 * Imports a pasted batch of mobile numbers into the local database under a starting order number,
 * courier company and per-user mark. btn_submit normalises separators, splits the text, rejects
 * the batch at the first entry that is not 11 characters, and drops entries found in the user's
 * blacklist string. A background thread calls dbHelper.addMobiles and posts the outcome to
 * handler, which plays a ringtone and finishes on success or shows a failure toast. The "lock"
 * preference, toggled by the two buttons, decides whether the saved next order number stays fixed
 * or advances past the batch; the spinner choice is saved as "pos".
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.net.ExpressApi;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CommonUtils;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加手机号码
 */
public class AddMobileActivity extends Activity {

    private EditText phoneInput = null;
    private EditText orderIdInput = null;
    private Button openButton = null;
    private Button closeButton = null;
    private Context context;
    private Ringtone ringtone;
    /**
     * Holds the normalised comma-joined numbers that are passed to addMobiles; rebuilt without
     * blacklisted entries when any are dropped.
     */
    private String phoneNumbers = "";
    private String blackList;
    private static final int DEFAULT_LIMIT = 10;
    /**
     * After validation, the index of the last kept entry, which is the kept count minus one; used
     * to advance the saved order number.
     */
    private int lastIndex = 0;
    private String selectedItem = "";
    private Spinner spinner = null;
    private ArrayAdapter<String> spinnerAdapter;
    Dialog progressDialog;
    Vibrator vibrator;
    private int mark = 0;
    private String markName = "快递";

    /**
     * what 1 means success; 0 comes from addMobiles returning false and 2 from an exception, and
     * both show the failure toast with that code appended.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                ToastUtils.showToast(AddMobileActivity.this, "号码导入成功！");
                ringtone.play();
                finish();
            } else {
                ToastUtils.showToast(AddMobileActivity.this, "导入超时失败，请重试！" + msg.what);
            }
            progressDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.addmobile);
        context = this;
        PreferenceUtils.getInstance(this);
        blackList = PreferenceUtils.getString2("black", "");
        String username = PreferenceUtils.getString2("username", "");
        // Mark settings are read under keys prefixed with the user name, so each account keeps its
        // own.
        mark = PreferenceUtils.getInt2(username + "mark", 0);
        markName = PreferenceUtils.getString2(username + "markname", "快递");
        // Ringtone built from a raw resource URI and played after a successful import.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.addmobilesuccess);
        ringtone = RingtoneManager.getRingtone(context, uri);
        initViews();
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.addmobile);
        orderIdInput = (EditText) findViewById(R.id.outlineaddorderid);
        SharedPreferences shared = getSharedPreferences("user_set", MODE_PRIVATE);
        // The order number field starts from the saved next number, or "1" the first time.
        orderIdInput.setText(shared.getString("setsorderid", "1"));

        spinner = (Spinner) findViewById(R.id.spinnergrid);
        spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, CommonUtils.expressCompanies);

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setVisibility(View.VISIBLE);
        // Restores the last chosen company; selectedItem is set directly as well so a value exists
        // before any selection event.
        spinner.setSelection(PreferenceUtils.getInt2("pos", 0), true);
        selectedItem = CommonUtils.expressCompanies[PreferenceUtils.getInt2("pos", 0)];
        spinner.setOnItemSelectedListener(new SpinnerItemListener());

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        closeButton = (Button) findViewById(R.id.btn_close);
        openButton = (Button) findViewById(R.id.btn_open);
        // An empty lock shows the open button; any stored value shows the close button instead,
        // matching what the two click handlers write.
        if (shared.getString("lock", "").equals("")) {
            closeButton.setVisibility(View.GONE);
            openButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
            openButton.setVisibility(View.GONE);
        }

        openButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSharedPreferences("user_set", MODE_PRIVATE).edit()
                        .putString("lock", "yes").commit();
                closeButton.setVisibility(View.VISIBLE);
                openButton.setVisibility(View.GONE);
                ToastUtils.showToast(AddMobileActivity.this, "警告:编号固定");

                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Waits 100 ms, vibrates 400 ms, and the -1 repeat index plays it once.
                long[] pattern = {100, 400,}; // OFF/ON
                vibrator.vibrate(pattern, -1); // 不重复
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getSharedPreferences("user_set", MODE_PRIVATE).edit()
                        .putString("lock", "").commit();
                closeButton.setVisibility(View.GONE);
                openButton.setVisibility(View.VISIBLE);
                ToastUtils.showToast(AddMobileActivity.this, "编号自动增加");
            }
        });
    }

    public void btn_submit(View v) {
        phoneNumbers = phoneInput.getText().toString();
        phoneNumbers = phoneNumbers.trim();
        // Full-width commas, ASCII semicolons and newlines become commas; a full-width semicolon
        // is replaced only when a space follows it.
        phoneNumbers = phoneNumbers.replace("，", ",");
        phoneNumbers = phoneNumbers.replace("； ", ",");
        phoneNumbers = phoneNumbers.replace(";", ",");
        phoneNumbers = phoneNumbers.replace("\n", ",");

        if (phoneNumbers.equals("")) {
            ToastUtils.showToast(this, "请粘贴有效的手机号码");
            return;
        }

        // Splitting keeps empty pieces between doubled separators, and those fail the 11-character
        // check below.
        String[] mobiles = phoneNumbers.split(",");
        List<String> mobileList = new ArrayList<String>();
        for (int i = 0; i < mobiles.length; i++) {
            mobileList.add(mobiles[i]);
        }
        int wrongFlag = 0;
        lastIndex = 0;
        int blackCount = 0;
        // Stops at the first entry whose length is not 11; blacklisted entries are removed in
        // place and i steps back so the shifted next entry is still checked.
        for (int i = 0; i < mobileList.size(); i++) {
            if (mobileList.get(i).length() != 11) {
                wrongFlag = 1;
                // Adding blackCount turns the index in the shrunk list back into the position the
                // user pasted: two blacklisted entries followed by a bad one gives i 0 and reports
                // entry 3.
                ToastUtils.showToast(this, "第 " + (i + 1 + blackCount) + " 个手机号码格式有错误！");
                break;
            } else {
                String blackString = PreferenceUtils.getString2(PreferenceUtils.getString2("username", "") + "phoneblackstring", "");
                // The blacklist is one string per user, matched with contains, so a number counts
                // as blacklisted wherever it appears inside that string.
                if (blackString.length() > 0 && blackString.contains(mobileList.get(i))) {
                    mobileList.remove(i--);
                    blackCount++;
                }
            }
            lastIndex = i;//记录最后一个不报错的索引位置
        }
        // The numbers are rejoined only when something was removed, each kept entry followed by a
        // comma; otherwise the normalised text is passed on as it is.
        if (blackCount > 0) {
            phoneNumbers = "";
            ToastUtils.showToast(this, "有 " + blackCount + " 个手机号码为黑名单用户已剔除！");
            for (int i = 0; i < mobileList.size(); i++) {
                if (mobileList.size() > 0) {
                    phoneNumbers += mobileList.get(i) + ",";
                } else {
                    phoneNumbers += mobileList.get(i);
                }
            }
        }
        // A bad entry or an all-blacklisted batch returns before any dialog or thread starts.
        if (wrongFlag > 0 || mobileList.isEmpty())
            return;

        progressDialog = ExpressApi.createLoadingDialog(
                AddMobileActivity.this, "正在导入,请稍后");
        progressDialog.show();

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    // A field that is not a number makes parseInt throw, which ends in what 2.
                    String orderIdPre = orderIdInput.getText().toString();
                    SharedPreferences shared = getSharedPreferences(
                            "user_set", MODE_PRIVATE);
                    String lock = shared.getString("lock", "").toString();
                    int autoIncre = 0;
                    // Any non-empty lock passes autoIncre 1 to addMobiles, an empty one passes 0.
                    if (!lock.equals("")) {
                        autoIncre = 1;
                    }
                    int orderId = Integer.parseInt(orderIdPre);
                    // The database is opened before the batch insert on this worker thread.
                    KDGApplication.dbHelper.open();
                    // setsorderid changes, and msg.what becomes 1, only when addMobiles returns
                    // true; false leaves what 0 for the failure toast. With lock set, the entered
                    // number is kept; otherwise it advances past this batch.
                    if (KDGApplication.dbHelper.addMobiles(phoneNumbers, autoIncre, orderId, selectedItem, mark, markName)) {
                        if (lock.equals("")) {
                            // The next number is the start plus the kept count: starting at 5 with
                            // three numbers, lastIndex is 2 and 8 is saved.
                            shared.edit().putString("setsorderid", String.valueOf(lastIndex + orderId + 1)).commit();
                        } else {
                            shared.edit().putString("setsorderid", String.valueOf(orderId)).commit();
                        }
                        msg.what = 1;
                    }
                } catch (Exception e) {
                    System.out.print(e);
                    msg.what = 2;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    public void btn_cancel(View v) {
        finish();
    }

    /**
     * Each selection updates the company passed to addMobiles and saves its position for the next
     * visit.
     */
    class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            selectedItem = CommonUtils.expressCompanies[position];
            PreferenceUtils.putInt2("pos", position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
