/*
 * Lists UrgingBean records, each with a round shipper image, number, grid plus order id, mobile,
 * mark name and a delete icon. Rows are reused through UrgingViewHolder, and images load through
 * ImageLoaderUtil with the supplied ImageLoader. A tap on the delete icon sends what 6, with the
 * row position in arg1, to the caller's Handler. The adapter removes nothing itself; the handler
 * receives only the position.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.UrgingBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 催件记录
 */
public class UrgingAdapter extends BaseAdapter{
	private Context context;
	private List<UrgingBean> urges;
	private ImageLoader imageLoader;
	private Handler handler;
	
	public UrgingAdapter(Context context, List<UrgingBean> urges, ImageLoader imageLoader, Handler handler) {
		super();
		this.context = context;
		this.urges = urges;
		this.imageLoader = imageLoader;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		// urges must be non-null, since size() is called on it directly.
		return urges.size();
	}

	@Override
	public Object getItem(int position) {
		return urges.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		UrgingViewHolder holder;
		if (convertView == null) {
			holder = new UrgingViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.urging_item, null);
			holder.headIcon = (CircleImageView) convertView.findViewById(R.id.iv_head);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.gridView = (TextView) convertView.findViewById(R.id.tv_grid);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.markNameView = (TextView) convertView.findViewById(R.id.tv_markname);
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} else
			holder = (UrgingViewHolder) convertView.getTag();
		
		UrgingBean urging = urges.get(position);
		// The image is requested on every bind, so a reused row is pointed at this record's image.
		ImageLoaderUtil.displayImage(imageLoader, urging.getShipper_img(), holder.headIcon);
		holder.numView.setText(urging.getNum());
		// Grid and order id are joined with no separator, e.g. grid B2 and order id 7 show B27.
		holder.gridView.setText(urging.getGrid() + urging.getOrderid());
		holder.phoneView.setText(urging.getMobile());
		holder.markNameView.setText(urging.getMarkname());
		// The listener is reset on every bind so the captured final position matches the record
		// now in this reused row.
		holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage();
				msg.what = 6;
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
	
	class UrgingViewHolder{
		CircleImageView headIcon;
		TextView numView;
		TextView gridView;
		TextView phoneView;
		TextView markNameView;
		ImageView deleteIcon;
	}
}
