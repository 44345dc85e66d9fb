package com.cysaza.banban.editeffect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle picks the hue, the distance from the centre the saturation (white in the
 * middle, full colour on the rim). Touching or dragging on it reports the colour to the
 * listener.
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		/**
		 * @param color the picked colour
		 * @param originalColor the full colour of the picked hue, before the saturation is applied
		 * @param saturation 0 (white) to 1 (full colour)
		 */
		void onColorChanged(int color, int originalColor, float saturation);
	}

	private OnColorChangedListener mListener;
	private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	// The picked point, relative to the centre; the marker is drawn there.
	private float mMarkerX, mMarkerY;

	public ColorPickerView(Context context) {
		super(context);
		init();
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mMarkerPaint.setStyle(Paint.Style.STROKE);
		mMarkerPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		mMarkerPaint.setColor(Color.BLACK);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The wheel is round: the view is made square on its shorter side.
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The rim is inset by four stroke widths so the marker can sit on it without being cut
		// off: its circle of three stroke widths plus half a stroke reaches 3.5. For example, at
		// density 2 the stroke is 4 px, so a 300 px view gets a radius of 150 - 16 = 134.
		mRadius = Math.min(w, h) / 2f - mMarkerPaint.getStrokeWidth() * 4;
		float cx = w / 2f;
		float cy = h / 2f;
		// Hue goes round with the angle (0 = red on the right, clockwise on screen).
		int[] hues = new int[13];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] { (i * 30) % 360, 1f, 1f });
		}
		mWheelPaint.setShader(new SweepGradient(cx, cy, hues, null));
		// White is full in the middle and clear at the rim, matching the touch side where
		// saturation is distance / radius.
		mWhitePaint.setShader(new RadialGradient(cx, cy, mRadius, Color.WHITE,
				Color.TRANSPARENT, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, mRadius, mWheelPaint);
		canvas.drawCircle(cx, cy, mRadius, mWhitePaint);
		canvas.drawCircle(cx + mMarkerX, cy + mMarkerY, mMarkerPaint.getStrokeWidth() * 3,
				mMarkerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float x = event.getX() - getWidth() / 2f;
			float y = event.getY() - getHeight() / 2f;
			float distance = (float) Math.sqrt(x * x + y * y);
			// A touch beyond the rim picks the rim.
			if (distance > mRadius) {
				// Both axes are scaled by the same factor, so the angle, and with it the hue,
				// stays as touched.
				x = x * mRadius / distance;
				y = y * mRadius / distance;
				distance = mRadius;
			}
			mMarkerX = x;
			mMarkerY = y;
			invalidate();

			// Screen y grows downward, so atan2 runs clockwise, the same way as the sweep. Its
			// -180..180 result is moved to 0..360; for example, -90 (straight up) becomes 270.
			float hue = (float) Math.toDegrees(Math.atan2(y, x));
			if (hue < 0) {
				hue += 360;
			}
			float saturation = distance / mRadius;
			int originalColor = Color.HSVToColor(new float[] { hue, 1f, 1f });
			int color = Color.HSVToColor(new float[] { hue, saturation, 1f });
			if (mListener != null) {
				mListener.onColorChanged(color, originalColor, saturation);
			}
			// Consuming ACTION_DOWN is what makes the view receive the MOVE and UP events of the
			// same touch.
			return true;
		}
		return super.onTouchEvent(event);
	}
}
