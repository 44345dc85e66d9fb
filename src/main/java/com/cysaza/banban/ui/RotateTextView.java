package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is drawn turned against the device orientation, so it stays upright.
 */
public class RotateTextView extends TextView {

	/**
	 * Orientation in degrees, as passed to setTopdown; drawing turns the text back by it.
	 */
	private int mDegree = 0;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param degree device orientation, 0/90/180/270; the text is turned back by it
	 */
	public void setTopdown(int degree) {
		// Skipping an unchanged degree avoids a redraw on every orientation event.
		if (degree == mDegree)
			return;
		mDegree = degree;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Save and restore keep the rotation to this text; turning about the centre keeps the text
		// in place.
		canvas.save();
		canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
