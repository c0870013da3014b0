/*
 * Runs a first-launch guide: five full-screen image pages in a ViewPager, a row of indicator dots
 * kept in step with the current page, and a join button. Pager page changes reach selectIndicator
 * through onPageSelected, while dot taps go to goToPage and then selectIndicator. Tapping join, or
 * scrolling fully onto the last page, starts LoginActivity, finishes this activity and stores
 * false under "launch".
 */
package com.zalvenor.www;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.adapter.ViewPagerAdapter;
import com.zalvenor.www.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Array order is page order, and its length fixes both the page count and how many indicator
     * children are read. Reaching the fifth entry's index triggers the exit in onPageScrolled.
     */
    private static final int[] splashImages = {
            R.drawable.splash_1,
            R.drawable.splash_2,
            R.drawable.splash_3,
            R.drawable.splash_4,
            R.drawable.white_shape
    };

    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private ImageView[] indicators;
    private List<View> pageViews;
    /**
     * Index of the page whose indicator is disabled; after initIndicators exactly one indicator is
     * disabled at a time.
     */
    private int currentPage;
    private TextView joinButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        this.joinButton = (TextView) this.findViewById(R.id.tv_join);
        this.joinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GuideActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                PreferenceUtils.putBoolean2("launch", false);
            }
        });

        this.pageViews = new ArrayList<View>();
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);;
        for (int i = 0; i < splashImages.length; i++) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(lp);
            view.setImageResource(splashImages[i]);
            this.pageViews.add(view);
        }

        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        this.adapter = new ViewPagerAdapter(pageViews);
        this.viewPager.setAdapter(adapter);
        this.viewPager.setOnPageChangeListener(this);
        this.initIndicators();
    }

    private void initIndicators() {
        LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll);
        this.indicators = new ImageView[splashImages.length];
        for (int i = 0; i < indicators.length; i++) {
            // The layout's first five children must be ImageViews, or this fails. The tag holds
            // the page index that onClick reads back.
            indicators[i] = (ImageView) layout.getChildAt(i);
            indicators[i].setEnabled(true);
            indicators[i].setOnClickListener(this);
            indicators[i].setTag(i);
        }
        this.currentPage = 0;
        indicators[this.currentPage].setEnabled(false);
    }

    private void goToPage(int page) {
        if(page < 0 || page >= splashImages.length) return;
        this.viewPager.setCurrentItem(page);
    }


    private void selectIndicator(int page) {
        if (page < 0 || page > splashImages.length - 1) return;
        // Moving from page 0 to page 2 disables indicator 2, re-enables indicator 0 and sets
        // currentPage to 2. Returning on an equal page stops its own indicator from being
        // re-enabled.
        if (this.currentPage == page) return;
        this.indicators[page].setEnabled(false);
        this.indicators[this.currentPage].setEnabled(true);
        this.currentPage = page;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        // arg0 is the leftmost visible page, so join is clickable only while page 3, the last
        // image, leads the screen.
        if (arg0 == 3) {
            this.joinButton.setClickable(true);
        } else {
            this.joinButton.setClickable(false);
        }
        if (arg0 == 4) {
            Intent intent = new Intent();
            intent.setClass(GuideActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            PreferenceUtils.putBoolean2("launch", false);
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        this.selectIndicator(arg0);
    }

    @Override
    public void onClick(View v) {
        // goToPage may fire onPageSelected, which also calls selectIndicator; whichever of the two
        // calls comes second stops at the equal-page check.
        int index = (Integer) v.getTag();
        this.goToPage(index);
        this.selectIndicator(index);
    }

}
