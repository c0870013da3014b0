/*
 * Lists Reply records, each row showing mobile, code, content and time, with two buttons that act
 * on the row's mobile number. getView reuses or creates a ReplyViewHolder, binds the row's Reply
 * into it and then reattaches the click listeners. Those listeners read the holder's current reply
 * only when clicked, so a recycled row acts on what it shows. The holder field on the adapter only
 * points at the holder used most recently.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.zalvenor.www.DailActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.Reply;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
	ReplyViewHolder holder = null;
	private Context context;
	private List<Reply> replies;
	public ReplyAdapter(Context context,List<Reply> replies){
		this.context=context;
		this.replies=replies;
	}
	
	public List<Reply> getReplies() {
		return replies;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, and getReply likewise returns null instead of indexing.
		return replies == null ? 0 : replies.size();
	}
	
	@Override
	public Object getItem(int position) {
		return getReply(position);
	}
	
	public Reply getReply(int position) {
		return replies == null ? null : replies.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view without a tag is treated like a missing one: it is inflated fresh and its new
		// holder is set as the tag.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ReplyViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_itemreply, null);
			holder = new ReplyViewHolder(context,convertView,replies);
			convertView.setTag(holder);
		}
		// Binding before attaching listeners is not required for correctness, since the listeners
		// read reply only at click time.
		holder.bind(getReply(position));
		holder.setListeners();
		return convertView;
	}

	public class ReplyViewHolder{
		Reply reply;
		private Context context;
		private List<Reply> replies;
		TextView mobileText;
		TextView orderIdText;
		TextView timeText;
		TextView contentText;
		Button smsButton;
		Button callButton;
		
		public ReplyViewHolder(Context context, View view,List<Reply> replies) {
			this.replies = replies;
			this.context = context;
			mobileText = (TextView) view.findViewById(R.id.item_mobile);
			orderIdText = (TextView) view.findViewById(R.id.item_orderid);
			timeText = (TextView) view.findViewById(R.id.item_timestamp);
			contentText = (TextView) view.findViewById(R.id.item_content);
			smsButton = (Button) view.findViewById(R.id.smsbutton);
			callButton = (Button) view.findViewById(R.id.callbutton);
		}

		public void bind(Reply reply) {
			this.reply = reply;
			fillViews();
		}

		private void fillViews() {
			mobileText.setText(reply.getMobile());
			// The code is shown behind a fixed label prefix.
			orderIdText.setText("编号:"+reply.getSms_code());
			contentText.setText(reply.getContents());
			timeText.setText(reply.getAdd_time());
		}
		
		private void setListeners(){
			smsButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the messaging app addressed to the row's number by viewing an smsto:
					// URI with ACTION_VIEW.
					Uri uri = Uri.parse("smsto:"+reply.getMobile());  
				    Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					context.startActivity(it);				
				}
			});
			
			callButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
			        String number = reply.getMobile();
			        // Starts DailActivity with the number under mobileNum and an empty id extra.
			        Intent intent = new Intent();
			        intent.setClass(context, DailActivity.class);
			        intent.putExtra("mobileNum", number);
			        intent.putExtra("id", "");
					context.startActivity(intent);	
				}
			});
		}
	}
}
