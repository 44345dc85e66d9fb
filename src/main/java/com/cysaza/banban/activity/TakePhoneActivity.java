/*
 * Runs a portrait photo screen that shows a live camera preview, takes pictures, and lets the user
 * zoom, toggle flash, change the aspect ratio and switch cameras. onResume and surfaceCreated open
 * the camera through CameraManager when none is held, and onPause releases it, so `camera` is null
 * whenever the activity is paused. openCamera sets up the focus manager and zoom state before
 * starting the preview, and surfaceChanged and updatePreviewSize later pick sizes for the chosen
 * ratio. Zoom can come from pinch, volume keys, plus/minus buttons or the vertical seek bar, and
 * all of these share mZoomValue. Photos and tap focus go through a PhotoManager that is created on
 * first use and dropped on pause or camera switch.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.focusmode.RotateLayout;
import com.cysaza.banban.focusmode.old.FocusManager;
import com.cysaza.banban.photo.CameraManager;
import com.cysaza.banban.photo.PhotoManager;
import com.cysaza.banban.ui.RotateImageView;
import com.cysaza.banban.ui.VerticalSeekBar;
import com.cysaza.banban.ui.VideoPreview;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.PhoneUtil;
import com.cysaza.banban.util.VersionUtils;

import java.io.IOException;
import java.util.List;

/**
 * Acts as its own surface, click, touch, shutter, seek bar and focus listener, so all of these
 * callbacks share the fields below.
 */
