package com.cysaza.banban.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

/**
 * Despite the name, this is a pager whose pages are ListView instances, keyed by the view itself.
 */
public class MainListAdapter extends PagerAdapter{
	private List<ListView> mLgv;

	public MainListAdapter(List<ListView> lgv) {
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
