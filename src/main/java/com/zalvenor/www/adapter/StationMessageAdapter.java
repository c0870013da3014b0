/*
 * Binds StationMessageBean items to rows showing the title, the add time formatted by
 * StringUtils.formatTime, and an unread mark. It uses the usual holder pattern, with the looked-up
 * views cached in the row's tag.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.StationMessageBean;
import com.zalvenor.www.util.StringUtils;
import com.zalvenor.www.widget.CircleImageView;

import java.util.List;

public class StationMessageAdapter extends BaseAdapter {

	private Context context;
	private List<StationMessageBean> messages;

	public StationMessageAdapter(Context context, List<StationMessageBean> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageHolder holder;
		// Inflation and view lookup happen only when no view is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_fragment_item, null);
			holder = new MessageHolder();
			holder.iconView = (CircleImageView) convertView.findViewById(R.id.iv_msg_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_msg_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_msg_time);
			holder.markView = (ImageView) convertView.findViewById(R.id.iv_mark);
			convertView.setTag(holder);
		} else {
			holder = (MessageHolder) convertView.getTag();
		}
		StationMessageBean bean = messages.get(position);
		holder.titleView.setText(bean.getTitle());
		holder.contentView.setText(bean.getTitle());
		holder.timeView.setText(StringUtils.formatTime(bean.getAdd_time()));
		
		// The mark is visible only when isread equals "0"; any other value hides it. Both branches
		// are needed because a recycled row keeps its previous visibility. Because equals is
		// called on isread, a null isread throws.
		if (bean.getIsread().equals("0")) {
			holder.markView.setVisibility(View.VISIBLE);
		}else{
			holder.markView.setVisibility(View.GONE);
		}
		return convertView;
	}

	class MessageHolder {
		CircleImageView iconView;
		TextView titleView, contentView, timeView;
		ImageView markView;
	}

}
