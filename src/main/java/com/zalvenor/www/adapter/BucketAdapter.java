/*
 * Shows one row per ImageBucket, inflating the row layout only when no view is passed for reuse
 * and finding its views on every bind. The cover is the bucket's first picture, loaded from the
 * local file through the shared ImageLoader. A bucket with no pictures gets PicChoiceActivity's
 * placeholder bitmap instead.
 */
package com.zalvenor.www.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenor.www.PicChoiceActivity;
import com.zalvenor.www.R;
import com.zalvenor.www.bean.ImageBucket;
import com.zalvenor.www.bean.ImageItem;

import java.util.List;

/**
 * Picture folders: the first picture of each folder, its name and its count.
 */
public class BucketAdapter extends BaseAdapter {
	private Activity activity;
	private List<ImageBucket> buckets;

	public BucketAdapter(Activity activity, List<ImageBucket> buckets) {
		this.activity = activity;
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.bucket_adapter_item, null);
		}
		ImageBucket bucket = buckets.get(position);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_bucket_image);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			ImageItem first = bucket.imageList.get(0);
			// The thumbnail path is used when there is one, otherwise the full picture path.
			String path = first.thumbnailPath != null ? first.thumbnailPath : first.imagePath;
			ImageLoader.getInstance().displayImage("file://" + path, imageView);
		} else {
			// The placeholder is set explicitly so a reused row does not keep another folder's
			// picture.
			imageView.setImageBitmap(PicChoiceActivity.placeholderBitmap);
		}
		((TextView) convertView.findViewById(R.id.tv_bucket_name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.tv_bucket_count)).setText(String.valueOf(bucket.count));
		return convertView;
	}
}
