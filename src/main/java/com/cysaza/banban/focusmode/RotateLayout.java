package com.cysaza.banban.focusmode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds one child (the focus indicator) and shows it turned against the device orientation. For
 * 90 and 270 the child is measured with width and height swapped, so the layout takes the turned
 * size.
 */
public class RotateLayout extends ViewGroup implements Rotatable {

	private int mOrientation = 0;

	public RotateLayout(Context context) {
		super(context);
	}

	public RotateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// Only the first child is measured, laid out and turned, so the layout needs exactly one
		// child.
		View child = getChildAt(0);
		// At 0 and 180 the axes stay the same. At 90 and 270 the specs are swapped, so the child
		// is measured for the space it will cover once turned.
		if (mOrientation % 180 == 0) {
			measureChild(child, widthSpec, heightSpec);
			setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
		} else {
			measureChild(child, heightSpec, widthSpec);
			setMeasuredDimension(child.getMeasuredHeight(), child.getMeasuredWidth());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View child = getChildAt(0);
		int w = r - l;
		int h = b - t;
		int cw = child.getMeasuredWidth();
		int ch = child.getMeasuredHeight();
		// The child keeps its own size, centred; turning it about its centre fills our box.
		int left = (w - cw) / 2;
		int top = (h - ch) / 2;
		child.layout(left, top, left + cw, top + ch);
		// The rotation is negative to undo the device orientation. It is applied here, after
		// layout, so the child is turned about its own centre.
		child.setRotation(-mOrientation);
	}

	@Override
	public void setOrientation(int orientation) {
		if (mOrientation == orientation)
			return;
		mOrientation = orientation;
		// The measured size swaps between 0/180 and 90/270, so a new measure and layout are
		// needed.
		requestLayout();
	}
}
