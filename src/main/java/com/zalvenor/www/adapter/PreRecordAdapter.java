/*
 * Shows a list of PreRecordBean entries, each row giving the name, a stored count with a template
 * marker, and the time. Rows are inflated once and their three TextViews are reused through a
 * PreRecordViewHolder kept as the view's tag.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.PreRecordBean;

import java.util.List;

public class PreRecordAdapter extends BaseAdapter {

    private Context context;
    private List<PreRecordBean> records;


    public PreRecordAdapter(Context context, List<PreRecordBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PreRecordViewHolder holder;
        if (convertView == null) {
            holder = new PreRecordViewHolder();
            // Inflated with a null parent, so the root's layout_* attributes in pre_item are not
            // applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.pre_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_pre_name);
            holder.countView = (TextView) convertView.findViewById(R.id.pre_count);
            holder.timeView = (TextView) convertView.findViewById(R.id.pre_time);
            convertView.setTag(holder);
        } else {
            holder = (PreRecordViewHolder) convertView.getTag();
        }
        PreRecordBean bean = records.get(position);
        holder.nameView.setText(bean.getName());
        // The template marker depends only on mid: TextUtils.isEmpty is true for null or "", which
        // gives the no-template label. For example, count 5 with mid "" shows the 5 followed by
        // the no-template text.
        if (TextUtils.isEmpty(bean.getMid()))
            holder.countView.setText("(已存" + bean.getCount() + "条，无模板)");
        else holder.countView.setText("(已存" + bean.getCount() + "条，有模板)");
        holder.timeView.setText(bean.getTime());
        return convertView;
    }

    /**
     * Inner class holding the three views looked up once per inflated row.
     */
    class PreRecordViewHolder {
        private TextView nameView;
        private TextView countView;
        private TextView timeView;
    }
}
