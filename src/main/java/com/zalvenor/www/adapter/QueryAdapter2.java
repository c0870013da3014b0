/*
 * Binds a list of Voicequery records to ListView rows, each showing mobile number, voice number,
 * add time and a coloured status line. getView inflates or reuses a row, and its QueryViewHolder
 * fills the views and wires two controls. The call icon opens DailActivity with the row's mobile
 * number, and the more button posts the row's record to the caller's Handler as message 11. The
 * adapter keeps a reference to the caller's list rather than a copy.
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
import com.zalvenor.www.bean.Voicequery;

import java.util.List;

public class QueryAdapter2 extends BaseAdapter{
	private List<Voicequery> queries;
	
	private Context context;
	private Handler handler;
	/**
	 * Holds the holder of the row bound most recently; every getView call overwrites it.
	 */
	QueryViewHolder holder=null;
	public Object getItem(int position) {
		return getQuery(position);
	}

	public QueryAdapter2(Context context,List<Voicequery> queries, Handler handler) {
		this.context=context;
		this.queries=queries;
		this.handler=handler;
	}

	public List<Voicequery> getQueries() {
		return queries;
	}

	public int getCount() {
		return queries == null ? 0 : queries.size();
	}

	public Voicequery getQuery(int position) {
		return queries == null ? null : queries.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused view without a tag carries no holder, so it is handled like a missing view and
		// a fresh row is inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_query,null);
			holder=new QueryViewHolder(context,convertView,queries);
			convertView.setTag(holder);
		} else {
			holder=(QueryViewHolder)convertView.getTag();
		}	
		// Listeners are rebound on every call because a reused row may now show a different
		// record. The click handlers read the holder's query field when the click happens.
		holder.bind(getQuery(position));
		holder.bindListeners();
		return convertView;
	}

	public long getItemId(int position) {
		return position;
	}
	public class QueryViewHolder{
		Voicequery query;
		TextView mobileView;
		TextView orderView;
		TextView timeView;
		TextView statusView;
		ImageView callIcon;
		Button moreButton;
		private Context context;
		private List<Voicequery> queries;
		public QueryViewHolder(Context context,
				View view,List<Voicequery> queries) {
			this.queries = queries;
			this.context=context;
			mobileView=(TextView)view.findViewById(R.id.item_mobile);
			orderView=(TextView)view.findViewById(R.id.item_orderid);
			timeView=(TextView)view.findViewById(R.id.item_timestamp);
			statusView=(TextView)view.findViewById(R.id.item_status);
			callIcon=(ImageView)view.findViewById(R.id.callbutton);
			moreButton=(Button)view.findViewById(R.id.morebutton);
		}
		public void bind(Voicequery query) {
			this.query = query;
			updateStatus();
		}
		private void updateStatus() {
			mobileView.setText(query.getMobile());
			orderView.setText(query.getVoice_num());
			timeView.setText(query.getAdd_time());
			String status=query.getStatus();
			String user_key =query.getUser_key();
			String callduration=query.getCallduration();
			// Status codes map to text and colour: "0" and "4" are red failures, "3" (call failed,
			// SMS resend succeeded) and "9" (dialing) are blue, and any other code counts as a
			// successful call. status must be non-null or equals throws.
			if(status.equals("0")) {
				statusView.setText("呼叫失败");
				statusView.setTextColor(Color.rgb(255, 0, 0));
			} else if(status.equals("3")) {
				statusView.setText("呼叫失败，短信补发成功");
				statusView.setTextColor(Color.rgb(86, 193, 247));
			} else if(status.equals("4")) {
				statusView.setText("呼叫失败，短信补发失败");
				statusView.setTextColor(Color.rgb(255, 0, 0));
			} else if(status.equals("9")) {
				statusView.setText("拨打中");
				statusView.setTextColor(Color.rgb(86, 193, 247));
			} else{
				// On success, an empty user_key shows only the call duration in seconds; otherwise
				// the pressed key is shown too, e.g. key "1" and duration "12" give 按键:1,成功通话:12s.
				// user_key must be non-null here.
				if(user_key.equals(""))
				{
					statusView.setText("呼叫成功,通话:"+callduration+"s");
					statusView.setTextColor(Color.rgb(86, 193, 247));
				}
				else
				{
					statusView.setText("按键:"+user_key+",成功通话:"+callduration+"s");
					statusView.setTextColor(Color.rgb(86, 193, 247));
				}
			}
		}
		private void bindListeners() {
			callIcon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String call=query.getMobile();
					Intent intent=new Intent();
					intent.setClass(context, DailActivity.class);
					intent.putExtra("mobileNum", call);
					// The id extra is always an empty string here; only the number changes from
					// row to row.
					intent.putExtra("id", "");
					context.startActivity(intent);
				}
			});
			moreButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Message message=new Message();
					// what 11 marks a "more" request; obj carries the whole Voicequery of the
					// clicked row.
					message.what=11;
					message.obj=query;
					handler.sendMessage(message);
				}
			});
		}
	}	
}
