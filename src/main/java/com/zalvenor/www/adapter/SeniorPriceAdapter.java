/*
 * Shows each SeniorBean.WeightBean as a numbered condition row with its min, its max and two
 * per/price pairs. Rows are built once and recycled through a SeniorPriceHolder kept in the view
 * tag. Only the last row shows a delete icon. Tapping it posts what 3 with the row position to the
 * Handler passed in, and the removal itself is left to that handler's owner.
 */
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
import com.zalvenor.www.bean.SeniorBean;

import java.util.List;

//高级定价适配器
public class SeniorPriceAdapter extends BaseAdapter {

    private Context context;
    private List<SeniorBean.WeightBean> weights;
    private Handler handler;

    public SeniorPriceAdapter(Context context, List<SeniorBean.WeightBean> weights
            ,Handler handler) {
        this.context = context;
        this.weights = weights;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // weights must not be null, since size() is called on it directly.
        return weights.size();
    }

    @Override
    public Object getItem(int position) {
        return weights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SeniorPriceHolder holder;
        if (convertView == null) {
            holder = new SeniorPriceHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.senior_price_item, null);
            holder.numberView = convertView.findViewById(R.id.tv_senior_num);
            holder.maxView = convertView.findViewById(R.id.et_senior_max);
            holder.minView = convertView.findViewById(R.id.tv_senior_min);
            holder.firstPerView = convertView.findViewById(R.id.et_senior_first_per);
            holder.firstPriceView = convertView.findViewById(R.id.et_senior_first_price);
            holder.secondPerView = convertView.findViewById(R.id.et_senior_send_per);
            holder.secondPriceView = convertView.findViewById(R.id.et_senior_second_per);
            holder.deleteIcon = convertView.findViewById(R.id.iv_senior_del);
            convertView.setTag(holder);
        }else {
            holder = (SeniorPriceHolder) convertView.getTag();
        }
        
        // Labels are 1-based: position 0 shows 条件1, and position 2 shows 条件3.
        holder.numberView.setText("条件"+(position+1));
        // The delete icon is offered only on the final row; a recycled view that was once last
        // keeps its old listener, but the icon is made GONE below so it cannot be tapped.
        if(position == weights.size() - 1){
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = handler.obtainMessage();
                    // arg1 carries the position captured for this bind, which is the last index at
                    // that moment.
                    message.arg1 = position;
                    message.what = 3;
                    handler.sendMessage(message);
                }
            });
        }else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // Every field is rewritten on each call, so a recycled row never keeps a previous
        // condition's values; getFirst and getSecond must return non-null objects.
        SeniorBean.WeightBean bean = weights.get(position);
        holder.minView.setText(bean.getMin());
        holder.maxView.setText(bean.getMax());
        holder.firstPerView.setText(bean.getFirst().getPer());
        holder.firstPriceView.setText(bean.getFirst().getPrice());
        holder.secondPerView.setText(bean.getSecond().getPer());
        holder.secondPriceView.setText(bean.getSecond().getPrice());
        return convertView;
    }

    class SeniorPriceHolder{
        private TextView numberView;
        private TextView maxView;
        private TextView minView;
        private TextView firstPerView;
        private TextView firstPriceView;
        private TextView secondPerView;
        private TextView secondPriceView;
        private ImageView deleteIcon;
    }
}
