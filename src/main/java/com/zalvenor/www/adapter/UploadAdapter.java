/*
 * Lists UploadBean upload records under date headers, each row showing a shipper image, name,
 * record count and note. getView reuses rows through UploadViewHolder and loads the image through
 * ImageLoaderUtil with the supplied ImageLoader. It also decides for each row whether the date
 * header is shown. Grouping compares each record only with the one before it, so records of one
 * date form a single group only when they sit next to each other in the list.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.UploadBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 商家上传记录
 */
public class UploadAdapter extends BaseAdapter {
	private List<UploadBean> uploads;
	private Context context;
	private ImageLoader imageLoader;

	public UploadAdapter(Context context, List<UploadBean> uploads, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.uploads = uploads;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// uploads must be non-null, since size() is called on it directly.
		return uploads.size();
	}

	@Override
	public Object getItem(int position) {
		return uploads.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UploadViewHolder holder;
		if (convertView == null) {
			holder = new UploadViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.upload_item_layout, null);
			holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_data);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_data);
			holder.shipperIcon = (ImageView) convertView.findViewById(R.id.iv_coll_icon);
			holder.shipperNameView = (TextView) convertView.findViewById(R.id.tv_shipper_name);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_upload_count);
			holder.noteView = (TextView) convertView.findViewById(R.id.tv_upload_state);
			convertView.setTag(holder);
		} else
			holder = (UploadViewHolder) convertView.getTag();
		UploadBean upload = uploads.get(position);
		holder.dateView.setText(upload.getSdate());
		// The first row always shows its date; later rows show it only when their sdate differs
		// from the previous record's. For example, dates A, A, B show headers on rows 0 and 2
		// only. getSdate must be non-null for equals.
		if (position == 0)
			holder.dateLayout.setVisibility(View.VISIBLE);
		else {
			if (upload.getSdate().equals(uploads.get(position - 1).getSdate()))
				holder.dateLayout.setVisibility(View.GONE);
			else
				holder.dateLayout.setVisibility(View.VISIBLE);
		}
		// The image call runs on every bind, so a reused row is pointed at the new record's image.
		ImageLoaderUtil.displayImage(imageLoader, upload.getImg(), holder.shipperIcon);
		holder.shipperNameView.setText(upload.getShipper_name());
		// The count is followed by the word for records, e.g. 5 becomes "5 条记录".
		holder.countView.setText(upload.getCount() + " 条记录");
		holder.noteView.setText(upload.getNote());
		return convertView;
	}

	class UploadViewHolder {
		private LinearLayout dateLayout;
		private TextView dateView;
		private ImageView shipperIcon;
		private TextView shipperNameView;
		private TextView countView;
		private TextView noteView;
	}
}
