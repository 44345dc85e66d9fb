package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar standing upright: the bottom is 0 and the top is the maximum. It is a plain SeekBar
 * measured and drawn turned by 90 degrees; touches are mapped to progress by their height.
 */
public class VerticalSeekBar extends SeekBar {

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bar inside works on the turned size: its length is our height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measured as a horizontal bar with the specs swapped, then the result is swapped back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// A quarter turn back, shifted by the height, puts the bar's start at the bottom.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * Sets the progress and moves the thumb to it. The change listener is told, as with
	 * setProgress.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		// The thumb position is worked out from the size, so it is refreshed on the turned size.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// The bar's own left and right paddings end up at the bottom and the top.
			int length = getHeight() - getPaddingLeft() - getPaddingRight();
			float fromBottom = getHeight() - getPaddingLeft() - event.getY();
			// Example: height 400 with paddings 20 and 20 gives length 360; y 200 is 180 from the
			// bottom, half of max.
			int progress = Math.round(getMax() * fromBottom / length);
			// Touches past either end clamp to 0 or max.
			setProgressAndThumb(Math.max(0, Math.min(getMax(), progress)));
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// Always true, so the moves and the lift keep coming here.
		return true;
	}
}
