/*
 * A menu screen: the header image closes it, and each of four rows opens its own screen through
 * ToastUtils.openActivity, passing no data and reading no result.
 */
package com.zalvenor.www;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.ui.ToastUtils;

/**
 * My wallet, opened from MineFragment: the way into withdrawal, its explanation, the withdrawal
 * records and the fund detail. The account management and one fund record open from those screens.
 */
public class WalletActivity extends BaseAct implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_activity);
		// The header image serves as the back button and finishes the screen.
		findViewById(R.id.headimg).setOnClickListener(this);
		((TextView) findViewById(R.id.headtext)).setText("我的钱包");
		findViewById(R.id.wallet_cash).setOnClickListener(this);
		findViewById(R.id.wallet_cash_explain).setOnClickListener(this);
		findViewById(R.id.wallet_cash_notes).setOnClickListener(this);
		findViewById(R.id.wallet_fund_detail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all five views; the view id decides the action, and ids not listed
		// do nothing.
		int id = v.getId();
		if (id == R.id.headimg) {
			finish();
		} else if (id == R.id.wallet_cash) {
			ToastUtils.openActivity(this, CashActivity.class);
		} else if (id == R.id.wallet_cash_explain) {
			ToastUtils.openActivity(this, CashExplainActivity.class);
		} else if (id == R.id.wallet_cash_notes) {
			ToastUtils.openActivity(this, CashNotesActivity.class);
		} else if (id == R.id.wallet_fund_detail) {
			ToastUtils.openActivity(this, FundDetailActivity.class);
		}
	}
}
