/*
 * Shows express companies as rows of an icon and a name, loading each icon through the shared
 * ImageLoader with a placeholder drawable. setExpresses swaps in a new list and triggers a redraw,
 * so the owner can refresh the rows without building a new adapter.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.ShinpperExpress;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExpressCompanyAdapter extends BaseAdapter {
    private Context context;
    private List<ShinpperExpress> expresses;
    /**
     * Shared loader passed in by the owner and used for every row icon.
     */
    private ImageLoader imageLoader;

    public ExpressCompanyAdapter(Context context, List<ShinpperExpress> expresses, ImageLoader imageLoader) {
        this.context = context;
        this.expresses = expresses;
        this.imageLoader = imageLoader;
    }

    /**
     * Replaces the list reference. notifyDataSetChanged then makes the attached view call getCount
     * and getView again against the new list.
     */
    public void setExpresses(List<ShinpperExpress> expresses) {
        this.expresses = expresses;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return expresses.size();
    }

    @Override
    public Object getItem(int position) {
        return expresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is not final here because no listener captures it.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ExpressCompanyViewHolder viewHolder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.company_item, null);
            viewHolder = new ExpressCompanyViewHolder();
            viewHolder.iconImage = (ImageView) view.findViewById(R.id.iv_company_icon);
            viewHolder.nameText = (TextView) view.findViewById(R.id.iv_company_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ExpressCompanyViewHolder) view.getTag();
        }
        ShinpperExpress express = expresses.get(position);
        // icon_login_def is passed as the placeholder drawable for the company icon.
        ImageLoaderUtil.displayImageWithPlaceholder(imageLoader, express.getImg(), viewHolder.iconImage, R.drawable.icon_login_def);
        viewHolder.nameText.setText(express.getShipper_name());
        return view;
    }

    /**
     * Holds the icon and name views, stored with setTag for reuse.
     */
    public static class ExpressCompanyViewHolder {
        ImageView iconImage;
        TextView nameText;
    }
}
