/*
 * Binds a list of daily AccountBean records to rows of the account layout. getView inflates a row
 * only once and keeps its five text views in a holder on the view's tag; on reuse it takes them
 * back from the tag. Each bind copies the record's strings straight into the views with no
 * formatting. The constructor keeps the given list itself, so changes to it show after
 * notifyDataSetChanged.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.AccountBean;

import java.util.List;

/**
 * 收款统计的adapter: one row per day with the order count, the amount taken, the transfer cost and
 * the profit.
 */
public class AccountAdapter extends BaseAdapter {
	private Context context;
	private List<AccountBean> accounts;

	public AccountAdapter(Context context, List<AccountBean> accounts) {
		this.context = context;
		this.accounts = accounts;
	}

	@Override
	public int getCount() {
		return accounts.size();
	}

	@Override
	public Object getItem(int position) {
		return accounts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so they are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountViewHolder holder;
		// Inflating once per recycled view and caching the lookups keeps scrolling from repeating
		// findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.account_adapter_item, null);
			holder = new AccountViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_account_time);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_account_num);
			holder.costView = (TextView) convertView.findViewById(R.id.tv_account_cost);
			holder.transferView = (TextView) convertView.findViewById(R.id.tv_account_transfer);
			holder.profitView = (TextView) convertView.findViewById(R.id.tv_account_profit);
			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}
		AccountBean account = accounts.get(position);
		holder.timeView.setText(account.getSend_time());
		holder.numView.setText(account.getTotal_num());
		holder.costView.setText(account.getTotal_cost());
		holder.transferView.setText(account.getTransfer_cost());
		holder.profitView.setText(account.getProfit_cost());
		return convertView;
	}

	/**
	 * Holds one row's text views and is stored as that row's tag.
	 */
	static class AccountViewHolder {
		TextView timeView, numView, costView, transferView, profitView;
	}
}
