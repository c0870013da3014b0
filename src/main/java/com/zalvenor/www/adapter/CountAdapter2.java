/*
 * Lists monthly statistics from CountBean entries, showing each month's cost, its number of
 * entries and the month itself. A year header appears above the first row of each year. The header
 * logic compares each row only with the row before it, so rows of the same year must sit next to
 * each other for each year to get a single header.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.CountBean;

import java.util.List;

/**
 * 统计Adapter
 */

public class CountAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the adapter reads whatever the list holds when the view redraws.
     */
    private List<CountBean> counts;

    public CountAdapter2(Context context, List<CountBean> counts) {
        this.context = context;
        this.counts = counts;
    }

    @Override
    public int getCount() {
        return counts.size();
    }

    @Override
    public Object getItem(int position) {
        return counts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CountViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new CountViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.count_item, null);
            viewHolder.resultText = (TextView) convertView.findViewById(R.id.tv_count_result);
            viewHolder.numText = (TextView) convertView.findViewById(R.id.tv_count_num);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.tv_count_date);
            viewHolder.yearLayout = (LinearLayout) convertView.findViewById(R.id.ll_data);
            viewHolder.yearText = (TextView) convertView.findViewById(R.id.tv_data);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CountViewHolder) convertView.getTag();
        }
        CountBean countBean = counts.get(position);
        // The header text is set for every row, and the visibility below decides whether it shows.
        viewHolder.yearText.setText(countBean.getYear() + "年");

        // Row 0 always shows its header. A later row hides its header when its year equals the
        // previous row's, so two rows of the same year in a row show the header only on the first.
        // Every branch sets visibility because a recycled row keeps its last state, and getYear
        // must not be null.
        if (position == 0) {
            viewHolder.yearLayout.setVisibility(View.VISIBLE);
        } else if (countBean.getYear().equals(counts.get(position - 1).getYear())) {
            viewHolder.yearLayout.setVisibility(View.GONE);
        } else {
            viewHolder.yearLayout.setVisibility(View.VISIBLE);
        }
        // Raw values get unit suffixes appended; for example, a sum of 5 is shown as "5笔" and a
        // cost of 30 as "30元".
        viewHolder.dateText.setText(countBean.getMonth() + "月");
        viewHolder.numText.setText(countBean.getSum() + "笔");
        viewHolder.resultText.setText(countBean.getCost() + "元");
        return convertView;
    }

    static class CountViewHolder {
        TextView resultText, numText, dateText, yearText;
        LinearLayout yearLayout;
    }

}
