/*
 * Lists RetentionBean items with an image, text fields and an optional checkbox whose checked
 * state lives on each bean as ischeck. getView loads the image through ImageLoaderUtil with the
 * supplied ImageLoader and fills the texts. It then shows or hides the checkbox by the
 * showCheckBox flag set at construction and ties the checkbox to the row's bean. Every check
 * change writes the bean and redraws the list.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.RetentionBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.util.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class RetentionAdapter extends BaseAdapter {

    private Context context;
    private List<RetentionBean> retentions;
    private ImageLoader imageLoader;
    private boolean showCheckBox;
    public RetentionAdapter(Context context, List<RetentionBean> retentions, ImageLoader imageLoader,boolean showCheckBox){
        this.context = context;
        this.retentions = retentions;
        this.imageLoader = imageLoader;
        this.showCheckBox = showCheckBox;
    }

    @Override
    public int getCount() {
        return retentions.size();
    }

    @Override
    public Object getItem(int position) {
        return retentions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        RetentionViewHolder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.retention_item,null);
            holder = new RetentionViewHolder();
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_coll_icon);
            holder.numText = (TextView) convertView.findViewById(R.id.tv_num);
            holder.logisticsText = (TextView) convertView.findViewById(R.id.tv_logidetail);
            holder.gridText = (TextView) convertView.findViewById(R.id.tv_grid);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        }else{
            holder = (RetentionViewHolder) convertView.getTag();
        }

        final RetentionBean retention = retentions.get(position);
        ImageLoaderUtil.displayImage(imageLoader,retention.getImg(),holder.iconImage);
        holder.logisticsText.setText(retention.getNum());
        holder.numText.setText(retention.getShipper_name());
        // Grid and order id are joined after a fixed label, and the add time goes through
        // StringUtils.formatTime behind its own label.
        holder.gridText.setText("编号："+retention.getGrid()+retention.getOrderid());
        holder.timeText.setText("录入时间："+ StringUtils.formatTime(retention.getAdd_time()));
        if(showCheckBox){
            holder.checkBox.setVisibility(View.VISIBLE);
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }
        // The listener is replaced before setChecked below because on a recycled view the old
        // listener still holds the previous row's bean; a state change fired by setChecked would
        // otherwise be written into that bean.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    retention.setIscheck(true);
                }else{
                    retention.setIscheck(false);
                }
                // Redrawing after each change rebinds every visible row from the beans' states.
                notifyDataSetChanged();
            }
        });
        // Restores the box from the bean, since a recycled view keeps whatever the last row left
        // in it; setChecked calls the listener only when the state actually changes.
        if(retention.isIscheck()){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }
        
        return convertView;
    }

    class RetentionViewHolder
    {
        private ImageView iconImage;

        private TextView numText;

        private TextView logisticsText;
        
        private TextView gridText;
        
        private TextView timeText;
        
        private CheckBox checkBox;
        
    }
}
