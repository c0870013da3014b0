/*
 * Hosts the scan-data screen as tabs: a ViewPager filled by TabAdapter, with a TabPageIndicator
 * showing titles from the tab_upload_tag string array. The page count equals the number of titles,
 * and each page is a new UploadFragment given the context and its position. The intent extra
 * "index" chooses the first tab shown and defaults to 0.
 */
package com.zalvenor.www;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvenor.www.base.BaseAct;
import com.zalvenor.www.fragment.UploadFragment;
import com.viewpagerindicator.TabPageIndicator;

public class UploadRecordActivity extends BaseAct implements
        View.OnClickListener {

    private TabPageIndicator indicator;
    private ViewPager pager;
    private TabAdapter adapter;
    private String[] tabTitles;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_record_activity);
        context = this;
        initViews();
    }

    private void initViews() {
        findViewById(R.id.headimg).setOnClickListener(this);
        ((TextView) findViewById(R.id.headtext)).setText("扫描数据");
        tabTitles = getResources().getStringArray(R.array.tab_upload_tag);
        indicator = (TabPageIndicator) findViewById(R.id.id_upload_indicator);
        pager = (ViewPager) findViewById(R.id.id_upload_pager);
        // Keeps one page on each side of the current one alive.
        pager.setOffscreenPageLimit(1);
        adapter = new TabAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        // Must run after setAdapter, or the pager has no pages to select.
        int index = getIntent().getIntExtra("index", 0); //传入参数，判断跳转那个tab
        pager.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headimg:
                finish();
                break;
        }
    }

    class TabAdapter extends FragmentStatePagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment mFragment = new UploadFragment(context,
                    position);
            return mFragment;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            return (UploadFragment) super.instantiateItem(container,
                    position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Because getCount equals the title count, the modulo never changes a valid position;
            // with 3 titles, a stray position 4 would show title 1.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        // -2：页面位置无效，数据变化时重新创建
        @Override
        public int getItemPosition(Object object) {
            // -2 is the value of PagerAdapter.POSITION_NONE.
            return -2;
        }
    }

}
