/*
 * Binds staff records to swipe-list rows. The full-width left part shows name, phone and site, and
 * the right part, of fixed pixel width, holds the action buttons. Every bind resets the layout
 * params, texts, star opacity and click listeners for the current position, so recycled rows stay
 * consistent. Edit and call taps post handler messages with the position in arg1 and zero in arg2.
 * Star taps call the listener with the tapped view and its position.
 */
package com.sydador.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydador.model.StaffInfo;
import com.zalvenor.www.R;

import java.util.List;

/**
 * Staff rows of the swipe list: name, phone, site and star; the right part, as wide as the list's
 * right view, holds edit (handler what 1) and call (what 4), with arg1 the row. A star tap goes to
 * the StaffActionListener.
 */
public class StaffListAdapter extends BaseAdapter {
	private Context context;
	private List<StaffInfo> staffs;
	private int rightWidth;
	private StaffActionListener listener;
	private ImageLoader imageLoader;
	private Handler handler;

	public interface StaffActionListener {
		void onStarClick(View view, int position);
	}

	public StaffListAdapter(Context context, List<StaffInfo> staffs, int rightWidth, StaffActionListener listener,
							ImageLoader imageLoader, Handler handler) {
		this.context = context;
		this.staffs = staffs;
		this.rightWidth = rightWidth;
		this.listener = listener;
		this.imageLoader = imageLoader;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return staffs.size();
	}

	@Override
	public Object getItem(int position) {
		return staffs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent drops the root's XML layout params; the row's child
			// params are set in code just below.
			convertView = LayoutInflater.from(context).inflate(R.layout.staff_list_adapter_item, null);
		}
		convertView.findViewById(R.id.item_left).setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Reapplying rightWidth on each bind keeps a recycled row's action part as wide as the
		// list's right view.
		convertView.findViewById(R.id.item_right).setLayoutParams(new LinearLayout.LayoutParams(
				rightWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		StaffInfo staff = staffs.get(position);
		((TextView) convertView.findViewById(R.id.tv_staff_name)).setText(staff.getName());
		((TextView) convertView.findViewById(R.id.tv_staff_phone)).setText(staff.getPhone());
		((TextView) convertView.findViewById(R.id.tv_staff_site)).setText(staff.getSite_name());
		ImageView starView = (ImageView) convertView.findViewById(R.id.iv_staff_star);
		// Staff flagged "1" show a fully opaque star; null or any other flag gives 0.3 alpha.
		starView.setAlpha("1".equals(staff.getStar()) ? 1f : 0.3f);
		starView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onStarClick(v, position);
			}
		});
		convertView.findViewById(R.id.tv_staff_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The handler resolves the staff record from arg1; the adapter does not pass the
				// record itself.
				handler.sendMessage(Message.obtain(handler, 1, position, 0));
			}
		});
		convertView.findViewById(R.id.tv_staff_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Call uses what 4, the same code the site list uses for its call button.
				handler.sendMessage(Message.obtain(handler, 4, position, 0));
			}
		});
		return convertView;
	}
}
