/*
 * Drives the guide pager. onPageSelected highlights the indicator dot for the current page, and
 * onPageScrollStateChanged closes the guide when the user drags past the last page, opening
 * MainActivity unless the guide was launched for help.
 */
package com.cysaza.banban.listener;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.GuideActivity;
import com.cysaza.banban.activity.MainActivity;

public class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
	private ImageView[] imageViews;
	private GuideActivity guideActivity;
	// 记录viewPager是否滑动,仅当viewPager在最后一页继续滑动时有效
	private boolean misScrolled;

	public GuidePageChangeListener(GuideActivity guideActivity,ImageView[] imageViews) {
		this.imageViews=imageViews;
		this.guideActivity = guideActivity;	
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		// 用戶木有滑动时，设置组件状态
		case ViewPager.SCROLL_STATE_IDLE:
			// misScrolled is false only when a drag goes straight to idle without settling, which
			// on the last page means the user pushed beyond it; a drag that changes page settles
			// first and sets it back to true.
			if (guideActivity.viewPager.getCurrentItem() == guideActivity.viewPager.getAdapter().getCount() - 1 && !misScrolled) {
				if (!guideActivity.launchedForHelp) {
					guideActivity.startActivity(new Intent(guideActivity, MainActivity.class));
				}
				guideActivity.finish();
			}
			// Reset so that a later idle without a new drag does not finish the guide.
			misScrolled = true;
			break;
		case ViewPager.SCROLL_STATE_DRAGGING:
			misScrolled = false;
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			misScrolled = true;
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// 设置小点点的焦点。
		for (int i = 0; i < imageViews.length; i++) {
			// The selected dot gets the focused drawable, and every other dot gets the plain one.
			imageViews[position].setBackgroundResource(R.drawable.ic_page_indicator_focused);
			// 非选择项的ImageView
			if (position != i) {
				imageViews[i].setBackgroundResource(R.drawable.ic_page_indicator);
			}
		}
	}

}
