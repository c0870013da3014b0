/*
 * Lists the saved pre-stored send records from the app database and lets the user open, add or
 * delete them. Every onResume reloads the shared records list through loadRecords, so list
 * positions always index the rows as last loaded. Tapping "add" opens SmsActivity with tag "2",
 * and tapping a row opens it with tag "3" plus that row's stamp. Long-pressing a row shows a
 * confirmation popup, and confirming it deletes the record by stamp and reloads the list.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvenor.www.adapter.PreRecordAdapter;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.custom.phonelist.CharacterParser;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.PreRecordBean;
import com.zalvenor.www.util.PopupUtils;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class PreRecordActivity extends BaseAct implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    private ListView listView;
    private PreRecordAdapter adapter;
    /**
     * Filled only by loadRecords; the click and long-click handlers read rows from it by adapter
     * position, so it must match what the adapter shows.
     */
    private List<PreRecordBean> records = new ArrayList<PreRecordBean>();

    private LinearLayout emptyView;

    private Context context;
    private Dialog dialog;
    private CharacterParser phoneListManager;

    //配置，和智能识别是否开启和其他的
    private String ocrFlag = "1";
    private String username;

    //设备唯一编号
    private String androidId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pre_recoord_activity);
        context = this;

        // Replaces the default "1" with the caller's extra; if the extra is absent this becomes
        // null, and that null is forwarded to SmsActivity unchanged.
        ocrFlag = getIntent().getStringExtra("ocr");

        username = PreferenceUtils.getString2("username","");

        //获取当前设备id
        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        phoneListManager = CharacterParser.getInstance();
        initViews();
    }



    @Override
    protected void onResume() {
        super.onResume();
        loadRecords();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the list from queryPreRecords by reading columns by index: 0 name, 1 stamp, 2 mid,
     * 3 time, 4 count. A change to the query's column order silently shifts these fields.
     */
    private void loadRecords() {
        records.clear();
        KDGApplication.dbHelper.open();
        Cursor cursor = KDGApplication.dbHelper.queryPreRecords();
        int _count = cursor.getCount();
        // moveToFirst is only called when rows exist; with zero rows the cursor is simply closed
        // and the empty view is shown.
        if (_count > 0) {
            cursor.moveToFirst();
            for (int index = 0; index < _count; index++) {
                PreRecordBean recordBean = new PreRecordBean();
                recordBean.setName(cursor.getString(0));
                recordBean.setStamp(cursor.getString(1));
                recordBean.setMid(cursor.getString(2));
                recordBean.setTime(cursor.getString(3));
                recordBean.setCount(cursor.getInt(4));

                records.add(recordBean);
                cursor.moveToNext();
            }
        }
        cursor.close();
        // A new adapter is built on each load rather than refreshing the old one, so the ListView
        // always binds the freshly cleared and refilled list.
        adapter = new PreRecordAdapter(context, records);
        this.listView.setAdapter(adapter);

        // For example, 3 rows hide the empty view and show the list, while 0 rows do the reverse.
        if (records.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);

        TextView headText = (TextView) findViewById(R.id.headtext);
        headText.setText("预存发送");

        findViewById(R.id.tv_add_pre).setOnClickListener(this);
        this.listView = (ListView) this.findViewById(R.id.lv_pre_list);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnItemLongClickListener(this);

        this.emptyView = (LinearLayout) this.findViewById(R.id.ll_empty);

        // Binds an adapter over the still-empty list so the ListView has one before the first
        // onResume load.
        adapter = new PreRecordAdapter(this, records);
        this.listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_pre :
                Intent intent = new Intent(this, SmsActivity.class);
                // Tag "2" with no stamp asks SmsActivity for a new record; the row click below
                // sends tag "3" with a stamp instead.
                intent.putExtra("tag", "2");
                intent.putExtra("ocr", ocrFlag);
                intent.putExtra("state", "0");
                startActivity(intent);
                break;
            case R.id.headimg :
                finish();
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this, SmsActivity.class);
        intent.putExtra("tag", "3");
        intent.putExtra("ocr", ocrFlag);
        intent.putExtra("state", "0");
        // The stamp is what identifies a record here; the delete path uses the same key.
        intent.putExtra("stamp", records.get(position).getStamp());
        startActivity(intent);
    }

    /**
     * Returning true consumes the long press, so the same gesture does not also fire onItemClick.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   final int position, long id) {
        View dialogView;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        dialogView = inflater.inflate(R.layout.del_conf_window, null);
        PopupUtils.showPopup((Activity) this.context, dialogView);

        TextView tipMsg = (TextView) dialogView.findViewById(R.id.tv_tip_msg);
        tipMsg.setText("删除该分组！");

        dialogView.findViewById(R.id.bt_del_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismissPopup(dialogView);
                    }
                });

        dialogView.findViewById(R.id.bt_del_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupUtils.dismissPopup(dialogView);

                        // The row is looked up only when OK is pressed, using the position
                        // captured at long-press time.
                        Boolean result = PreRecordActivity.this
                                .deleteRecord(records.get(position).getStamp());
                        if (result) {
                            // Calling onResume directly reruns loadRecords, so the deleted row
                            // disappears and the empty view appears if none remain.
                            PreRecordActivity.this.onResume();
                        } else {
                            ToastUtils.show(PreRecordActivity.this.context, "删除失败！");
                        }

                    }
                });

        return true;
    }

    /**
     * Opens the database helper before deleting, because this can run from the popup without a
     * preceding load.
     */
    private Boolean deleteRecord(String stamp) {
        KDGApplication.dbHelper.open();
        return KDGApplication.dbHelper.deletePreRecord(stamp);
    }


}
