/*
 * Form for adding or editing one customer contact in the local database. onCreate reads "tag" from
 * the extras: 0 pre-fills the fields for editing, and any other value starts empty for adding.
 * Saving needs an 11-character mobile number. It derives the number's last four digits and the
 * name's spelling, writes through KDGApplication.dbHelper, and marks the saved record "1".
 */
package com.zalvenor.www;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.custom.phonelist.CharacterParser;
import com.zalvenor.www.ui.ToastUtils;

/**
 * 添加、编辑用户信息页面，数据库保存的
 */
public class UserAddInfoAct extends Activity implements View.OnClickListener {
    private Button saveButton;
    private EditText nameEdit, mobileEdit, noteEdit, addrEdit;
    private String name = "", mobile = "", note = "", addr = "";
    private int mode;
    private CharacterParser phoneListHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_user_info_layout);
        Bundle bun = getIntent().getExtras();
        mode = bun.getInt("tag");//0：编辑，1：增加
        if (mode == 0) {
            // Kept in fields so onClick can compare against them and find the old record;
            // onClick's locals of the same names hold the new input.
            name = bun.getString("name");
            mobile = bun.getString("mobile");
            note = bun.getString("note");
            addr = bun.getString("addr");
        }
        phoneListHelper = CharacterParser.getInstance();
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.headtext)).setText("客户信息");
        findViewById(R.id.headimg).setOnClickListener(this);
        saveButton = (Button) findViewById(R.id.headbutton);
        saveButton.setText("保存");
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_info_name);
        nameEdit.setText(name);
        mobileEdit = (EditText) findViewById(R.id.et_info_mobile);
        mobileEdit.setText(mobile);
        addrEdit = (EditText) findViewById(R.id.et_info_addr);
        addrEdit.setText(addr);
        noteEdit = (EditText) findViewById(R.id.et_info_note);
        noteEdit.setText(note);
    }

    @Override
    public void onClick(View v) {
        // Read before the switch, so the back button also derives these values before closing.
        String name = nameEdit.getText().toString().trim();
        String mobile = mobileEdit.getText().toString().trim();
        String addr = addrEdit.getText().toString().trim();
        String note = noteEdit.getText().toString().trim();

        // 号码后四位
        String mobileTag = "";
        // "13800001234" gives "1234"; a number shorter than four characters gives "".
        if (mobile.length() >= 4) {
            mobileTag = mobile.substring(mobile.length() - 4, mobile.length());
        }
        // Stored with the record on both update and insert.
        String namePinyin = phoneListHelper.getSpelling(name);
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                // Only the length is checked, so any 11 characters pass; a wrong length keeps the
                // form open with a toast.
                if (mobile.length() == 11) {
                    if (mode == 0) {
                        // Writes only if a field changed, so an unchanged save just closes. Name
                        // and mobile use equals, while note and addr use TextUtils.equals, which
                        // also accepts null.
                        if (!this.mobile.equals(mobile) || !this.name.equals(name) || !TextUtils.equals(this.note, note) || !TextUtils.equals(this.addr, addr)) {
                            // 原记录标记为 "0"，修改后的记录标记为 "1"
                            KDGApplication.dbHelper.open();
                            // The old name and mobile locate the record, and the rest are the new
                            // values.
                            KDGApplication.dbHelper.updateUser(this.name, this.mobile, mobile, name, namePinyin, addr, note, mobileTag);
                            KDGApplication.dbHelper.markUser(this.name, this.mobile, this.note, this.addr, "0");
                            KDGApplication.dbHelper.markUser(name, mobile, note, addr, "1");
                        }
                    } else {
                        // The database is opened before every write. insertUser takes note and
                        // addr before mobileTag, an order unlike updateUser's.
                        KDGApplication.dbHelper.open();
                        KDGApplication.dbHelper.insertUser(name, mobile, note, addr,
                                mobileTag, namePinyin);
                        KDGApplication.dbHelper.markUser(name, mobile, note, addr, "1");
                    }
                    // Reached only after a valid number, whether or not anything was written.
                    finish();
                } else {
                    ToastUtils.show(this, "号码格式有误！");
                }

                break;
        }
    }
}
