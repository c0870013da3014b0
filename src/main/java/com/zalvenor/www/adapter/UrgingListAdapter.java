/*
 * Shows Mobilelist entries with an avatar, number, grid plus order id, mobile number, mark name
 * and a badge driven by isnew. Deleting is left to the caller: the row's delete icon posts a
 * message to the Handler given at construction, with what set to 3 and arg1 set to the row
 * position.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.Mobilelist;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class UrgingListAdapter extends BaseAdapter {
	private Context context;
	private List<Mobilelist> mobiles;
	private ImageLoader imageLoader;
	/**
	 * The caller's handler, which receives the delete messages built in getView.
	 */
	private Handler handler;

	public UrgingListAdapter(Context context, List<Mobilelist> mobiles, ImageLoader imageLoader, Handler handler) {
		this.context = context;
		this.mobiles = mobiles;
		this.imageLoader = imageLoader;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return mobiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mobiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UrgingHolder holder;
		if (convertView == null) {
			holder = new UrgingHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.urging_item, null);
			holder.avatarView = (CircleImageView) convertView.findViewById(R.id.iv_head);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.gridView = (TextView) convertView.findViewById(R.id.tv_grid);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.markNameView = (TextView) convertView.findViewById(R.id.tv_markname);
			holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_del);
			holder.newView=(TextView) convertView.findViewById(R.id.item_isnew);
			convertView.setTag(holder);
		} else {
			holder = (UrgingHolder) convertView.getTag();
		}
		Mobilelist mobilelist=mobiles.get(position);
		// An isnew of "1" shows the "老" badge in blue on shape_circle_1. Any other value, null
		// included, shows "新" in red on shape_circle_2.
		if(mobilelist.getIsnew()!=null&&"1".equals(mobilelist.getIsnew())){
			holder.newView.setText("老");
			holder.newView.setTextColor(Color.parseColor("#56C1F7"));
			holder.newView.setBackgroundResource(R.drawable.shape_circle_1);
		}else{
			holder.newView.setText("新");
			holder.newView.setTextColor(Color.parseColor("#FF0033"));
			holder.newView.setBackgroundResource(R.drawable.shape_circle_2);
		}
		ImageLoaderUtil.displayImage(imageLoader, mobilelist.getMarkimage(), holder.avatarView);

		holder.numView.setText(mobilelist.getNum());
		holder.gridView.setText(mobilelist.getGrid() + mobilelist.getOrderid());
		holder.phoneView.setText(mobilelist.getMobile());
		holder.markNameView.setText(mobilelist.getMarkname());
		// A new listener is set on each bind and captures the final position, so a recycled row
		// reports the position it is bound to now.
		holder.deleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				// The what code 3 tells the handler's receiver that this is a delete, and arg1
				// gives the row position.
				msg.what = 3;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	class UrgingHolder {
		CircleImageView avatarView;
		TextView numView, gridView, phoneView, markNameView,newView;
		ImageView deleteView;
	}

}
