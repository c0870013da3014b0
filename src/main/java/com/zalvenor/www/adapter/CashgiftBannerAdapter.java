/*
 * Banner picture adapter for CashgiftBean items: the banner library supplies the holder and its
 * ImageView, and each bind loads the item's img address into it through ImageLoaderUtil with the
 * loader given to the constructor.
 */
package com.zalvenor.www.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.zalvenor.www.bean.CashgiftBean;
import com.zalvenor.www.util.ImageLoaderUtil;

import java.util.List;

/**
 * Pictures of the home grid's banner cell (code "yzms"); taps go to the grid's handler.
 */
public class CashgiftBannerAdapter extends BannerImageAdapter<CashgiftBean> {
	private ImageLoader imageLoader;

	public CashgiftBannerAdapter(List<CashgiftBean> items, ImageLoader imageLoader) {
		super(items);
		this.imageLoader = imageLoader;
	}

	@Override
	public void onBindView(BannerImageHolder holder, CashgiftBean data, int position, int size) {
		ImageLoaderUtil.displayImage(imageLoader, data.getImg(), holder.imageView);
	}
}
