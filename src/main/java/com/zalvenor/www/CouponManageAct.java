/*
 * Shows the coupon management screen: a tabbed pager of CouponFragment pages, titled from the
 * tab_coupon_tag string array, plus header actions. initViews builds the adapter, links the tab
 * indicator and opens on the second tab. onClick finishes, starts CouponCreateAct in create mode,
 * or opens CouponChannelAct.
 */
package com.zalvenor.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.fragment.CouponFragment;
import com.zalvenor.www.ui.ToastUtils;
import com.viewpagerindicator.TabPageIndicator;

public class CouponManageAct extends BaseAct implements View.OnClickListener {
    private Context context;
    private ViewPager viewPager;
    private Button createButton;
    private String[] tabTitles, tabTags;
    private LinearLayout couponSetLayout;
    private CouponPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.coupon_mange_activity);
        context = this;

        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("优惠券管理");
        createButton = (Button) findViewById(R.id.headbutton);
        createButton.setVisibility(View.VISIBLE);
        createButton.setText("创建");
        createButton.setOnClickListener(this);

        tabTags = getResources().getStringArray(R.array.tab_coupon_tag);
        // Titles are a one-to-one copy of the tags, and getCount returns their length, so the
        // array sets how many tabs there are.
        tabTitles = new String[tabTags.length];
        for (int i = 0; i < tabTags.length; i++) {
            tabTitles[i] = tabTags[i];
        }
        couponSetLayout = (LinearLayout) findViewById(R.id.ll_coupon_set);
        couponSetLayout.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.id_news_pager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.id_news_indicator);
        indicator.setViewPager(viewPager);

        // Starts on the second tab, index 1.
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
            case R.id.headbutton:
                intent = new Intent(context, CouponCreateAct.class);
                // CouponCreateAct calls equals on this extra, so it has to be set. "create"
                // selects that screen's create path.
                intent.putExtra("flag", "create");
                startActivity(intent);
                break;
            case R.id.ll_coupon_set:
                ToastUtils.startActivity(context, CouponChannelAct.class);
                break;
            default:
                break;
        }
    }

    private class CouponPagerAdapter extends FragmentStatePagerAdapter {
        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment with the context and page index. The state adapter
            // may destroy and rebuild pages as the user swipes.
            return new CouponFragment(context, position);
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            return (CouponFragment) super.instantiateItem(container, position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within tabTitles.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are rebuilt whenever the data set changes
            return -2;
        }

    }


}
