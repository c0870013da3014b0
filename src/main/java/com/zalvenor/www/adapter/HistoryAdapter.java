/*
 * Draws tracking-history rows, each with a full-width content part and a fixed-width action column
 * on the right. The column width comes from the constructor. Taps on that column are forwarded,
 * with the row position, to the OnRowClickListener supplied by the caller. Each row shows the
 * carrier name, tracking number, latest text and date, a carrier logo loaded through
 * ImageLoaderUtil with a placeholder, an optional mark, and a state label whose text and colour
 * come from the numeric state.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.HistoryBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 历史查件记录适配器
 */
public class HistoryAdapter extends BaseAdapter {

	private List<HistoryBean> historyList = null;
	private Context context;
	/**
	 * Width in pixels given to the right action column of every row; it is 0 unless the
	 * constructor receives another value.
	 */
	private int columnWidth = 0;
	private OnRowClickListener rowClickListener = null;
	private ImageLoader imageOptions;

	/**
	 * Receives the tapped column view and the row's adapter position; with a null listener, taps
	 * on the column do nothing.
	 */
	public interface OnRowClickListener {
		public void onRowClick(View button, int position);
	}

	public HistoryAdapter(Context context, List<HistoryBean> arrayList, int width, OnRowClickListener listener, ImageLoader options) {
		this.context = context;
		this.historyList = arrayList;
		columnWidth = width;
		this.rowClickListener = listener;
		this.imageOptions = options;
	}

	@Override
	public int getCount() {
		return historyList.size();
	}

	@Override
	public Object getItem(int position) {
		return historyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HistoryHolder viewHolder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.express_list_item, null);
			viewHolder = new HistoryHolder();
			viewHolder.leftLayout = (LinearLayout) convertView.findViewById(R.id.item_left);
			viewHolder.rightLayout = (LinearLayout) convertView.findViewById(R.id.item_right);
			viewHolder.logiNameText = (TextView) convertView.findViewById(R.id.tv_logi_name);
			viewHolder.logiNumText = (TextView) convertView.findViewById(R.id.tv_logi_num);
			viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_logi_state);
			viewHolder.logoImage = (ImageView) convertView.findViewById(R.id.iv_logi_img);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_logi_title);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_logi_date);
			viewHolder.markImage = (ImageView) convertView.findViewById(R.id.iv_mark);
			viewHolder.colorBar = (View) convertView.findViewById(R.id.v_coloer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HistoryHolder) convertView.getTag();
		}

		// 设置宽度
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.leftLayout.setLayoutParams(contentParams);
		LinearLayout.LayoutParams opParams = new LinearLayout.LayoutParams(columnWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		viewHolder.rightLayout.setLayoutParams(opParams);
		// A new listener on each bind captures this call's position, so a recycled row reports the
		// position it now shows.
		viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (rowClickListener != null) {
					rowClickListener.onRowClick(view, position);
				}
			}
		});
		// 设置内容
		HistoryBean history = historyList.get(position);
		viewHolder.logiNameText.setText(history.getShipper_name()+":");
		viewHolder.dateText.setText(history.getTime());
		viewHolder.logiNumText.setText(history.getLogisticCode());
		viewHolder.titleText.setText(history.getText());
		// Passes icon_login_def as the placeholder drawable for the carrier logo.
		ImageLoaderUtil.displayImageWithPlaceholder(imageOptions, history.getShipper_img(), viewHolder.logoImage, R.drawable.icon_login_def);
		// The mark is shown only when the shipper status is the string "1".
		if (history.getShipper_status().equals("1")) {
			viewHolder.markImage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.markImage.setVisibility(View.GONE);
		}
		// States 2 and 201 share the in-transit label and green colour. Values other than 0 to 4
		// and 201 set nothing on the label or the colour bar.
		switch (history.getState()) {
		case 0:
			viewHolder.stateText.setText("无状态");
			viewHolder.stateText.setTextColor(Color.GRAY);
			viewHolder.colorBar.setBackgroundColor(Color.GRAY);
			break;
		case 1:
			viewHolder.stateText.setText("已发货");
			viewHolder.stateText.setTextColor(Color.BLACK);
			viewHolder.colorBar.setBackgroundColor(Color.BLACK);
			break;
		case 2:
		case 201:
			viewHolder.stateText.setText("运输中");
			viewHolder.stateText.setTextColor(Color.GREEN);
			viewHolder.colorBar.setBackgroundColor(Color.GREEN);
			break;
		case 3:
			viewHolder.stateText.setTextColor(Color.BLUE);
			viewHolder.colorBar.setBackgroundColor(Color.BLUE);
			viewHolder.stateText.setText("已签收");
			break;
		case 4:
			viewHolder.stateText.setText("问题件");
			viewHolder.stateText.setTextColor(Color.RED);
			viewHolder.colorBar.setBackgroundColor(Color.RED);
			break;
		}
		return convertView;
	}

	/**
	 * leftLayout and rightLayout split each row; colorBar is the strip coloured to match the
	 * state.
	 */
	public static class HistoryHolder {
		LinearLayout leftLayout;
		LinearLayout rightLayout;
		TextView logiNameText;
		TextView logiNumText;
		TextView stateText;
		TextView titleText;
		TextView dateText;
		ImageView logoImage;
		ImageView markImage;
		View colorBar;
	}

}
