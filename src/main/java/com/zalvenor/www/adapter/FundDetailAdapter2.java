/*
 * Turns each wallet fund record into one row with a label, a time and a signed amount. The label
 * comes from the record type; for types 1 and 2, pay_type "1" chooses the first payment label and
 * any other pay_type the second. Unknown types get an empty label, so a reused row keeps no old
 * text. The amount's colour and sign depend only on whether its text contains a minus.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.FundDetailBean;

import java.util.List;

/**
 * 资金明细适配器 of the wallet (FundDetailBean rows), on the same row layout as FundDetailAdapter,
 * which lists deposit records. The label follows the record type as DetailFundActivity names it.
 */
public class FundDetailAdapter2 extends BaseAdapter {
	private Context context;
	private List<FundDetailBean> funds;

	public FundDetailAdapter2(Context context, List<FundDetailBean> funds) {
		this.context = context;
		this.funds = funds;
	}

	@Override
	public int getCount() {
		return funds.size();
	}

	@Override
	public Object getItem(int position) {
		return funds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fund_detail_item, null);
		}
		TextView statusView = (TextView) convertView.findViewById(R.id.tv_fund_status);
		TextView timeView = (TextView) convertView.findViewById(R.id.tv_fund_time);
		TextView feeView = (TextView) convertView.findViewById(R.id.tv_fund_fee);
		FundDetailBean fund = funds.get(position);
		String type = fund.getType();
		// Only types 1 and 2 read this flag; a null pay_type also counts as not "1".
		boolean wechat = "1".equals(fund.getPay_type());
		if ("1".equals(type)) {
			statusView.setText(wechat ? "微信收款" : "支付宝收款");
		} else if ("2".equals(type)) {
			statusView.setText(wechat ? "微信提现" : "支付宝提现");
		} else if ("5".equals(type)) {
			statusView.setText("预支付收款");
		} else if ("6".equals(type)) {
			statusView.setText("客户取消退款");
		} else if ("9".equals(type)) {
			statusView.setText("保证金解冻");
		} else {
			statusView.setText("");
		}
		timeView.setText(fund.getAdd_time());
		// As in FundDetailAdapter: a "-" in the amount marks money going out, shown red.
		if (fund.getFee_num().contains("-")) {
			feeView.setText(fund.getFee_num());
			feeView.setTextColor(Color.RED);
		} else {
			// Positive amounts get a "+" prefix, so "12.5" shows as "+12.5" in blue.
			feeView.setText("+" + fund.getFee_num());
			feeView.setTextColor(Color.parseColor("#56C1F7"));
		}
		return convertView;
	}
}
