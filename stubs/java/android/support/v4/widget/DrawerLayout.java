// Stands in for android.support.v4.widget.DrawerLayout (support-v4 after r7): a frame whose child
// with layout_gravity start is a drawer that slides in over the content and out again, reporting
// the slide offset (0 closed .. 1 open) to its DrawerListener.
package android.support.v4.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
	public static final int STATE_IDLE = 0;
	public static final int STATE_SETTLING = 2;

	private static final long SLIDE_DURATION = 250;

	private DrawerListener mListener;
	private float mOffset;
	private float mTarget;
	private ValueAnimator mAnimator;

	public interface DrawerListener {
		void onDrawerSlide(View drawerView, float slideOffset);

		void onDrawerOpened(View drawerView);

		void onDrawerClosed(View drawerView);

		void onDrawerStateChanged(int newState);
	}

	public DrawerLayout(Context context) {
		this(context, null);
	}

	public DrawerLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawerListener(DrawerListener listener) {
		mListener = listener;
	}

	public void openDrawer(int gravity) {
		openDrawer(findDrawer(gravity));
	}

	public void openDrawer(View drawerView) {
		slideTo(drawerView, 1f);
	}

	public void closeDrawer(int gravity) {
		closeDrawer(findDrawer(gravity));
	}

	public void closeDrawer(View drawerView) {
		slideTo(drawerView, 0f);
	}

	public boolean isDrawerOpen(int gravity) {
		return isDrawerOpen(findDrawer(gravity));
	}

	/**
	 * Open from the moment openDrawer was called until closeDrawer is.
	 */
	public boolean isDrawerOpen(View drawerView) {
		// The support library reports a drawer as open only once the slide has finished. This stub
		// reports it as open as soon as the target is set.
		return drawerView != null && mTarget == 1f;
	}

	private View findDrawer(int gravity) {
		int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childGravity = ((LayoutParams) child.getLayoutParams()).gravity;
			if ((Gravity.getAbsoluteGravity(childGravity, getLayoutDirection())
					& Gravity.HORIZONTAL_GRAVITY_MASK) == wanted) {
				return child;
			}
		}
		return null;
	}

	private View findStartDrawer() {
		return findDrawer(Gravity.START);
	}

	private void slideTo(final View drawerView, final float target) {
		// A missing drawer is ignored here. The support library's openDrawer and closeDrawer by
		// gravity throw IllegalArgumentException when no drawer has that gravity.
		if (drawerView == null) {
			return;
		}
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mTarget = target;
		if (mListener != null) {
			mListener.onDrawerStateChanged(STATE_SETTLING);
		}
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(SLIDE_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset(drawerView, (Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCanceled) {
					return;
				}
				setOffset(drawerView, target);
				if (mListener != null) {
					mListener.onDrawerStateChanged(STATE_IDLE);
					if (target == 1f) {
						mListener.onDrawerOpened(drawerView);
					} else {
						mListener.onDrawerClosed(drawerView);
					}
				}
			}
		});
		mAnimator.start();
	}

	private void setOffset(View drawerView, float offset) {
		mOffset = offset;
		placeDrawer(drawerView);
		if (mListener != null) {
			mListener.onDrawerSlide(drawerView, offset);
		}
	}

	/**
	 * Shifts the drawer left by the part of its width that is still closed.
	 */
	private void placeDrawer(View drawerView) {
		drawerView.setTranslationX(-drawerView.getWidth() * (1f - mOffset));
		drawerView.setVisibility(mOffset > 0f ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only the start drawer is placed. The support library also lays out a drawer at the end
		// edge.
		View drawer = findStartDrawer();
		if (drawer != null) {
			placeDrawer(drawer);
		}
	}

	/**
	 * While the drawer is open, a touch outside it closes the drawer and goes no further.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View drawer = findStartDrawer();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && drawer != null && mOffset > 0f
				&& ev.getX() > drawer.getRight() + drawer.getTranslationX()) {
			closeDrawer(drawer);
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// There is no dragging. The drawer moves only through openDrawer and closeDrawer, not by
		// swiping from the edge as in the support library.
		return mOffset > 0f || super.onTouchEvent(ev);
	}
}
