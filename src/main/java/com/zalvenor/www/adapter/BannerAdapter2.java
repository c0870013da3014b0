/*
 * Feeds slide pictures to a banner view and turns a tap into opening the web screen, with the
 * slide's fields as extras. In loop mode the count is Integer.MAX_VALUE, and every position is
 * folded back onto the slide list with modulo, so the banner can scroll without end. Rows are
 * plain ImageViews created in code and reused when the view passes one in.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenor.www.BasewebActivity;
import com.zalvenor.www.bean.Slide;
import com.zalvenor.www.util.ImageLoaderUtil;

import java.util.List;

/**
 * Banner pages of the discover screens (ViewFlow): one picture per slide, looping when set so;
 * tapping one opens its page in BasewebActivity.
 */
public class BannerAdapter2 extends BaseAdapter {
	private Context context;
	private List<Slide> slides;
	private ImageLoader imageLoader;
	/**
	 * False by default, so the count is the real slide count until looping is turned on.
	 */
	private boolean loop;

	public BannerAdapter2(Context context, List<Slide> slides, ImageLoader imageLoader) {
		this.context = context;
		this.slides = slides;
		this.imageLoader = imageLoader;
	}

	public BannerAdapter2 setInfiniteLoop(boolean loop) {
		this.loop = loop;
		return this;
	}

	/**
	 * Same as setInfiniteLoop; both return the adapter for chaining.
	 */
	public BannerAdapter2 setLoop(boolean loop) {
		return setInfiniteLoop(loop);
	}

	@Override
	public int getCount() {
		return loop ? Integer.MAX_VALUE : slides.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 slides, position 7 maps to 7 % 3 = 1; the modulo needs at least one slide.
		return slides.get(position % slides.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		final Slide slide = (Slide) getItem(position);
		ImageLoaderUtil.displayImage(imageLoader, slide.getImg(), imageView);
		// The listener is set again on each bind, so a reused view opens the slide it now shows.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", slide.getTitle());
				bundle.putString("sharetitle", slide.getTitle());
				bundle.putString("url", slide.getUrl());
				bundle.putString("pic", slide.getImg());
				bundle.putString("shareurl", slide.getShareurl());
				bundle.putString("type", slide.getType());
				// The title is also sent as the share title, and intro is always empty.
				bundle.putString("intro", "");
				Intent intent = new Intent(context, BasewebActivity.class);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return imageView;
	}
}
