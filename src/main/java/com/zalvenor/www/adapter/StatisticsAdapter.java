/*
 * Shows StatisticsBean records in a RecyclerView, one checkbox row per record with phone, number,
 * grid, time, a shipper image and three delivery states. onCreateViewHolder and onBindViewHolder
 * hand off to createHolder and bindHolder. bindHolder turns each state code into hidden, success
 * or failure text with its own colour. Checkbox changes go, with the row position, to an optional
 * OnCheckedListener set through setOnCheckedListener, and tapping the row's parent layout clicks
 * the checkbox. The checked state shown comes from each bean's isCheck.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.StatisticsBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.zalvenor.www.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @desc : Recycler的View
 */

public class StatisticsAdapter extends RecyclerView.Adapter {
   /**
    * Kept by reference; getItemCount reads its size, so a null list throws.
    */
   private List<StatisticsBean> items ;
    private OnCheckedListener listener;
    private Context context;
    private ImageLoader imageLoader;


    /**
     * position is the adapter position captured when the row was bound.
     */
    public interface OnCheckedListener {
        void onItemChecked(boolean checked, int position);
    }

    public StatisticsAdapter(Context context, List<StatisticsBean> items, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because createHolder is the only source of holders here.
        bindHolder((StatisticsViewHolder) viewHolder, i);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public StatisticsViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_item, parent, false);
        StatisticsViewHolder holder = new StatisticsViewHolder(view);

        return holder;
    }

    public void bindHolder(final StatisticsViewHolder holder, final int position) {
        StatisticsBean bean = items.get(position);
        // Without a mobile number, the phone slot shows the record number and the number slot
        // shows a no-phone label.
        if (TextUtils.isEmpty(bean.getMobile())) {
            holder.phone.setText(bean.getNum());
            holder.num.setText("无手机号");
        } else {
            holder.phone.setText(bean.getMobile());
            holder.num.setText(bean.getNum());
        }
        holder.grid.setText(bean.getGrid() + bean.getOrderid());
        // Shows the characters at offsets 10 to 15 of the add time; a string shorter than 16
        // characters throws StringIndexOutOfBoundsException.
        holder.time.setText(bean.getAdd_time().substring(10, 16));
        ImageLoaderUtil.displayImage(imageLoader, bean.getShipper_img(),
                holder.shipperImage);
        // Each state code follows the same rule: "0" hides the label, "1" shows success text in
        // c_707070, and any other value shows failure text in holo_red_light. Voice state uses the
        // same rule, and upload state differs only in using c_3EC5A2 for success. A null code
        // throws.
        if (bean.getSmsstate().equals("0")) {
            holder.smsStatus.setVisibility(View.GONE);
        } else {
            holder.smsStatus.setVisibility(View.VISIBLE);
            if (bean.getSmsstate().equals("1")) {
                holder.smsStatus.setText("短信成功");
                holder.smsStatus.setTextColor(context.getResources().getColor(R.color.c_707070));
            } else {
                holder.smsStatus.setText("短信失败");
                holder.smsStatus.setTextColor(context.getResources().getColor(R.color.holo_red_light));
            }
        }
        if (bean.getVoicestate().equals("0")) {
            holder.carrier.setVisibility(View.GONE);
        } else {
            holder.carrier.setVisibility(View.VISIBLE);
            if (bean.getVoicestate().equals("1")) {
                holder.carrier.setText("云呼成功");
                holder.carrier.setTextColor(context.getResources().getColor(R.color.c_707070));
            } else {
                holder.carrier.setText("云呼失败");
                holder.carrier.setTextColor(context.getResources().getColor(R.color.holo_red_light));
            }
        }
        if (bean.getUpstate().equals("0")) {
            holder.uploadStatus.setVisibility(View.GONE);
        } else {
            holder.uploadStatus.setVisibility(View.VISIBLE);
            if (bean.getUpstate().equals("1")) {
                holder.uploadStatus.setText("上传成功");
                holder.uploadStatus.setTextColor(context.getResources().getColor(R.color.c_3EC5A2));
            } else {
                holder.uploadStatus.setText("上传失败");
                holder.uploadStatus.setTextColor(context.getResources().getColor(R.color.holo_red_light));
            }
        }
        holder.stateNote.setText(bean.getStatenote());
        // The note switches to c_FF7F00 when it contains the marker text checked here, and to
        // c_707070 otherwise, so a reused row never keeps the old colour.
        if (bean.getStatenote().contains("滞留")) {
            holder.stateNote.setTextColor(context.getResources().getColor(R.color.c_FF7F00));
        } else {
            holder.stateNote.setTextColor(context.getResources().getColor(R.color.c_707070));
        }
        // setChecked runs while the previous bind's listener is still attached, so it may report
        // this change. Because every position has its own view type, that earlier bind was for
        // this same position.
        holder.checkBox.setChecked(bean.isCheck());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (listener != null) {
                    listener.onItemChecked(isChecked, position);
                }
            }
        });

        holder.parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // performClick toggles the checkbox, which fires the change listener set above.
                holder.checkBox.performClick();
            }
        });

        holder.itemView.setId(position);

    }

    /**
     * Bound rows read this field when the checkbox changes, so a listener set after binding still
     * takes effect.
     */
    public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
        this.listener = onCheckedListener;

    }
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so RecyclerView reuses a holder only for the same
        // position and keeps a separate pool for each one.
        return position;
    }

    /**
     * Finds all row views once when the holder is created.
     */
    public static class StatisticsViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        /**
         * 物流图片
         */
        private CircleImageView shipperImage;
        /**
         * 电话
         */
        private TextView phone;
        /**
         * 编号
         */
        private TextView num;
        /**
         * 网格
         */
        private TextView grid;
        /**
         * 时间
         */
        private TextView time;
        /**
         * 云呼
         */
        private TextView carrier;
        /**
         * 短信
         */
        private TextView smsStatus;
        /**
         * 上传
         */
        private TextView uploadStatus;

        // 状态
        private TextView stateNote;
        /**
         * Row container whose taps are forwarded to the checkbox.
         */
        private LinearLayout parent;

        public StatisticsViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_sub);
            shipperImage = (CircleImageView) itemView
                    .findViewById(R.id.iv_shipper);
            phone = (TextView) itemView.findViewById(R.id.tv_phone);
            num = (TextView) itemView.findViewById(R.id.tv_num);
            grid = (TextView) itemView.findViewById(R.id.tv_grid);
            time = (TextView) itemView.findViewById(R.id.tv_time);
            carrier = (TextView) itemView.findViewById(R.id.tv_yunhu);
            smsStatus = (TextView) itemView.findViewById(R.id.tv_sms);
            uploadStatus = (TextView) itemView.findViewById(R.id.tv_upload);
            stateNote = (TextView) itemView.findViewById(R.id.tv_state);
            parent = (LinearLayout) itemView.findViewById(R.id.ll_parent);
        }
    }
}
