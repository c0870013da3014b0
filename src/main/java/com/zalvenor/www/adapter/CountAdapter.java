/*
 * Shows one row per CountBean. Each row view keeps a CountViewHolder in its tag, so views are
 * looked up by id only when a row is first inflated.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.CountBean;

import java.util.List;

public class CountAdapter extends BaseAdapter {
	private Context context;

	private List<CountBean> countBeans;

	public CountAdapter(Context context, List<CountBean> countBeans) {
		this.context = context;
		this.countBeans = countBeans;
	}

	@Override
	public int getCount() {
		// The adapter holds the caller's list itself, so changes to that list show only after
		// notifyDataSetChanged is called on this adapter.
		return countBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return countBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CountViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			viewHolder = new CountViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.count_item, null);
			/** 结算结果 */
			viewHolder.resultView = (TextView) view.findViewById(R.id.tv_count_result);
			/** 快递数量TextView */
			viewHolder.numView = (TextView) view.findViewById(R.id.tv_count_num);
			/** 日期 */
			viewHolder.dateView = (TextView) view.findViewById(R.id.tv_count_date);
			viewHolder.dataLayout = (LinearLayout) view.findViewById(R.id.ll_data);
			view.setTag(viewHolder);
		} else {
			viewHolder = (CountViewHolder) view.getTag();
		}

		CountBean countBean = countBeans.get(position);
		// The data block is hidden on every bind, including binds of recycled rows.
		viewHolder.dataLayout.setVisibility(View.GONE);
		viewHolder.dateView.setText(countBean.getMonth());
		// Values are joined as strings with a unit suffix, so a sum of 12 and a cost of 30.5 show
		// as "12笔" and "30.5元".
		viewHolder.numView.setText(countBean.getSum() + "笔");
		viewHolder.resultView.setText(countBean.getCost() + "元");

		return view;
	}

	/**
	 * Static nested, so holders keep no reference to the adapter.
	 */
	static class CountViewHolder {
		TextView resultView;// 结果
		TextView numView;// 个数
		TextView dateView;// 日期
		LinearLayout dataLayout;
	}

}
