/*
 * Grid adapter for the home screen's DgvItem list, which it saves under keyPrefix + "allItems";
 * the counterpart list is kept under keyPrefix + "moreitems". DgvGridAdapter uses the same two
 * keys the other way round, so a delete in either adapter moves an item to the other list. Each
 * bind picks a cell style by item code: "qrcode" shows a placeholder background, "yzms" swaps the
 * cell for an image banner whose clicks go to the handler, and other codes show their icon.
 * setStatus changes the "qjgl" label, and onSizeChanged reorders cells after a drag, then puts the
 * item that was at index 4 back at index 4.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.CashgiftBean;
import com.zalvenor.www.bean.DgvItem;
import com.zalvenor.www.fragment.HomeFragment;
import com.zalvenor.www.ui.ToastUtils;
import com.zalvenor.www.util.AppConfig;
import com.zalvenor.www.util.CacheUtil;
import com.zalvenor.www.view.OnSizeChangedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter implements OnSizeChangedListener {
	/** 状态码 */
	private String statusCode = "0";
	private String keyPrefix;
	private Context context;
	private ImageLoader imageLoader;

	private ArrayList<DgvItem> allItems;// 更多列表
	private ArrayList<DgvItem> items;// 已有列表

	/**
	 * Data for the banner shown in the "yzms" cell.
	 */
	private List<CashgiftBean> bannerItems;// 轮播数据
	/**
	 * Receives banner clicks as messages with what set to 7.
	 */
	private Handler handler;

	public HomeGridAdapter(Context context, Handler handler, ArrayList<DgvItem> items, String keyPrefix,
						   List<CashgiftBean> bannerItems, ImageLoader imageLoader) {
		this.context = context;
		this.items = items;
		this.keyPrefix = keyPrefix;

		this.bannerItems = bannerItems;
		this.imageLoader = imageLoader;

		this.handler = handler;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HomeViewHolder viewHolder;
		View view = convertView;
		if (view == null) {
			viewHolder = new HomeViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.view_item, null);
			viewHolder.deleteImage = (ImageView) view.findViewById(R.id.delete_img);
			viewHolder.iconImage = (ImageView) view.findViewById(R.id.icon_img);
			viewHolder.nameView = (TextView) view.findViewById(R.id.name_tv);
			viewHolder.containerView = view.findViewById(R.id.item_container);
			viewHolder.backLayout = (LinearLayout) view.findViewById(R.id.rl_back);
			viewHolder.banner = (Banner) view.findViewById(R.id.banner);
			view.setTag(viewHolder);
		} else {
			viewHolder = (HomeViewHolder) view.getTag();
		}

		final DgvItem item = items.get(position);
		viewHolder.deleteImage.setVisibility(View.GONE);
		// The params object is edited in place and applied again in the "qrcode" and plain
		// branches; the banner branch leaves it unchanged.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.iconImage.getLayoutParams();
		if (item.getCode().equals("qrcode")) {
			// setBackground needs API 16, so older versions keep whatever background the view
			// already had.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				viewHolder.iconImage.setBackground(AppConfig.placeholderImage);
			}
			// Resource 0 clears any icon a recycled view still shows, leaving only the placeholder
			// background.
			viewHolder.iconImage.setImageResource(0);

			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.weight = -1;
			viewHolder.iconImage.setLayoutParams(lp);

			viewHolder.banner.setVisibility(View.GONE);
			viewHolder.containerView.setVisibility(View.VISIBLE);
		} else if (item.getCode().equals("yzms")) {
			// Every branch sets visibility both ways because a recycled view may come from a cell
			// of a different kind.
			viewHolder.banner.setVisibility(View.VISIBLE);
			// The normal cell is hidden, and the banner below gets a new adapter and is started
			// again on each bind, cycling every 2000 ms.
			viewHolder.containerView.setVisibility(View.GONE);
			/** 图片轮换 */
			viewHolder.banner
					.setAdapter(new CashgiftBannerAdapter(bannerItems, imageLoader))
					.setLoopTime(2000)
					.setIndicator(new CircleIndicator(context))
					.start();
			/** 图片轮播监听 */
			viewHolder.banner.setOnBannerListener(new OnBannerListener() {
				@Override
				public void OnBannerClick(Object data, int position) {
					// arg1 carries the banner's own position, not the grid position.
					Message msg = handler.obtainMessage();
					msg.what = 7;
					msg.arg1 = position;
					handler.sendMessage(msg);
				}
			});
		} else {
			viewHolder.banner.setVisibility(View.GONE);
			viewHolder.containerView.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Clears a placeholder left by a "qrcode" cell that used this view before.
				viewHolder.iconImage.setBackground(null);
			}
			// "yhhf" switches to icon_reply_new only while AppConfig.imageLoaded is true.
			if (item.getCode().equals("yhhf") && AppConfig.imageLoaded) {
				viewHolder.iconImage.setImageResource(R.drawable.icon_reply_new);
			} else {
				viewHolder.iconImage.setImageResource(HomeFragment.getIconResId(item.getCode()));
			}
			lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			lp.weight = -2;
			viewHolder.iconImage.setLayoutParams(lp);
		}
		// A null or empty name hides the label, so the cell shows no blank line.
		if (TextUtils.isEmpty(item.getName())) {
			viewHolder.nameView.setVisibility(View.GONE);
		} else {
			viewHolder.nameView.setVisibility(View.VISIBLE);
			viewHolder.nameView.setText(item.getName());
		}
		viewHolder.containerView.setBackgroundColor(Color.WHITE);
		// The counterpart list is reloaded from the cache on every bind; the delete listener below
		// uses the list loaded by the most recent bind.
		allItems = CacheUtil.getList(context, keyPrefix + "moreitems");

		viewHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				items.remove(position);
				allItems.add(item);
				ToastUtils.show(context, "已移到【更多】");
				/** 保存我的列表与更多列表 */
				CacheUtil.saveList(context, items, keyPrefix + "allItems");
				CacheUtil.saveList(context, allItems, keyPrefix + "moreitems");

				notifyDataSetChanged();
			}
		});
		// 保存两个列表
		CacheUtil.saveList(context, items, keyPrefix + "allItems");
		// Together with the line above, this writes both lists to the cache on every bind, not
		// only after a change.
		CacheUtil.saveList(context, allItems, keyPrefix + "moreitems");

		// This runs after the name is set, so for "qjgl" it replaces the item's name. The status
		// code starts as "0", and only "1" or "2" give the "取件出库" label.
		if (item.getCode().equals("qjgl")) {
			if (statusCode.equals("1") || statusCode.equals("2")) {
				viewHolder.nameView.setText("取件出库");
			} else {
				viewHolder.nameView.setText("取件查询");
			}
		}
		return view;
	}

	/**
	 * 修改状态码
	 *
	 * @param status_code
	 */
	public void setStatus(String status_code) {
		// notifyDataSetChanged rebinds the cells so the "qjgl" label reflects the new status.
		this.statusCode = status_code;
		notifyDataSetChanged();
	}

	@Override
	public void onSizeChanged(int startPosition, int endPosition) {
		if (endPosition < items.size()) {
			// Needs at least five items, since index 4 is read before the move. With [a, b, c, d,
			// Y, e, f], where Y has code "yzms", start 1 and end 5 give [a, c, d, Y, e, b, f]
			// after the move. Removing Y gives [a, c, d, e, b, f], and putting it back at index 4
			// gives [a, c, d, e, Y, b, f].
			DgvItem item0 = items.get(4);
			DgvItem item = items.remove(startPosition);
			items.add(endPosition, item);

			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getCode().equals("yzms")) {
					items.remove(i);
					break;
				}
			}

			items.add(4, item0);
			notifyDataSetChanged();
		}
	}

	class HomeViewHolder {
		LinearLayout backLayout;
		Banner banner;

		ImageView iconImage;
		ImageView deleteImage;
		TextView nameView;
		public View containerView;

	}
}
