package com.android.widget.slidingtab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip over a ViewPager: one tab per page, sharing the width, titled with the adapter's
 * getPageTitle. A bar under the tabs follows the pager while it scrolls. Tapping a tab shows its
 * page; the OnTabChangeListener hears of every page change, by tap or by swipe.
 */
public class SlidingTabLayout extends LinearLayout {

	public interface OnTabChangeListener {
		void onTabChanged(int position);
	}

	private int mTabViewLayoutId;
	private int mTabViewTextViewId;
	private Typeface mTypeface;
	private ViewPager mViewPager;
	private OnTabChangeListener mOnTabChangeListener;

	// Page shown left of the bar and how far (0..1) the pager has moved on to the next one.
	private int mSelectedPosition;
	private float mSelectionOffset;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorThickness;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The bar is drawn by this layout itself.
		setWillNotDraw(false);
		// The bar is 3 dp, cut down to whole pixels: density 2.0 gives 6 px, density 0.75 gives 2
		// px.
		mIndicatorThickness = (int) (3 * getResources().getDisplayMetrics().density);
	}

	/**
	 * @param layoutResId layout of one tab
	 * @param textViewId id of the TextView in it that shows the title
	 */
	public void setCustomTabView(int layoutResId, int textViewId) {
		mTabViewLayoutId = layoutResId;
		mTabViewTextViewId = textViewId;
	}

	public void setViewPager(ViewPager viewPager) {
		// Tabs of an earlier pager go first, so a second call rebuilds the strip instead of adding
		// to it.
		removeAllViews();
		mViewPager = viewPager;
		// This replaces any page listener already set on the pager; page changes reach callers
		// through setOnTabChangeListener.
		viewPager.setOnPageChangeListener(new InternalViewPagerListener());
		// The pager must already have its adapter, and setCustomTabView must have been called.
		populateTabStrip();
	}

	/** Typeface of the titles, for the tabs there are and those made later. */
	public void setTypeface(Typeface typeface) {
		mTypeface = typeface;
		for (int i = 0; i < getChildCount(); i++) {
			getTabTitle(getChildAt(i)).setTypeface(typeface);
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mOnTabChangeListener = listener;
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = mViewPager.getAdapter();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// One tab per page counted now; later changes to the adapter show only after setViewPager
		// is called again.
		for (int i = 0; i < adapter.getCount(); i++) {
			// Inflating with this as parent, but not attaching, gives the tab
			// LinearLayout.LayoutParams from its layout, which the cast below relies on.
			View tabView = inflater.inflate(mTabViewLayoutId, this, false);
			TextView title = getTabTitle(tabView);
			title.setText(adapter.getPageTitle(i));
			if (mTypeface != null) {
				title.setTypeface(mTypeface);
			}
			final int position = i;
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			LayoutParams lp = (LayoutParams) tabView.getLayoutParams();
			// Width 0 and weight 1 share the width equally: four tabs in 400 px get 100 px each.
			lp.width = 0;
			lp.weight = 1;
			addView(tabView, lp);
		}
		mSelectedPosition = mViewPager.getCurrentItem();
		mSelectionOffset = 0;
		updateSelectedTab(mSelectedPosition);
	}

	private TextView getTabTitle(View tabView) {
		return (TextView) tabView.findViewById(mTabViewTextViewId);
	}

	private void updateSelectedTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getChildCount() == 0)
			return;
		View selected = getChildAt(mSelectedPosition);
		int left = selected.getLeft();
		int right = selected.getRight();
		// The last tab has no next tab, so the bar stays under it.
		if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
			// Between two pages the bar lies between their tabs, in proportion.
			View next = getChildAt(mSelectedPosition + 1);
			// Example: left 100, next left 200, offset 0.25 gives 125.
			left = (int) (left + mSelectionOffset * (next.getLeft() - left));
			right = (int) (right + mSelectionOffset * (next.getRight() - right));
		}
		// The bar takes the colour of the selected title.
		mIndicatorPaint.setColor(getTabTitle(selected).getCurrentTextColor());
		// The bar fills the bottom mIndicatorThickness pixels of the strip.
		canvas.drawRect(left, getHeight() - mIndicatorThickness, right, getHeight(),
				mIndicatorPaint);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position is the page at the left edge and positionOffset how far (0..1) the next one
			// has come in.
			mSelectedPosition = position;
			mSelectionOffset = positionOffset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			// Runs for taps too, since a tap goes through setCurrentItem; the listener is called
			// after the tabs show the new selection.
			mSelectedPosition = position;
			mSelectionOffset = 0f;
			updateSelectedTab(position);
			invalidate();
			if (mOnTabChangeListener != null) {
				mOnTabChangeListener.onTabChanged(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
