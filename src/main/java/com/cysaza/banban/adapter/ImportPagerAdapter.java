/*
 * Presents a list of drag-enabled grid views as pager pages, adding each to the container when its
 * page is created and removing it when destroyed, with the grid view itself as the page key.
 */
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

	private List<DragGridView> mGridViews;

	public ImportPagerAdapter(List<DragGridView> gridViews) {
		this.mGridViews = gridViews;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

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

		// Returning the view just added is what lets isViewFromObject match pages by identity.
		container.addView(mGridViews.get(position));
		return mGridViews.get(position);
	}
}
