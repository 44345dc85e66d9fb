package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Camera button whose image is drawn turned against the device orientation, so it stays upright.
 * As the shutter it also reports press (focus) and click to an OnShutterButtonListener. The
 * drawables are used as set (callers compare getDrawable() with their own instances).
 */
public class RotateImageView extends ImageView {

	public interface OnShutterButtonListener {
		/** Called when the pressed state changes: true on press, false on release. */
		void onShutterButtonFocus(RotateImageView v, boolean pressed);

		void onShutterButtonClick(RotateImageView v);
	}

	private int mDegree = 0;
	private OnShutterButtonListener mShutterListener;
	private boolean mOldPressed;

	public RotateImageView(Context context) {
		super(context);
	}

	public RotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param degree device orientation, 0/90/180/270; the image is turned back by it
	 */
	public void setDegree(int degree) {
		if (degree == mDegree)
			return;
		mDegree = degree;
		invalidate();
	}

	public void setOnShutterButtonListener(OnShutterButtonListener listener) {
		mShutterListener = listener;
		// A shutter must get clicks even when the layout does not declare it clickable.
		setClickable(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		final boolean pressed = isPressed();
		// drawableStateChanged runs for any state change (focus, enabled and so on). Only changes
		// of pressed are reported, once each.
		if (pressed != mOldPressed) {
			mOldPressed = pressed;
			if (pressed) {
				callShutterButtonFocus(true);
			} else {
				// The release is reported after performClick has run, so a snap on click comes
				// before the focus is let go.
				post(new Runnable() {
					@Override
					public void run() {
						callShutterButtonFocus(false);
					}
				});
			}
		}
	}

	private void callShutterButtonFocus(boolean pressed) {
		if (mShutterListener != null) {
			mShutterListener.onShutterButtonFocus(this, pressed);
		}
	}

	@Override
	public boolean performClick() {
		// super runs first, so a plain OnClickListener fires before the shutter click.
		boolean result = super.performClick();
		if (mShutterListener != null) {
			mShutterListener.onShutterButtonClick(this);
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// An upright image skips the save, rotate and restore.
		if (mDegree == 0) {
			super.onDraw(canvas);
			return;
		}
		canvas.save();
		// The image is turned about its centre by the negative degree: with the device at 90, the
		// image is drawn at -90.
		canvas.rotate(-mDegree, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
