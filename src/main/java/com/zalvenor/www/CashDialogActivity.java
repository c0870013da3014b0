/*
 * Shows a bottom-anchored, full-width picker of the withdrawal accounts described by the CashList
 * extra "bean". A row appears only when that account has a non-empty account and state "1".
 * Tapping a row returns result code 10 with tag "ali" or "wxin" and closes the picker.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.bean.CashList;

/**
 * 选择提现的方式：支付宝或微信
 */
public class CashDialogActivity extends Activity implements View.OnClickListener{

    private LinearLayout wxLayout,aliLayout;
    private TextView aliIntroText,wxIntroText;
    private CheckBox wxCheck,aliCheck;
    private CashList cashList;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_dia_activity);
        context=this;
        setWindowLayout();
        // The "bean" extra must be a CashList whose ali_info and wx_info are non-null, because
        // initViews dereferences both.
        cashList= (CashList) getIntent().getSerializableExtra("bean");
        initViews();
    }

    /**
     * Runs after setContentView. It stretches the window to the screen's pixel width and pins it
     * to the bottom edge.
     */
    public void setWindowLayout() {
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        wl.width=screenWidth;
        wl.gravity = Gravity.BOTTOM;
        // 设置显示位置
        this.getWindow().setAttributes(wl);
    }

    private void initViews() {
        findViewById(R.id.iv_cash_close).setOnClickListener(this);
        aliLayout= (LinearLayout) findViewById(R.id.ll_ali);
        aliLayout.setOnClickListener(this);
        aliIntroText= (TextView) findViewById(R.id.tv_item_ali_intro);
        aliCheck= (CheckBox) findViewById(R.id.rb_ali_check);

        wxLayout= (LinearLayout) findViewById(R.id.ll_wxin);
        wxLayout.setOnClickListener(this);
        wxIntroText= (TextView) findViewById(R.id.tv_item_intro);
        wxCheck= (CheckBox) findViewById(R.id.rb_check);

        //支付宝
        if (!TextUtils.isEmpty(cashList.getAli_info().getAccount())&&
                cashList.getAli_info().getState().equals("1")){
            // The Alipay row falls back to the label "已绑定" when the name is empty. The WeChat row
            // below shows its name without such a fallback.
            aliLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(cashList.getAli_info().getName())){
                aliIntroText.setText("已绑定");
            }else {
                aliIntroText.setText(cashList.getAli_info().getName());
            }
        }else {
            aliLayout.setVisibility(View.GONE);
        }
        //微信
        if (!TextUtils.isEmpty(cashList.getWx_info().getAccount())&&
                cashList.getWx_info().getState().equals("1")){
            wxLayout.setVisibility(View.VISIBLE);
            wxIntroText.setText(cashList.getWx_info().getName());
        }else {
            wxLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_cash_close:
                // Closes without setResult, so the caller receives the default cancelled result.
                finish();
                break;
            case R.id.ll_ali://支付宝
                Intent intent=new Intent();
                intent.putExtra("tag","ali");
                // Result code 10 carries tag "ali". The "wxin" value in the other branch is the
                // same one CashBindActivity tests for WeChat.
                setResult(10,intent);
                aliCheck.setChecked(true);
                wxCheck.setChecked(false);
                finish();
                break;
            case R.id.ll_wxin://微信
                Intent i=new Intent();
                i.putExtra("tag","wxin");
                setResult(10,i);
                aliCheck.setChecked(false);
                wxCheck.setChecked(true);
                finish();
                break;
            default:
                break;
        }
    }
}
