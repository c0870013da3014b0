/*
 * Lists fund detail entries (BondBean), each with its title, time added and amount, and colours
 * the amount by its sign. Row views are recycled through a holder stored in the view tag.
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
import com.zalvenor.www.bean.BondBean;

import java.util.List;

/**
 * 资金明细适配器
 */
public class FundDetailAdapter extends BaseAdapter {
	private Context context;
	private List<BondBean> bonds;

	public FundDetailAdapter(Context context, List<BondBean> bonds) {
		this.context = context;
		this.bonds = bonds;
	}

	@Override
	public int getCount() {
		return this.bonds.size();
	}

	@Override
	public Object getItem(int position) {
		return bonds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FundViewHolder holder = null;
		if (convertView == null) {
			holder = new FundViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fund_detail_item, null);
			holder.statusView = (TextView) convertView
					.findViewById(R.id.tv_fund_status);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_fund_time);
			holder.feeView = (TextView) convertView
					.findViewById(R.id.tv_fund_fee);
			convertView.setTag(holder);
		} else {
			holder = (FundViewHolder) convertView.getTag();
		}
		BondBean bond = bonds.get(position);
		holder.statusView.setText(bond.getTitle());
		holder.timeView.setText(bond.getAdd_time());
		// The sign is detected from the text: any "-" marks an outflow, shown as is in red.
		// Anything else gets a "+" in front and the colour #56C1F7. For example, "-5" is shown as
		// "-5" in red and "20.00" as "+20.00".
		if (bond.getFee_num().contains("-")) {
			holder.feeView.setText(bond.getFee_num());
			holder.feeView.setTextColor(Color.RED);
		} else {
			holder.feeView.setText("+" + bond.getFee_num());
			holder.feeView.setTextColor(Color.parseColor("#56C1F7"));
		}
		return convertView;
	}

	class FundViewHolder {
		private TextView statusView;
		private TextView timeView;
		private TextView feeView;
	}
}
