/*
 * Renders parcel tracking entries as ListView rows with carrier logo, waybill number, route,
 * elapsed time, status label and optional remark. Rows are recycled through a holder kept in the
 * view's tag. The elapsed-time color and the remark visibility are set on every bind, so recycled
 * rows do not keep the previous entry's look.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.TrackBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TrackAdapter extends BaseAdapter {
	private Context context;
	private List<TrackBean> tracks;
	/**
	 * Passed to ImageLoaderUtil to load each carrier logo into the row's icon.
	 */
	private ImageLoader imageLoader;

	public TrackAdapter(Context context, List<TrackBean> tracks, ImageLoader imageLoader) {
		this.context = context;
		this.tracks = tracks;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return tracks.size();
	}

	@Override
	public Object getItem(int i) {
		return tracks.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		TrackViewHolder holder;
		if (view == null) {
			holder = new TrackViewHolder();
			// Inflates with a null parent, so the root's own layout params from the XML are not
			// applied.
			view = LayoutInflater.from(context).inflate(R.layout.track_item_layout, null);
			holder.icon = view.findViewById(R.id.iv_track_icon);
			holder.name = view.findViewById(R.id.tv_track_name);
			holder.logisticCode = view.findViewById(R.id.tv_track_num);
			holder.date = view.findViewById(R.id.tv_track_date);
			holder.sendCity = view.findViewById(R.id.tv_track_send_city);
			holder.sendName = view.findViewById(R.id.tv_track_send_name);
			holder.passTime = view.findViewById(R.id.tv_track_time);
			holder.statusText = view.findViewById(R.id.tv_track_statu);
			holder.receiveCity = view.findViewById(R.id.tv_track_rec_city);
			holder.receiveName = view.findViewById(R.id.tv_track_rec_name);
			holder.remark = view.findViewById(R.id.tv_track_mark);
			view.setTag(holder);
		} else {
			holder = (TrackViewHolder) view.getTag();
		}
		TrackBean bean = tracks.get(i);
		ImageLoaderUtil.displayImage(imageLoader, bean.getShipper_img(), holder.icon);
		holder.name.setText(bean.getShipper_name());
		holder.logisticCode.setText(bean.getLogistic_code());
		// For a time laid out as "yyyy-MM-dd HH:mm:ss", indices 5 to 16 give "MM-dd HH:mm". A
		// shorter string throws StringIndexOutOfBoundsException.
		String dateS = bean.getTime().substring(5, 16);
		holder.date.setText(dateS);
		holder.sendCity.setText(bean.getSend_city());
		holder.sendName.setText(bean.getSend_name());
		holder.receiveCity.setText(bean.getReceive_city());
		holder.receiveName.setText(bean.getReceive_name());
		holder.passTime.setText("已耗时" + bean.getPass_time());
		// More than two days, e.g. 3, turns the elapsed text red; 2 or fewer keeps it grey.
		if (bean.getPass_days() > 2) {
			holder.passTime.setTextColor(Color.parseColor("#fb3658"));
		} else {
			holder.passTime.setTextColor(Color.parseColor("#999999"));
		}
		// Maps codes "0" to "4" to no-track, problem, in-transit, out-for-delivery and signed. Any
		// other code sets no text, and a null code throws NullPointerException in the string
		// switch.
		switch (bean.getWaybill_type()) {
			case "0":
				holder.statusText.setText("无轨迹");
				break;
			case "1":
				holder.statusText.setText("问题件");
				break;
			case "2":
				holder.statusText.setText("运输中");
				break;
			case "3":
				holder.statusText.setText("派件中");
				break;
			case "4":
				holder.statusText.setText("已签收");
				break;
		}
		// Hidden when the remark is null or empty; otherwise shown with a "备注：" prefix.
		if (TextUtils.isEmpty(bean.getLogistic_remark())) {
			holder.remark.setVisibility(View.GONE);
		} else {
			holder.remark.setVisibility(View.VISIBLE);
			holder.remark.setText("备注：" + bean.getLogistic_remark());
		}
		return view;
	}

	/**
	 * Caches the row's views, stored as the view's tag, so recycled rows skip findViewById.
	 */
	class TrackViewHolder {
		ImageView icon;//快递公司logo
		TextView name;//快递公司名称
		TextView logisticCode;//运单编号
		TextView date;//日期
		TextView sendCity;//发货城市
		TextView sendName;//发件名称
		TextView passTime;//已耗时
		TextView statusText;//状态
		TextView receiveCity;//到货城市
		TextView receiveName;//收件名称
		TextView remark;//备注
	}
}
