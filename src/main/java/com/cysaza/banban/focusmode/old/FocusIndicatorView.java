/*
 * A view that shows camera-focus progress by swapping its background drawable for each focus
 * state. When focusing starts, it also plays a scale animation on a rotate layout that it looks up
 * in the hosting activity.
 */
package com.cysaza.banban.focusmode.old;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cysaza.banban.R;
import com.cysaza.banban.focusmode.FocusIndicator;
import com.cysaza.banban.focusmode.RotateLayout;

public class FocusIndicatorView extends View implements FocusIndicator {
	Animation scaleAnim;

	RotateLayout rotateLayout;
	private Context context;

	public FocusIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void setDrawable(int resid) {
		setBackgroundDrawable(getResources().getDrawable(resid));
	}

	@Override
	public void showStart() {
		// Change the focus indicator.
		setDrawable(R.drawable.focus_focusing);

		// The layout and the animation are looked up once, on the first start, and then cached.
		// The context must be an Activity that contains this layout id, or the cast or the
		// startAnimation call fails.
		if (rotateLayout == null)
			rotateLayout = (RotateLayout) ((Activity) context)
					.findViewById(R.id.focus_indicator_rotate_layout);

		if (scaleAnim == null)
			scaleAnim = AnimationUtils.loadAnimation(context, R.anim.scale_anim);
		rotateLayout.startAnimation(scaleAnim);
	}

	@Override
	public void showSuccess(boolean timeout) {
		// Change the focus indicator.
		setDrawable(R.drawable.focus_focused);
	}

	@Override
	public void showFail(boolean timeout) {
		// Change the focus indicator.
		setDrawable(R.drawable.focus_focus_failed);
	}

	@Override
	public void clear() {
		// Removing the background hides the indicator, but the scale animation on the rotate
		// layout is not cancelled here.
		setBackgroundDrawable(null);
	}

}
