/*
 * Presents the seal-management menu with its header title cleared at start. The header image
 * closes it, and the print and scan rows open StampPrintAct and StampScanAct without closing this
 * screen. A handler field shows toasts for two message codes on the main thread.
 */
package com.zalvenor.www;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.base.BaseAct;

/**
 * 印章管理
 */
public class StampAct extends BaseAct implements View.OnClickListener {
    private Context context;
    private LinearLayout printLayout, scanLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stamp_mangent_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        TextView headText = (TextView) findViewById(R.id.headtext);
        headText.setText("");
        printLayout = (LinearLayout) findViewById(R.id.ll_stamp_print);
        printLayout.setOnClickListener(this);
        scanLayout = (LinearLayout) findViewById(R.id.ll_stamp_scan);
        scanLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Print and scan open their screens without calling finish, so going back from them
        // returns here.
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.ll_stamp_print:
                ToastUtils.startActivity(context, StampPrintAct.class);

                break;
            case R.id.ll_stamp_scan:
                ToastUtils.startActivity(context, StampScanAct.class);
                break;
        }
    }


    /**
     * Acts only on codes 11 and 12, each of which shows a toast; other codes are ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 11:
                    ToastUtils.showToast(context, "");
                    break;
                case 12:
                    ToastUtils.showToast(context, "");
                    break;
            }
        }
    };
}
