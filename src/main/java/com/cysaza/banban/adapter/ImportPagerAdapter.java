package com.cysaza.banban.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cysaza.banban.ui.DragGridView;

import java.util.List;

/*
 * pagerAdapter
 */
public class ImportPagerAdapter extends PagerAdapter {

	/**
	 * The pages are the DragGridViews themselves, added and removed by position, so the list must
	 * stay in step with getCount.
	 */
	private List<DragGridView> mdgvList;

	public ImportPagerAdapter(List<DragGridView> mdgvList) {
		this.mdgvList = mdgvList;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		// The page key is the view, as returned by instantiateItem.
		return arg0 == arg1;
	}

	@Override
	public int getCount() {

		return mdgvList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {

		container.removeView(mdgvList.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		container.addView(mdgvList.get(position));
		return mdgvList.get(position);
	}
}
