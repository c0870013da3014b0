/*
 * Feeds a list of Smsquery records into a ListView, one row per record, through the inner
 * QueryHolder. getView reuses a row's tagged holder or builds a new one. It then binds the record
 * and reattaches the listeners on every call, so each row's click handlers act on the record last
 * bound to it. The call icon opens DailActivity with the row's mobile number. The more button
 * posts the record to the Handler given at construction, and the owning screen handles it from
 * there.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.DailActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.Smsquery;

import java.util.List;

public class QueryAdapter extends BaseAdapter {

/**
 * Holds whichever holder getView handled last; it is overwritten on every call, so it does not
 * identify any particular row.
 */
QueryHolder holder = null;
 
private List<Smsquery> items;

private Context context;
private Handler handler;
 
public List<Smsquery> getItems() {
	return items;
}

@Override
public Object getItem(int position) {
	return getEntry(position);
}

public QueryAdapter(Context context, List<Smsquery> entries, Handler h) {
 
    this.context = context;
    this.items = entries;
    this.handler = h;
}
 
@Override
public int getCount() {
 
    // A null list is treated as empty: getCount reports 0 and getEntry returns null.
    return items == null ? 0 : items.size();
}
 
public Smsquery getEntry(int arg0) {
 
    return items == null ? null : items.get(arg0);
}
 
@Override
public long getItemId(int arg0) {
 
    return arg0;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	
	// A view without a tag is built fresh like a missing one, so the cast in the else branch only
	// sees views this adapter tagged.
	if (convertView == null || convertView.getTag() == null) {

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		convertView = inflater.inflate(R.layout.list_item_query, null);

		holder = new QueryHolder(context,convertView,items);

		convertView.setTag(holder);

	} 
	else {
		holder = (QueryHolder) convertView.getTag();
	}

	holder.bind(getEntry(position));

	// Listeners are replaced on every bind, and the anonymous classes read the holder's item field
	// when clicked rather than when created, so a recycled row acts on its current record.
	holder.attachListeners();

	return convertView;
}
 
public class QueryHolder {

		Smsquery item;
		TextView mobileView;
		TextView orderIdView;	
		TextView timeView;
		TextView statusView;
		ImageView callButton;
		Button moreButton;
		private Context context;
		private List<Smsquery> itemList;
		
		public QueryHolder(Context context,View convertView,List<Smsquery> items) {
			this.itemList = items;
			this.context = context;
			mobileView = (TextView) convertView.findViewById(R.id.item_mobile);
			orderIdView = (TextView) convertView.findViewById(R.id.item_orderid);
			timeView = (TextView) convertView.findViewById(R.id.item_timestamp);
			statusView = (TextView) convertView.findViewById(R.id.item_status);
			callButton = (ImageView) convertView.findViewById(R.id.callbutton);
			moreButton = (Button) convertView.findViewById(R.id.morebutton);
		}
		
		public void bind(Smsquery item) {

			this.item = item;

			render();
		}
		
		/**
		 * Status "0" shows 微信成功 when other_status is "1" and 短信成功 otherwise, both in light blue;
		 * "1" and "3" show their texts in red; any other status changes neither the text nor the
		 * color.
		 */
		private void render() {
			
			mobileView.setText(item.getMobile());
			orderIdView.setText(item.getSms_code());
		    timeView.setText(item.getSend_time());
		    String status = item.getStatus();
		    if(status.equals("0")){
		    	if(item.getOther_status().equals("1")){
		    		statusView.setText("微信成功");
		    	}
		    	else{
		    		statusView.setText("短信成功");
		    	}
		    	statusView.setTextColor(Color.rgb(86, 193, 247));
		    }
		    else if(status.equals("1")){
		    	statusView.setText("发送失败");
		    	statusView.setTextColor(Color.rgb(255, 0, 0));
		    }
		    else if(status.equals("3")){
		    	statusView.setText("未返回");
		    	statusView.setTextColor(Color.rgb(255,0,0));
		    }
			
		}
		
		private void attachListeners() {
			
			// 联系他
			callButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
						String mobile = item.getMobile();
						Intent intent = new Intent();
						intent.setClass(context, DailActivity.class);
						intent.putExtra("mobileNum", mobile);
						// The id extra is always sent as an empty string from this row; only the
						// mobile number comes from the record.
						intent.putExtra("id", "");
						context.startActivity(intent);
                }});
			
			moreButton.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v){
					Message m = new Message();
					// what 11 marks a more-button tap, and the tapped Smsquery travels as obj.
					m.what=11;
					m.obj = item;
					handler.sendMessage(m);
				}
			});
			
		}
	}
}
