package com.cysaza.banban.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.List;

/**
 * Pager over a fixed list of grids; each page object is the GridView itself, so the list must not
 * change size without notifying the adapter.
 */
public class DownLoadPagerAdapter extends PagerAdapter {

	private List<GridView> mLgv;

	public DownLoadPagerAdapter(List<GridView> lgv) {
		this.mLgv = lgv;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Works because instantiateItem returns the view it added as the page key.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {

		return mLgv.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView(mLgv.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		container.addView(mLgv.get(position));
		return mLgv.get(position);
	}
}
