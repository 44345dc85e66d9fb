package com.cysaza.banban.focusmode.old;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cysaza.banban.focusmode.FocusIndicator;
import com.cysaza.banban.focusmode.RotateLayout;

import java.util.List;

/**
 * Focus state of the capture screens: tap-to-focus on the preview, focus while the shutter is
 * held, and the picture taken once a running focus ends. The camera calls go through the
 * Listener; the indicator is the first child of the rotate layout, placed by margins over the
 * tapped point of the preview.
 */
public class FocusManager {

	public interface Listener {
		void autoFocus();

		void cancelAutoFocus();

		/** Takes the picture; false if it could not be started. */
		boolean capture();

		void startFaceDetection();

		void stopFaceDetection();

		/** The focus spot changed; the camera parameters may be updated. */
		void setFocusParameters();
	}

	private static final int RESET_TOUCH_FOCUS = 0;
	// A focused spot is shown this long before the indicator goes back.
	private static final int RESET_TOUCH_FOCUS_DELAY = 3000;

	private static final int STATE_IDLE = 0;
	private static final int STATE_FOCUSING = 1;
	// Focusing, and the shutter was clicked: capture when the focus ends.
	private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
	private static final int STATE_SUCCESS = 3;
	private static final int STATE_FAIL = 4;

	private int mState = STATE_IDLE;
	private boolean mInitialized;
	// The indicator stands on a tapped point (not on the preview's centre).
	private boolean mTouchFocused;
	private boolean mAutoFocusSupported;
	private String mFocusMode;
	private final String[] mDefaultFocusModes;
	private int mVideoViewTopMargin;

	private RotateLayout mFocusIndicatorRotateLayout;
	private FocusIndicator mFocusIndicator;
	private View mPreviewFrame;
	private Listener mListener;

	/**
	 * The handler runs on the main looper, so the delayed reset touches the views on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RESET_TOUCH_FOCUS) {
				cancelAutoFocus();
			}
		}
	};

	/**
	 * @param defaultFocusModes focus modes in order of preference; the first the camera supports
	 *            is used
	 */
	public FocusManager(String[] defaultFocusModes) {
		mDefaultFocusModes = defaultFocusModes;
	}

	/**
	 * @param px distance from the top of the preview's parent to the top of the preview
	 */
	public void setVideoViewTopMargin(int px) {
		mVideoViewTopMargin = px;
	}

	public void onPreviewStarted() {
		mState = STATE_IDLE;
	}

	public void initializeParameters(Camera.Parameters parameters) {
		List<String> supported = parameters.getSupportedFocusModes();
		// If the camera reports no focus modes, autofocus counts as unsupported, and taps and the
		// shutter never start a focus.
		mAutoFocusSupported = supported != null
				&& supported.contains(Camera.Parameters.FOCUS_MODE_AUTO);
		// The camera's current mode is kept when it supports none of the preferred modes.
		mFocusMode = parameters.getFocusMode();
		if (supported != null) {
			for (String mode : mDefaultFocusModes) {
				if (supported.contains(mode)) {
					mFocusMode = mode;
					break;
				}
			}
		}
	}

	/**
	 * @param mirror whether the preview is mirrored (front camera). The indicator goes where the
	 *            user tapped either way; it would matter only for camera focus areas, which are not
	 *            set here.
	 * @param orientation device orientation the indicator is turned for
	 */
	public void initialize(RotateLayout focusIndicatorRotate, View previewFrame,
			Listener listener, boolean mirror, int orientation) {
		mFocusIndicatorRotateLayout = focusIndicatorRotate;
		// The first child must be a FocusIndicator; anything else fails the cast.
		mFocusIndicator = (FocusIndicator) focusIndicatorRotate.getChildAt(0);
		mPreviewFrame = previewFrame;
		mListener = listener;
		focusIndicatorRotate.setOrientation(orientation);
		// Until this runs, every public method that checks mInitialized does nothing.
		mInitialized = true;
	}

	/** Puts the indicator back on the preview's centre, hidden. */
	public void resetTouchFocus() {
		if (!mInitialized)
			return;
		mTouchFocused = false;
		ViewGroup.LayoutParams previewParams = mPreviewFrame.getLayoutParams();
		// This centres the indicator from the preview's layout-param size, so that size must be
		// set in pixels. MATCH_PARENT (-1) would give -0.5.
		moveIndicator(previewParams.width / 2f, previewParams.height / 2f);
		mFocusIndicator.clear();
		mListener.setFocusParameters();
		mListener.startFaceDetection();
	}

	/**
	 * Result of the camera's autofocus.
	 * 
	 * @param shutterButtonPressed true where a held shutter keeps the result until it is released;
	 *            otherwise the result is cleared after a while, as for a tapped spot
	 */
	public void onAutoFocus(boolean focused, boolean shutterButtonPressed) {
		if (mState == STATE_FOCUSING_SNAP_ON_FINISH) {
			mState = focused ? STATE_SUCCESS : STATE_FAIL;
			showResult(focused);
			// The picture is taken even when the focus failed.
			capture();
		} else if (mState == STATE_FOCUSING) {
			mState = focused ? STATE_SUCCESS : STATE_FAIL;
			showResult(focused);
			// A tapped spot, or a focus without a held shutter, is cleared after
			// RESET_TOUCH_FOCUS_DELAY. A held shutter keeps the result until onShutterUp.
			if (mTouchFocused || !shutterButtonPressed) {
				mHandler.sendEmptyMessageDelayed(RESET_TOUCH_FOCUS, RESET_TOUCH_FOCUS_DELAY);
			}
		}
		// In STATE_IDLE the focus was cancelled before its result came: nothing to show.
	}

