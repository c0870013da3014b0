/*
 * Shows SendList records in rows of the maket_list_item_sendlist layout and leaves the binding to
 * SendListViewHolder. getView inflates a row when there is no recycled view or that view has no
 * tag, then attaches a new holder; otherwise it reuses the holder from the tag. bind stores the
 * record and copies its fields into the cached text views. A null list reads as empty.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.SendList;

import java.util.List;

/**
 * 单子列表页面
 */
public class SendListAdapter extends BaseAdapter {
    private Context context;
    private List<SendList> sendLists;

    public SendListAdapter(Context context, List<SendList> sendLists) {
        this.sendLists = sendLists;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list simply shows nothing.
        return sendLists == null ? 0 : sendLists.size();
    }

    @Override
    public Object getItem(int position) {
        return getSendList(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public SendList getSendList(int index) {
        return sendLists == null ? null : sendLists.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SendListViewHolder holder = null;
        // Inflating also when the tag is null covers a recycled view that never received a holder,
        // which would otherwise leave holder null before bind.
        if ((convertView == null) || (convertView.getTag() == null)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.maket_list_item_sendlist, null);
            holder = new SendListViewHolder(context,convertView);
            convertView.setTag(holder);
        } else {
            holder = (SendListViewHolder) convertView.getTag();
        }
        holder.bind(getSendList(position));
        return convertView;
    }

    public static final class SendListViewHolder {
    	
        private Context context;
        TextView listResView;
        TextView sidView;
        TextView typeView;
        TextView timeView;
        TextView idCardView;
        TextView sendStatusView;
        SendList sendList;

        public SendListViewHolder(Context context, View view) {
            this.context = context;
            this.sidView = (TextView) view.findViewById(R.id.tv_sid);
            this.typeView = (TextView) view.findViewById(R.id.tv_typeres);
            this.timeView = (TextView) view.findViewById(R.id.tv_stime);
            this.listResView = (TextView) view.findViewById(R.id.tv_listres);
            this.idCardView = (TextView) view.findViewById(R.id.tv_id_card);
            this.sendStatusView = (TextView) view.findViewById(R.id.tv_sstatus);
        }

        /**
         * Stores the record on the holder before fillViews reads it, so the two steps must run in
         * this order.
         */
        public void bind(SendList sendList) {
            this.sendList = sendList;
            fillViews();
        }

        /**
         * Copies id, send type, add time, listres and contents into five of the cached text views;
         * sendList must be non-null here.
         */
        private void fillViews() {
        	
        	this.sidView.setText(sendList.getId());
            this.typeView.setText(sendList.getSend_type());
            this.timeView.setText(sendList.getAdd_time());
            this.listResView.setText(sendList.getListres());
            this.idCardView.setText(sendList.getContents());
        }
    }
}
