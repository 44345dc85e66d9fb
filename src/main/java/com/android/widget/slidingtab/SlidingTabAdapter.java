package com.android.widget.slidingtab;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Each tab owns one prebuilt View. Pages are never created here; they are only added to and
 * removed from the pager's container.
 */
public class SlidingTabAdapter extends PagerAdapter {

	static final class TabInfo {
		private final String title;
		private View view;

		TabInfo(String _title, View _view) {
			this.title = _title;
			this.view = _view;
		}
	}

	private Context mContext;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	public SlidingTabAdapter(Context context) {
		super();
		mContext = context;
	}

	public void addTab(int titleid, View view) {
		TabInfo info = new TabInfo(mContext.getString(titleid), view);
		mTabs.add(info);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	// This method may be called by the ViewPager to obtain a title string to
	// describe the specified page.
	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).title;
	}
	
	@Override
    public boolean isViewFromObject(View view, Object object) {
	    // instantiateItem returns the page View itself as the key, so a page matches its key only
	    // by identity.
	    return view == object;
    }

	// Removes the specified page from the container. This method is only
	// called when the adapter is attached to the ViewPager View.
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The position must still index the same tab as when the page was added, so tabs should
		// not be reordered while attached.
		container.removeView(mTabs.get(position).view);
	}

	// Instantiate the page that will appear within the ViewPager context
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The same View is returned as the key object, which isViewFromObject relies on.
		container.addView(mTabs.get(position).view);
		return mTabs.get(position).view;
	}

}
