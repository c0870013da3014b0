/*
 * Shows the withdrawal instructions from a bundled HTML asset. On a first visit, Next stays locked
 * behind an acknowledgement checkbox. The "cash" preference, defaulting to true, decides whether
 * that row shows, and tapping Next clears it. Next then returns to a live CashActivity or opens a
 * new one.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.PreferenceUtils;

/**
 * 提现说明
 */

public class CashExplainActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    private WebView webView;
    private LinearLayout readLayout;
    private CheckBox readCheck;
    private TextView nextText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_exp_activity);
        PreferenceUtils.getInstance(this);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("提现说明");
        webView= (WebView) findViewById(R.id.wv_content);
        // JavaScript is enabled for the local content.html asset loaded on the next line.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/content.html");
        readLayout= (LinearLayout) findViewById(R.id.ll_read);
        readCheck= (CheckBox) findViewById(R.id.cb_read);
        // Defaults to true, so the acknowledgement row shows until Next has been tapped once.
        if (PreferenceUtils.getBoolean2("cash",true)){
            readLayout.setVisibility(View.VISIBLE);
        }else {
            readLayout.setVisibility(View.GONE);
        }
        readCheck.setOnCheckedChangeListener(this);
        nextText= (TextView) findViewById(R.id.tv_next);
        // Next stays disabled until the read checkbox is ticked, unless the acknowledgment row is hidden.
        onCheckedChanged(readCheck, readLayout.getVisibility() != View.VISIBLE);
        nextText.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Green background with Next enabled when checked, grey and disabled otherwise.
        if (isChecked){
            nextText.setBackgroundResource(R.drawable.shape_green);
            nextText.setEnabled(true);
        }else {
            nextText.setBackgroundResource(R.drawable.shape_hui);
            nextText.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.headimg:
                finish();
                break;
            case R.id.tv_next://下一步
                // Cleared before leaving, so later visits hide the row and enable Next
                // immediately.
                PreferenceUtils.putBoolean2("cash",false);
                // A non-null static CashActivity.activity means that screen is still alive, so
                // finishing returns to it. Otherwise it is opened first.
                if (CashActivity.activity!=null){
                    finish();
                }else {
                    ToastUtils.openActivity(CashExplainActivity.this, CashActivity.class);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
