/*
 * Renders StatisticsBean records as rows grouped under date headers. A row shows its header only
 * when its sdate differs from the previous row's, giving one header for each run of equal dates in
 * list order. Each row shows the mobile number, grid plus order id, number, count, time of day and
 * shipper image. It also shows SMS, voice and upload status labels taken from state codes. When
 * the type given at construction is "back", the state text is replaced by a fixed label.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.StatisticsBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class StatisticsAdapter2 extends BaseAdapter {
	private Context context;
	private List<StatisticsBean> statistics;
	private ImageLoader imageLoader;
	private String type = "";

	public StatisticsAdapter2(Context context, List<StatisticsBean> statistics, ImageLoader imageLoader, String type) {
		this.context = context;
		this.statistics = statistics;
		this.imageLoader = imageLoader;
		this.type = type;
	}

	@Override
	public int getCount() {
		return statistics.size();
	}

	@Override
	public Object getItem(int position) {
		return statistics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StatisticsHolder holder;
		if (convertView == null) {
			holder = new StatisticsHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.statics_item, null);
			holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_date);
			holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_count);
			holder.shipperView = (CircleImageView) convertView.findViewById(R.id.iv_shipper);
			holder.phoneView = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
			holder.gridView = (TextView) convertView.findViewById(R.id.tv_grid);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.yunhuView = (TextView) convertView.findViewById(R.id.tv_yunhu);
			holder.smsView = (TextView) convertView.findViewById(R.id.tv_sms);
			holder.uploadView = (TextView) convertView.findViewById(R.id.tv_upload);
			holder.stateView = (TextView) convertView.findViewById(R.id.tv_state);

			convertView.setTag(holder);
		} else {
			holder = (StatisticsHolder) convertView.getTag();
		}
		StatisticsBean bean = statistics.get(position);
		// The first row always shows its header. For dates A, A, B, headers appear on rows 0 and
		// 2. For one header per date, the list must arrive sorted by date.
		if (position == 0) {
			holder.dateLayout.setVisibility(View.VISIBLE);
		} else {
			if (bean.getSdate().equals(statistics.get(position - 1).getSdate())) {
				holder.dateLayout.setVisibility(View.GONE);
			} else {
				holder.dateLayout.setVisibility(View.VISIBLE);
			}
		}

		holder.dateView.setText(bean.getSdate());
		holder.countView.setText("共" + bean.getCount() + "条");
		holder.phoneView.setText(bean.getMobile());
		holder.gridView.setText(bean.getGrid() + bean.getOrderid());
		holder.numView.setText(bean.getNum());
		// Takes characters 10 to 15 of add_time, so a value shorter than 16 characters throws. For
		// a value shaped like yyyy-MM-dd HH:mm:ss, the result is a space followed by HH:mm.
		holder.timeView.setText(bean.getAdd_time().substring(10, 16));
		ImageLoaderUtil.displayImage(imageLoader, bean.getShipper_img(), holder.shipperView);
		// 0未知，1成功，其余失败
		if (bean.getSmsstate().equals("0")) {
			// INVISIBLE hides the label but keeps its space in the layout.
			holder.smsView.setVisibility(View.INVISIBLE);
		} else {
			holder.smsView.setVisibility(View.VISIBLE);
			if (bean.getSmsstate().equals("1")) {
				holder.smsView.setText("短信成功");
				holder.smsView.setTextColor(context.getResources().getColor(R.color.c_707070));

			} else {
				holder.smsView.setText("短信失败");
				holder.smsView.setTextColor(context.getResources().getColor(R.color.holo_red_light));

			}
		}
		// The voice and upload states follow the same three-way rule as the SMS state. "0" hides
		// the label, "1" shows the success text, and any other value shows the failure text in
		// holo_red_light.
		if (bean.getVoicestate().equals("0")) {
			holder.yunhuView.setVisibility(View.INVISIBLE);
		} else {
			holder.yunhuView.setVisibility(View.VISIBLE);
			if (bean.getVoicestate().equals("1")) {
				holder.yunhuView.setText("语音成功");
				holder.yunhuView.setTextColor(context.getResources().getColor(R.color.c_707070));
			} else {
				holder.yunhuView.setText("语音失败");
				holder.yunhuView.setTextColor(context.getResources().getColor(R.color.holo_red_light));
			}
		}

		if (bean.getUpstate().equals("0")) {
			holder.uploadView.setVisibility(View.INVISIBLE);
		} else {
			holder.uploadView.setVisibility(View.VISIBLE);
			// Upload success uses color c_3EC5A2 instead of the c_707070 used for SMS and voice
			// success.
			if (bean.getUpstate().equals("1")) {
				holder.uploadView.setText("上传成功");
				holder.uploadView.setTextColor(context.getResources().getColor(R.color.c_3EC5A2));
			} else {
				holder.uploadView.setText("上传失败");
				holder.uploadView.setTextColor(context.getResources().getColor(R.color.holo_red_light));
			}
		}

		// With type "back", a fixed label replaces statenote in the text. The color chosen below
		// still depends on statenote.
		if (type.equals("back")) {
			holder.stateView.setText("已退转");
		} else {
			holder.stateView.setText(bean.getStatenote());
		}

		// The text is orange when statenote contains the substring "滞留" and grey otherwise.
		if (bean.getStatenote().contains("滞留")) {
			holder.stateView.setTextColor(context.getResources().getColor(R.color.c_FF7F00));
		} else {
			holder.stateView.setTextColor(context.getResources().getColor(R.color.c_707070));
		}
		return convertView;
	}

	private class StatisticsHolder {
		private LinearLayout dateLayout;
		private TextView dateView;
		private TextView countView;
		private CircleImageView shipperView;
		private TextView phoneView;
		private TextView numView;
		private TextView gridView;
		private TextView timeView;
		private TextView yunhuView;
		private TextView smsView;
		private TextView uploadView;
		private TextView stateView;
	}
}
