package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.ReplyListBean;

import java.util.List;

/**
 * Reply list rows with an unread count badge or a delete button. Delete taps go to the supplied
 * Handler.
 */
public class ReplyListAdapter extends BaseAdapter {
    private Context context;

    private Handler handler;
    
    private List<ReplyListBean> replies;

    public ReplyListAdapter(Context context,List<ReplyListBean> replies,Handler handler) {
        this.context = context;
        this.replies = replies;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return replies.size();
    }

    @Override
    public Object getItem(int arg0) {
        return replies.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Copied into a final local so the click listener can capture the row position.
    	final int index = position;
    	ReplyListViewHolder holder;
        if(convertView == null){
            holder = new ReplyListViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.reply_item, null);
            holder.mobileText = (TextView) convertView.findViewById(R.id.tv_reply_mob);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_reply_num);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_reply_time);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_reply_cont);
            holder.delText = (TextView) convertView.findViewById(R.id.tv_reply_del);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_type);
            convertView.setTag(holder);
        }else{
            holder = (ReplyListViewHolder) convertView.getTag();
        }
        
        ReplyListBean bean = replies.get(position);
        holder.mobileText.setText(bean.getMobile()); 
        holder.numText.setText("编号："+bean.getSms_code());
        // Characters 5 to 15. For yyyy-MM-dd HH:mm:ss this gives "MM-dd HH:mm", dropping the year
        // and the seconds. The value must be at least 16 characters long.
        String time = bean.getAdd_time().substring(5,16);
        holder.timeText.setText(time);
        holder.contentText.setText(bean.getContents());
        if (bean.getType().equals("2")){
        	  holder.typeIcon.setBackgroundResource(R.drawable.icon_dot_wx);
        }else{
        	  holder.typeIcon.setBackgroundResource(R.drawable.icon_dot_dx);
        }
        // A positive count shows as a number badge. Zero or less shows the delete icon, which is
        // the only state that sets a click listener.
        if(bean.getCont() > 0){
        	holder.delText.setBackgroundResource(R.drawable.shape_radius_1);
        	holder.delText.setText(""+bean.getCont());
        }else{
        	holder.delText.setBackgroundResource(R.drawable.icon_del);
        	holder.delText.setText("");
        	holder.delText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage();
					// what 0 means delete, with the row index in arg1.
					msg.what = 0 ;
					msg.arg1 = index;
					// handled synchronously on the calling thread
					handler.handleMessage(msg);
				}
			});
        }
        
        return convertView;
    }
    
    class ReplyListViewHolder{
        TextView mobileText; 
        TextView numText; 
        TextView timeText; 
        TextView contentText;
        TextView delText;
        ImageView typeIcon;
    }
}
