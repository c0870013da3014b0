/*
 * Shows send results held as string maps, one map per row, keyed by res, mobile, pos, status,
 * other_status, callstate and id. getView fills the texts, turns the status codes into a colored
 * label and picks the call icon. It then attaches two listeners bound to that row's position. The
 * call icon opens DailActivity for the row's number, and the more text posts message 11 with the
 * row's id to the handler. The showMore flag, fixed at construction, decides whether the more text
 * appears at all.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.DailActivity;
import com.zalvenor.www.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultAdapter extends BaseAdapter {  
    private Context context;
    
    private LayoutInflater inflater; 
    
    private ArrayList<HashMap<String, String>> data;
    
    private Handler handler;
    
    private boolean showMore;
    
    public ResultAdapter(Context context, ArrayList<HashMap<String, String>> data,Handler handler,boolean showMore){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.handler = handler;
        this.showMore = showMore;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int arg0) {
        return data.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Log.e("method","getView");
        ResultViewHolder holder;
        if(convertView == null){
            holder = new ResultViewHolder();
            convertView = inflater.inflate(R.layout.list_item_res, null);
            holder.mobileText = (TextView) convertView.findViewById(R.id.mobiletx);
            holder.resText = (TextView) convertView.findViewById(R.id.restx);
            holder.posText = (TextView) convertView.findViewById(R.id.postx);
            holder.statusText = (TextView) convertView.findViewById(R.id.statustx);
            holder.callButton = (ImageView) convertView.findViewById(R.id.callbutton);
            holder.moreText = (TextView) convertView.findViewById(R.id.morebutton);
            convertView.setTag(holder);
        }else{
            holder = (ResultViewHolder) convertView.getTag();
        }

        holder.resText.setText(data.get(position).get("res"));
        holder.mobileText.setText(data.get(position).get("mobile"));
        holder.posText.setText(data.get(position).get("pos"));
        // status must be present, as equals is called on it. "0" gives a blue success label worded
        // by whether other_status (then also required) is "1". "1" and "3" each give their own red
        // label, and any other code a red summary label.
        if(data.get(position).get("status").equals("0")){

            if (data.get(position).get("other_status").equals("1")){
                holder.statusText.setText("微信成功");
            }else{
                holder.statusText.setText("短信成功");
            }
            holder.statusText.setTextColor(Color.rgb(86,193,247));
        }else if(data.get(position).get("status").equals("1")){
            holder.statusText.setText("发送失败");
            holder.statusText.setTextColor(Color.rgb(255, 0, 0));
        }else if(data.get(position).get("status").equals("3")){
            holder.statusText.setText("未返回");
            holder.statusText.setTextColor(Color.rgb(255, 0, 0));
        }else{
            holder.statusText.setText("状态汇总");
            holder.statusText.setTextColor(Color.rgb(255, 0, 0));
        }
        // A missing callstate throws inside the try and is ignored, and values other than "0" and
        // "1" are skipped; either way the icon stays as it was, which on a recycled row is the
        // earlier row's icon.
        try { 
            if(data.get(position).get("callstate").equals("0")){
                holder.callButton.setBackgroundResource(R.drawable.icon_manger_call);
            }else if(data.get(position).get("callstate").equals("1")){
                holder.callButton.setBackgroundResource(R.drawable.icon_manger_call_red);
            }
       }catch (Exception e) {
       } 	
       // Listeners are replaced on every bind so the captured position is this row's, not the one
       // the recycled view showed before.
       holder.callButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The icon turns to the same red drawable that callstate "1" uses as soon as it is
				// clicked. DailActivity then starts with the number, type "sms", and the row's id,
				// or an empty id when the map has none.
				v.setBackgroundResource(R.drawable.icon_manger_call_red);
				String res = data.get(position).get("res");
				String number = data.get(position).get("mobile");
				String pos = data.get(position).get("pos");
				Intent intent = new Intent();
				intent.setClass(context,DailActivity.class);
				intent.putExtra("mobileNum", number);
				intent.putExtra("type", "sms");
				if(data.get(position).get("id") != null){
					intent.putExtra("id", data.get(position).get("id"));
				}else{
					intent.putExtra("id", "");
				}
				context.startActivity(intent);
			}
		});
       if(showMore){
    	   holder.moreText.setVisibility(View.VISIBLE);
       }else{
    	   holder.moreText.setVisibility(View.GONE);
       }
       holder.moreText.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // The handler receives what 11 with the row id as obj, which is null when the row has
			 // no id.
			 Message message = new Message();
			 message.what = 11;
			 message.obj = data.get(position).get("id");
			 handler.sendMessage(message);
		}
	});
        return convertView;
    }

    public final class ResultViewHolder{
        public TextView mobileText;
        public TextView resText;
        public TextView posText;
        public TextView statusText;
        public ImageView callButton;
        public TextView moreText;
    }
    			 
}
