/*
 * Renders a fixed four-step delivery progress list (collected, in transit, out for delivery,
 * signed) and turns green the step whose code matches the status string passed in. No backing data
 * is used, so getItem returns null and only the position decides each row's label.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;

/**
 * 快件状态的adapter
 */
public class LogisStatusAdapter extends BaseAdapter{
	
	//声明上下文
	private Context context;
	/**
	 * Compared against the codes "1", "2", "201" and "3" for steps 0 to 3; it must be non-null
	 * because equals is called on it.
	 */
	private String status;

	public LogisStatusAdapter(Context context, String status) {
		super();
		this.context = context;
		this.status = status;
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		//声明ViewHolder
		LogisStatusViewHolder viewHolder;
        
        if (convertView == null) {
        	
    		viewHolder = new LogisStatusViewHolder();
    		convertView = LayoutInflater.from(context).inflate(R.layout.logi_status_item, null);
			
    		//获取组件
    		viewHolder.lineView = convertView.findViewById(R.id.iv_logi_line);
    		viewHolder.statusView = (TextView) convertView.findViewById(R.id.tv_logi_status);
    		
			//将ViewHolder对象设置为convertView的一个标签
			convertView.setTag(viewHolder);
			
		} else {
			
			viewHolder = (LogisStatusViewHolder)convertView.getTag();
		}
        
        // Each position sets its own label, and only the last step hides the connector line; a
        // status matching none of the codes leads this method to set no color at all.
        if(position==0){
        	
        	viewHolder.statusView.setText("已揽件");
        	
        	if(status.equals("1")){
        		viewHolder.statusView.setTextColor(Color.GREEN);
        	}
        	
        }
        if(position==1){
        	
        	viewHolder.statusView.setText("运输中");
        	
        	if(status.equals("2")){
        		viewHolder.statusView.setTextColor(Color.GREEN);
        	}
        	
        }
        if(position==2){
        	
        	viewHolder.statusView.setText("派送中");
        	
        	if(status.equals("201")){
        		viewHolder.statusView.setTextColor(Color.GREEN);
        	}
        	
        }
        if(position==3){
        	
        	viewHolder.statusView.setText("已签收");
        	viewHolder.lineView.setVisibility(View.GONE);
        	if(status.equals("3")){
        		viewHolder.statusView.setTextColor(Color.GREEN);
        	}
        	
        }
		
		return convertView;
		
	}
		
	/**
	 * 快件状态的自定义ViewHolder
	 *
	 */
	public static class LogisStatusViewHolder{
	    TextView statusView;
		View lineView;
	}
}
