/*
 * Serves a fixed list of prebuilt grid views as pager pages: each page is added to the container
 * when created and removed when destroyed, and the view object itself is the page key.
 */
package com.cysaza.banban.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

public class DownLoadPagerAdapter extends PagerAdapter {

	private List<GridView> mGridViews;

	public DownLoadPagerAdapter(List<GridView> gridViews) {
		this.mGridViews = gridViews;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison is enough because instantiateItem returns the very view it added.
		return view == object;
	}

	@Override
	public int getCount() {

		return mGridViews.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView(mGridViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		container.addView(mGridViews.get(position));
		return mGridViews.get(position);
	}
}
