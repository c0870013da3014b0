/*
 * Lists package batch records. Each row shows the company icon and name, the total count, a name,
 * the count not yet entered and the add time. Tapping a row's next button sends a message with
 * what 1 and the row position to the owner's Handler. The owner maps the position back to the list
 * it passed to the constructor.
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
import com.zalvenor.www.bean.PackageBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 快递包记录的adapter
 */

public class PackageAdapter extends BaseAdapter {

    private Context context;
    private List<PackageBean> packages;
    private ImageLoader imageLoader;
    /**
     * Must be non-null before any next button is tapped.
     */
    private Handler handler;

    public PackageAdapter(Context context, List<PackageBean> packages, ImageLoader imageLoader, Handler handler) {
        this.context = context;
        this.packages = packages;
        this.imageLoader = imageLoader;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        PackageViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.collect_item, null);
            viewHolder = new PackageViewHolder();
            viewHolder.companyIcon = (ImageView) view.findViewById(R.id.iv_company_icon);
            viewHolder.shipperNameText = (TextView) view.findViewById(R.id.tv_shipper_name);
            viewHolder.numText = (TextView) view.findViewById(R.id.tv_num);
            viewHolder.realnameText = (TextView) view.findViewById(R.id.tv_realname);
            viewHolder.leaveNumText = (TextView) view.findViewById(R.id.tv_leavenum);
            viewHolder.addTimeText = (TextView) view.findViewById(R.id.tv_add_time);
            viewHolder.nextButton = (TextView) view.findViewById(R.id.tv_next);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PackageViewHolder) view.getTag();
        }
        PackageBean bean = packages.get(position);
        ImageLoaderUtil.displayImage(imageLoader, bean.getImg(), viewHolder.companyIcon);
        viewHolder.shipperNameText.setText(bean.getShipper_name());
        // Counts are shown after fixed captions, so a num of 12 appears as "总数：12".
        viewHolder.numText.setText("总数：" + bean.getNum());
        viewHolder.realnameText.setText(bean.getRealname());
        viewHolder.leaveNumText.setText("未录：" + bean.getLeavenum());
        viewHolder.addTimeText.setText(bean.getAdd_time());
        // Rebound on every bind so that the captured position belongs to the row now shown.
        viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dispatchMessage runs the handler's message handling at once on the calling
                // thread instead of queueing it, so it completes before onClick returns. what 1
                // marks a next action, and arg1 carries the position.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.arg1 = position;
                handler.dispatchMessage(msg);
            }
        });
        return view;
    }

    /**
     * Caches the seven child views of a package row between binds.
     */
    class PackageViewHolder {
        private ImageView companyIcon;
        private TextView shipperNameText;
        private TextView numText;
        private TextView realnameText;
        private TextView leaveNumText;
        private TextView addTimeText;
        private TextView nextButton;
    }

}
