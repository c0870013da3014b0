/*
 * Grid adapter for the DgvItem list that is cached under keyPrefix + "moreitems". Each cell shows
 * the item's name and an icon that HomeFragment.getIconResId picks by the item's code. A delete
 * tap moves the item into the list cached under keyPrefix + "allItems", the key HomeGridAdapter
 * saves its own items under, and saves both lists. onSizeChanged reorders cells after a drag.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.fragment.HomeFragment;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.CacheUtil;
import com.zalvenor.www.view.OnSizeChangedListener;

import java.util.ArrayList;

public class DgvGridAdapter extends BaseAdapter implements OnSizeChangedListener {

	/**
	 * Prefix for both cache keys, so different prefixes keep separate pairs of lists.
	 */
	private String keyPrefix;
	private Context context;

	/**
	 * Loaded fresh from the cache on each delete tap rather than kept between taps.
	 */
	private ArrayList<DgvItem> allItems;
	private ArrayList<DgvItem> items;

	public DgvGridAdapter(Context context, ArrayList<DgvItem> items, String keyPrefix) {
		this.context = context;
		this.items = items;
		this.keyPrefix = keyPrefix;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DgvViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			viewHolder = new DgvViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.more_mygrid_item, null);
			viewHolder.deleteImage = (ImageView) view.findViewById(R.id.delete_img);
			viewHolder.iconImage = (ImageView) view.findViewById(R.id.icon_img);
			viewHolder.nameView = (TextView) view.findViewById(R.id.name_tv);
			viewHolder.containerView = view.findViewById(R.id.item_container);
			view.setTag(viewHolder);
		} else {
			viewHolder = (DgvViewHolder) view.getTag();
		}

		final DgvItem item = items.get(position);
		viewHolder.deleteImage.setVisibility(View.GONE);
		viewHolder.iconImage.setImageResource(HomeFragment.getIconResId(item.getCode()));
		viewHolder.nameView.setText(item.getName());
		viewHolder.containerView.setBackgroundColor(Color.WHITE);

		viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cache is read again on each tap so the latest saved list is used. The item
				// is inserted at size() - 1, just ahead of the last entry, so [x, y] becomes [x,
				// item, y]; the cached list must hold at least one entry.
				allItems = CacheUtil.getList(context, keyPrefix + "allItems");
				allItems.add(allItems.size() - 1, item);
				// position was captured when this cell was bound; notifyDataSetChanged below
				// rebinds every cell, so later taps use updated positions.
				items.remove(position);
				/** 保存我的列表与全部列表 */
				CacheUtil.saveList(context, items, keyPrefix + "moreitems");
				CacheUtil.saveList(context, allItems, keyPrefix + "allItems");
				ToastUtils.show(context, "已移到【主页】");
				notifyDataSetChanged();
			}
		});
		return view;
	}

	class DgvViewHolder {
		public ImageView deleteImage;
		public ImageView iconImage;
		public TextView nameView;
		public View containerView;
	}

	@Override
	public void onSizeChanged(int startPosition, int endPosition) {
		// Moves the dragged item, so [a, b, c, d] with start 0 and end 2 becomes [b, c, a, d]. An
		// end at or past the size leaves the list untouched.
		if (endPosition < items.size()) {
			DgvItem item = items.remove(startPosition);
			items.add(endPosition, item);
			notifyDataSetChanged();
		}
	}

}
