/*
 * Shows pickup-point parcel entries with a checkbox on each row and keeps the checked state in two
 * places. The first is the isCheck flag on each CpointBean, which getView reads to draw the box.
 * The second is a static position-to-Boolean map, which the click handler reads to decide the
 * toggle. selectAll and deselectAll update both and refresh the list; each single click updates
 * both and then sends a message to the Handler given to the constructor. Because the map is
 * static, constructing another adapter replaces it for every instance.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalvenor.www.CollectionRecordAct;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.CpointBean;
import com.zalvenor.www.util.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 代收点数据适配器
 */
public class CpointAdapter extends BaseAdapter {
	private Context context;
	private List<CpointBean> cpoints;
	private Handler handler;

	/**
	 * Keyed by row position and filled with false for each row present at construction, so a
	 * position added to the list afterwards has no entry until selectAll or deselectAll runs.
	 */
	private static HashMap<Integer, Boolean> checkedMap;

	public CpointAdapter(Context context, List<CpointBean> cpoints,Handler handler) {
		this.context = context;
		this.cpoints = cpoints;
		this.handler = handler;
		checkedMap = new HashMap<Integer, Boolean>();
		initCheckStates();
	}

	/**
	 * Marks every current position unchecked in the map only; the beans' own isCheck values are
	 * left as they are.
	 */
	private void initCheckStates() {
		for (int i = 0; i < cpoints.size(); i++) {
			checkedMap.put(i, false);
		}
	}

	/**
	 * 全选并更新状态
	 */
	public void selectAll() {
		for (int i = 0; i < cpoints.size(); i++) {
			cpoints.get(i).setCheck(true);
			checkedMap.put(i, true);
		}
		notifyDataSetChanged();
	}

	/**
	 * 取消全选并更新状态
	 */
	public void deselectAll() {
		for (int i = 0; i < cpoints.size(); i++) {
			cpoints.get(i).setCheck(false);
			checkedMap.put(i, false);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return cpoints.size();
	}

	@Override
	public Object getItem(int position) {
		return cpoints.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CpointHolder holder = null;
		if (convertView == null) {
			holder = new CpointHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cpoint_item, null);
			holder.serialText = (TextView) convertView.findViewById(R.id.tv_ser);
			holder.shipperNameText = (TextView) convertView
					.findViewById(R.id.tv_shipper_name);
			holder.gridText = (TextView) convertView.findViewById(R.id.tv_grid);
			holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
			holder.phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mobText = (TextView) convertView.findViewById(R.id.tv_mob);
			holder.addTimeText = (TextView) convertView.findViewById(R.id.tv_addtime);
			holder.getTimeText = (TextView) convertView.findViewById(R.id.tv_gettime);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_cpoint);
			convertView.setTag(holder);
		} else {
			holder = (CpointHolder) convertView.getTag();
		}
		CpointBean cpoint = cpoints.get(position);
		// Serial numbers are one-based: position 0 shows "1.".
		holder.serialText.setText((position + 1 )+".");
		holder.shipperNameText.setText(cpoint.getMarkname());
		// Grid and order id are joined with no separator, so grid "A3" and order "17" show "A317".
		holder.gridText.setText(cpoint.getGrid()+cpoint.getOrderid());
		holder.numText.setText(cpoint.getNum());
		holder.phoneText.setText("客户电话：" + cpoint.getMobile());
		holder.nameText.setText(context.getResources().getString(R.string.kongge) + cpoint.getSkdigename());
		holder.mobText.setText("联系电话：" + cpoint.getSkdigemobile());
		holder.addTimeText.setText("录入时间：" + StringUtils.formatDate(cpoint.getAdd_time()));
		// The pickup-time line is hidden when the bean has no get time, and is made visible again
		// on a recycled row whose bean has one.
		if(TextUtils.isEmpty(cpoint.getGet_time())){
			holder.getTimeText.setVisibility(View.GONE);
		}else{
			holder.getTimeText.setVisibility(View.VISIBLE);
			holder.getTimeText.setText("取件时间：" + StringUtils.formatDate(cpoint.getGet_time()));
		}
		// The checkbox is shown unless the static CollectionRecordAct.resendFlag is "0". The flag
		// is read on every getView, so a notifyDataSetChanged after the flag changes updates all
		// rows.
		if(CollectionRecordAct.resendFlag.equals("0")){
			holder.checkBox.setVisibility(View.GONE);
		}else {
			holder.checkBox.setVisibility(View.VISIBLE);
		}
		if(cpoints.get(position).isCheck()){//这里用变量辨别CheckBox是否被选取了
			holder.checkBox.setChecked(true);
		}else{
			holder.checkBox.setChecked(false);
		}
		// A new listener is set on each bind, so it captures this call's final position, not the
		// position the recycled view was first created for.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先取反，再记录选中状态
				if (checkedMap.get(position)) {
					cpoints.get(position).setCheck(false);
					checkedMap.put(position, false);
					CpointAdapter.setCheckMap(checkedMap);
				} else {
					cpoints.get(position).setCheck(true);
					checkedMap.put(position, true);
					CpointAdapter.setCheckMap(checkedMap);
				}
				// After each toggle, the handler gets a message with what 9 and arg1 set to the
				// total row count, not the checked count.
				Message m = handler.obtainMessage();
				m.arg1 = cpoints.size();
				m.what = 9;
				handler.sendMessage(m);
			}
		});
		return convertView;
	}

	public static void setCheckMap(HashMap<Integer, Boolean> checkedMap) {
		CpointAdapter.checkedMap = checkedMap;
	}

	class CpointHolder {
		TextView serialText;
		TextView shipperNameText;
		TextView gridText;
		TextView numText;
		TextView phoneText;
		TextView nameText;
		TextView mobText;
		TextView addTimeText;
		TextView getTimeText;
		CheckBox checkBox;
	}

}
