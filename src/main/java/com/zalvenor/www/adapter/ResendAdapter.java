/*
 * Lists Resend records, each with a checkbox, and keeps the checked state on the Resend items so
 * it survives row recycling. Checking or unchecking a row writes the item's state and posts
 * message 200 to the supplied handler. selectAll and deselectAll set every item's state and then
 * redraw the list. getView binds the row's item before reattaching the checkbox listener.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.Resend;

import java.util.List;

public class ResendAdapter extends BaseAdapter {
	ResendViewHolder holder = null;
	private Context context;
	private List<Resend> resends;
	private Handler handler;

	public ResendAdapter(Context context, List<Resend> resends, Handler handler) {
		this.context = context;
		this.resends = resends;
		this.handler = handler;
	}

	public List<Resend> getResends() {
		return resends;
	}

	@Override
	public int getCount() {
		return resends == null ? 0 : resends.size();
	}

	@Override
	public Object getItem(int position) {
		return getResend(position);
	}

	public Resend getResend(int position) {
		return resends == null ? null : resends.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null && convertView.getTag() != null) {
			holder = (ResendViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_resend, null);
			holder = new ResendViewHolder(context,convertView,resends);
			convertView.setTag(holder);
		}
		// bind calls setChecked while the listener from the row's previous use is still attached;
		// that listener reads the holder's resend, already replaced by bind, so a changed box only
		// writes the new item's own state back, though it still posts message 200.
		holder.bind(getResend(position));
		holder.setListeners();
		return convertView;
	}
	
	public void selectAll(){
		for(int i=0;i<resends.size();i++){
			Resend resend = resends.get(i);		
			resend.setState(true);
			holder.bind(resend);
		}
		// notifyDataSetChanged makes every visible row rebind its checkbox from the states just
		// set.
		notifyDataSetChanged();
	}
	
	public void deselectAll(){
		for(int i=0;i<resends.size();i++){
			Resend resend = resends.get(i);		
			resend.setState(false);
			holder.bind(resend);
			
		}
		notifyDataSetChanged();
	}

	public class ResendViewHolder {
		Resend resend;
		private Context context;
		private List<Resend> resends;
		TextView mobileText;
		TextView orderIdText;
		TextView timesText;
		CheckBox checkBox;

		public ResendViewHolder(Context context, View view, List<Resend> resends) {
			this.resends = resends;
			this.context = context;
			mobileText = (TextView) view.findViewById(R.id.item_mobile);
			orderIdText = (TextView) view.findViewById(R.id.item_gridorderid);
			timesText = (TextView) view.findViewById(R.id.item_times);
			checkBox = (CheckBox) view.findViewById(R.id.item_cb);
		}
		

		public void bind(Resend resend) {
			this.resend = resend;
			fillViews();
		}

		private void fillViews() {
			checkBox.setChecked(resend.getState());
			mobileText.setText(resend.getMobile());
			// Grid and order id are joined with no separator.
			orderIdText.setText(resend.getGrid() + resend.getOrderid());
			timesText.setText(resend.getAdd_time());
		}

		private void setListeners() {
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton arg0,
						boolean isChecked) {
					if (isChecked) {
						resend.setState(true);
					} else {
						resend.setState(false);
					}
					// Each check change sends message 200 with no payload; the handler passed to
					// the constructor must be non-null.
					Message myMessage = handler.obtainMessage();
					myMessage.what = 200;
					handler.sendMessage(myMessage);

				}
			});
		}
	}
}
