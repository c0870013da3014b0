/*
 * Shows one deposit record passed as the Serializable "data" extra. bindViews wires the back
 * button, reads the BondBean and fills the text views, picking the direction label from the sign
 * of fee_num.
 */
package com.zalvenor.www;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.bean.BondBean;

public class DetailBondAct extends BaseAct {
    private BondBean bond;
    private TextView trendText;
    private TextView feeText;
    private TextView feeNumText;
    private TextView statusText;
    private TextView addTimeText;
    private TextView billNumText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_bond_item);
        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.headimg).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DetailBondAct.this.finish();
                    }
                });
        TextView headtitle = (TextView) findViewById(R.id.headtext);
        headtitle.setText("详情");
        trendText = (TextView) findViewById(R.id.tv_trend);
        feeNumText = (TextView) findViewById(R.id.tv_fee_num);
        feeText = (TextView) findViewById(R.id.tv_fee);
        statusText = (TextView) findViewById(R.id.tv_status);
        addTimeText = (TextView) findViewById(R.id.tv_add_time);
        billNumText = (TextView) findViewById(R.id.tv_fund_order);

        bond = (BondBean) getIntent().getSerializableExtra("data");
        // A "-" in fee_num marks money going out, e.g. "-50.00" shows 出账金额 and "50.00" shows 入账金额.
        if (bond.getFee_num().contains("-")) {
            trendText.setText("出账金额");
        } else {
            trendText.setText("入账金额");
        }

        feeNumText.setText(bond.getFee_num());
        feeText.setText(bond.getFee());
        addTimeText.setText(bond.getAdd_time());
        billNumText.setText(bond.getBill_num());
        // The note is added on a second line only when it is non-empty; otherwise only the title
        // is shown.
        if (TextUtils.isEmpty(bond.getNote())) {
            statusText.setText(bond.getTitle());
        } else {
            statusText.setText(bond.getTitle() + "\n" + bond.getNote());
        }
    }
}
