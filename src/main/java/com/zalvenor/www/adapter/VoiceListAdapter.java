/*
 * Shows call records as rows. Each record is a map with the keys orderid, res, mobile, stime,
 * title, callstate and id, and the result text is coloured by what it contains. The call button
 * turns itself red and opens DailActivity with the number, type "voice" and the id. The detail
 * link posts what = 11 with the numeric id in arg1 to the supplied Handler. Row views are recycled
 * through a holder stored in the view tag.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.DailActivity;
import com.zalvenor.www.R;

import java.util.ArrayList;
import java.util.HashMap;

public class VoiceListAdapter extends BaseAdapter {
	private Handler handler;

	private LayoutInflater inflater;
	/**
	 * Each map is read by key on every bind and again inside the click listeners at the captured
	 * position.
	 */
	private ArrayList<HashMap<String, String>> items;
	private Context context;

	public VoiceListAdapter(Context context,
			ArrayList<HashMap<String, String>> items, Handler handler) {
		// 根据context上下文加载布局
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return items.size();// 返回数组的长度
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VoiceViewHolder holder = null;
		if (convertView == null) {
			holder = new VoiceViewHolder();
			convertView = inflater.inflate(R.layout.list_item_voicelist, null);
			holder.resView = (TextView) convertView.findViewById(R.id.item_res);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.orderIdView = (TextView) convertView
					.findViewById(R.id.item_orderid);

			holder.mobileView = (TextView) convertView
					.findViewById(R.id.item_mobile);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.item_timestamp);
			holder.callButton = (ImageView) convertView
					.findViewById(R.id.callbutton);
			holder.detailView = (TextView) convertView.findViewById(R.id.tv_detail);
			convertView.setTag(holder);
		} else {
			holder = (VoiceViewHolder) convertView.getTag();
		}

		holder.orderIdView.setText(items.get(position).get("orderid"));
		holder.resView.setText(items.get(position).get("res"));
		// The checks run in order and the first match wins. Text containing "未接通" or equal to
		// "呼叫失败" turns red; text containing "补发成功" gets a partial span; anything else uses
		// main_color.
		if (items.get(position).get("res").contains("未接通")) {
			holder.resView.setTextColor(convertView.getResources().getColor(
					R.color.red));

		} else if (items.get(position).get("res").equals("呼叫失败")) {
			holder.resView.setTextColor(convertView.getResources().getColor(
					R.color.red));
		} else if (items.get(position).get("res").contains("补发成功")) {
			// Reuses the text set just above and colours from index 5 to the end. Text of 5
			// characters or fewer gets no span.
			String spn = holder.resView.getText().toString().trim();
			SpannableStringBuilder ssb = new SpannableStringBuilder(spn);
			ForegroundColorSpan blackSpan = new ForegroundColorSpan(
					convertView.getResources().getColor(R.color.main_color)); // Span改变部分文字颜色
			if (spn.length() > 5) {
				ssb.setSpan(blackSpan, 5, spn.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			holder.resView.setText(ssb); // 为TextView加载SpannableStringBuilder
		} else {
			holder.resView.setTextColor(convertView.getResources().getColor(
					R.color.main_color));

		}

		holder.mobileView.setText(items.get(position).get("mobile"));
		holder.timeView.setText(items.get(position).get("stime"));

		holder.titleView.setText(items.get(position).get("title"));

		// callstate "0" gives the plain call icon and "1" the red one. Any other value keeps the
		// previous background. An exception here, such as a missing callstate key, is swallowed,
		// so the row still binds.
		try {
			if (items.get(position).get("callstate").equals("0")) {
				holder.callButton
						.setBackgroundResource(R.drawable.icon_manger_call);
			} else if (items.get(position).get("callstate").equals("1")) {
				holder.callButton
						.setBackgroundResource(R.drawable.icon_manger_call_red);
			}
		} catch (Exception e) {
		}

		holder.callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped button turns red at once. The map's callstate is not changed, so the
				// next bind sets the icon again from the stored value.
				v.setBackgroundResource(R.drawable.icon_manger_call_red);
				String mobileNum = items.get(position).get("mobile");
				Intent addIntent = new Intent();
				addIntent.setClass(context, DailActivity.class);
				addIntent.putExtra("mobileNum", mobileNum);
				addIntent.putExtra("type", "voice");
				// A missing id is sent as an empty string, so the "id" extra is always present.
				if (items.get(position).get("id") != null) {
					addIntent.putExtra("id", items.get(position).get("id"));
				} else {
					addIntent.putExtra("id", "");
				}

				context.startActivity(addIntent);
			}
		});
		
		holder.detailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			
				// A new Message is built here rather than taken from the pool. sendMessage sets
				// this handler as its target.
				Message msg = new Message();
				msg.what = 11;
				// Unlike the call button, a missing or non-numeric id sends no message here.
				try {
					msg.arg1 = Integer.parseInt(items.get(position).get("id"));
				} catch (NumberFormatException e) {
					return;
				}

				handler.sendMessage(msg);
			}
		});

		return convertView;
	}

	public final class VoiceViewHolder {
		public TextView orderIdView;
		public TextView mobileView;
		public TextView resView;
		public TextView timeView;
		public ImageView callButton;
		public TextView titleView;
		public TextView detailView;
	}
}
