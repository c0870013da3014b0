/*
 * Shows one row per StatiBean, with a date and four counts, and turns a tap on any count into a
 * Handler message. getView inflates or reuses a row and fills it from the bean at that position.
 * It then sets click listeners that send the row position in arg1, with what set to 1 for total, 2
 * for sign, 3 for fake and 4 for no-count.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.StatiBean;

import java.util.List;

/**
 * 统计信息
 */
public class StatiAdapter extends BaseAdapter {
	private Context context;
	private List<StatiBean> stats;
	private Handler handler;

	public StatiAdapter(Context context, List<StatiBean> stats, Handler handler) {
		super();
		this.context = context;
		this.stats = stats;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// The stats list must be non-null, since size() is called on it directly.
		return stats.size();
	}

	@Override
	public Object getItem(int position) {
		return stats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StatiViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.stati_item_layout, null);
			holder = new StatiViewHolder();
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_data);
			holder.totalView = (TextView) convertView.findViewById(R.id.tv_total);
			holder.signView = (TextView) convertView.findViewById(R.id.tv_sign);
			holder.fakeView = (TextView) convertView.findViewById(R.id.tv_fake);
			holder.noCountView = (TextView) convertView.findViewById(R.id.tv_noco);
			convertView.setTag(holder);
		} else
			holder = (StatiViewHolder) convertView.getTag();

		StatiBean stati = stats.get(position);
		String order_time = stati.getOrder_time();
		// Drops the first five characters and turns dashes into slashes, e.g. a value of the form
		// yyyy-MM-dd becomes MM/dd. order_time must be at least five characters long or substring
		// throws.
		String orderTime = order_time.substring(5, order_time.length()).replaceAll("-", "/");
		holder.dateView.setText(orderTime);
		holder.totalView.setText(stati.getTotalnum());
		holder.signView.setText(stati.getSignnum());
		holder.fakeView.setText(stati.getFakenum());
		holder.noCountView.setText(stati.getNocount());
		// position is final so each listener captures the row it was bound for. Listeners are set
		// again on every bind because a reused row may now stand for another position.
		holder.totalView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// obtainMessage takes a Message from the pool already targeted at this handler, so
				// sendMessage delivers it there.
				Message message = handler.obtainMessage();
				message.arg1 = position;
				message.what = 1;
				handler.sendMessage(message);
			}
		});
		holder.signView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.arg1 = position;
				message.what = 2;
				handler.sendMessage(message);
			}
		});
		holder.fakeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.arg1 = position;
				message.what = 3;
				handler.sendMessage(message);
			}
		});
		holder.noCountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message message = handler.obtainMessage();
				message.arg1 = position;
				message.what = 4;
				handler.sendMessage(message);
			}
		});
		return convertView;
	}

	class StatiViewHolder {
		TextView dateView;
		TextView totalView;
		TextView signView;
		TextView fakeView;
		TextView noCountView;
	}
}
