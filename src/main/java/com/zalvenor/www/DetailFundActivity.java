/*
 * Shows one fund record passed as the Serializable "data" extra. bindViews wires the back button,
 * reads the FundDetailBean and fills the text views. Its string type code picks the direction
 * label, the status text and whether the fee row appears, and pay_type chooses between the WeChat
 * and Alipay wording. onClick handles only the back button.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.bean.FundDetailBean;

public class DetailFundActivity extends Activity implements View.OnClickListener {
    private FundDetailBean fundDetail;
    private TextView trendText;
    private TextView feeNumText;
    private TextView feeText;
    private TextView statusText;
    private TextView addTimeText;
    private TextView billNumText;
    private LinearLayout poundLayout;
    private TextView changeFeeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_fund_activity);
        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("详情");
        trendText = (TextView) findViewById(R.id.tv_trend);
        feeNumText = (TextView) findViewById(R.id.tv_fee_num);
        poundLayout = (LinearLayout) findViewById(R.id.ll_pound);
        changeFeeText = (TextView) findViewById(R.id.tv_change_fee);
        feeText = (TextView) findViewById(R.id.tv_fee);
        statusText = (TextView) findViewById(R.id.tv_status);
        addTimeText = (TextView) findViewById(R.id.tv_add_time);
        billNumText = (TextView) findViewById(R.id.tv_fund_order);

        fundDetail = (FundDetailBean) getIntent().getSerializableExtra("data");
        // Types "1" and "2" set the direction here; types 5, 6 and 9 set it further down, and any
        // other type leaves the layout's text.
        if (fundDetail.getType().equals("1")) {
            trendText.setText("入账金额");
        } else if (fundDetail.getType().equals("2")) {
            trendText.setText("出账金额");
        }

        feeNumText.setText(fundDetail.getFee_num());
        // The fee row appears only for type "1" with a positive charge_fee, e.g. "0.60" shows it
        // and "0" hides it; the && skips parsing for other types, but a non-numeric charge_fee on
        // type "1" throws NumberFormatException.
        if (fundDetail.getType().equals("1") && Float.parseFloat(fundDetail.getCharge_fee()) > 0) {
            poundLayout.setVisibility(View.VISIBLE);
            changeFeeText.setText(fundDetail.getCharge_fee());
        } else {
            poundLayout.setVisibility(View.GONE);
        }
        feeText.setText(fundDetail.getFee());
        if (fundDetail.getType().equals("1")) {
            // pay_type "1" is shown as WeChat; every other value falls to the Alipay label.
            if (fundDetail.getPay_type().equals("1")) {
                statusText.setText("微信收款");
            } else {
                statusText.setText("支付宝收款");
            }
        } else if (fundDetail.getType().equals("2")) {
            if (fundDetail.getPay_type().equals("1")) {
                statusText.setText("微信提现");
            } else {
                statusText.setText("支付宝提现");
            }
        } else if (fundDetail.getType().equals("5")) {
            statusText.setText("预支付收款");
            trendText.setText("入账金额");
        } else if (fundDetail.getType().equals("6")) {
            statusText.setText("客户取消退款");
            trendText.setText("出账金额");
        } else if (fundDetail.getType().equals("9")) {
            statusText.setText("保证金解冻");
            trendText.setText("入账金额");
        }
        addTimeText.setText(fundDetail.getAdd_time());
        billNumText.setText(fundDetail.getBill_num());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.headimg) {
            finish();
        }
    }

}
