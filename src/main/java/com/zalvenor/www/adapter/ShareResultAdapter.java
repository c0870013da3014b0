/*
 * Lists records held as string maps with the keys intro, state, fee and add_time, one row each,
 * recycling rows through a ShareResultHolder kept in the view tag. The numeric state picks the
 * status label, its color and a trailing icon. Tapping the status posts what 4 with the row
 * position to the Handler passed in.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ShareResultAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Each map is one record; the adapter only reads intro, state, fee and add_time and never
     * writes back.
     */
    private ArrayList<HashMap<String, String>> data;
    private Handler handler;

    public ShareResultAdapter(Context context, ArrayList<HashMap<String, String>> data,Handler handler) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.handler = handler;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int i) {
        return data.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ShareResultHolder holder;
        if (convertView == null) {
            holder = new ShareResultHolder();
            convertView = inflater.inflate(R.layout.list_item_shareresult, null);
            holder.reasonView = (TextView) convertView.findViewById(R.id.item_reason);
            holder.resultView = (TextView) convertView.findViewById(R.id.item_result);
            holder.statusView = (TextView) convertView.findViewById(R.id.item_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_time);
            convertView.setTag(holder);
        } else {
            holder = (ShareResultHolder) convertView.getTag();
        }
        holder.reasonView.setText(data.get(position).get("intro"));
        // state must be a decimal string, because Integer.parseInt throws NumberFormatException on
        // null or non-numeric values and getView would fail.
        int state = Integer.parseInt(data.get(position).get("state"));
        // Only 0, 1 and 2 are handled; any other value leaves the status text, color and icon from
        // whatever row this view showed before.
        switch (state){
            case 0:
                holder.statusView.setText("审核中");
                holder.statusView.setTextColor(Color.BLUE);
                // setCompoundDrawables draws a drawable only if it has bounds, so each case sets
                // the bounds to the drawable's minimum size before attaching it on the right.
                Drawable drawable=context.getResources().getDrawable(R.drawable.icon_tip_2);
                drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                holder.statusView.setCompoundDrawables(null,null,drawable,null);
                break;
            case 1:
                holder.statusView.setText("已到账");
                holder.statusView.setTextColor(Color.BLACK);
                Drawable drawable1=context.getResources().getDrawable(R.drawable.icon_tip_1);
                drawable1.setBounds(0,0,drawable1.getMinimumWidth(),drawable1.getMinimumHeight());
                holder.statusView.setCompoundDrawables(null,null,drawable1,null);
                break;
            case 2:
                holder.statusView.setText("未通过");
                holder.statusView.setTextColor(Color.RED);
                Drawable drawable2=context.getResources().getDrawable(R.drawable.icon_tip);
                drawable2.setBounds(0,0,drawable2.getMinimumWidth(),drawable2.getMinimumHeight());
                holder.statusView.setCompoundDrawables(null,null,drawable2,null);
                break;
        }

        holder.resultView.setText(data.get(position).get("fee"));
        // "add_time" goes through StringUtils.formatTime before display.
        holder.timeView.setText(StringUtils.formatTime(data.get(position).get("add_time")));

        // A new listener replaces the old one on each bind, so a recycled view reports its current
        // position rather than the one it was created for.
        holder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = handler.obtainMessage();
                message.arg1 = position;
                // what 4 identifies a status tap; arg1 is the index into data, which lets the
                // handler look up the same map.
                message.what = 4;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    public final class ShareResultHolder {
        public TextView reasonView;
        public TextView resultView;
        public TextView statusView;
        public TextView timeView;
    }

}
