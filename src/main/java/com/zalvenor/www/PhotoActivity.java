/*
 * Previews the photos held in BitmapUtils' static caches as swipeable pages and lets the user
 * delete some of them. onCreate copies the cached bitmaps and paths into local lists and builds
 * one ImageView page per bitmap. Delete removes the current page from the local lists and records
 * its file name. Enter writes the local lists and count back to BitmapUtils and deletes the
 * recorded files; exit discards the changes. Deleting while only one page remains clears the
 * caches and the formats directory at once.
 */
package com.zalvenor.www;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.util.BitmapUtils;
import com.zalvenor.www.util.MediaFileUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoActivity  extends Activity{
	/**
	 * These are new lists, so until enter is pressed deletions do not change
	 * BitmapUtils.bitmapCache or pathCache.
	 */
	public List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public List<String> paths = new ArrayList<String>();
	public List<String> deletedNames = new ArrayList<String>();
	/**
	 * photoCount starts from BitmapUtils.sampleSize, drops by one per delete, and is written back
	 * on enter.
	 */
	public int photoCount;
	private ViewPager viewPager;
	/**
	 * Index of the visible page, set only by onPageSelected; it starts at 0 and is used to pick
	 * what delete removes.
	 */
	private int currentIndex;
	RelativeLayout rootLayout;
	private ArrayList<View> pageViews = null;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_photo);
		rootLayout = (RelativeLayout)findViewById(R.id.photo_relativeLayout);
		// 0x70000000 is black with alpha 0x70, so the layout background is partly see-through.
		rootLayout.setBackgroundColor(0x70000000);
		for (int i=0;i<BitmapUtils.bitmapCache.size();i++){
			bitmaps.add(BitmapUtils.bitmapCache.get(i));
		}
		for (int i=0;i<BitmapUtils.pathCache.size();i++){
			paths.add(BitmapUtils.pathCache.get(i));
		}
		photoCount = BitmapUtils.sampleSize;
		Button exit = (Button)this.findViewById(R.id.photo_bt_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Button del = (Button)this.findViewById(R.id.photo_bt_del);
	    del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The last remaining page clears the caches, resets sampleSize to 0 and clears the
				// formats directory. It then finishes without waiting for enter.
				if (pageViews.size()==1){
					BitmapUtils.bitmapCache.clear();
					BitmapUtils.pathCache.clear();
					BitmapUtils.sampleSize = 0;
					MediaFileUtils.clearFormatsDir();
					finish();
				}
				else{
					// Takes the text between the last "/" and the last ".", for example
					// "/dir/IMG_1.JPEG" gives "IMG_1". Enter later adds ".JPEG" back when
					// deleting.
					String fileName = paths.get(currentIndex).substring((paths.get(currentIndex).lastIndexOf("/")+1), paths.get(currentIndex).lastIndexOf("."));
					bitmaps.remove(currentIndex);
					paths.remove(currentIndex);
					deletedNames.add(fileName);
					photoCount--;
			    	// After the page is removed from the list, setViews refreshes the cached
			    	// count. Because getItemPosition returns POSITION_NONE, notifyDataSetChanged
			    	// makes the pager rebuild every page.
			    	viewPager.removeAllViews();	    
			    	pageViews.remove(currentIndex);
			    	pagerAdapter.setViews(pageViews);
			    	pagerAdapter.notifyDataSetChanged();
				}
			}
		});
	    
	    Button enter = (Button)this.findViewById(R.id.photo_bt_enter);
	    enter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The local lists themselves become the static caches, so they replace the cached
				// contents only when the user confirms.
				BitmapUtils.bitmapCache = bitmaps;
				BitmapUtils.pathCache = paths;
				BitmapUtils.sampleSize = photoCount;
				for (int i=0;i<deletedNames.size();i++){
					MediaFileUtils.deleteFile(deletedNames.get(i)+".JPEG");
				}
				finish();
			}
		});
	    
	    viewPager = (ViewPager)findViewById(R.id.viewpager);
	    viewPager.setOnPageChangeListener(pageChangeListener);
	    for (int i=0;i<bitmaps.size();i++){
	    	addPageView(bitmaps.get(i));
	    }
	    pagerAdapter = new PageAdapter(pageViews);
	    viewPager.setAdapter(pagerAdapter);
	    // The "ID" extra picks the starting page and defaults to 0.
	    int position = getIntent().getIntExtra("ID", 0);
	    viewPager.setCurrentItem(position);
	}
	
	/**
	 * 加载图片
	 */
	private void addPageView(Bitmap bitmap){
		// The list is created on first use.
		if(pageViews==null){
			pageViews = new ArrayList<View>();
		}
		ImageView imageView = new ImageView(this);

		imageView.setBackgroundColor(Color.BLACK);
		imageView.setImageBitmap(bitmap);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pageViews.add(imageView);
		
	}
	
	private PageAdapter pagerAdapter;
	
	/**
	 * 适配器
	 *
	 */
	class PageAdapter extends PagerAdapter{
		private int pageCount;
		private ArrayList<View> views;
		public PageAdapter(ArrayList<View> views){
			this.views = views;
			// getCount returns this cached size, so setViews must be called after the list
			// changes.
			pageCount = views == null? 0:views.size();
		}
		
		public void setViews(ArrayList<View> views){
			this.views = views;
			pageCount =  views == null? 0:views.size();
		}
		@Override
		public int getCount() {
			return pageCount;
		}

		/**
		 * position % pageCount keeps the index inside the list.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position%pageCount));
			
		}

		@Override 
		public Object instantiateItem(View container, int position) {
			 // Each view is inserted at index 0. Any exception is swallowed, for example when the
			 // view is already attached.
			 try{  
                 ((ViewPager) container).addView(views.get(position%pageCount),0);  
             }catch(Exception e){} 		
			return views.get(position%pageCount);
		}
		
		@Override
		public int getItemPosition(Object object) {
			
			// POSITION_NONE tells the pager that every page has changed, so it re-instantiates all
			// pages after a delete.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is the view itself, so identity comparison is enough.
			return arg0 == arg1;
		}
		
		@Override  
        public void startUpdate(View arg0) {  
              
        } 
	}
	/**
	 * 页面change事件
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {
			currentIndex = pos;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};
}
