/*
 * Lists payment detail rows from DetailBean entries, each with the amount, its logistic codes, a
 * payment-method icon and a time, grouped under date headers. A header is shown above a row only
 * when the row's send time differs from the previous row's. The list must therefore be ordered by
 * send time for each date to get exactly one header.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.DetailBean;
import com.zalvenor.www.util.StringUtils;

import java.util.List;

/**
 * 明细Adapter
 */
public class DetailAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; the adapter reads whatever the list holds when the view redraws.
     */
    private List<DetailBean> details;

    public DetailAdapter(Context context, List<DetailBean> details) {
        this.context = context;
        this.details = details;
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DetailViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new DetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.collect_list_child, null);
            viewHolder.costText = (TextView) convertView.findViewById(R.id.tv_coll_cost);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.tv_coll_time);
            viewHolder.logisticText = (TextView) convertView.findViewById(R.id.tv_coll_order);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.iv_coll_icon);
            viewHolder.sendTimeText = (TextView) convertView.findViewById(R.id.tv_data);
            viewHolder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_data);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) convertView.getTag();
        }
        DetailBean detail = details.get(position);
        // The cost is always shown with a leading "+", for example "+12".
        viewHolder.costText.setText("+" + detail.getCost());
        // Builds the codes string. An empty list gives "", a single code is shown alone, and with
        // two or more codes each one is followed by a comma, so ["A","B"] becomes "A,B,".
        // getLogistic_code must return a non-null list.
        String logisticCodes = "";
        if (detail.getLogistic_code().size() > 0) {
            if (detail.getLogistic_code().size() > 1) {
                for (int i = 0; i < detail.getLogistic_code().size(); i++) {
                    logisticCodes += detail.getLogistic_code().get(i) + ",";
                }
            } else {
                logisticCodes += detail.getLogistic_code().get(0);
            }
        }
        viewHolder.logisticText.setText(logisticCodes);
        // pay_state picks the icon: "1" WeChat, "2" Alipay, and "3" and "5" other drawables. Any
        // other value leaves the background unchanged. A null state throws NullPointerException,
        // since a switch on a null String does.
        switch (detail.getPay_state()) {
            case "1":
                viewHolder.iconImage.setBackgroundResource(R.drawable.icon_shoukuan_wechat);
                break;
            case "2":
                viewHolder.iconImage.setBackgroundResource(R.drawable.icon_shoukuan_alipay);
                break;
            case "3":
                viewHolder.iconImage.setBackgroundResource(R.drawable.icon_store_4);
                break;
            case "5":
                viewHolder.iconImage.setBackgroundResource(R.drawable.icon_priview);
                break;
        }
        // The row time is formatted by StringUtils.formatTime. The send time is shown unformatted
        // as the header text.
        viewHolder.timeText.setText(StringUtils.formatTime(detail.getTime()));
        viewHolder.sendTimeText.setText(detail.getSend_time());
        // Row 0 always shows its header. A later row hides it when its send time equals the
        // previous row's. Both branches set visibility so that recycled rows do not keep a stale
        // header.
        if (position == 0) {
            viewHolder.dateLayout.setVisibility(View.VISIBLE);
        } else if (detail.getSend_time().equals(details.get(position - 1).getSend_time())) {
            viewHolder.dateLayout.setVisibility(View.GONE);
        } else {
            viewHolder.dateLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the row's child views, stored with setTag and read back for recycled rows.
     */
    static class DetailViewHolder {
        TextView costText, timeText, logisticText, sendTimeText;
        LinearLayout dateLayout;
        ImageView iconImage;
    }

}
