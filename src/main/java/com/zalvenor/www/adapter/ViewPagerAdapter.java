/*
 * Pages a ViewPager through a fixed list of views already built by the caller. It adds a view to
 * the pager when its page is created and removes it when the page is destroyed.
 */
package com.zalvenor.www.adapter;

import android.os.Parcelable;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter
{
	private List<View> mListViews;
	public ViewPagerAdapter(List<View> mListViews)
	{
		this.mListViews = mListViews;
	}
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		((ViewPager)container).removeView(mListViews.get(position));
	}
	@Override
	public void startUpdate(View container)
	{
		
	}
	@Override
	public int getCount()
	{
		if(mListViews!=null)
		{
			return mListViews.size();
		}
		// A null list gives no pages.
		return 0;
	}
	@Override
	public Object instantiateItem(View container, int position)
	{
		((ViewPager)container).addView(mListViews.get(position),0);
		// The page view itself is returned as the page key, which lets isViewFromObject compare by
		// identity.
		return mListViews.get(position);
	}
	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view ==object;
	}
	@Override
	public void finishUpdate(View container)
	{
		
	}
	@Override
	public Parcelable saveState()
	{
		// Returning null saves no adapter state, and restoreState ignores whatever it is given.
		return null;
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
		
	}
}
