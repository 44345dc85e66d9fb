/*
 * Records camera video in one or more segments, with a time limit, pause and resume, torch, mute,
 * aspect toggle, zoom and tap-to-focus. The camera comes from the shared CameraManager when the
 * surface is created or the activity resumes, and is released in onPause or on the back key.
 * onClick drives takeVideo, pauseVideo, startAfterPause and stopVideo, which share videoFile,
 * videoManager and count, and the start button's drawable holds the recording state. Volume keys,
 * pinch, the plus and minus buttons and the seek bar all move mZoomValue, applied through
 * onZoomValueChanged or zoomValueChangedByUser. When launched with a shared file, onCreate opens a
 * rotation dialog for that file.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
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
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.media.cysaza.Utils;
import com.cysaza.banban.R;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.asynctask.Count;
import com.cysaza.banban.dialogs.VideoDelayDialog;
import com.cysaza.banban.dialogs.VideoRotateDialog;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.focusmode.RotateLayout;
import com.cysaza.banban.focusmode.old.FocusManager;
import com.cysaza.banban.photo.CameraManager;
import com.cysaza.banban.ui.RotateImageView;
import com.cysaza.banban.ui.RotateTextView;
import com.cysaza.banban.ui.VerticalSeekBar;
import com.cysaza.banban.ui.VideoPreview;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.MinuteGroupManager;
import com.cysaza.banban.util.PhoneUtil;
import com.cysaza.banban.util.VersionUtils;
import com.cysaza.banban.video.VideoFile;
import com.cysaza.banban.video.VideoManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频页面
 * 
 */
