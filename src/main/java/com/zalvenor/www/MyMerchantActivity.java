/*
 * Shows the merchant lists as swipeable tabs under a tab indicator. Tab titles come from a string
 * array resource. The pager adapter makes one MerchantFragment per tab and passes it the activity,
 * the tab index and the URL received in the launch intent.
 */
package com.zalvenor.www;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.fragment.MerchantFragment;
import com.viewpagerindicator.TabPageIndicator;

public class MyMerchantActivity extends BaseAct {

    private MerchantPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private Context context;
    private String[] tabNames, tabTitles;
    private String judanUrl;
    private Drawable drawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.merchant_activity);
        context = this;
        judanUrl = getIntent().getStringExtra("judanurl");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView headTitle = (TextView) findViewById(R.id.headtext);
        headTitle.setText("我的商户");
        tabNames = getResources().getStringArray(R.array.tab_founds_tag);
        // The copy holds one title per resource entry; the adapter's page count and titles both
        // read it.
        tabTitles = new String[tabNames.length];
        for (int i = 0; i < tabNames.length; i++) {
            tabTitles[i] = tabNames[i];
        }
        viewPager = (ViewPager) findViewById(R.id.id_news_pager);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        pagerAdapter = new MerchantPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabPageIndicator indicator = (TabPageIndicator) this
                .findViewById(R.id.id_news_indicator);
        // Attached after setAdapter, because the indicator builds its tabs from the adapter's
        // titles.
        indicator.setViewPager(viewPager);
    }

    class MerchantPagerAdapter extends FragmentStatePagerAdapter {
        public MerchantPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment; the state adapter calls it only when no live
            // instance exists for that position.
            return new MerchantFragment(context, position, judanUrl);
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            MerchantFragment fragment = (MerchantFragment) super
                    .instantiateItem(container, position);
            return fragment;
        }

        // 指定每页的标题
        @Override
        public CharSequence getPageTitle(int position) {
            // For any position below the tab count, the modulo returns the position itself; for
            // example, position 2 of 3 tabs gives title 2.
            return tabTitles[position % tabTitles.length];
        }

        // 指定总页数
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        // -2: page position unknown, pages are recreated
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }
    }
}
