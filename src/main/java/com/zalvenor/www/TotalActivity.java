/*
 * Shows two statistics pages, SMS totals and voice totals, in a ViewPager, with a two-button
 * RadioGroup acting as tabs and a sliding indicator view beneath them. Swiping and tapping drive
 * each other: onPageSelected checks the matching radio button, which fires onCheckedChanged, and
 * onCheckedChanged only moves the pager when it is not already on that page, so the two listeners
 * do not loop. currentPage and pageWidth together give the start and end offsets of each indicator
 * slide.
 */
package com.zalvenor.www;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.adapter.FragmentTabAdapter;
import com.zalvenor.www.fragment.TotalSmsFragment;
import com.zalvenor.www.fragment.TotalVoiceFragment;

import java.util.ArrayList;
import java.util.List;

public class TotalActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
	private FragmentTabAdapter pagerAdapter;
	private TotalSmsFragment sendFragment;
	private TotalVoiceFragment receiveFragment;
	private ViewPager viewPager;
	private RadioButton sendRadio,receiveRadio;
	private TextView titleView;
	private Context context;
	private View indicator;
	protected TranslateAnimation indicatorAnimation;
	/**
	 * Index of the last selected page. onPageSelected reads it as the start offset of the slide
	 * before overwriting it.
	 */
	private int currentPage=0;
	/**
	 * Width of one tab, which is half the screen in pixels. It is also the indicator's x offset
	 * when page 1 is selected.
	 */
	private int pageWidth=0;
	private Button headButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.total);
		context=this;
		headButton=(Button)findViewById(R.id.headimg);
		titleView=(TextView)findViewById(R.id.headtext);
		headButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		titleView.setText("发送统计");
	    indicator = findViewById(R.id.indicatorView);
		
		final WindowManager wm=(WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics=new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		// On a 1080-pixel-wide display this gives 540, so the indicator moves between x=0 and
		// x=540.
		pageWidth=(metrics.widthPixels)/2;
		sendFragment=new TotalSmsFragment();
		receiveFragment=new TotalVoiceFragment();
		viewPager=(ViewPager)findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			// Sync the tab buttons and slide the indicator to the selected page
			@Override
			public void onPageSelected(int page) {
				super.onPageSelected(page);
				switch (page) {
				case 0:
					if(!sendRadio.isChecked()){
						sendRadio.setChecked(true);
					}
					sendRadio.setTextColor(getResources().getColor(R.color.main_color));
					receiveRadio.setTextColor(getResources().getColor(R.color.textcolor));
					// Slides from the previous page's offset back to 0. Coming from page 1 with
					// pageWidth 540, the slide runs from 540 to 0, and from page 0 it is a
					// zero-length move.
					indicatorAnimation=new TranslateAnimation(
                           pageWidth*currentPage, 0, 0, 0);
					currentPage=0;
					break;
				case 1:
					if(!receiveRadio.isChecked()){
						receiveRadio.setChecked(true);
					}
					sendRadio.setTextColor(getResources().getColor(R.color.textcolor));
					receiveRadio.setTextColor(getResources().getColor(R.color.main_color));
					// Slides from the previous offset to pageWidth. Coming from page 0 the slide
					// runs from 0 to 540 with pageWidth 540.
					indicatorAnimation=new TranslateAnimation(
                           pageWidth*currentPage, pageWidth, 0, 0);
					currentPage=1;
					break;
				default:
					break;
				}
				if(indicatorAnimation!=null){
					indicatorAnimation.setDuration(300);
					// Fill-after keeps the indicator at the slide's end position. Without it, the
					// indicator would snap back to its layout position when the animation
					// finishes.
					indicatorAnimation.setFillAfter(true);
					indicator.startAnimation(indicatorAnimation);
				}
			}
			
		});
		// List order sets the page indices, with SMS at 0 and voice at 1. These must match
		// radiobutton1 and radiobutton2 in onCheckedChanged.
		List<Fragment> fragments=new ArrayList<Fragment>();
		fragments.add(sendFragment);
		fragments.add(receiveFragment);
		pagerAdapter=new FragmentTabAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		RadioGroup group=(RadioGroup)findViewById(R.id.radiogroup);
		group.setOnCheckedChangeListener(this);
		sendRadio=(RadioButton)findViewById(R.id.radiobutton1);
		receiveRadio=(RadioButton)findViewById(R.id.radiobutton2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radiobutton1:
			// The guard skips setCurrentItem when the check came from onPageSelected and the pager
			// is already on this page.
			if(viewPager.getCurrentItem()!=0){
				viewPager.setCurrentItem(0);
			}
			break;
		case R.id.radiobutton2:
			if(viewPager.getCurrentItem()!=1){
				viewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}

}
