package com.android.widget.slidingtab;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Each tab is a Fragment, made by the pager when its page is first needed. Titles come from
 * string resources, as in SlidingTabAdapter.
 */
public class FragmentSlidingTabAdapter extends FragmentPagerAdapter {

	static final class TabInfo {
		private final String title;
		private final Class<? extends Fragment> clss;
		private final Bundle args;

		TabInfo(String _title, Class<? extends Fragment> _clss, Bundle _args) {
			this.title = _title;
			this.clss = _clss;
			this.args = _args;
		}
	}

	private Context mContext;
	private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

	public FragmentSlidingTabAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;
	}

	/**
	 * @param tag name of the tab; unused, as the pager tags its fragments by page itself
	 */
	public void addTab(String tag, int titleid, Class<? extends Fragment> clss, Bundle args) {
		// The title is read from the resources once, here, so it keeps the text of the locale in
		// force when the tab was added.
		TabInfo info = new TabInfo(mContext.getString(titleid), clss, args);
		// The pager is not told of the new tab here; tabs added after the adapter is set on it
		// appear only after notifyDataSetChanged.
		mTabs.add(info);
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = mTabs.get(position);
		// Fragment.instantiate needs a public no-argument constructor on clss.
		// FragmentPagerAdapter calls getItem only when its manager holds no fragment for the page,
		// so args apply on first creation.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).title;
	}

}
