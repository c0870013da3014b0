/*
 * Binds site records to swipe-list rows, each split into a full-width left part and a fixed-width
 * right part of action buttons. Each bind rewrites the texts, the star's opacity and all click
 * listeners for the current position, so a recycled row never reports the row it showed before.
 * Edit and call taps become handler messages whose arg1 is the position and arg2 is zero. Star
 * taps call the listener directly with the tapped view.
 */
package com.sydador.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydador.model.SiteInfo;
import com.zalvenor.www.R;

import java.util.List;

/**
 * Site rows of the swipe list: name, address, staff and waybill counts and star; the right part,
 * as wide as the list's right view, holds edit (handler what 1) and call (what 4), with arg1 the
 * row. A star tap goes to the SiteItemListener.
 */
public class SiteAdapter extends BaseAdapter {
	private Context context;
	private List<SiteInfo> sites;
	/**
	 * Pixel width given to the right-hand action part of every row.
	 */
	private int rightWidth;
	private SiteItemListener listener;
	private Handler handler;

	public interface SiteItemListener {
		void onStarClick(View view, int position);
	}

	public SiteAdapter(Context context, List<SiteInfo> sites, int rightWidth, SiteItemListener listener, Handler handler) {
		this.context = context;
		this.sites = sites;
		this.rightWidth = rightWidth;
		this.listener = listener;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return sites.size();
	}

	@Override
	public Object getItem(int position) {
		return sites.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.site_adapter_item, null);
		}
		// Layout params are set on every bind, not only when the row is inflated, so a recycled
		// row also gets the current right width.
		convertView.findViewById(R.id.item_left).setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		convertView.findViewById(R.id.item_right).setLayoutParams(new LinearLayout.LayoutParams(
				rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		SiteInfo site = sites.get(position);
		((TextView) convertView.findViewById(R.id.tv_site_name)).setText(site.getSite_name());
		((TextView) convertView.findViewById(R.id.tv_site_address)).setText(site.getSite_address());
		((TextView) convertView.findViewById(R.id.tv_site_counts)).setText("员工 " + site.getEmployee_num()
				+ "  派件 " + site.getWaybill_count() + "  签收 " + site.getIsget_count() + "  签收率 " + site.getIsget_rate());
		ImageView starView = (ImageView) convertView.findViewById(R.id.iv_site_star);
		// Only the string "1" counts as starred; null or any other value dims the star to 30
		// percent opacity.
		starView.setAlpha("1".equals(site.getStar()) ? 1f : 0.3f);
		starView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onStarClick(v, position);
			}
		});
		convertView.findViewById(R.id.tv_site_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Message.obtain takes a pooled message; arg1 carries the position, which the
				// handler uses to look up the site.
				handler.sendMessage(Message.obtain(handler, 1, position, 0));
			}
		});
		convertView.findViewById(R.id.tv_site_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(Message.obtain(handler, 4, position, 0));
			}
		});
		return convertView;
	}
}
