/*
 * Binds a list of OrderBean orders to rows inflated from batch_creat_item and recycles row views
 * through a holder kept in each view's tag. Each row shows one of two things: a "收件人信息" prompt
 * when the receiver name is empty, or the name with the address parts joined together.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.OrderBean;

import java.util.List;

/**
 * 批量建单列表适配器
 */
public class BatchReceiverAdapter extends BaseAdapter {
	/**
	 * The list passed in is stored as is, so getCount and getView always read the caller's current
	 * list; after changing it, the caller must call notifyDataSetChanged.
	 */
	private List<OrderBean> orders;
	private Context context;

	public BatchReceiverAdapter(Context context, List<OrderBean> orders) {
		this.orders = orders;
		this.context = context;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BatchViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.batch_creat_item, null);
			holder = new BatchViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_batch_name);
			holder.tipView = (TextView) convertView
					.findViewById(R.id.tv_batch_tip);
			holder.addrView = (TextView) convertView
					.findViewById(R.id.tv_batch_addr);
			convertView.setTag(holder);
		} else {
			holder = (BatchViewHolder) convertView.getTag();
		}
		OrderBean order = orders.get(position);
		// An empty receiver name means the order has no receiver yet. All three views are set in
		// both branches so that a recycled row never keeps text from its previous order.
		if (order.getReceive_name().equals("")) {
			holder.tipView.setText("收件人信息");
			holder.nameView.setText("");
			holder.addrView.setText("");
		} else {
			holder.tipView.setText("");
			holder.nameView.setText(order.getReceive_name());
			// The parts are joined with no separator, so province, city, area and street run
			// together as one line of text.
			holder.addrView.setText(order.getReceive_province()
					+ order.getReceive_city() + order.getReceive_area()
					+ order.getReceive_address());
		}
		return convertView;
	}

	/**
	 * Holds the row's views so that findViewById runs only once, when the row is first inflated.
	 */
	static class BatchViewHolder {
		TextView nameView;
		TextView tipView;
		TextView addrView;
	}

}
