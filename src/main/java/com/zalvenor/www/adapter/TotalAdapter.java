/*
 * Shows one ListView row per Total with its date, send count and fee text. A null list is treated
 * as empty. Each row's TotalViewHolder is stored in the view's tag and rebound to the Total at the
 * current position.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.Total;

import java.util.List;

public class TotalAdapter extends BaseAdapter {

	private Context context;
	private List<Total> totals;

	/**
	 * Reassigned on every getView call, so it only refers to the holder bound most recently.
	 */
	TotalViewHolder holder = null;

	public TotalAdapter(Context context, List<Total> totals) {
		this.context = context;
		this.totals = totals;
	}

	public List<Total> getTotals() {
		return totals;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never called for it.
		return totals == null ? 0: totals.size();
	}

	@Override
	public Object getItem(int position) {
		return getTotal(position);
	}

	public Total getTotal(int position){
		return totals == null ? null: totals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view without a tag is also reinflated, so the cast below always finds a
		// holder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_item_total, null);
			holder = new TotalViewHolder(context, convertView, totals);
			convertView.setTag(holder);
		} else {
			holder = (TotalViewHolder) convertView.getTag();
		}
		holder.bind(getTotal(position));
		return convertView;
	}

	public class TotalViewHolder{
		TextView dateText;
		TextView sendNumText;
		TextView feeText;

		Total total;

		private List<Total> totals;
		private Context context;

		public TotalViewHolder(Context context, final View view, List<Total> totals) {
			this.totals = totals;
			this.context = context;

			this.dateText = view.findViewById(R.id.item_sdate);
			this.sendNumText = view.findViewById(R.id.item_send_num);
			this.feeText = view.findViewById(R.id.item_fee_num);
		}

		/**
		 * Keeps the Total so that fillViews can read it; bind must come before fillViews.
		 */
		public void bind(Total total) {
			this.total = total;
			fillViews();
		}

		private void fillViews() {
			this.dateText.setText(total.getSdate());
			this.sendNumText.setText(total.getSend_num());
			this.feeText.setText(total.getFee_num());
		}
	}
}
