/*
 * Binds news-style items (an image, a title and an intro) into list rows. getView reuses rows
 * whose tag holds a DataHolder. The holder's bind stores the item and then renders it, passing the
 * ImageLoader from the constructor on to ImageLoaderUtil.displayImage for the picture. A null list
 * counts as empty in getCount and gives null from getDataAt.
 */
package com.zalvenor.www.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvenor.www.R;
import com.zalvenor.www.bean.Data;
import com.zalvenor.www.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 资讯数据适配器
 */
public class DataAdapter extends BaseAdapter {

	/**
	 * Per instance, so each adapter keeps only the context and handler it was constructed with.
	 */
	private Context context;
	private List<Data> dataList;
	private String sourceTag;
	private Handler handler;
	/**
	 * Holds the ImageLoader passed to the constructor, which getView hands to every
	 * DataHolder.bind for loading the row image.
	 */
	private ImageLoader displayOptions;
	@SuppressWarnings("unused")
	private DisplayImageOptions imageLoader;

	public DataAdapter(Context context, List<Data> data, Handler handler, ImageLoader displayOptions) {
		this.dataList = data;
		this.context = context;
		this.handler = handler;
		this.displayOptions = displayOptions;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return getDataAt(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public Data getDataAt(int position) {
		return dataList == null ? null : dataList.get(position);
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		DataHolder holder;
		// A view that has no tag is inflated fresh as well, so only views already carrying a
		// DataHolder are reused.
		if (convertView == null || convertView.getTag() == null) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_data, null);
			holder = new DataHolder(sourceTag,view);
			view.setTag(holder);
			holder.bind(getDataAt(position), holder,displayOptions);
			return view;
		}
		holder = (DataHolder) convertView.getTag();
		holder.bind(getDataAt(position), holder,displayOptions);
		return convertView;
	}

	public static final class DataHolder {

		@SuppressWarnings("unused")
		private String sourceTag;
		ImageView imageView; // 图片
		TextView titleText; // 标题
		TextView introText; // 简介
		Data data;

		public DataHolder(String sourceTag, View view) {
			this.sourceTag = sourceTag;
			this.imageView = (ImageView) view.findViewById(R.id.item_img);
			this.titleText = (TextView) view.findViewById(R.id.item_title);
			this.introText = (TextView) view.findViewById(R.id.item_intro);
		}

		/**
		 * getView always passes the holder itself as the holder argument, so render loads the
		 * image into this holder's own image view.
		 */
		public void bind(Data data, DataHolder holder,ImageLoader displayOptions) {
			this.data = data;
			render(holder, displayOptions);
		}
		/**
		 * Reads the item stored by bind, so bind must run before it.
		 */
		private void render(DataHolder holder, ImageLoader displayOptions) {
			ImageLoaderUtil.displayImage(displayOptions, data.getImg(), holder.imageView);
			titleText.setText(data.getTitle());
			introText.setText(data.getIntro());
		}
		

	}

}
