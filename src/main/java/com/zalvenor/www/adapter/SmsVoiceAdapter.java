/*
 * Lists SmsVoiceBean records with their add time. Text messages show as plain content, and voice
 * entries show as a titled, tappable row with a voice icon. Rows are recycled through
 * SmsVoiceHolder. Tapping a voice row posts what 1 with the bean's content to the Handler passed
 * in.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.SmsVoiceBean;

import java.util.List;

//短信语音信息记录适配器
public class SmsVoiceAdapter extends BaseAdapter {

    private Context context;
    private List<SmsVoiceBean> items;
    private Handler handler;

    public SmsVoiceAdapter(Context context, List<SmsVoiceBean> items,Handler handler) {
        this.context = context;
        this.items = items;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // items must not be null, since size() is called on it directly.
        return items.size();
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
        SmsVoiceHolder holder;
        if(convertView == null){
            holder = new SmsVoiceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.sms_voice_item, null);
            holder.contentView = convertView.findViewById(R.id.tv_content);
            holder.timeView = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else {
            holder = (SmsVoiceHolder) convertView.getTag();
        }

        final SmsVoiceBean bean = items.get(position);
        holder.timeView.setText(bean.getAdd_time());
        // Any type other than "sms" is rendered as voice, and getType must not be null.
        if(bean.getType().equals("sms")){
            holder.contentView.setText(bean.getContent());
            // Clearing the drawable and listener matters because a recycled view may still carry a
            // voice row's icon and click handler.
            holder.contentView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
            holder.contentView.setOnClickListener(null);
        }else {
            holder.contentView.setText(bean.getTitle());
            holder.contentView.setCompoundDrawablesWithIntrinsicBounds(null,null,
                    context.getResources().getDrawable(R.drawable.src_resource_voice),null);
            holder.contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = handler.obtainMessage();
                    // For voice rows the content field is what gets sent, while the title is what
                    // gets shown.
                    message.obj = bean.getContent();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            });
        }
        return convertView;
    }

    class SmsVoiceHolder{
        private TextView contentView;
        private TextView timeView;
    }
}
