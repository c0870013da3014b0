/*
 * Shows a grid of the ImageItem list passed in the intent and dims each picture that is marked. A
 * tap flips the picture's isSelected flag on that list and redraws the grid. "Done" loads each
 * marked picture, adds it and its path to the BitmapUtils static lists, and closes the screen. A
 * picture that fails to load is skipped completely.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvenor.www.bean.ImageItem;
import com.zalvenor.www.util.BitmapUtils;

import java.io.IOException;
import java.util.List;

/**
 * Pictures of one folder chosen in PicChoiceActivity (extra "imagelist"). Tapping marks a picture;
 * "done" adds the marked ones to the picked pictures of BitmapUtils, which PhotoActivity shows.
 */
public class ImageGridActivity extends Activity {
	private List<ImageItem> images;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_grid_activity);
		// The adapter and both click listeners read this list, and a tap changes its items in
		// place.
		images = (List<ImageItem>) getIntent().getSerializableExtra(PicChoiceActivity.IMAGE_LIST_KEY);
		findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.headtext)).setText("选择图片");
		final BaseAdapter adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public Object getItem(int position) {
				return images.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(ImageGridActivity.this);
					// Each cell fills the column width and is 240 px high; CENTER_CROP fills the
					// cell and trims the overflow.
					imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				ImageItem item = images.get(position);
				// Shows the thumbnail when one exists and falls back to the full image path.
				String path = item.thumbnailPath != null ? item.thumbnailPath : item.imagePath;
				ImageLoader.getInstance().displayImage("file://" + path, imageView);
				// Recycled views get their alpha set every time, so a reused cell never keeps
				// another picture's dimming.
				imageView.setAlpha(item.isSelected ? 0.5f : 1f);
				return imageView;
			}
		};
		GridView gridView = (GridView) findViewById(R.id.image_grid);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Flips the flag, then notifyDataSetChanged redraws the grid so the new alpha
				// shows.
				images.get(position).isSelected = !images.get(position).isSelected;
				adapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.image_grid_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : images) {
					if (item.isSelected) {
						try {
							// If loading throws IOException, continue skips the path and counter
							// lines below, which keeps bitmapCache and pathCache the same length.
							BitmapUtils.bitmapCache.add(BitmapUtils.loadCompressedBitmap(item.imagePath, 100));
						} catch (IOException e) {
							continue;
						}
						BitmapUtils.pathCache.add(item.imagePath);
						// sampleSize goes up by one for each picture that was added successfully.
						BitmapUtils.sampleSize++;
					}
				}
				finish();
			}
		});
	}
}
