/*
 * Two-page screen showing SmsRecordFragment and SendlistFragment in a ViewPager under a two-button
 * radio group. Swiping checks the matching radio button, and checking a radio button moves the
 * pager, with each side acting only when the other differs. Each page change recolors the labels
 * and slides an indicator half the screen wide from the previous tab's position to the new one.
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
import com.zalvenor.www.fragment.SendlistFragment;
import com.zalvenor.www.fragment.SmsRecordFragment;

import java.util.ArrayList;
import java.util.List;

public class SendlistItemActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
	
	private Context context;
	private ViewPager viewPager;//页卡内容
	private SmsRecordFragment firstFragment;
	private SendlistFragment secondFragment;
	
	private Button backButton;
	private TextView titleText;
	private RadioButton firstRadio;
	private RadioButton secondRadio;
	
	protected TranslateAnimation indicatorAnimation;
	/**
	 * Index of the last selected page, used as the start of the next indicator slide.
	 */
	private int currentTab = 0;
	private View indicatorView;
	/**
	 * Half the screen width, since each of the two tabs spans half.
	 */
	private int indicatorWidth = 0;
	private FragmentTabAdapter pagerAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendlistitem);
		context = this;
		backButton = (Button) findViewById(R.id.headimg);
		titleText = (TextView) findViewById(R.id.headtext);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendlistItemActivity.this.finish();
			}
		});
		titleText.setText("短信记录");

		indicatorView = findViewById(R.id.indicatorView);
		WindowManager systemService = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		systemService.getDefaultDisplay().getMetrics(metrics);
		indicatorWidth = metrics.widthPixels / 2;
		
		// The "tag" extra from the launching intent is handed to the first fragment.
		firstFragment = new SmsRecordFragment(getIntent().getStringExtra("tag"));
		secondFragment = new SendlistFragment();
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				super.onPageSelected(arg0);
				switch (arg0) {
				case 0:
					// Checks the radio only when it is not already checked. Its listener moves the
					// pager only when the item differs, so the two callbacks do not loop.
					if (!firstRadio.isChecked()) {
						firstRadio.setChecked(true);
					}
					firstRadio.setTextColor(getResources().getColor(R.color.main_color));
					secondRadio.setTextColor(getResources().getColor(R.color.textcolor));
					// The slide starts where the previous tab sits. For example, on a 1080-pixel
					// screen, going from tab 1 to tab 0 moves from 540 to 0.
					indicatorAnimation = new TranslateAnimation(indicatorWidth
							* currentTab, 0f, 0f, 0f);
					currentTab = 0;
					break;
				case 1:
					if (!secondRadio.isChecked()) {
						secondRadio.setChecked(true);
					}
					firstRadio.setTextColor(getResources().getColor(R.color.textcolor));
					secondRadio.setTextColor(getResources().getColor(R.color.main_color));
					indicatorAnimation = new TranslateAnimation(indicatorWidth
							* currentTab, indicatorWidth, 0f, 0f);
					currentTab = 1;
					break;
				default:
					break;
				}
				if (indicatorAnimation != null) {
					indicatorAnimation.setDuration(300);
					// fillAfter keeps the indicator at its end position, because a
					// TranslateAnimation does not move the view itself.
					indicatorAnimation.setFillAfter(true);
					indicatorView.startAnimation(indicatorAnimation);
				}
			}
		});
		
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(firstFragment);
		fragments.add(secondFragment);
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		
		// The radio fields are assigned here, after the pager listener that reads them has been
		// registered.
		RadioGroup rg = (RadioGroup) findViewById(R.id.radiogroup);
		rg.setOnCheckedChangeListener(this);
		firstRadio = (RadioButton) findViewById(R.id.radiobutton1);
		secondRadio = (RadioButton) findViewById(R.id.radiobutton2);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Changes the page only when it differs from the current one, so a check triggered by
		// onPageSelected does nothing more.
		if (checkedId == R.id.radiobutton1) {
			if(viewPager.getCurrentItem() != 0){
				viewPager.setCurrentItem(0);
			}
		} else if(checkedId == R.id.radiobutton2){
			if(viewPager.getCurrentItem() != 1){
				viewPager.setCurrentItem(1);
			}
		}
	}
}
