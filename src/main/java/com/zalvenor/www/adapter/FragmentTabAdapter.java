/*
 * Feeds a FragmentPagerAdapter from a list of fragments owned by the caller, one page for each
 * list entry, in list order.
 */
package com.zalvenor.www.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Fragment的适配器
 */
public class FragmentTabAdapter extends androidx.fragment.app.FragmentPagerAdapter{

	private List<Fragment> fragments;

	public FragmentTabAdapter(FragmentManager fm,
			List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so the pager shows nothing instead of failing.
		return fragments == null ? 0 : fragments.size();
	}
}
