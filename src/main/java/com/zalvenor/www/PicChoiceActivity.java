/*
 * Lets the user pick an image folder, then opens that folder's images in ImageGridActivity.
 * onCreate initializes the ImageFetcher singleton with the application context and loads the
 * bucket list and a placeholder bitmap. It builds the grid only after that, because the adapter is
 * given imageBuckets when the grid is set up. A tap forwards the incoming "flag" extra and the
 * tapped bucket's image list to ImageGridActivity, then finishes this activity.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zalvenor.www.adapter.BucketAdapter;
import com.zalvenor.www.bean.ImageBucket;
import com.zalvenor.www.util.ImageFetcher;

import java.io.Serializable;
import java.util.List;

public class PicChoiceActivity extends Activity {
	/**
	 * Extra key under which the chosen bucket's image list is passed to ImageGridActivity.
	 */
	public static final String IMAGE_LIST_KEY = "imagelist";
    GridView gridView;
    BucketAdapter bucketAdapter;
    ImageFetcher imageFetcher;
	List<ImageBucket> imageBuckets;
    private String folderFlag;
	/**
	 * Static, so other classes can read it without a reference to this activity; each loadBuckets
	 * call decodes it again.
	 */
	public static Bitmap placeholderBitmap;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        folderFlag = getIntent().getStringExtra("flag");
        imageFetcher = ImageFetcher.getInstance();
        // init runs before loadBuckets calls getBuckets on the same instance.
        imageFetcher.init(getApplicationContext());
        loadBuckets();
        initViews();
    }

	private void loadBuckets() {
		imageBuckets = imageFetcher.getBuckets(false);
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused);
	}

	private void initViews() {
		View cancel = findViewById(R.id.headimg);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView)findViewById(R.id.headtext);
		title.setText("选择文件夹");
		gridView = (GridView) findViewById(R.id.gridview);
        bucketAdapter = new BucketAdapter(PicChoiceActivity.this, imageBuckets);
        gridView.setAdapter(bucketAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                    long arg3) {
                Intent intent = new Intent(PicChoiceActivity.this,ImageGridActivity.class);
                intent.putExtra("flag", folderFlag);
                // The cast works only if imageList's runtime type is Serializable.
                intent.putExtra(IMAGE_LIST_KEY, (Serializable) imageBuckets.get(position).imageList);
                startActivity(intent);
                // Finishing here means pressing back in the image grid skips this folder screen.
                finish();
            }

        });
	}
}
