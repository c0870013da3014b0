/*
 * Binds found waybills to rows and turns the three row buttons into handler messages that carry
 * the row position in arg1. Listeners are rebound on every getView, capturing the current position
 * and waybill, so recycled rows report the right item. Only the picture message carries data: a
 * Bundle holding the waybill's picture reference, which the handler must read from getData.
 */
package com.sydador.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sydador.model.Waybill;
import com.zalvenor.www.R;

import java.util.List;

/**
 * Waybills found for the sites: number, receiver, site, courier and state. Buttons send to the
 * handler, each with arg1 the row: the state, which asks for the scan picture (what 1), call the
 * courier (what 3), and the picture (what 4, its address under "res").
 */
public class SiteSearchAdapter extends BaseAdapter {
	private Context context;
	private List<Waybill> waybills;
	private Handler handler;

	public SiteSearchAdapter(Context context, List<Waybill> waybills, Handler handler) {
		this.context = context;
		this.waybills = waybills;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return waybills.size();
	}

	@Override
	public Object getItem(int position) {
		return waybills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.site_search_adapter_item, null);
		}
		final Waybill waybill = waybills.get(position);
		((TextView) convertView.findViewById(R.id.tv_waybill_num)).setText(waybill.getNum() + "  " + waybill.getMarkname());
		((TextView) convertView.findViewById(R.id.tv_waybill_receiver)).setText(waybill.getName() + "  " + waybill.getMobile());
		((TextView) convertView.findViewById(R.id.tv_waybill_site)).setText(waybill.getSite_name() + "  " + waybill.getMan()
				+ "  " + waybill.getAdd_time());
		// Only the string "1" marks a waybill as signed. A signed waybill shows its sign time
		// after the label; otherwise the unsigned label shows alone.
		boolean signed = "1".equals(waybill.getIsget());
		TextView signView = (TextView) convertView.findViewById(R.id.tv_waybill_sign);
		signView.setText(signed ? "已签收 " + waybill.getGet_time() : "未签收");
		// The state label is clickable whether or not the waybill is signed.
		signView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(Message.obtain(handler, 1, position, 0));
			}
		});
		convertView.findViewById(R.id.tv_waybill_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(Message.obtain(handler, 3, position, 0));
			}
		});
		View picView = convertView.findViewById(R.id.tv_waybill_pic);
		// The picture button hides when the picture value is null or empty, which leaves no button
		// to send what 4 for such rows.
		picView.setVisibility(TextUtils.isEmpty(waybill.getPic()) ? View.GONE : View.VISIBLE);
		picView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = Message.obtain(handler, 4, position, 0);
				Bundle data = new Bundle();
				// The waybill captured at bind time supplies the value, so the Bundle matches the
				// row that was tapped.
				data.putString("res", waybill.getPic());
				msg.setData(data);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
