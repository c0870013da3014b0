/*
 * Lists Mobilelist entries with order id, a dash-grouped number, grid label, new or old badge,
 * repeat note, count and cash-on-delivery amount. In viewMode 0 each row shows either a checkbox
 * or a delete icon, depending on SmsActivity.selectMode. Checkbox changes write straight into each
 * entry's state, and delete taps post what 700 with the row position and entry to a Handler. The
 * Handler field is static, so the one passed to the most recently built adapter receives deletes
 * from every instance. Per-row state lives in MobileViewHolder, whose listeners read its current
 * mobile and position when they fire.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.SmsActivity;
import com.zalvenor.www.bean.Mobilelist;

import java.util.List;

public class MobileListAdapter extends BaseAdapter {
	/**
	 * Holder used by the latest getView call; selectAll and deselectAll rebind through it, so they
	 * need getView to have run at least once.
	 */
	MobileViewHolder holder = null;
	private List<Mobilelist> mobiles;
	private int viewMode = 0;
	private Context context;
	private static Handler handler;
	
	
	@Override
	public Object getItem(int position) {
		return getMobile(position);
	}
	public MobileListAdapter(Context context,
			 List<Mobilelist> mobiles, int viewMode, Handler myhandle) {
		super();
		this.context = context;
		this.mobiles = mobiles;
		this.viewMode = viewMode;
		this.handler = myhandle; 
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as empty, and getMobile then returns null.
		return mobiles == null ? 0 : mobiles.size();
	}
	
	public Mobilelist getMobile(int position) {
		return mobiles == null ? null : mobiles.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view without a holder tag is not reused but replaced by a fresh inflation.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_itemadd, null);
			holder = new MobileViewHolder(context, convertView, mobiles);
			convertView.setTag(holder);
		} else {
			holder = (MobileViewHolder) convertView.getTag();
		}
		holder.bind(getMobile(position),position);
		holder.bindListeners();
		return convertView;
	}
	
	public class MobileViewHolder {
		Mobilelist mobile;
		private Context context;
		TextView orderIdText;
		TextView mobileText;
		TextView gridText;
		TextView numText;
		TextView daofuText;
		CheckBox checkBox;
		ImageView deleteButton;// 删除按钮
		TextView newText;
		TextView repeatText;//重复短信
		private int position;
		private List<Mobilelist> mobiles;
		
		public MobileViewHolder(Context context, View view, List<Mobilelist> mobiles) {
			this.mobiles = mobiles;
			this.context = context;
			this.orderIdText = (TextView) view.findViewById(R.id.item_orderid);
			this.mobileText = (TextView) view.findViewById(R.id.item_mobile);
			this.gridText = (TextView) view.findViewById(R.id.item_gridid);
			this.numText = (TextView) view.findViewById(R.id.item_num);
			this.daofuText = (TextView) view.findViewById(R.id.item_daofu);
			this.checkBox = (CheckBox) view.findViewById(R.id.cbCheckBox);
			this.deleteButton = (ImageView) view.findViewById(R.id.bt_del);
			this.newText = (TextView) view.findViewById(R.id.item_isnew);//新|老
			this.repeatText = (TextView) view.findViewById(R.id.item_isrepeat);//重复短信
		}
		
		public void bind(Mobilelist mobile, int position) {
			this.mobile = mobile;
			this.position = position;
			fillViews();
		}
		
		private void fillViews() {
			orderIdText.setText(mobile.getOrderid());
			String mobileStr = mobile.getMobile();
			StringBuilder builder = new StringBuilder();
			// Splits the number into 3, 4 and the rest, so "12345678901" becomes "123-4567-8901";
			// a number shorter than 7 characters makes substring throw.
			mobileStr = builder.append(mobileStr.substring(0, 3)).append("-").append(mobileStr.substring(3, 7))
					.append("-").append(mobileStr.substring(7, mobileStr.length())).toString();
			mobileText.setText(mobileStr);
			if (TextUtils.isEmpty(mobile.getGrid())) {
				gridText.setText("编号");
			} else {
				gridText.setText(mobile.getGrid());
			}
			// Only "1" gives the blue "老" badge; null or any other value gives the red "新" one.
			if(mobile.getIsnew() != null && "1".equals(mobile.getIsnew())){//老用户
				newText.setText("老");
				newText.setTextColor(Color.parseColor("#56C1F7"));
				newText.setBackgroundResource(R.drawable.shape_circle_1);
			  }else{//新用户
				newText.setText("新");
				newText.setTextColor(Color.parseColor("#FF0033"));
				newText.setBackgroundResource(R.drawable.shape_circle_2);
			  }
			if(!TextUtils.isEmpty(mobile.getIsrepeat())){
				repeatText.setText(mobile.getIsrepeat());
			}else{
				repeatText.setText("");
			}
			// getNum() must not be null; an empty count hides its text view.
			if (mobile.getNum().equals("")) {
				numText.setVisibility(View.GONE);
			} else {
				numText.setText(mobile.getNum());
				numText.setVisibility(View.VISIBLE);
			}
			// "0" shows no amount; any other value is shown after the "到付:" label. getDaofu() must
			// not be null.
			if (mobile.getDaofu().equals("0")) {
				daofuText.setText("");
			} else {
				daofuText.setText("到付:" + mobile.getDaofu());
			}
			// Checkbox and delete icon visibility are only set in viewMode 0; other modes keep
			// what the layout or an earlier bind left.
			if (viewMode == 0) {
				if (SmsActivity.selectMode == 1) {
					checkBox.setVisibility(View.VISIBLE);
					checkBox.setChecked(mobile.getState());
					deleteButton.setVisibility(View.GONE);
				} else {
					checkBox.setVisibility(View.GONE);
					// The listener from the previous bind is still attached and reads this
					// holder's current mobile, so unchecking a checked box here also sets this
					// entry's state to false.
					checkBox.setChecked(false);
					deleteButton.setVisibility(View.VISIBLE);
				}
			}
		}
		
		private void bindListeners() {
			// These listeners read mobile and position from the holder when an event fires, so a
			// rebind points them at the new entry.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						mobile.setState(true);
					} else {
						mobile.setState(false);
					}
				}
			});
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 700;
					message.arg1 = position;
					message.obj = mobile;
					handler.sendMessage(message);
				}
			});
		}
	}
	
	/**
	 * Each bind draws one entry into the single shared holder's views in turn.
	 * notifyDataSetChanged then redraws every visible row from the updated states.
	 */
	public void selectAll() {
		for (int i = 0; i < mobiles.size(); i++) {
			Mobilelist mobile = mobiles.get(i);
			mobile.setState(true);
			holder.bind(mobile, i);
		}
		notifyDataSetChanged();
	}
	public void unselectAll() { deselectAll(); }
	public void deselectAll() {
		for (int i = 0; i < mobiles.size(); i++) {
			Mobilelist mobile = mobiles.get(i);
			mobile.setState(false);
			holder.bind(mobile, i);
		}
		notifyDataSetChanged();
	}
	
}
