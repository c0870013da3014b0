/*
 * Binds a list of ShipperBean brands to rows split into a left part stretched to MATCH_PARENT and
 * a right part of the fixed width itemWidth; only the right part reacts to taps. getView inflates
 * a row or reuses one through BrandViewHolder, resets both parts' sizes and loads the brand icon
 * through the shared ImageLoader. It then styles a state label from the brand's state code. Taps
 * are passed to the BrandItemClickListener with the row position, and the caller uses that
 * position to index the same list it gave the constructor.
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
import com.zalvenor.www.bean.ShipperBean;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 品牌管理adapter
 */

public class BrandAdapter extends BaseAdapter {

    private Context context;
    /**
     * Stored by reference, so changes the caller makes to this list are what getCount and getView
     * read on the next redraw.
     */
    private List<ShipperBean> brands;
    private BrandItemClickListener itemClickListener;
    /**
     * Pixel width given to the right-hand part of every row in getView.
     */
    private int itemWidth;
    private ImageLoader imageLoader;

    public BrandAdapter(Context context, List<ShipperBean> brands, int itemWidth, BrandItemClickListener itemClickListener, ImageLoader imageLoader) {
        this.context = context;
        this.brands = brands;
        this.itemWidth = itemWidth;
        this.itemClickListener = itemClickListener;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes order.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        BrandViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new BrandViewHolder();
            // Inflated without a parent view. The sizes of the left and right parts are therefore
            // set in code below on every bind.
            view = LayoutInflater.from(context).inflate(R.layout.brand_manger_item, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.tv_company_name);
            viewHolder.stateText = (TextView) view.findViewById(R.id.tv_company_state);
            viewHolder.iconImage = (ImageView) view.findViewById(R.id.iv_company_icon);
            viewHolder.leftLayout = (LinearLayout) view.findViewById(R.id.item_left);
            viewHolder.rightLayout = (LinearLayout) view.findViewById(R.id.item_right);
            view.setTag(viewHolder);
        } else {
            viewHolder = (BrandViewHolder) view.getTag();
        }
        ShipperBean brand = brands.get(position);
        //设置item宽高
        LinearLayout.LayoutParams leftParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.leftLayout.setLayoutParams(leftParam);
        // For example, an itemWidth of 200 makes the right part 200 px wide and as tall as the
        // row.
        LinearLayout.LayoutParams rightParam = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.rightLayout.setLayoutParams(rightParam);
        // A new listener is attached on every bind so that the captured position matches the row
        // now shown, even when the view was recycled from another position.
        viewHolder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener, taps on the right part are ignored.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(view, position);
            }
        });

        viewHolder.nameText.setText(brand.getShipper_name());
        ImageLoaderUtil.displayImage(imageLoader, brand.getImg(), viewHolder.iconImage);
        // getState must be non-null because equals is called on it. "1" gets white text on the
        // main-color shape, "2", "3" and "4" get the same label on the grey shape, and "99" gets a
        // different label in main color on a transparent background.
        if (brand.getState().equals("1")) {
            viewHolder.stateText.setText("代收");
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.stateText.setBackgroundResource(R.drawable.shape_main_color);
        } else if (brand.getState().equals("2") || brand.getState().equals("3") || brand.getState().equals("4")) {
            viewHolder.stateText.setText("代收");
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.stateText.setBackgroundResource(R.drawable.shape_hui);
        } else if (brand.getState().equals("99")) {
            viewHolder.stateText.setText("仅入库");
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color.main_color));
            viewHolder.stateText.setBackgroundResource(R.color.transparent);
        }
        return view;
    }

    /**
     * Called for taps on a row's right part; position is the adapter index of the tapped row.
     */
    public interface BrandItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    class BrandViewHolder {
        LinearLayout leftLayout;
        LinearLayout rightLayout;
        private TextView nameText;
        private TextView stateText;
        private ImageView iconImage;
    }
}
