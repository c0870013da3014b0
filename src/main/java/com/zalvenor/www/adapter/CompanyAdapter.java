/*
 * Lists Express companies by name, using the same row shape as BrandAdapter: a full-width left
 * part and a right part of fixed width. getView inflates a row or reuses one through
 * CompanyViewHolder and resizes both parts on every bind. It then rebinds a click listener on the
 * right part that reports the row position to CompanyItemClickListener, and the caller maps that
 * position back to its list.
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
import com.zalvenor.www.bean.Express;

import java.util.List;

public class CompanyAdapter extends BaseAdapter {

    private Context context;
    private List<Express> expresses;
    /**
     * Pixel width applied to each row's right part; it stays 0 until the constructor assigns the
     * caller's value.
     */
    private int itemWidth = 0;
    /**
     * May be null, in which case taps on the right part do nothing.
     */
    private CompanyItemClickListener itemClickListener = null;

    public CompanyAdapter(Context context, List<Express> expresses, int itemWidth, CompanyItemClickListener itemClickListener) {
        this.context = context;
        this.expresses = expresses;
        this.itemWidth = itemWidth;
        this.itemClickListener = itemClickListener;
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

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        CompanyViewHolder viewHolder = null;

        if (view == null) {
            // Inflated without a parent view. The part sizes below are applied in code for this
            // reason, overriding the layout file on every bind.
            view = LayoutInflater.from(context).inflate(R.layout.company_list_item, null);
            viewHolder = new CompanyViewHolder();
            viewHolder.leftLayout = (LinearLayout) view.findViewById(R.id.item_left);
            viewHolder.rightLayout = (LinearLayout) view.findViewById(R.id.item_right);
            viewHolder.rightIcon = (ImageView) view.findViewById(R.id.item_right_txt);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_company_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CompanyViewHolder) view.getTag();
        }
        Express express = expresses.get(position);
        //设置item宽高
        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.leftLayout.setLayoutParams(leftParam);
        // For example, with an itemWidth of 150 the right part is 150 px wide and fills the row
        // height.
        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.rightLayout.setLayoutParams(rightParam);

        // Reattached on every bind so that the captured position stays correct when a recycled
        // view shows a different row.
        viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(v, position);
            }
        });
        viewHolder.nameText.setText(express.getName());
        return view;
    }

    public interface CompanyItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Holds the row's child views, stored with setTag and read back for recycled rows.
     */
    public static class CompanyViewHolder {
        ImageView rightIcon;
        TextView nameText;
        LinearLayout leftLayout;
        LinearLayout rightLayout;
    }
}
