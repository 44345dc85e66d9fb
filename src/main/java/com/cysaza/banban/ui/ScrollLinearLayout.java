package com.cysaza.banban.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.cysaza.banban.activity.ImportFileActivity;

/**
 * Strip of the files chosen for import, in the order of ImportFileActivity's selected lists; its
 * context must be that activity. It scrolls sideways under the finger when its items are wider
 * than it. A tap on an item opens the activity's rotate dialog for it; a long press picks the item
 * up: dropped on the strip it moves there, dropped above or below the strip it leaves the
 * selection. While a grid item is dragged over it, a transparent placeholder marks where it would
 * go.
 */
public class ScrollLinearLayout extends LinearLayout {

	private View blankView;
	private final int touchSlop;

	private float downX, downY, lastX;
	private boolean isScrolling;
	// Item under the finger at ACTION_DOWN, or -1.
	private int touchedIndex = -1;
	private View draggedChild;

	/**
	 * Runs after the long-press timeout unless the finger lifted or began scrolling; it lifts the
	 * touched item and stops the parent taking the gesture.
	 */
	private final Runnable startDrag = new Runnable() {
		@Override
		public void run() {
			draggedChild = getChildAt(touchedIndex);
			draggedChild.setAlpha(0.6f);
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	};

	public ScrollLinearLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ScrollLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Puts the placeholder (a transparent square as high as the strip) between the items nearest
	 * to the raw x of the event, or moves it there.
	 */
	public void insertTransparentImageInGroup(MotionEvent ev) {
		int[] location = new int[2];
		getLocationOnScreen(location);
		// Raw screen x to content x: with the strip at screen x 100 and scrolled by 50, raw 300
		// gives 250.
		float x = ev.getRawX() - location[0] + getScrollX();
		// The placeholder is made once, sized to the strip's inner height at that moment.
		if (blankView == null) {
			blankView = new View(getContext());
			int size = getHeight() - getPaddingTop() - getPaddingBottom();
			blankView.setLayoutParams(new LayoutParams(size, size));
		}
		// The placeholder itself is skipped so its own place does not shift the index.
		int index = indexForX(x, blankView);
		// Leaves the layout alone while the place does not change.
		if (indexOfChild(blankView) == index)
			return;
		removeView(blankView);
		addView(blankView, index);
	}

	/**
	 * Takes the placeholder out.
	 * 
	 * @return the index it had, which is where a dropped file goes; -1 if there was none
	 */
	public int removeBlankView() {
		if (blankView == null)
			return -1;
		int index = indexOfChild(blankView);
		removeView(blankView);
		return index;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taps, scrolls and drags of the items are all handled by the strip.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			isScrolling = false;
			// Hit test in content coordinates, so the scroll offset is added.
			touchedIndex = childIndexAt(ev.getX() + getScrollX());
			if (touchedIndex >= 0) {
				postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (draggedChild != null) {
				// Offsets from the down point; the item keeps its layout place until it is
				// dropped.
				draggedChild.setTranslationX(ev.getX() - downX);
				draggedChild.setTranslationY(ev.getY() - downY);
			} else {
				// Moving sideways past the touch slop before the long press makes the gesture a
				// scroll and cancels the drag.
				if (!isScrolling && Math.abs(ev.getX() - downX) > touchSlop) {
					isScrolling = true;
					removeCallbacks(startDrag);
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (isScrolling) {
					// A finger moving left gives a positive dx, which scrolls toward later items.
					scrollStrip(lastX - ev.getX());
				}
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			// A lift before the timeout cancels the pending drag, so a short touch stays a tap.
			removeCallbacks(startDrag);
			if (draggedChild != null) {
				dropChild(ev);
			} else if (!isScrolling && touchedIndex >= 0) {
				((ImportFileActivity) getContext()).showRotateView(touchedIndex);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture puts the item back and leaves the activity's lists unchanged.
			removeCallbacks(startDrag);
			if (draggedChild != null) {
				putBack(draggedChild);
				draggedChild = null;
			}
			break;
		}
		return true;
	}

	private void dropChild(MotionEvent ev) {
		View child = draggedChild;
		draggedChild = null;
		// Reset before the move so the item shows no leftover offset or fading.
		putBack(child);
		// Read before any removal; it is the item's place in the activity's lists.
		int from = indexOfChild(child);
		ImportFileActivity activity = (ImportFileActivity) getContext();
		// Y is relative to the strip, so below 0 or past its height means a drop above or below
		// it.
		if (ev.getY() < 0 || ev.getY() > getHeight()) {
			removeView(child);
			activity.removeFileInCollection(from);
		} else {
			// The index counts the other items, as the activity's lists do after removing it.
			int to = indexForX(ev.getX() + getScrollX(), child);
			if (to != from) {
				removeView(child);
				addView(child, to);
				activity.exchangeListFile(from, to);
			}
		}
	}

	private void putBack(View child) {
		child.setTranslationX(0);
		child.setTranslationY(0);
		child.setAlpha(1f);
	}

	/** Scrolls by dx, within the width of the items. */
	private void scrollStrip(float dx) {
		// Right edge of the last item plus the right padding; 0 with no items.
		int contentRight = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight()
				+ getPaddingRight();
		// Example: content right 900 and width 600 allow a scroll from 0 to 300.
		int maxScroll = Math.max(0, contentRight - getWidth());
		int x = (int) (getScrollX() + dx);
		scrollTo(Math.max(0, Math.min(maxScroll, x)), 0);
	}

	/** Index of the item at content x, or -1. */
	private int childIndexAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Left edge inclusive, right edge exclusive, so a point on a shared edge matches one
			// item.
			if (x >= child.getLeft() && x < child.getRight()) {
				return i;
			}
		}
		return -1;
	}

	/** Number of items, other than skip, whose middle is left of content x. */
	private int indexForX(float x, View skip) {
		int index = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Example: middles at 50, 150 and 250 with x 180 give 2.
			if (child != skip && x > (child.getLeft() + child.getRight()) / 2f) {
				index++;
			}
		}
		return index;
	}
}
