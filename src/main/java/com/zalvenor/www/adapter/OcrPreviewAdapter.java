/*
 * Previews recognised entries (Mobilelist) inside PreviewActivityAuto. Each row shows the grid,
 * the order id, the mobile number split with hyphens, the count, a new or old badge, a repeat
 * marker and the cash-on-delivery amount. Tapping delete removes the entry from the database,
 * using the method that matches mode, then removes it from both sourceList and items and refreshes
 * the list. items is the displayed list, and setItems can swap it while sourceList stays the same.
 */
package com.zalvenor.www.adapter;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavara.PreviewActivityAuto;
import com.zalvenor.www.R;
import com.zalvenor.www.app.KDGApplication;
import com.zalvenor.www.bean.Mobilelist;
import com.zalvenor.www.ui.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OcrPreviewAdapter extends BaseAdapter {

	private Handler handler;
	/**
	 * When mode is "1", deletes use deleteById with the string id. Any other value parses the id
	 * as a long and calls deleteMobileItem.
	 */
	private String mode = "0";

	private PreviewActivityAuto activity;
	private LayoutInflater inflater;
	private ArrayList<Mobilelist> items;
	private List<Mobilelist> sourceList;
	/**
	 * Keyed by row position. A non-empty entry is shown in place of the hyphen-formatted mobile
	 * number for that position.
	 */
	private Map<Integer, String> maskedMobiles = new HashMap<Integer, String>();

	/**
	 * Replaces the displayed list and redraws it. sourceList is not touched.
	 */
	public void setItems(ArrayList<Mobilelist> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public OcrPreviewAdapter(PreviewActivityAuto context,
			ArrayList<Mobilelist> items, List<Mobilelist> sourceList,
			Handler handler, String mode) {
		// 根据context上下文加载布局
		this.activity = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.sourceList = sourceList;
		this.handler = handler;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return items.size();// 返回数组的长度
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OcrViewHolder holder = null;
		if (convertView == null) {
			holder = new OcrViewHolder();
			convertView = inflater.inflate(R.layout.list_item_ocrshow, null);
			holder.idView = (TextView) convertView.findViewById(R.id.item_id);
			holder.gridView = (TextView) convertView.findViewById(R.id.grid);
			holder.isNewView = (TextView) convertView
					.findViewById(R.id.item_isnew);
			holder.isRepeatView = (TextView) convertView
					.findViewById(R.id.item_isrepeat);
			holder.mobileView = (TextView) convertView
					.findViewById(R.id.item_mobile);
			holder.numView = (TextView) convertView.findViewById(R.id.item_num);
			holder.orderIdView = (TextView) convertView
					.findViewById(R.id.item_orderid);
			holder.daofuView = (TextView) convertView.findViewById(R.id.item_daofu);
			holder.deleteImage = (ImageView) convertView.findViewById(R.id.delbutton);
			
			convertView.setTag(holder);
		} else {
			holder = (OcrViewHolder) convertView.getTag();
		}
		Mobilelist mobilelist = items.get(position);
		holder.idView.setText(mobilelist.id);
		// An empty grid shows the label "编号" in its place.
		if (TextUtils.isEmpty(mobilelist.grid))
			holder.gridView.setText("编号");
		else
			holder.gridView.setText(mobilelist.grid);

		// A daofu value that is "0" or empty means there is no cash-on-delivery amount, so the
		// view is cleared. Otherwise the amount is prefixed; for example, "15" is shown as
		// "到付:15".
		if ((mobilelist.getDaofu().equals("0") || TextUtils.isEmpty(mobilelist
				.getDaofu()))) {
			holder.daofuView.setText("");
		} else {
			holder.daofuView
					.setText("到付:" + mobilelist.getDaofu());
		}

		holder.orderIdView.setText(mobilelist.orderid);
		String strMasked = maskedMobiles.get(position);
		if (!TextUtils.isEmpty(strMasked)) {
			holder.mobileView.setText(strMasked);
		} else {
			// Formats the number as 3 digits, 4 digits, then the rest. For example, "13812345678"
			// becomes "138-1234-5678". The mobile string needs at least 7 characters for these
			// substring calls.
			String mobile = mobilelist.mobile;
			String strMobile = mobile.substring(0, 3);
			strMobile += "-";
			strMobile += mobile.substring(3, 7);
			strMobile += "-";
			strMobile += mobile.substring(7, mobile.length());
			holder.mobileView.setText(strMobile);
		}

		// An empty count hides its view. The else branch sets VISIBLE again, because a recycled
		// row may have been hidden before.
		if (mobilelist.getNum().equals(""))
			holder.numView.setVisibility(View.GONE);
		else {
			holder.numView.setText(mobilelist.getNum());
			holder.numView.setVisibility(View.VISIBLE);
		}

		// isnew "1" shows 老 (old) in #56C1F7 on shape_circle_1. Any other value, including null,
		// shows 新 (new) in #FF0033 on shape_circle_2.
		if (mobilelist.getIsnew() != null
				&& "1".equals(mobilelist.getIsnew())) {
			holder.isNewView.setText("老");
			holder.isNewView.setTextColor(Color.parseColor("#56C1F7"));
			holder.isNewView.setBackgroundResource(R.drawable.shape_circle_1);
		} else {
			holder.isNewView.setText("新");
			holder.isNewView.setTextColor(Color.parseColor("#FF0033"));
			holder.isNewView.setBackgroundResource(R.drawable.shape_circle_2);
		}
		// The repeat marker is shown exactly as stored and cleared when empty, so a recycled row
		// does not keep its previous marker.
		if (!TextUtils.isEmpty(mobilelist.getIsrepeat()))
			holder.isRepeatView.setText(mobilelist.getIsrepeat());
		else {
			holder.isRepeatView.setText("");
		}

		holder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除数据
				String id = items.get(position).id;
				// The database helper is opened before either delete call runs.
				KDGApplication.dbHelper.open();
				if (mode.equals("1")) {
					KDGApplication.dbHelper.deleteById(id);
				} else {
					KDGApplication.dbHelper.deleteMobileItem(Long.parseLong(id));
				}
				 // When the first of several rows is deleted, what = 0 is sent through
				 // dispatchMessage. That runs the handler's handleMessage at once on this thread,
				 // before the item is removed from the lists.
				 if(items.size() > 1) {
				 if(position == 0) {
				 Message msg = new Message();
				 msg.what = 0;
				 handler.dispatchMessage(msg);
				 }
				 }
				// The item is fetched before the index removal so that the same object can be
				// removed from sourceList, which is matched with equals. It is then removed from
				// items by position.
				Mobilelist item = items.get(position);
				sourceList.remove(item);
				items.remove(position);
				// 通知listView刷新
				notifyDataSetChanged();
				ToastUtils.show(activity, "删除成功");
			}
		});

		return convertView;
	}

	public final class OcrViewHolder {
		public TextView idView;
		public TextView mobileView;
		public TextView isNewView;
		public TextView isRepeatView;
		public TextView numView;
		public TextView orderIdView;
		public TextView gridView;
		public TextView daofuView;
		public ImageView deleteImage;
	}

}
