/*
 * Renders collection records into list rows: the cost with a leading plus sign, the record's
 * logistic codes joined into one line, an icon chosen by payment state, and a formatted time.
 * Views are recycled through a CollectDetailHolder stored in the row's tag. Each row is drawn from
 * the list reference passed to the constructor, so changes to that list show after the next
 * refresh.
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
import com.zalvenor.www.bean.DetailBean;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

/**
 * 揽件记录适配器
 *
 */
public class CollectDetailAdapter extends BaseAdapter {
	private Context context;
	private List<DetailBean> detailList;

	public CollectDetailAdapter(Context context, List<DetailBean> arrayList) {
		this.context = context;
		this.detailList = arrayList;
	}

	@Override
	public int getCount() {
		return detailList.size();
	}

	@Override
	public Object getItem(int position) {
		return detailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectDetailHolder holder = null;
		if (convertView == null) {
			holder = new CollectDetailHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.collect_list_child, null);
			holder.costText = (TextView) convertView.findViewById(R.id.tv_coll_cost);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_coll_time);
			holder.orderText = (TextView) convertView.findViewById(R.id.tv_coll_order);
			holder.payIcon = (ImageView) convertView.findViewById(R.id.iv_coll_icon);
			holder.dataLayout = (LinearLayout) convertView.findViewById(R.id.ll_data);
			convertView.setTag(holder);
		} else {
			holder = (CollectDetailHolder) convertView.getTag();
		}
		DetailBean detail = detailList.get(position);
		holder.costText.setText("+" + detail.getCost());
		// Each code is followed by a comma, so codes "A1" and "B2" give "A1,B2,", and an empty
		// list gives an empty string.
		String nums = "";
		if (detail.getLogistic_code().size() > 0) {
			for (int i = 0; i < detail.getLogistic_code().size(); i++) {
				nums += detail.getLogistic_code().get(i)+",";
			}
		}
		holder.orderText.setText(nums);
		// Pay state "1", "2" and "3" pick the icon_shoukuan_wechat, icon_shoukuan_alipay and
		// icon_shoukuan_geren drawables; any other value sets no background on the reused icon.
		switch (detail.getPay_state()) {
		case "1":
			holder.payIcon.setBackgroundResource(R.drawable.icon_shoukuan_wechat);
			break;
		case "2":
			holder.payIcon.setBackgroundResource(R.drawable.icon_shoukuan_alipay);
			break;
		case "3":
			holder.payIcon.setBackgroundResource(R.drawable.icon_shoukuan_geren);
			break;
		default:
			break;
		}
		holder.timeText.setText(StringUtils.formatTime(detail.getTime()));
		// The data section is hidden on every row, whatever the record holds.
		holder.dataLayout.setVisibility(View.GONE);
		return convertView;
	}

	static class CollectDetailHolder {
		TextView costText;
		TextView timeText;
		ImageView payIcon;
		TextView orderText;
		LinearLayout dataLayout;
	}
}