public class TakePhoneActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener, View.OnTouchListener,
		FocusManager.Listener, RotateImageView.OnShutterButtonListener,
		SeekBar.OnSeekBarChangeListener {
	RotateImageView rivHome, rivScale, rivLastThumb, rivFlashmode,
			sbTakePhoto;
	BanbanApp app;
	VideoPreview videoView;
	SurfaceHolder surfaceHolder;
	Drawable dHasSound, dNoSound, dFlashOn, dFlashOff;
	final private double FOURTHREE = 4.0 / 3.0;// width & height ratio
	final private double SIXTEENNINE = 16.0 / 9.0;
	/**
	 * Multiplier from preview width to height, either FOURTHREE or SIXTEENNINE. The camera_scale
	 * button compares it with == and swaps it, which works because it is only ever assigned one of
	 * these two constants.
	 */
	double widthHeightScale = FOURTHREE;
	final private boolean VIDEO = false, PHOTO = true;
	private boolean mFirstTimeInitialized;
	private boolean mIsImageCaptureIntent;
	/**
	 * Holds the value from BitmapUtil.roundOrientation. It is passed to takePhoto and
	 * FocusManager.initialize, so a photo follows the last known tilt even when the device then
	 * points at floor or sky.
	 */
	private int mLastOrientation = 0;// save current system orientation
	private OrientationEventListener mOrientationListener;
	private static final int PREVIEW_STOPPED = 0, IDLE = 1, FOCUSING = 2,
			SNAPSHOT_IN_PROGRESS = 3;
	/**
	 * Index of the opened camera, only 0 or 1. switchCamera flips it, and it is also handed to
	 * every new PhotoManager.
	 */
	int camIdx = 0;
	PhotoManager photoMgr;
	private boolean isFlashMode = false, mZoomSupported;
	private int  mZoomMax, mZoomLevel = 0, mStateZoom,
			// target zoom value for smooth zoom
			mTargetZoomValue;
	/**
	 * The two flags decide whether the preview is hidden in onPause and shown again in onResume.
	 * unTouched starts true and is cleared whenever the user leaves through home, back, the video
	 * switch or the thumbnail. The power key sets leaveCurrentPage.
	 */
	private boolean leaveCurrentPage = false, unTouched = true;
	// a smooth zoom runs: the zoom listener has not reported it stopped yet
	private boolean mSmoothZooming;
	Camera camera;
	RotateLayout mFocusFrame;
	FocusManager mFocusManager;
	private int mCameraState = PREVIEW_STOPPED;
	private boolean mSnapshotOnIdle = false;
	VerticalSeekBar verticalSeekBar;
	GestureDetector mGestureDetector;

	/**
	 * Stays false until surfaceChanged has read the camera's flash modes, and the flash button
	 * does nothing while it is false.
	 */
	boolean isFlashSupport;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		app = (BanbanApp) getApplication();
		String[] defaultFocusModes = getResources().getStringArray(
				R.array.pref_camera_focusmode_default_array);
		// FocusManager exists only on Ice Cream Sandwich and later. Every later use checks it for
		// null, so on older devices focus and the shutter-button focus path are skipped.
		if (VersionUtils.hasIceCreamSandwich())
			mFocusManager = new FocusManager(defaultFocusModes);
		mGestureDetector = new GestureDetector(this,
				new ZoomGestureListener());
		// Must run after mFocusManager is created, because initViews passes the preview's top
		// margin to it.
		initViews();
		Toast.makeText(this, R.string.video_toast, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index, so the second finger's ACTION_POINTER_DOWN matches its
		// case.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			// Each two-finger move changes zoom by exactly one step in the direction the spacing
			// changed, whatever the distance. For example, oldDist 200 and newDist 203 gives one
			// step in, and an equal spacing changes nothing.
			if (event.getPointerCount() == 2) {
				float newDist = spacing(event);
				float zoomDist = newDist - oldDist;
				if (zoomDist > 0) {
					if (mZoomValue < mZoomMax) {
						mZoomValue++;
						GestureZoomIn();
					}
				} else if (zoomDist < 0) {
					if (mZoomValue > 0) {
						mZoomValue--;
						GestureZoomOut();
					}
				}
				// The baseline moves with every event, so the next step compares against this move
				// rather than the first touch.
				oldDist = newDist;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				// Sets the baseline spacing as soon as the second finger lands, so the first move
				// compares against a real distance.
				oldDist = spacing(event);
				midPoint = new PointF();
				midPoint(midPoint, event);
			}
			break;
		}
		// The event always goes on to the gesture detector, so a single tap reaches
		// ZoomGestureListener for tap focus.
		return !mGestureDetector.onTouchEvent(event) ? true
				: mGestureDetector.onTouchEvent(event);
	}

	PointF midPoint;
	float oldDist;

	/**
	 * Returns the Euclidean distance between pointers 0 and 1, for example 50 for points (0,0) and
	 * (30,40). Callers check for two pointers before calling it.
	 */
	private float spacing(MotionEvent event) {// get distance between points
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		// Averages the two pointer positions, so (100,200) and (300,400) give (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	public void onAutoFocus(boolean focused) {
		// The focus result from the camera is passed on to the focus manager.
		if (mFocusManager != null) {
			mFocusManager.onAutoFocus(focused, true);
		}
	}

	public void onShutter() {
		if (mFocusManager != null) {
			mFocusManager.onShutter();
		}
	}

	/**
	 * Sizes the preview to the full screen width and a height from the ratio, then centres it. For
	 * example, a 1080x1920 screen at 4:3 gives a 1080x1440 view and a top margin of (1920-1440)/2
	 * = 240 for the focus manager.
	 */
	private void initViews() {
		verticalSeekBar = (VerticalSeekBar) findViewById(R.id.verticalSb);
		verticalSeekBar.setOnSeekBarChangeListener(this);
		findViewById(R.id.iv_minius).setOnClickListener(this);
		findViewById(R.id.iv_plus).setOnClickListener(this);
		mFocusFrame = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
		videoView = (VideoPreview) findViewById(R.id.videoView);
		videoView.setOnTouchListener(this);
		int viewWidth = getScreenSize()[0];
		int viewHeight = (int) (widthHeightScale * viewWidth);
		Log.i("view", "width " + viewWidth + " height " + viewHeight);
		RelativeLayout.LayoutParams lpVideoView = new RelativeLayout.LayoutParams(
				viewWidth, viewHeight);
		lpVideoView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		videoView.setLayoutParams(lpVideoView);
		if (mFocusManager != null) {
			mFocusManager.setVideoViewTopMargin((getScreenSize()[1] - viewHeight) / 2);
		}

		surfaceHolder = videoView.getHolder();
		surfaceHolder.addCallback(this);
		// Devices before Android 3.0 need push buffers for a camera preview surface, and later
		// versions ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		ImageView toVideo = (ImageView) findViewById(R.id.camera_switch);
		toVideo.setOnClickListener(this);
		rivHome = (RotateImageView) findViewById(R.id.riv_home);
		rivFlashmode = (RotateImageView) findViewById(R.id.riv_flashmode);
		// The flash icon starts from the flash choice saved in the application, not from the
		// camera, which is not open yet.
		isFlashMode = app.getPhotoFlashMode();
		String flashMode = getFlashMode(isFlashMode);
		dFlashOn = getResources().getDrawable(R.drawable.iv_flash_on_bg);
		dFlashOff = getResources().getDrawable(R.drawable.iv_flash_off_bg);
		if (flashMode.equals(Camera.Parameters.FLASH_MODE_ON)) {
			rivFlashmode.setImageDrawable(dFlashOn);
		} else {
			rivFlashmode.setImageDrawable(dFlashOff);
		}
		rivHome.setOnClickListener(this);
		rivFlashmode.setOnClickListener(this);
		rivLastThumb = (RotateImageView) findViewById(R.id.pic_thumb);
		// The thumbnail stays disabled until retakePic shows a photo, so the import screen cannot
		// be opened before a picture exists.
		rivLastThumb.setEnabled(false);
		rivLastThumb.setOnClickListener(this);
		dHasSound = getResources().getDrawable(R.drawable.sound_has);
		dNoSound = getResources().getDrawable(R.drawable.sound_no);
		sbTakePhoto = (RotateImageView) findViewById(R.id.shutter_button);
		sbTakePhoto.setOnShutterButtonListener(this);
		rivScale = (RotateImageView) findViewById(R.id.camera_scale);
		rivScale.setOnClickListener(this);
		findViewById(R.id.iv_switch_camera).setOnClickListener(this);
		// The icons start upright until the orientation listener reports a tilt.
		setFirstOrientationIndicator();
	}

	/**
	 * Needs a non-null camera because it reads the current parameters. openCamera calls it after
	 * setting the preview display and before startPreview, and the calls to the focus manager run
	 * in that order.
	 */
	private void initializeFocusManager() {
		if (mFocusManager != null) {
			mFocusManager.onPreviewStarted();
			mFocusManager.initializeParameters(camera.getParameters());
			mFocusManager.initialize(mFocusFrame, videoView, this,
					false, mLastOrientation);
			mFocusManager.resetTouchFocus();
		}

	}

	private void setFirstOrientationIndicator() {
		rivScale.setDegree(0);
		rivHome.setDegree(0);
		rivFlashmode.setDegree(0);
		sbTakePhoto.setDegree(0);
		rivLastThumb.setDegree(0);
	}

	/**
	 * switch to video mode from photo mode and start takevideoactivity
	 **/
	private boolean switchToVideoMode() {
		// Clearing unTouched marks a deliberate exit, so onPause leaves the preview visible.
		unTouched = false;
		Intent iVideo = new Intent(TakePhoneActivity.this,
				TakeVideoActivity.class);
		startActivity(iVideo);
		// Passing 0 for both animations makes the change to the video screen instant.
		overridePendingTransition(0, 0);
		finish();
		return true;
	}

	private void initializeFirstTime() {
		// Only the first call creates the listener. onResume relies on this because it calls
		// enable on mOrientationListener right after.
		if (mFirstTimeInitialized)
			return;
		// Orientation changed, set the view.
		mOrientationListener = new OrientationEventListener(TakePhoneActivity.this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// We keep the last known orientation. So if the user
				// first orient the
				// camera then point the camera to floor or sky, we still
				// have the
				// correct orientation.
				if (orientation == ORIENTATION_UNKNOWN)
					return;

				int roundOrientation = BitmapUtil.roundOrientation(orientation);
				// The icons only turn when the rounded value differs from the stored one, so
				// repeated readings in the same position do nothing.
				if (roundOrientation != mLastOrientation) {
					mLastOrientation = roundOrientation;
					if (!mIsImageCaptureIntent) {
						setOrientationIndicator(mLastOrientation);
					}

				}
			}
		};
		mOrientationListener.enable();
		mFirstTimeInitialized = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		initializeFirstTime();
		mOrientationListener.enable();
		// Both this call and surfaceCreated open the camera only when none is held, so whichever
		// runs second does nothing.
		startCameraIfNull(camIdx);
		// Shows the preview again and resets both flags after a pause that hid it.
		if (leaveCurrentPage || unTouched) {
			videoView.setVisibility(View.VISIBLE);
			leaveCurrentPage = false;
			unTouched = true;
		}
	}

	private void startCameraIfNull(int cameraId) {
		if (null == camera) {
			openCamera(surfaceHolder, cameraId);
		}
	}

	private void switchCamera() {
		// Swaps 0 and 1 only. Any other index would stay as it is.
		if (camIdx == 0) {
			camIdx = 1;
		} else if (camIdx == 1) {
			camIdx = 0;
		}
		// Releases the current camera before opening the other one, and openCamera only opens when
		// camera is null.
		if (camera != null) {
			CameraManager.instance().release();
			camera = null;
		}
		openCamera(surfaceHolder, camIdx);
		// The old PhotoManager was built for the previous camera and index. Dropping it makes the
		// next shutter or focus build a new one.
		photoMgr = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The orientation listener, the camera and the photo manager are released on every pause.
		// onResume enables the listener again, and onResume or surfaceCreated reopens the camera.
		mOrientationListener.disable();
		if (photoMgr != null) {
			photoMgr.freeResource();
			photoMgr = null;
		}
		if (camera != null) {
			CameraManager.instance().release();
			camera = null;
			// Tells the focus manager the camera is gone, so it does not keep using the released
			// object.
			if (mFocusManager != null) {
				mFocusManager.onCameraReleased();
			}
		}
		if (mFocusManager != null) {
			mFocusManager.removeMessages();
		}
		// The preview view is hidden only when the user went home, pressed back, used the power
		// key, or never left by the in-app buttons.
		if (leaveCurrentPage || unTouched) {
			videoView.setVisibility(View.GONE);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After the first call this does nothing, so a configuration change keeps the existing
		// orientation listener.
		initializeFirstTime();
	}

	/**
	 * Sets the orientation indicator to the given orientation. Item will always
	 * be drawn in standard portrait orientation. Length of top/left column is
	 * considered as x. Imagine the standard portrait has the orientation 0.
	 */

	private void setOrientationIndicator(int degree) {
		rivScale.setDegree(degree);
		rivHome.setDegree(degree);
		rivFlashmode.setDegree(degree);
		sbTakePhoto.setDegree(degree);
		rivLastThumb.setDegree(degree);
	}

	/** Shows the thumbnail of the last photo and restarts the preview */
	public void retakePic(Bitmap lastPic) {
		// Needs an open camera. It shows a small thumbnail of the given bitmap and enables the
		// thumbnail button.
		rivLastThumb.setImageBitmap(BitmapUtil.createSmallThumb(lastPic));
		rivLastThumb.setEnabled(true);
		// An Android camera stops its preview after taking a picture, so it is restarted here.
		camera.stopPreview();
		camera.startPreview();
	}

	private String getFlashMode(boolean isFlashOn) {
		// Turns the saved flash choice into the Camera.Parameters flash string, either on or off.
		return isFlashOn ? Camera.Parameters.FLASH_MODE_ON
				: Camera.Parameters.FLASH_MODE_OFF;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (camera != null) {
			// Picks preview and picture sizes for the new surface size and the current ratio using
			// PhoneUtil.getOptimalPreviewSize. It also sets JPEG at quality 100 and applies the
			// saved flash choice, all in one parameters object.
			Camera.Parameters parameters = camera.getParameters();
			List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		    Camera.Size optimalSize = PhoneUtil.getOptimalPreviewSize(sizes,
					width, height, widthHeightScale);
			parameters.setPreviewSize(optimalSize.width, optimalSize.height);
			Log.i("view", "preview size " + optimalSize.width + "  "
					+ optimalSize.height);
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setJpegQuality(100);

			List<String> flashModes = parameters.getSupportedFlashModes();
			// && binds tighter than ||, so flash counts as unsupported when the list is null or
			// holds only the off mode.
			if (flashModes == null || flashModes.size() == 1
					&& flashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
				// The OFF-only mode is not really supported.
				isFlashSupport = false;
			} else {
				isFlashSupport = true;
			}
			parameters.setFlashMode(getFlashMode(app.getPhotoFlashMode()));

			sizes = parameters.getSupportedPictureSizes();
			optimalSize = PhoneUtil.getOptimalPreviewSize(sizes, width, height,
					widthHeightScale);
			if (null != optimalSize) {
				parameters.setPictureSize(optimalSize.width, optimalSize.height);
			} else {
				// With no matching picture size it returns before setParameters, so none of the
				// changes above reach the camera.
				return;
			}
			camera.setParameters(parameters);
			try {
				// The preview is restarted on this holder so it runs with the parameters just
				// applied.
				camera.stopPreview();
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a camera only when none is held, then turns the preview, sets up focus and zoom, and
	 * starts the preview. An IOException from setPreviewDisplay releases the camera and clears it,
	 * so the next startCameraIfNull tries again.
	 */
	public void openCamera(SurfaceHolder holder, int cameraId) {
		try {
			if (null == camera) {
				camera = CameraManager.instance().open(cameraId);
			}
			if (camera != null) {
				// A 90-degree display rotation shows the landscape sensor image upright in this
				// portrait layout, matching the 90 stored in surfaceCreated.
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);
				initializeFocusManager();
				initializeZoom();
				camera.startPreview();
			}
		} catch (IOException e) {
			CameraManager.instance().release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Records the 90-degree camera rotation in the application before the camera is opened.
		app.setCameraRotate(90);
		startCameraIfNull(camIdx);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	private void updateCameraFlashMode() {
		// Reads the choice saved in the application, not isFlashMode, so onClick saves the new
		// value before calling this.
		if (null != camera) {
			Camera.Parameters p = camera.getParameters();
			String strFlashMode = getFlashMode(app.getPhotoFlashMode());
			p.setFlashMode(strFlashMode);
			camera.setParameters(p);
		}
	}

	@Override
	public void onClick(final View v) {
		// The video switch is handled in a switch of its own. The second switch has no case for
		// that id, so only switchToVideoMode runs for it.
		switch (v.getId()) {
		case R.id.camera_switch:// swith to video mode from photo mode
			switchToVideoMode();
			break;
		}
		switch (v.getId()) {
		case R.id.riv_home:// go till main activity
			unTouched = false;
			finish();
			break;
		case R.id.riv_flashmode:// change flash mode of camera
			if (isFlashSupport) {
				isFlashMode = !isFlashMode ? true : false;
				((RotateImageView) v)
						.setImageDrawable(isFlashMode ? dFlashOn : dFlashOff);
				app.setPhotoFlashMode(isFlashMode);
				updateCameraFlashMode();
			}
			break;
		case R.id.shutter_button:// take photo
			// A new shot is refused with a toast while the previous photo is still being saved.
			if (photoMgr != null && !photoMgr.isSaveFinished()) {
				Toast.makeText(this, getString(R.string.wait_save_bitmap_toast),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The PhotoManager is created on first use with the current camera and index, and
			// takePhoto gets the last known orientation.
			if (photoMgr == null)
				photoMgr = new PhotoManager(camera, this, camIdx);
			photoMgr.takePhoto(mLastOrientation);
			break;
		case R.id.camera_scale:// change scale of camera preview
			if (widthHeightScale == FOURTHREE) {
				widthHeightScale = SIXTEENNINE;
				rivScale.setImageResource(R.drawable.iv_six_nine);
			} else {
				widthHeightScale = FOURTHREE;
				rivScale.setImageResource(R.drawable.iv_four_three);
			}
			// Applies the new ratio to both the camera preview size and the view's layout.
			updatePreviewSize();
			break;
		case R.id.pic_thumb:// open ImportFile Activity
			if (photoMgr != null && !photoMgr.isSaveFinished()) {
				Toast.makeText(this, getString(R.string.wait_save_bitmap_toast),
						Toast.LENGTH_SHORT).show();
				return;
			}
			unTouched = false;
			Intent iLocalImport = new Intent(TakePhoneActivity.this,
					ImportFileActivity.class);
			startActivity(iLocalImport);
			break;
		case R.id.iv_switch_camera:// switch camera
			switchCamera();
			break;
		case R.id.iv_minius:
			// The minus and plus buttons jump straight to zoom 0 or to mZoomMax. With smooth zoom
			// this runs as one smooth zoom to the end value.
			mZoomValue = 0;
			onZoomValueChanged(mZoomValue);
			break;
		case R.id.iv_plus:
			mZoomValue = mZoomMax;
			onZoomValueChanged(mZoomValue);
			break;
		}
	}

	/**
	 * Current zoom index, from 0 to mZoomMax. Pinch and volume keys step it before calling
	 * GestureZoomIn or GestureZoomOut, and the zoom listener and seek bar overwrite it.
	 */
	private int mZoomValue; // The current zoom value.

	private void GestureZoomIn() {
		// The caller has already moved mZoomValue by one step. This only applies that step when
		// zoom is supported.
		if (!mZoomSupported || mZoomValue > mZoomMax)
			return;
		onZoomValueChanged(mZoomValue);
	}

	private void GestureZoomOut() {
		if (!mZoomSupported || mZoomValue < 0)
			return;
		onZoomValueChanged(mZoomValue);
	}

	@SuppressLint("NewApi")
	private void updatePreviewSize() {

		// Picks a preview size from the screen size rather than the surface size. The view width
		// is the shorter screen side, and the height is previewWidth * viewWidth / previewHeight
		// because the preview is rotated by 90 degrees. For example, a 1920x1080 preview on a
		// 1080-wide view gives a height of 1920.
		if (null == camera)
			return;
		Camera.Parameters parameters = camera.getParameters();
		int screenWidth = getScreenSize()[0];
		int screenHeight = getScreenSize()[1];
		List<Camera.Size> sizePreview = parameters.getSupportedPreviewSizes();
		for (Camera.Size s : sizePreview) {
			Log.i("view", "support preview " + s.width + " " + s.height);
		}
		Camera.Size optimalPreviewSize = PhoneUtil.getOptimalPreviewSize(
				sizePreview, screenWidth, screenHeight, widthHeightScale);
		if (null != optimalPreviewSize) {
			parameters.setPreviewSize(optimalPreviewSize.width,
					optimalPreviewSize.height);
			Log.i("view", "update previewsize " + optimalPreviewSize.width
					+ "   " + optimalPreviewSize.height);
			// The preview is stopped before the new size is applied and started again at the end.
			// The picture size is left unchanged.
			camera.stopPreview();
			camera.setParameters(parameters);
			int viewWidth = Math.min(screenWidth, screenHeight);// 宽取屏幕宽和屏幕高中的小值
			int viewHeight = optimalPreviewSize.width * viewWidth
					/ optimalPreviewSize.height;
			Log.i("view", "update width " + viewWidth + " height " + viewHeight);
			RelativeLayout.LayoutParams lpVideoView = new RelativeLayout.LayoutParams(
					viewWidth, viewHeight);
			lpVideoView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(lpVideoView);

			int topMargin = (getScreenSize()[1] - viewHeight) / 2;
			// A view taller than the screen would give a negative margin, so the margin is clamped
			// to 0.
			if (topMargin < 0)
				topMargin = 0;
			if (mFocusManager != null)
				mFocusManager.setVideoViewTopMargin(topMargin);
			camera.startPreview();
		}
	}

	private int[] getScreenSize() {
		// Returns the default display's size in pixels as {width, height}.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int[] size = new int[] { dm.widthPixels, dm.heightPixels };
		Log.i("view", "screen width " + dm.widthPixels + " height "+ dm.heightPixels);
		return size;
	}

	private void onZoomValueChanged(int index) {
		// A camera without zoom (maximum 0) is left as it is.
		if (!mZoomSupported)
			return;
		if (mSmoothZoomSupported) {
			// Smooth zoom runs one request at a time. A new target first stops the running zoom.
			// The zoom listener's "stopped" callback then restarts it toward the latest target.
			// With no zoom running, a zoom starts if the camera is not already at the target.
			if (mTargetZoomValue != index && mSmoothZooming) {
				mTargetZoomValue = index;
				camera.stopSmoothZoom();
			} else if (!mSmoothZooming && camera.getParameters().getZoom() != index) {
				mTargetZoomValue = index;
				mSmoothZooming = true;
				camera.startSmoothZoom(index);
			}
		} else {
			// Without smooth zoom the index is applied at once. The seek bar shows it as a
			// percentage, so zoom 10 of 30 puts the bar at 33.
			mZoomValue = index;
			Camera.Parameters mParameters = camera.getParameters();
			mParameters.setZoom(mZoomValue);
			camera.setParameters(mParameters);
			// adjust progress of verticalseekbar
			verticalSeekBar.setProgressAndThumb(mZoomValue * 100 / mZoomMax);
		}
	}

	private boolean mSmoothZoomSupported = false;

	/**
	 * Runs on every camera open, because each camera has its own maximum zoom and smooth-zoom
	 * support. It resets mSmoothZooming since a newly opened camera has no zoom running.
	 */
	private void initializeZoom() {
		if (camera != null) {
			final Camera.Parameters mParameters = camera.getParameters();
			mZoomSupported = mParameters.isZoomSupported();
			if (!mZoomSupported) {
				return;
			} else {
				mZoomMax = mParameters.getMaxZoom();
				mStateZoom = mZoomMax / 4;
				mSmoothZoomSupported = mParameters.isSmoothZoomSupported();
				mSmoothZooming = false;
				// The listener is registered only when zoom is supported, and it writes every
				// reported step back into mZoomValue.
				camera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
					@Override
					public void onZoomChange(int zoomValue, boolean stopped,
							Camera camera) {
						// Each zoom step updates the seek bar and stores the value in the camera's
						// current parameters. This keeps later setParameters calls from resetting zoom.
						mZoomValue = zoomValue;
						// adjust progress of verticalseekbar
						verticalSeekBar.setProgressAndThumb(mZoomValue * 100
								/ mZoomMax);
						Camera.Parameters parameters = camera.getParameters();
						parameters.setZoom(zoomValue);
						camera.setParameters(parameters);
						// A zoom that stopped short of the target was stopped by
						// onZoomValueChanged for a newer target, so it restarts toward that
						// target. Otherwise the zoom is finished and the flag is cleared.
						if (stopped && zoomValue != mTargetZoomValue) {
							camera.startSmoothZoom(mTargetZoomValue);
						} else if (stopped) {
							mSmoothZooming = false;
						}
					}

				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen as a deliberate exit, so onPause leaves the preview visible.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			unTouched = false;
			finish(); // back to main activity page
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_POWER) {
			// The power key marks the next pause as leaving the page, so onPause hides the
			// preview.
			leaveCurrentPage = true;
		}
		/** 检测音量按键 */
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// The volume keys step zoom by one and are always consumed, even at the limits, so
			// they never change the volume here.
			if (mZoomValue > 0) {
				mZoomValue--;
				GestureZoomOut();
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mZoomValue < mZoomMax) {
				mZoomValue++;
				GestureZoomIn();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void startFaceDetection() {

	}

	@Override
	public void stopFaceDetection() {

	}

	@Override
	public void setFocusParameters() {

	}

	@Override
	public void autoFocus() {
		if (photoMgr == null) {
			photoMgr = new PhotoManager(camera, this, camIdx);
		}
		photoMgr.takeFocus();

	}

	@Override
	public void cancelAutoFocus() {
		if (camera != null) {
			camera.cancelAutoFocus();
		}
	}

	@Override
	public boolean capture() {
		boolean capture;
		if ((mCameraState == SNAPSHOT_IN_PROGRESS) || camera == null) {
			capture = false;
		} else {
			if (photoMgr == null) {
				photoMgr = new PhotoManager(camera, this, camIdx);
			}
			photoMgr.takePhoto(mLastOrientation);
			capture = true;
		}
		return capture;
	}

	/** Called when shutter button is focused. */
	@Override
	public void onShutterButtonFocus(RotateImageView ri, boolean pressed) {
		// Passes shutter press and release to the focus manager, so focus can start while the
		// shutter is held down.
		if (mFocusManager != null) {
			if (pressed) { // Focus key down.
				mFocusManager.onShutterDown();
			} else { // Focus key up.
				mFocusManager.onShutterUp();
			}
		}
	}

	/** Called when the shutter button is clicked. */
	@Override
	public void onShutterButtonClick(RotateImageView dummy) {
		// Does nothing without a focus manager. A click during focus-then-snap or during a
		// snapshot is only recorded in mSnapshotOnIdle.
		if (mFocusManager == null)
			return;
		if (mFocusManager.isFocusingSnapOnFinish()
				|| mCameraState == SNAPSHOT_IN_PROGRESS) {
			mSnapshotOnIdle = true;
			return;
		}
		mSnapshotOnIdle = false;
		mFocusManager.doSnap();
	}

	/**
	 * 调节缩放倍数
	 */
	private void zoomValueChangedByUser(int index) {
		// Sets zoom on the camera directly, without smooth zoom, and leaves the seek bar alone
		// because the bar started the change.
		if (null == camera)
			return;
		mZoomValue = index;
		Camera.Parameters mParameters = camera.getParameters();
		mParameters.setZoom(mZoomValue);
		camera.setParameters(mParameters);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Seek bar progress runs 0 to 100 and maps linearly onto the zoom index. For example, with
		// mZoomMax 30, progress 50 gives zoom 15. It is rounded, so the percentage the bar is set to
		// for a zoom step maps back to that step.
		int zoomValue = (int) Math.round(mZoomMax * progress / 100.0);
		// fromUser is not checked, so any progress change reported to this listener also sets the
		// zoom.
		zoomValueChangedByUser(zoomValue);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Handles only single taps from the detector, sending them to the focus manager for tap focus.
	 * Pinch zoom is handled in onTouch itself.
	 */
	private class ZoomGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Perform the tap autofocus when
			// 1. camera is initiated (not null) and
			// 2. The FocusManager is ready
			return camera != null && mFocusManager != null ? mFocusManager
					.onTouch(e) : super.onSingleTapUp(e);
		}
	}
}
