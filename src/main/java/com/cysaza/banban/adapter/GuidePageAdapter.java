package com.cysaza.banban.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A pager whose pages are the given views, keyed by the view itself.
 */
public class GuidePageAdapter extends PagerAdapter{
	private List<View> mLgv;

	public GuidePageAdapter(List<View> lgv) {
		this.mLgv = lgv;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		// instantiateItem returns the added view, so the key is the view itself.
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