	/** The picture has been taken: the indicator goes away. */
	public void onShutter() {
		resetTouchFocus();
	}

	public void onCameraReleased() {
		mState = STATE_IDLE;
		resetTouchFocus();
	}

	public void removeMessages() {
		mHandler.removeMessages(RESET_TOUCH_FOCUS);
	}

	/** Shutter pressed: focus first, unless a focus is already running or done. */
	public void onShutterDown() {
		if (!mInitialized)
			return;
		// A focus is started only from idle, so a focus already running goes on, and a result
		// still shown is reused by doSnap.
		if (needAutoFocusCall() && mState == STATE_IDLE) {
			autoFocus();
		}
	}

	/** Shutter released without a picture: a focus started by the shutter is dropped. */
	public void onShutterUp() {
		if (!mInitialized)
			return;
		// A spot chosen by tapping stays after the shutter is released; only a focus the shutter
		// started is dropped.
		if (needAutoFocusCall() && !mTouchFocused
				&& (mState == STATE_FOCUSING || mState == STATE_SUCCESS || mState == STATE_FAIL)) {
			cancelAutoFocus();
		}
	}

	public boolean isFocusingSnapOnFinish() {
		return mState == STATE_FOCUSING_SNAP_ON_FINISH;
	}

	/** Takes the picture now, or as soon as the running focus ends. */
	public void doSnap() {
		if (!mInitialized)
			return;
		// While a focus is running, the capture waits for onAutoFocus. From idle, success or fail,
		// or when no focus is needed, the picture is taken at once.
		if (needAutoFocusCall() && mState == STATE_FOCUSING) {
			mState = STATE_FOCUSING_SNAP_ON_FINISH;
		} else {
			capture();
		}
	}

	/** Tap on the preview (coordinates of the preview view): focus there. */
	public boolean onTouch(MotionEvent e) {
		// While a snap waits for its focus, taps are ignored so the capture keeps that focus.
		if (!mInitialized || mState == STATE_FOCUSING_SNAP_ON_FINISH || !mAutoFocusSupported)
			return false;
		// A focus still running or shown is dropped for the new spot.
		if (mState != STATE_IDLE) {
			// The listener is called directly: cancelAutoFocus() would move the indicator back to
			// the centre and restart face detection.
			mListener.cancelAutoFocus();
		}
		// A reset still queued from the last spot would clear the new one.
		mHandler.removeMessages(RESET_TOUCH_FOCUS);
		moveIndicator(e.getX(), e.getY());
		mTouchFocused = true;
		mListener.stopFaceDetection();
		mListener.setFocusParameters();
		autoFocus();
		return true;
	}

	private boolean needAutoFocusCall() {
		// Infinity, fixed and EDOF have no focus to run, so no autofocus call is made for them.
		return mAutoFocusSupported
				&& !(Camera.Parameters.FOCUS_MODE_INFINITY.equals(mFocusMode)
						|| Camera.Parameters.FOCUS_MODE_FIXED.equals(mFocusMode)
						|| Camera.Parameters.FOCUS_MODE_EDOF.equals(mFocusMode));
	}

	private void autoFocus() {
		// The state is set before the camera is asked, since the result may come at once.
		mState = STATE_FOCUSING;
		mFocusIndicator.showStart();
		mHandler.removeMessages(RESET_TOUCH_FOCUS);
		mListener.autoFocus();
	}

	private void cancelAutoFocus() {
		resetTouchFocus();
		mListener.cancelAutoFocus();
		mState = STATE_IDLE;
		mHandler.removeMessages(RESET_TOUCH_FOCUS);
	}

	private void capture() {
		// When the capture cannot start, the state is left as it was.
		if (mListener.capture()) {
			mState = STATE_IDLE;
			mHandler.removeMessages(RESET_TOUCH_FOCUS);
		}
	}

	private void showResult(boolean focused) {
		if (focused) {
			mFocusIndicator.showSuccess(false);
		} else {
			mFocusIndicator.showFail(false);
		}
	}

	/** Centres the indicator on (x, y) of the preview, by margins in the preview's parent. */
	private void moveIndicator(float x, float y) {
		View indicator = mFocusIndicatorRotateLayout;
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) indicator
				.getLayoutParams();
		// The margins are in the preview's parent. For example, with the preview at left 0, a tap
		// at x 200 and a 60 px indicator, leftMargin is 170.
		lp.leftMargin = mPreviewFrame.getLeft() + (int) x - indicator.getWidth() / 2;
		lp.topMargin = mVideoViewTopMargin + (int) y - indicator.getHeight() / 2;
		indicator.setLayoutParams(lp);
	}
}
