package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar over a range of values with two cut points (min and max, at 40% and 60% of the range to
 * begin with) and a play marker. A touch in the upper half moves the play marker to the finger, a
 * touch in the lower half the nearer cut point; the listener hears the three values on every
 * move and touchEnd when the finger lifts. The edit mode shades the selection: 0 plain, 1 the
 * part kept (outside dimmed), 2 the part deleted (inside in red).
 */
public class RangeSeekBar<T extends Number> extends View {

	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue, T playValue);

		void touchEnd();
	}

	/**
	 * These are fractions of the range, not values.
	 */
	private static final double DEFAULT_MIN = 0.4, DEFAULT_MAX = 0.6;
	private static final int THUMB_NONE = 0, THUMB_MIN = 1, THUMB_MAX = 2, THUMB_PLAY = 3;

	// Kept for its type: values are reported as the same Number class.
	private final T absoluteMinValue;
	private final double absoluteMin, absoluteMax;
	// Positions as fractions (0..1) of the range.
	private double normalizedMin = DEFAULT_MIN, normalizedMax = DEFAULT_MAX, normalizedPlay;
	private int editMode = 0;
	private int pressedThumb = THUMB_NONE;
	private OnRangeSeekBarChangeListener<T> listener;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private final float thumbWidth;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, T playValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		absoluteMin = absoluteMinValue.doubleValue();
		absoluteMax = absoluteMaxValue.doubleValue();
		// The range must not be empty: equal min and max divide by zero. For example, play 50 in
		// 0..200 gives 0.25.
		normalizedPlay = valueToNormalized(playValue.doubleValue());
		density = context.getResources().getDisplayMetrics().density;
		// Half a thumb is kept free at each end, so thumbs at 0 and 1 are drawn whole.
		thumbWidth = 8 * density;
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	/** 0 plain, 1 crop (keep the selection), 2 cut (delete the selection). */
	public void setEditMode(int mode) {
		editMode = mode;
	}

	/** Cut points back to 40% and 60%, play marker to the start, plain mode. */
	public void resetSeekBar() {
		normalizedMin = DEFAULT_MIN;
		normalizedMax = DEFAULT_MAX;
		normalizedPlay = 0;
		editMode = 0;
		invalidate();
	}

	/**
	 * Moves the play marker; progress is in percent of the range. The listener is not told.
	 */
	public void setProgress(int progress) {
		// Values outside 0..100 are clamped: 150 gives 1, -5 gives 0.
		normalizedPlay = Math.max(0, Math.min(1, progress / 100.0));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The default height is 48 dp. It is overridden by an exact height and capped by an
		// at-most height; the width is always taken as given.
		int height = (int) (48 * density);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float top = 0, bottom = getHeight();
		float minX = normalizedToScreen(normalizedMin);
		float maxX = normalizedToScreen(normalizedMax);
		float playX = normalizedToScreen(normalizedPlay);

		// line of the whole range
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.GRAY);
		float lineHalf = density;
		canvas.drawRect(thumbWidth / 2, bottom / 2 - lineHalf, getWidth() - thumbWidth / 2,
				bottom / 2 + lineHalf, paint);

		// the selection
		if (editMode == 1) {
			paint.setColor(Color.argb(150, 0, 0, 0));
			canvas.drawRect(0, top, minX, bottom, paint);
			canvas.drawRect(maxX, top, getWidth(), bottom, paint);
		} else if (editMode == 2) {
			paint.setColor(Color.argb(120, 255, 0, 0));
			canvas.drawRect(minX, top, maxX, bottom, paint);
		} else {
			paint.setColor(Color.argb(80, 255, 255, 255));
			canvas.drawRect(minX, top, maxX, bottom, paint);
		}

		// cut points, in the lower half
		paint.setColor(Color.WHITE);
		canvas.drawRect(minX - thumbWidth / 2, bottom / 2, minX + thumbWidth / 2, bottom, paint);
		canvas.drawRect(maxX - thumbWidth / 2, bottom / 2, maxX + thumbWidth / 2, bottom, paint);

		// play marker: a line through the bar with a knob in the upper half
		paint.setColor(Color.rgb(255, 160, 0));
		canvas.drawRect(playX - lineHalf, top, playX + lineHalf, bottom, paint);
		// The knob sits at a quarter of the height, inside the upper half where a touch grabs the
		// play marker.
		canvas.drawCircle(playX, bottom / 4, thumbWidth / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A tie between the cut points goes to min. With min 0.4 and max 0.6, a touch at 0.5
			// takes min.
			if (event.getY() < getHeight() / 2f) {
				pressedThumb = THUMB_PLAY;
			} else {
				double touched = screenToNormalized(event.getX());
				pressedThumb = Math.abs(touched - normalizedMin) <= Math.abs(touched - normalizedMax)
						? THUMB_MIN : THUMB_MAX;
			}
			// This keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The lift position is applied before the thumb is let go, so the last value is
			// reported.
			trackTouch(event);
			pressedThumb = THUMB_NONE;
			getParent().requestDisallowInterceptTouchEvent(false);
			if (listener != null) {
				listener.touchEnd();
			}
			break;
		}
		// The view always consumes the touch, so it receives the rest of the gesture.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		if (pressedThumb == THUMB_PLAY) {
			normalizedPlay = value;
		} else if (pressedThumb == THUMB_MIN) {
			// The cut points cannot pass each other.
			normalizedMin = Math.min(value, normalizedMax);
		} else if (pressedThumb == THUMB_MAX) {
			normalizedMax = Math.max(value, normalizedMin);
		} else {
			// With no thumb pressed there is no redraw and no report.
			return;
		}
		invalidate();
		if (listener != null) {
			listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMin),
					normalizedToValue(normalizedMax), normalizedToValue(normalizedPlay));
		}
	}

	private double valueToNormalized(double value) {
		return (value - absoluteMin) / (absoluteMax - absoluteMin);
	}

	/** A value of the type the bar was made with (Integer values are rounded). */
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// For example, 0.25 of a 0..200 range gives 50. Integer and Long are rounded: 0.333 of
		// 0..10 gives 3.33, reported as 3.
		double v = absoluteMin + normalized * (absoluteMax - absoluteMin);
		Number n;
		if (absoluteMinValue instanceof Integer) {
			n = Integer.valueOf((int) Math.round(v));
		} else if (absoluteMinValue instanceof Long) {
			n = Long.valueOf(Math.round(v));
		} else if (absoluteMinValue instanceof Float) {
			n = Float.valueOf((float) v);
		} else {
			n = Double.valueOf(v);
		}
		return (T) n;
	}

	private float normalizedToScreen(double normalized) {
		// For example, with a 416 px width and a 16 px thumb, 0.5 maps to 8 + 0.5 * 400 = 208.
		return (float) (thumbWidth / 2 + normalized * (getWidth() - thumbWidth));
	}

	private double screenToNormalized(float screenX) {
		double result = (screenX - thumbWidth / 2) / (getWidth() - thumbWidth);
		// Touches past either end clamp to 0 or 1.
		return Math.max(0, Math.min(1, result));
	}
}