public class TakeVideoActivity extends Activity implements
		SurfaceHolder.Callback, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, View.OnTouchListener,
		FocusManager.Listener, SeekBar.OnSeekBarChangeListener {
	// fields
	RotateImageView rivHome, rivCountdown, rivFlashmode, rivSound, rivPause,
			sbTakeVideo, rivScale;
	/**
	 * Remaining-time label; hidden on every resume and shown again when a new recording starts.
	 */
	RotateTextView tvShowLeftTime;
	/**
	 * Row of duration choices, opened or closed by the countdown button.
	 */
	LinearLayout rgMinuteSet;
	TextView rbFifteenSeconds, rbMinHalf, rbMinOne, rbMinTwo, rbMinThree,
			rbMinFour, rbMinFive;
	VerticalSeekBar zoomSeekBar;
	ImageView ivMinus, ivPlus;

	/**
	 * Preview surface; its layout size comes from widthHeightScale and the chosen preview size.
	 */
	VideoPreview videoView;
	SurfaceHolder surfaceHolder;
	// 视频剩余时间显示类
	Count count;

	// drawables
	Drawable dFlashOn, dFlashOff, dStartVideo, dStopVideo, dHasSound, dNoSound;
	GestureDetector mGestureDetector;// 手势识别
	/**
	 * Segment list of the current recording; null between recordings, created on the first start
	 * or when autofocus needs a manager.
	 */
	VideoFile videoFile;
	/**
	 * Null whenever the camera is released; every camera call is guarded by this check.
	 */
	Camera camera;

	/**
	 * Files handed to this screen by the launching intent, or the single shared file.
	 */
	ArrayList<Project.InputFile> inputFileList;
	/**
	 * Guards initializeFirstTime so the orientation listener is created once.
	 */
	private boolean mFirstTimeInitialized;// 初始化时用的
	private OrientationEventListener mOrientationListener;

	/**
	 * 双指缩放
	 */
	float oldDist;
	PointF midPoint;
	/**
	 * Largest zoom step from the camera parameters; steps run from 0 to this value, and it stays 0
	 * until zoom support is found.
	 */
	private int mZoomMax; // 最大缩放值
	private boolean mZoomSupported;
	/**
	 * Step a smooth zoom must end on; the zoom listener restarts toward it when a zoom stops
	 * elsewhere.
	 */
	private int mTargetZoomValue; // 目标缩放值
	private int mZoomValue; // The current zoom value.
	private boolean mSmoothZoomSupported;// 是否平滑缩放
	// a smooth zoom runs: the zoom listener has not reported it stopped yet
	private boolean mSmoothZooming;

	// 裁剪比例
	private final double FOURTHREE = (double) 4 / 3;
	private final double SIXTEENNINE = (double) 16 / 9;
	/**
	 * Ratio of the preview's long side to its short side; with 4/3, a 720-pixel-wide screen gives
	 * a 960-pixel-tall view.
	 */
	double widthHeightScale = FOURTHREE;

	// 录制视频的最大时间，毫秒
	private int videoDuration = 15 * 1000;
	/**
	 * Created only on Ice Cream Sandwich or later, so it is null on older systems and every use
	 * checks for that.
	 */
	FocusManager mFocusManager;
	BanbanApp app;
	AudioManager mAudioManager;

	/**
	 * Passed to the recorder at each start and resume; it can only be toggled while not recording.
	 */
	boolean isMute = false;
	/**
	 * Camera index, flipped between 0 and 1 by switchCamera.
	 */
	int camIdx = 0;
	VideoManager videoManager;
	private final boolean VIDEO = false;
	private final boolean PHOTO = true;
	/**
	 * 当前方向
	 */
	private int mLastOrientation = 0;
	/**
	 * Updated on every known orientation reading, even when it has not changed.
	 */
	private int mFirstOrientation = 0;
	/**
	 * When true, orientation changes no longer rotate the controls.
	 */
	private boolean mIsImageCaptureIntent;
	/**
	 * Set in surfaceChanged; while false, the flash button does nothing.
	 */
	boolean isFlashSupport;
	boolean isFlashMode;
	/**
	 * True from start until stop; pausing leaves it true, so settings stay locked while paused.
	 */
	boolean isTaking;
	/**
	 * Non-null while an extend offer is pending; showDelayDialog will not open a second one.
	 */
	VideoDelayDialog delayDialog;
	/**
	 * Set by the power key; with unTouched it decides whether onPause hides the preview and
	 * onResume shows it again.
	 */
	boolean leaveCurrentPage = false;
	/**
	 * Cleared when the screen hands off to another activity or is closed on purpose, so the
	 * preview view is not hidden then.
	 */
	boolean unTouched = true;
	
	/**
	 * Keeps the screen on, builds the focus manager and views, then reads the launch intent: an
	 * ACTION_SEND with a type wraps the single EXTRA_STREAM file, otherwise the possibly null
	 * "fileList" extra is used.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_video);
		app = (BanbanApp) getApplication();
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		String[] defaultFocusModes = getResources().getStringArray(
				R.array.pref_camera_focusmode_default_array);
		// Must come before initViews, which reads mFocusManager to pass the preview's top margin.
		if (VersionUtils.hasIceCreamSandwich())
			mFocusManager = new FocusManager(defaultFocusModes);
		mGestureDetector = new GestureDetector(this, new ZoomGestureListener());
		initViews();

		Intent ShareIntent = getIntent();
		String action = ShareIntent.getAction();
		String type = ShareIntent.getType();

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			inputFileList = new ArrayList<Project.InputFile>();
			Uri uri = (Uri) ShareIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			String uriPath = FileUtil.getUriPath(this, uri);

			// The rotation stored in the media file is kept with its path for the rotation dialog.
			inputFileList.add(new Project.InputFile(uriPath, Utils
					.getMediaRotation(uriPath)));
			VideoRotateDialog videoRotateDialog = new VideoRotateDialog(this,
					inputFileList);
			videoRotateDialog.fromIntent = true;
			videoRotateDialog.show();
		} else {
			inputFileList = (ArrayList<Project.InputFile>) ShareIntent
					.getSerializableExtra("fileList");
		}
	}

	/**
	 * Looks up and wires every control, sizes and centers the preview, registers the surface
	 * callback and shows the saved ringer and flash states.
	 */
	@SuppressWarnings({ "deprecation", "static-access", "unused" })
	private void initViews() {
		zoomSeekBar = (VerticalSeekBar) findViewById(R.id.verticalSb);
		zoomSeekBar.setOnSeekBarChangeListener(this);
		ivMinus = (ImageView) findViewById(R.id.iv_minius);
		ivPlus = (ImageView) findViewById(R.id.iv_plus);
		ivMinus.setOnClickListener(this);
		ivPlus.setOnClickListener(this);
		tvShowLeftTime = (RotateTextView) findViewById(R.id.tvShowLeftTime);
		tvShowLeftTime.setTopdown(0);
		mFocusFrame = (RotateLayout) findViewById(R.id.focus_indicator_rotate_layout);
		videoView = (VideoPreview) findViewById(R.id.videoView);
		videoView.setOnTouchListener(this);
		int[] screenSize = getScreenSize();
		int vwidth = screenSize[0];
		int vheight = (int) (widthHeightScale * vwidth);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				vwidth, vheight);

		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		videoView.setLayoutParams(lp);

		// Vertical gap above the centered preview, given to the focus manager; a 1280-pixel-tall
		// screen with a 960-pixel view gives 160.
		if (mFocusManager != null)
			mFocusManager.setVideoViewTopMargin((getScreenSize()[1] - vheight)
					/ 2);
		surfaceHolder = videoView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers is the surface type camera previews need on older Android versions.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		ImageView to_camera = (ImageView) findViewById(R.id.video_switch);
		to_camera.setOnClickListener(this);

		// 提前加载到本页的控件：取消、（延时）、闪关灯、取景板
		rivHome = (RotateImageView) findViewById(R.id.riv_home);
		rivCountdown = (RotateImageView) findViewById(R.id.riv_countdown);
		rivFlashmode = (RotateImageView) findViewById(R.id.riv_flashmode);
		rivSound = (RotateImageView) findViewById(R.id.riv_soundajust);
		rivHome.setOnClickListener(this);
		rivCountdown.setOnClickListener(this);
		rivFlashmode.setOnClickListener(this);
		rivSound.setOnClickListener(this);
		dHasSound = getResources().getDrawable(R.drawable.sound_has);
		dNoSound = getResources().getDrawable(R.drawable.sound_no);
		// A long press shows the system volume panel; ADJUST_SAME leaves the level unchanged.
		rivSound.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				AudioManager am = (AudioManager) (TakeVideoActivity.this
						.getSystemService(Context.AUDIO_SERVICE));
				am.adjustStreamVolume(AudioManager.STREAM_SYSTEM,
						AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
				return true;
			}

		});
		// Only the icon follows the ringer mode here; isMute keeps its own value until the sound
		// button is tapped.
		rivSound.setImageDrawable(mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT ? dNoSound
				: dHasSound);

		dFlashOn = getResources().getDrawable(R.drawable.iv_flash_on_bg);
		dFlashOff = getResources().getDrawable(R.drawable.iv_flash_off_bg);
		// The flash choice persists in the application object; torch means the on icon.
		isFlashMode = app.getVideoFlashMode();
		if (getFlashMode(isFlashMode).equals(Camera.Parameters.FLASH_MODE_TORCH)) {
			rivFlashmode.setImageDrawable(dFlashOn);
		} else {
			rivFlashmode.setImageDrawable(dFlashOff);
		}

		rivPause = (RotateImageView) findViewById(R.id.riv_pause);
		rivPause.setOnClickListener(this);
		sbTakeVideo = (RotateImageView) findViewById(R.id.sb_take);
		dStartVideo = getResources().getDrawable(R.drawable.iv_video_bg);

		// The drawable reference is the recording state: dStartVideo means idle or paused,
		// dStopVideo means recording, and onClick compares by identity.
		sbTakeVideo.setImageDrawable(dStartVideo);
		dStopVideo = getResources().getDrawable(R.drawable.iv_video_stop);

		sbTakeVideo.setOnClickListener(this);
		rivScale = (RotateImageView) findViewById(R.id.camera_scale);
		rivScale.setOnClickListener(this);

		rgMinuteSet = (LinearLayout) findViewById(R.id.rg_min_set);
		rbFifteenSeconds = (TextView) findViewById(R.id.fifteen_seconds);
		rbMinHalf = (TextView) findViewById(R.id.half_min);
		rbMinOne = (TextView) findViewById(R.id.one_min);
		rbMinTwo = (TextView) findViewById(R.id.two_min);
		rbMinThree = (TextView) findViewById(R.id.three_min);
		rbMinFour = (TextView) findViewById(R.id.four_min);
		rbMinFive = (TextView) findViewById(R.id.five_min);

		rbFifteenSeconds.setOnClickListener(this);
		rbMinHalf.setOnClickListener(this);
		rbMinOne.setOnClickListener(this);
		rbMinTwo.setOnClickListener(this);
		rbMinThree.setOnClickListener(this);
		rbMinFour.setOnClickListener(this);
		rbMinFive.setOnClickListener(this);
		findViewById(R.id.iv_switch_camera).setOnClickListener(this);

		setFirstOrientationIndicator();
	}

	/**
	 * Reads the camera's parameters, so it must run after the camera opens; the focus frame and
	 * touch focus are reset on every open.
	 */
	private void initializeFocusManager() {
		if (mFocusManager != null) {
			mFocusManager.onPreviewStarted();
			mFocusManager.initializeParameters(camera.getParameters());
			mFocusManager.initialize(mFocusFrame, videoView, this, false,
					mLastOrientation);
			mFocusManager.resetTouchFocus();
		}

	}

	/**
	 * Puts all rotatable controls and the time label back to 0 degrees.
	 */
	private void setFirstOrientationIndicator() {
		tvShowLeftTime.setTopdown(0);
		rivScale.setDegree(0);
		rivPause.setDegree(0);
		rivHome.setDegree(0);
		rivCountdown.setDegree(0);
		rivFlashmode.setDegree(0);
		rivSound.setDegree(0);
		sbTakeVideo.setDegree(0);
	}

	/**
	 * Clearing unTouched keeps onPause from hiding the preview during the handoff. It returns
	 * true, so onClick falls through to its second switch, where this id matches nothing.
	 */
	private boolean switchToCameraMode() {
		unTouched = false;
		Intent iPhoto = new Intent(this, TakePhoneActivity.class);
		startActivity(iPhoto);
		overridePendingTransition(0, 0);// 无切换动画
		finish();
		return true;
	}

	/**
	 * Releases the shared camera and nulls the field before reopening, or openCamera would keep
	 * the old camera. Dropping videoManager makes the next start build one bound to the new
	 * camera.
	 */
	private void switchCamera() {
		if (camIdx == 0) {
			camIdx = 1;
		} else if (camIdx == 1) {
			camIdx = 0;
		}
		if (camera != null) {
			CameraManager.instance().release();
			camera = null;
		}
		openCamera(surfaceHolder, camIdx);

		videoManager = null;
	}

	/**
	 * 首次初始化方向监听
	 */
	private void initializeFirstTime() {
		if (mFirstTimeInitialized) {
			return;
		}

		// We keep the last known orientation. So if the user first orient
		// the camera then point the camera to floor or sky, we still have
		// the correct orientation.
		mOrientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation == ORIENTATION_UNKNOWN)
					return;
				int newOrientation = BitmapUtil.roundOrientation(orientation);
				mFirstOrientation = newOrientation;
				// Controls are repainted only when the rounded orientation actually changes.
				if (newOrientation != mLastOrientation) {
					mLastOrientation = newOrientation;

					if (!mIsImageCaptureIntent)
						setOrientationIndicator(mLastOrientation);
				}
			}
		};
		mOrientationListener.enable();

		mFirstTimeInitialized = true;
	}

	/**
	 * Resets the limit to 15 seconds, hides the time label and reopens the camera if onPause
	 * released it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		videoDuration=15*1000;
		tvShowLeftTime.setText("");
		tvShowLeftTime.setVisibility(View.GONE);
		initializeFirstTime();
		// Needed on every resume because onPause disables the listener and initializeFirstTime
		// returns early after its first run.
		mOrientationListener.enable();
		startCameraIfNull();
		Log.i("leaveCurrentPage unTouched",
				leaveCurrentPage + "  " + unTouched);
		// Undoes onPause hiding the preview.
		if (leaveCurrentPage || unTouched) {
			videoView.setVisibility(View.VISIBLE);

			leaveCurrentPage = false;
			unTouched = true;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		initializeFirstTime();
	}

	/**
	 * Rotates every control and the time label together to the given degree.
	 */
	private void setOrientationIndicator(int degree) {
		rivScale.setDegree(degree);
		rivPause.setDegree(degree);
		rivHome.setDegree(degree);
		rivCountdown.setDegree(degree);
		rivFlashmode.setDegree(degree);
		rivSound.setDegree(degree);
		sbTakeVideo.setDegree(degree);
		tvShowLeftTime.setTopdown(degree);
	}

	/**
	 * 拍摄视频
	 */
	private void takeVideo() {
		if (camera != null) {
			if (videoFile == null) {
				videoFile = new VideoFile();
			}
			if (videoManager == null) {
				videoManager = new VideoManager(this, surfaceHolder, camera,
						videoFile, camIdx);
			}
			videoManager.setIsMute(isMute);
			videoManager.initRecorder(mLastOrientation);
			videoManager.startRecorder();
			count.begin();
			isTaking = true;
		}
	}

	/**
	 * 暂停拍摄
	 */
	private void pauseVideo() {
		if (videoManager != null && count != null) {
			videoManager.pauseRecorder();
			count.pause();
		}
	}

	/**
	 * 停止拍摄
	 */
	private void stopVideo() {
		if (videoManager != null) {
			videoManager.stopRecorder();
			// Clearing the file and the manager makes the next start begin a new recording.
			videoFile = null;
			videoManager = null;
			count.stop();
			isTaking = false;
		}
	}

	/**
	 * 暂停后继续拍摄
	 */
	private void startAfterPause() {
		if (videoFile != null) {
			// 在videoFile输入列表中添加一个新的文件地址（对应下一次输入）
			File fNewPath = videoFile.addNextFileToList();
			if (videoManager != null) {
				videoManager.setTargetNextFile(mLastOrientation, fNewPath);
				videoManager.setIsMute(isMute);
				videoManager.startRecorder();
				count.begin();
			}
		}
	}

	/**
	 * Uses the same "fileList" key that onCreate reads, and asks for no transition.
	 */
	public void startEditVideoActivity(ArrayList<Project.InputFile> inputFiles) {
		unTouched = false;
		Intent iEditIntent = new Intent(this, FiveEditActivity.class);
		iEditIntent.putExtra("fileList", inputFiles);
		iEditIntent.putExtra("transition", false);
		startActivity(iEditIntent);
	}

	public void showDialog(ArrayList<Project.InputFile> inputFiles) {
		VideoRotateDialog videoRotateDialog = new VideoRotateDialog(this, inputFiles);
		videoRotateDialog.show();
	}

	/**
	 * Chooses a preview size for the surface and aspect ratio and, on Honeycomb or later, a video
	 * size from the supported video sizes. The choice is stored in the application, flash support
	 * is detected, stabilization is turned on where offered, and the preview is restarted.
	 */
	@SuppressLint("NewApi")
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		if (camera != null) {
			Camera.Parameters p = camera.getParameters();
			List<Camera.Size> sizes = p.getSupportedPreviewSizes();// 预览

			Camera.Size s = PhoneUtil.getOptimalPreviewSize(sizes, width,
					height, widthHeightScale);
			p.setPreviewSize(s.width, s.height);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				List<Camera.Size> videoSizes = p.getSupportedVideoSizes();// 视频录制
				if (videoSizes != null) {
					s = PhoneUtil.getOptimalPreviewSize(videoSizes, width,
							height, widthHeightScale);
				}
			}
			// s is the video size when the camera lists video sizes, otherwise the preview size.
			app.setVideoSize(s.width, s.height);
			p.setPictureFormat(ImageFormat.JPEG);

			List<String> flashModes = p.getSupportedFlashModes();// 获取支持的模式
			// Flash counts as unsupported when no modes are listed or off is the only one.
			if (flashModes == null
					|| (flashModes.size() == 1 && flashModes.get(0).equals(
							Camera.Parameters.FLASH_MODE_OFF))) {
				isFlashSupport = false;
			} else {
				isFlashSupport = true;
			}
			p.setFlashMode(getFlashMode(app.getVideoFlashMode()));

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				if (p.isVideoStabilizationSupported()) {
					p.setVideoStabilization(true);
				}
			}

			// Parameters are applied before the preview restarts so the new size takes effect.
			camera.setParameters(p);
			try {
				camera.stopPreview();
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens a camera only when none is held, so repeated calls reuse it. Display rotation is fixed
	 * at 90 for portrait, and focus and zoom are set up before the preview starts. If setting the
	 * display fails, the camera is released and the field nulled so a later call can retry.
	 */
	public void openCamera(SurfaceHolder holder, int camIdx) {
		try {

			if (null == camera) {
				camera = CameraManager.instance().open(camIdx);
			}
			if (camera != null) {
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

	private void onZoomValueChanged(int index) {
		// 无相机或不支持缩放时忽略
		if (camera == null || !mZoomSupported) {
			return;
		}

		// With smooth zoom a new target first stops any running zoom; the zoom listener then
		// restarts toward mTargetZoomValue once the stop is reported. With no zoom running, a
		// smooth zoom is started directly when the camera is not yet at the target.
		if (mSmoothZoomSupported) {
			if (mTargetZoomValue != index && mSmoothZooming) {
				mTargetZoomValue = index;
				camera.stopSmoothZoom();
			} else if (!mSmoothZooming && camera.getParameters().getZoom() != index) {
				mTargetZoomValue = index;
				mSmoothZooming = true;
				camera.startSmoothZoom(index);
			}

		} else {

			// Without smooth zoom the step is set directly and the bar shows it as a percentage:
			// step 15 of 30 gives 50.
			mZoomValue = index;
			Camera.Parameters mParameters = camera.getParameters();
			mParameters.setZoom(mZoomValue);
			camera.setParameters(mParameters);
			zoomSeekBar.setProgressAndThumb(mZoomValue * 100 / mZoomMax);
		}
	}

	/**
	 * The caller has already stepped mZoomValue; this only applies it.
	 */
	private void GestureZoomIn() {
		if (mZoomSupported && mZoomValue <= mZoomMax) {
			onZoomValueChanged(mZoomValue);

		}
	}

	/**
	 * The caller has already stepped mZoomValue down; this only applies it.
	 */
	private void GestureZoomOut() {
		if (mZoomSupported && mZoomValue >= 0) {
			onZoomValueChanged(mZoomValue);
		}
	}

	/**
	 * Reads zoom support, the largest step and smooth-zoom support on each camera open, and
	 * registers a listener that copies every reported step into mZoomValue and the seek bar.
	 */
	private void initializeZoom() {
		if (camera != null) {
			final Camera.Parameters mParameters = camera.getParameters();
			mZoomSupported = mParameters.isZoomSupported();
			if (mZoomSupported) {
				mZoomMax = mParameters.getMaxZoom();
				mSmoothZoomSupported = mParameters.isSmoothZoomSupported();
				mSmoothZooming = false;
				camera.setZoomChangeListener(new Camera.OnZoomChangeListener() {

					@Override
					public void onZoomChange(int zoomValue, boolean stopped,
							Camera camera) {

						mZoomValue = zoomValue;
						zoomSeekBar.setProgressAndThumb(mZoomValue * 100
								/ mZoomMax);
						// Keep the camera's current parameters up to date.
						Camera.Parameters parameters = camera.getParameters();
						parameters.setZoom(zoomValue);
						camera.setParameters(parameters);
						// A zoom that stopped short of the target is restarted toward it; one that
						// stopped on it ends the smooth-zoom run.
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

	/**
	 * Determine the space between the first two fingers
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);

	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Called from both surface creation and resume; the first of the two opens the camera.
	 */
	private void startCameraIfNull() {
		if (null == camera) {
			openCamera(surfaceHolder, camIdx);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		startCameraIfNull();
	}

	/**
	 * The camera is released in onPause instead.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Reapplies the saved flash choice to the open camera.
	 */
	private void updateCameraParameters() {
		if (camera != null) {
			Camera.Parameters p = camera.getParameters();
			String strFlashMode = getFlashMode(app.getVideoFlashMode());
			p.setFlashMode(strFlashMode);
			camera.setParameters(p);
		}
	}

	/**
	 * Torch rather than flash-on keeps the light lit throughout recording.
	 */
	private String getFlashMode(boolean isFlashOn) {
		String strFlashMode;
		if (isFlashOn) {
			strFlashMode = Camera.Parameters.FLASH_MODE_TORCH;
		} else {
			strFlashMode = Camera.Parameters.FLASH_MODE_OFF;
		}
		return strFlashMode;
	}

	/**
	 * 未达到最大时长时显示延时对话框
	 */
	public void showDelayDialog() {
		if (delayDialog == null && videoDuration < 300 * 1000) {
			delayDialog = new VideoDelayDialog(this);
			delayDialog.show();
		}
	}

	/**
	 * 拍摄时间延长15秒
	 */
	public void increaseVideoTime() {
		if (count != null) {
			int leftTime = count.getCurrentTime();
			count.setCurrentTime(leftTime + 15 * 1000);
			videoDuration = videoDuration + 15 * 1000;
			delayDialog = null;
		}
	}

	/**
	 * The first switch handles the duration choices, highlighting the chosen one by passing it
	 * first, and the mode switch; the second handles every other control. A new duration affects
	 * only the next Count, since it is built when recording starts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fifteen_seconds:
			videoDuration = 15 * 1000;// 最大拍摄时间
			MinuteGroupManager.MinuteBgManager(rbFifteenSeconds, rbMinHalf,
					rbMinOne, rbMinTwo, rbMinThree, rbMinFour, rbMinFive);
			break;
		case R.id.half_min:
			videoDuration = 30 * 1000;// 最大拍摄时间
			MinuteGroupManager.MinuteBgManager(rbMinHalf, rbFifteenSeconds,
					rbMinOne, rbMinTwo, rbMinThree, rbMinFour, rbMinFive);
			break;
		case R.id.one_min:
			videoDuration = 60 * 1000;// 最大拍摄时间
			MinuteGroupManager.MinuteBgManager(rbMinOne, rbMinHalf,
					rbFifteenSeconds, rbMinTwo, rbMinThree, rbMinFour,
					rbMinFive);
			break;
		case R.id.two_min:
			videoDuration = 120 * 1000;// 最大拍摄时间
			MinuteGroupManager.MinuteBgManager(rbMinTwo, rbMinHalf,
					rbFifteenSeconds, rbMinOne, rbMinThree, rbMinFour,
					rbMinFive);
			break;
		case R.id.three_min:
			videoDuration = 180 * 1000;// 最大拍摄时间
			MinuteGroupManager.MinuteBgManager(rbMinThree, rbMinHalf,
					rbFifteenSeconds, rbMinOne, rbMinTwo, rbMinFour, rbMinFive);
			break;
		case R.id.four_min:
			videoDuration = 240 * 1000;// 最大拍摄时间
			MinuteGroupManager.MinuteBgManager(rbMinFour, rbMinHalf,
					rbFifteenSeconds, rbMinOne, rbMinTwo, rbMinThree, rbMinFive);
			break;
		case R.id.five_min:
			videoDuration = 300 * 1000;// 最大拍摄时间
			MinuteGroupManager.MinuteBgManager(rbMinFive, rbMinHalf,
					rbFifteenSeconds, rbMinOne, rbMinTwo, rbMinThree, rbMinFour);
			break;
		case R.id.video_switch:
			if (!switchToCameraMode()) {
				return;
			}
		}

		switch (v.getId()) {
		case R.id.riv_home:
			unTouched = false;
			finish();
			break;
		case R.id.riv_countdown:
			if (isTaking) {
				Toast.makeText(this, R.string.cannot_select_time,
						Toast.LENGTH_SHORT).show();
			} else {
				MinuteGroupManager.AnimationManager(rgMinuteSet);
			}

			break;
		case R.id.riv_flashmode:
			if (isFlashSupport) {
				isFlashMode = !isFlashMode;
				((RotateImageView) v)
						.setImageDrawable(isFlashMode ? dFlashOn : dFlashOff);
				app.setVideoFlashMode(isFlashMode);
				updateCameraParameters();
			}

			break;
		case R.id.riv_soundajust:
			if (isTaking) {
				Toast.makeText(this, R.string.taking_no_mute,
						Toast.LENGTH_SHORT).show();
			} else {
				if (rivSound.getDrawable() == dHasSound) {
					rivSound.setImageDrawable(dNoSound);
					isMute = true;
				} else {
					rivSound.setImageDrawable(dHasSound);
					isMute = false;
				}
			}
			break;
		// The start icon means idle or paused; the pause tag tells them apart. With no tag, a new
		// Count is built from videoDuration and a new recording starts; with the tag, the
		// recording resumes and the tag is cleared.
		case R.id.sb_take:
			if (camera != null) {
				if (sbTakeVideo.getDrawable() == dStartVideo) {
					sbTakeVideo.setImageDrawable(dStopVideo);
					rivPause.setImageResource(R.drawable.btn_pause);
					if (sbTakeVideo.getTag(R.string.pause) == null) {
						count = new Count(this, tvShowLeftTime, videoDuration);
						tvShowLeftTime.setVisibility(View.VISIBLE);
						takeVideo();
					} else {
						startAfterPause();
						sbTakeVideo.setTag(R.string.pause, null);
					}
				} else {

					sbTakeVideo.setImageDrawable(dStartVideo);
					stopVideo();
				}
			}

			break;
		case R.id.riv_pause:
			// Only a recording in progress can pause; the tag and start icon make the next start
			// press resume it.
			if (videoManager != null && count != null) {
				sbTakeVideo.setTag(R.string.pause, true);
				sbTakeVideo.setImageDrawable(dStartVideo);
				rivPause.setImageResource(R.drawable.btn_paused);
				pauseVideo();
			}
			break;
		case R.id.camera_scale:
			if (isTaking) {
				Toast.makeText(this, R.string.taking_no_switch,
						Toast.LENGTH_SHORT).show();
			} else {
				// Toggles between 4/3 and 16/9 and recomputes the preview and video sizes.
				if (widthHeightScale == FOURTHREE) {
					widthHeightScale = SIXTEENNINE;
					rivScale.setImageResource(R.drawable.iv_six_nine);
					updatePreviewSize();
				} else {
					widthHeightScale = FOURTHREE;
					rivScale.setImageResource(R.drawable.iv_four_three);
					updatePreviewSize();
				}
			}

			break;
		case R.id.iv_switch_camera:
			if (isTaking) {
				Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
			} else {
				switchCamera();
			}
			break;
		// Minus jumps to the widest view and plus to the largest zoom step.
		case R.id.iv_minius:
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
	 * Closes any pending extend offer, resets the start icon and stops, so the next start press
	 * begins a new recording.
	 */
	public void finishTakeVideo() {
		if (delayDialog != null && delayDialog.isShowing()) {
			delayDialog.dismiss();
		}
		delayDialog = null;
		Toast.makeText(this, R.string.take_finish, Toast.LENGTH_SHORT).show();
		sbTakeVideo.setImageDrawable(dStartVideo);
		stopVideo();
	}

	/**
	 * Chooses preview and video sizes as surfaceChanged does, but from the screen size, then
	 * resizes the view to the preview's ratio.
	 */
	@SuppressLint("NewApi")
	private void updatePreviewSize() {

		if (camera != null) {

			Camera.Parameters p = camera.getParameters();
			List<Camera.Size> sizes = p.getSupportedPreviewSizes();// 预览
			int screenWidth = getScreenSize()[0];
			int screenHeight = getScreenSize()[1];
			Camera.Size s = PhoneUtil.getOptimalPreviewSize(sizes, screenWidth,
					screenHeight, widthHeightScale);
			p.setPreviewSize(s.width, s.height);
			Camera.Size videoSize = s;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				List<Camera.Size> videoSizes = p.getSupportedVideoSizes();// 视频录制
				if (videoSizes != null) {
					videoSize = PhoneUtil.getOptimalPreviewSize(videoSizes, screenWidth,
							screenHeight, widthHeightScale);
				}
			}
			app.setVideoSize(videoSize.width, videoSize.height);
			camera.stopPreview();
			camera.setParameters(p);

			// 视图高度按预览尺寸比例计算
			int viewWidth = Math.min(screenWidth, screenHeight);
			// Camera sizes are landscape, so the view height swaps them: a 720-pixel-wide view
			// with a 1280x720 preview is 1280 tall.
			int viewHeight = viewWidth * s.width / s.height;

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					viewWidth, viewHeight);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			videoView.setLayoutParams(lp);

			// Clamped at zero when the view is taller than the screen.
			int margin = (getScreenSize()[1] - viewHeight) / 2;
			if (margin < 0) {
				margin = 0;
			}

			if (mFocusManager != null)
				mFocusManager.setVideoViewTopMargin(margin);

		}

	}

	// 获取屏幕宽高
	@SuppressWarnings("deprecation")
	private int[] getScreenSize() {
		DisplayMetrics metric = getResources().getDisplayMetrics();
		int screenWidth = metric.widthPixels; // 屏幕宽度
		int screenHeight = metric.heightPixels; // 屏幕高度
		return new int[] { screenWidth, screenHeight };
	}

	/**
	 * Releases the recorder before the camera it records from, stops the countdown, drops pending
	 * focus messages, and hides the preview when leaving by the power key or without a handoff.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// The orientation listener is enabled again on resume.
		mOrientationListener.disable();
		if (camera != null) {
			if (videoManager != null) {
				videoManager.releaseRecorder();
				videoManager = null;
			}
			CameraManager.instance().release();
			camera = null;
		}
		if (null != count) {
			count.stop();
		}

		if (mFocusManager != null)
			mFocusManager.removeMessages();

		if (leaveCurrentPage || unTouched) {
			videoView.setVisibility(View.GONE);
		}
	}

	/**
	 * Back releases the recorder and camera, clears countdown messages, closes any offer and
	 * finishes. Power marks the page as left. The volume keys step zoom by one and consume the
	 * event, so the volume does not change.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			unTouched = false;
			if (camera != null) {
				if (videoManager != null) {
					videoManager.releaseRecorder();
					videoManager = null;
				}
				CameraManager.instance().release();
				camera = null;
			}
			if (videoManager != null) {
				videoManager.releaseRecorder();
				videoManager = null;
			}
			if (count != null) {
				count.removeAllMsgs();
			}
			if (delayDialog != null) {
				if (delayDialog.isShowing()) {
					delayDialog.dismiss();
				}
				delayDialog = null;
			}
			finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_POWER) {
			leaveCurrentPage = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {

			switch (buttonView.getId()) {
			case R.id.fifteen_seconds:
				videoDuration = 15 * 1000;// 最大拍摄时间
				break;
			case R.id.half_min:
				videoDuration = 30 * 1000;// 最大拍摄时间
				break;
			case R.id.one_min:
				videoDuration = 60 * 1000;// 最大拍摄时间
				break;
			case R.id.two_min:
				videoDuration = 120 * 1000;// 最大拍摄时间
				break;
			case R.id.three_min:
				videoDuration = 180 * 1000;// 最大拍摄时间
				break;
			case R.id.four_min:
				videoDuration = 240 * 1000;// 最大拍摄时间
				break;
			case R.id.five_min:
				videoDuration = 300 * 1000;// 最大拍摄时间
				break;
			}
		}

	}

	/**
	 * Focus indicator frame, handed to the focus manager on each camera open.
	 */
	RotateLayout mFocusFrame;

	/**
	 * On a second finger the spacing is recorded; each two-finger move steps zoom by one up or
	 * down by whether the spacing grew, then makes the new spacing the base, so speed follows move
	 * events, not distance. The event then goes to the gesture detector for tap-to-focus.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				oldDist = spacing(event);
				midPoint = new PointF();
				midPoint(midPoint, event);
			}
			break;
		case MotionEvent.ACTION_MOVE:

			if (event.getPointerCount() == 2) {
				float newDist = spacing(event);
				float change = newDist - oldDist;

				if (change > 0.0f) {
					if (mZoomValue < mZoomMax) {
						mZoomValue++;
						GestureZoomIn();
					}
				} else if (change < 0.0f) {
					if (mZoomValue > 0) {
						mZoomValue--;
						GestureZoomOut();
					}

				}
				oldDist = newDist;
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_OUTSIDE:
			break;
		}
		return !mGestureDetector.onTouchEvent(event) ? true : mGestureDetector
				.onTouchEvent(event);

	}

	/**
	 * Sends single taps to the focus manager once a camera is open and focus is supported.
	 */
	private class ZoomGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (camera == null || mFocusManager == null)
				return super.onSingleTapUp(e);
			else
				return mFocusManager.onTouch(e);
		}
	}

	public void onAutoFocus(boolean success) {

		if (mFocusManager != null)
			mFocusManager.onAutoFocus(success, false);
	}

	/**
	 * 尝试聚焦
	 */
	@Override
	public void autoFocus() {
		if (videoManager == null) {
			videoFile = new VideoFile();
			videoManager = new VideoManager(this, surfaceHolder, camera,
					videoFile, camIdx);
		}

		videoManager.takeFocus();
	}

	@Override
	public void cancelAutoFocus() {
		if (camera != null)
			camera.cancelAutoFocus();
	}

	@Override
	public boolean capture() {
		return false;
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

	/**
	 * Sets the step directly without smooth zoom or touching the seek bar, so a bar change does
	 * not feed back into itself.
	 */
	private void zoomValueChangedByUser(int index) {

		if (camera != null) {
			mZoomValue = index;

			Camera.Parameters mParameters = camera.getParameters();
			mParameters.setZoom(mZoomValue);
			camera.setParameters(mParameters);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// This is the inverse of the percentage shown on the bar, for example progress 50 with a
		// maximum of 30 gives zoom 15. It runs for programmatic progress changes too, not only for
		// drags, so it is rounded: the percentage set for a zoom step maps back to that step.
		int zoomValue = (int) Math.round(mZoomMax * progress / 100.0);
		zoomValueChangedByUser(zoomValue);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
