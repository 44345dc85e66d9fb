/*
 * Shows a list of supplied views as pager pages, attaching a view to the container when its page
 * is created and detaching it when the page is destroyed.
 */
package com.cysaza.banban.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager whose pages are the given views, keyed by the view itself.
 */
public class GuidePageAdapter extends PagerAdapter{
	private List<View> mViews;

	public GuidePageAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		return view == object;
	}

	@Override
	public int getCount() {

		return mViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		// Removes the list entry at the position, not the passed object; both are the same view,
		// since instantiateItem returns that entry.
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	
}
