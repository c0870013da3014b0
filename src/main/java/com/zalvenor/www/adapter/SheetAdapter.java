/*
 * Lists electronic waybill accounts with the shipper name, binding state, remaining ticket
 * balance, size attribute, avatar and a default-account badge. Rows are recycled through a
 * SheetHolder in the view tag. Each field is set from the SheeetDataBean at that position, and
 * several fields are shown, hidden or recoloured according to string codes on the bean.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.SheeetDataBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 单据数据适配器 
 */
public class SheetAdapter extends BaseAdapter {
	private Context context;
	@SuppressWarnings("unused")
	private Handler handler;
	private List<SheeetDataBean> sheetList;
	private ImageLoader imageOptions;

	public SheetAdapter(Context context, List<SheeetDataBean> sheetList,
			Handler handler,ImageLoader options) {
		this.context = context;
		this.sheetList = sheetList;
		this.handler = handler;
		this.imageOptions = options;
	}

	@Override
	public int getCount() {
		return sheetList.size();
	}

	@Override
	public Object getItem(int position) {
		return sheetList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SheetHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.face_list_item, null);
			holder = new SheetHolder();
			holder.shipperNameText = (TextView) convertView
					.findViewById(R.id.tv_shipper_name);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.tv_statue);
			holder.avatarImage = (CircleImageView) convertView
					.findViewById(R.id.ri_icon);
			holder.balanceText = (TextView) convertView
					.findViewById(R.id.tv_balance);
			holder.customerNameText = (TextView) convertView
					.findViewById(R.id.tv_customer_name);
			holder.defaultAccountText = (TextView) convertView
					.findViewById(R.id.tv_set_def);
			holder.sizeText = (TextView) convertView
					.findViewById(R.id.tv_size);
			convertView.setTag(holder);
		} else {
			holder = (SheetHolder) convertView.getTag();
		}
		SheeetDataBean sheeetData = sheetList.get(position);
		// An empty customer name hides the line altogether, so a recycled row does not show
		// another entry's name.
		if (!TextUtils.isEmpty(sheeetData.getCustomer_name())) {
			holder.customerNameText.setVisibility(View.VISIBLE);
			holder.customerNameText.setText(sheeetData
					.getCustomer_name());
		} else {
			holder.customerNameText.setVisibility(View.GONE);
		}
		// With an empty shipper name, the text view is left untouched.
		if (!TextUtils.isEmpty(sheeetData.getShipper_name())) {
			holder.shipperNameText.setText(sheeetData.getShipper_name());
		} 
		// State "0" shows grey "无效", "1" shows pink-red "未绑定" and "2" shows green "已绑定"; an empty
		// or any other state sets neither text nor colour.
		if (!TextUtils.isEmpty(sheeetData.getState())) {
			if (sheeetData.getState().equals("0")) {
				holder.statusText.setTextColor(Color.parseColor("#999999"));
				holder.statusText.setText("无效");
			}
			if (sheeetData.getState().equals("1")) {
				holder.statusText.setTextColor(Color.parseColor("#fb4168"));
				holder.statusText.setText("未绑定");
			}
			if (sheeetData.getState().equals("2")) {
				holder.statusText.setTextColor(Color.parseColor("#4CA634"));
				holder.statusText.setText("已绑定");
			}
		}
		// Model type "1" hides the balance. Any other value shows it as "剩余" plus the available
		// count plus "票", so 30 gives "剩余30票".
		if (sheeetData.getModeltype().equals("1")) {
			holder.balanceText.setVisibility(View.GONE);
		} else {
			holder.balanceText.setVisibility(View.VISIBLE);
			holder.balanceText.setText("剩余"+sheeetData.getAvailablenum()+"票");
		}
		holder.sizeText.setText(sheeetData.getAttributename());
		// The avatar is requested only when an image string is present.
		if (!TextUtils.isEmpty(sheeetData.getImg())) {
			ImageLoaderUtil
					.displayImage(imageOptions,
							sheeetData.getImg(),
							holder.avatarImage);
		}
		holder.defaultAccountText.setVisibility(View.VISIBLE);
		// Any non-empty default code marks the row as the default account, shown in main_color; an
		// empty code hides the badge.
		if (!sheeetData.getDefault_code().equals("")) {
			holder.defaultAccountText.setVisibility(View.VISIBLE);
			holder.defaultAccountText.setText("默认账号");
			holder.defaultAccountText.setTextColor(convertView
					.getResources().getColor(R.color.main_color));
		} else {
			holder.defaultAccountText.setVisibility(View.GONE);
		}

		return convertView;
	}

	class SheetHolder {
		TextView shipperNameText;
		TextView statusText;
		TextView customerNameText;
		TextView balanceText;
		CircleImageView avatarImage;
		TextView defaultAccountText;
		TextView sizeText;
		
	}
}
