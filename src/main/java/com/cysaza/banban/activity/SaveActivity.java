/*
 * Plays back an exported video on a SurfaceView and offers upload and share actions for it.
 * onCreate reads the file's duration and frame size with MediaMetadataRetriever, picks a 16:9 or
 * 4:3 box and sizes the view to the screen width. The MediaPlayer is created only in
 * surfaceCreated and released in surfaceDestroyed, so play, pause and seeking act on a live player
 * only while the surface exists. While playing, myHandler reposts SCENE_CHANGED every 100 ms to
 * refresh the time label and seek bar; the tap, completion, drag and onPause paths remove that
 * message. onPause also adds the time spent on screen to a running total in shared preferences.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.media.cysaza.SFConsumer;
import com.cysaza.banban.R;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.util.NetworkUtil;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class SaveActivity extends Activity implements View.OnClickListener, SFConsumer.Callback, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback{

	MediaPlayer mediaPlayer;
	SurfaceHolder surfaceHolder;
	RelativeLayout edit_bottom;
	private View view;
	BanbanApp app;
	SharedPreferences sp;
	TextView play_total_time;
	String videoName;
	String videoItemCode;
	Project mProject;
	Button toWeixin;
	RelativeLayout save_page;
	String videoPath;
	RelativeLayout saving_relative;
	
	Button saving_success;
	/**
	 * Message code for the periodic progress refresh in myHandler; the same code is used to cancel
	 * that loop.
	 */
	final int SCENE_CHANGED = 2;
	long startSec;
	long endSec;
	/**
	 * 1 when the video is wider than 1.4:1 and the 16:9 box is used, 0 otherwise;
	 * onConfigurationChanged reads it to choose how to fit the box in landscape.
	 */
	int aspect;
	/**
	 * Set by cancelToBack just before finish(); surfaceCreated checks it so no new player is built
	 * for a closing activity.
	 */
	boolean isFinish = false;

	int currentPosition = 0;
	/**
	 * Video length in seconds, fractional, from the metadata's milliseconds divided by 1000; the
	 * seek bar's 0..100 range is mapped onto it.
	 */
	double duration = 0;
	/**
	 * Ratio of the play box, 4:3 by default and switched to 16:9 in onCreate; only the ratio
	 * matters, since heights are computed as VIDEO_HEIGHT * width / VIDEO_WIDTH.
	 */
	int VIDEO_WIDTH = 4;
	int VIDEO_HEIGHT = 3;
	SurfaceView playView;
	boolean isPlayFinished;
	/**
	 * Layout params of the play view, kept so orientation changes can resize and centre it in
	 * place.
	 */
	FrameLayout.LayoutParams lp;
	String strTotalTime;

	// 拖动条
	SeekBar video_seekbar;
	WindowManager wm;
	ProgressDialog dialogVerify;
	ProgressDialog dialogUpload;
	Bitmap frameBitmap;
	String projectName;
	/**
	 * Layout params of the bottom bar, whose side margins follow the video box in landscape.
	 */
	RelativeLayout.LayoutParams rp;
	String videoAbsolutePath;
	boolean fromSavedVideo;
	String fileName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_save);
		sp = getSharedPreferences("banban", MODE_PRIVATE);
		app = (BanbanApp) getApplication();
		mProject = app.getmProject();
		projectName = getIntent().getStringExtra("projectName");
		videoAbsolutePath = getIntent().getStringExtra("videoPath");
		// videoPath is only carried through instance state; playback and sharing use
		// videoAbsolutePath.
		videoPath = "";
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		mmr.setDataSource(videoAbsolutePath);
		// Defaults to 4:3 when a field is missing or not numeric: parseInt throws
		// NumberFormatException, which is caught below. The later fields then keep their defaults,
		// and a failed duration stays 0.
		int w = 4, h = 3;
		try {
			// The duration comes back in milliseconds, so for example 95500 becomes 95.5 seconds.
			duration = Integer
					.parseInt(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
					/ (float) 1000;
			w = Integer
					.parseInt(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			h = Integer
					.parseInt(mmr
							.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// 16:9 (1.77) passes the 1.4 test and switches to the 16:9 layout; 4:3 (1.33) does not.
		float ar = w / (float) h;
		if (ar > 1.4) {
			aspect = 1;
			VIDEO_WIDTH = 16;
			VIDEO_HEIGHT = 9;
		} else {
			aspect = 0;
		}
		edit_bottom = (RelativeLayout) findViewById(R.id.edit_bottom);
		play_total_time = (TextView) findViewById(R.id.play_total_time);
		playView = (SurfaceView) findViewById(R.id.play_view);
		playView.setOnClickListener(this);

		surfaceHolder = playView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces are required on older Android versions for a MediaPlayer to draw
		// into the view.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		video_seekbar = (SeekBar) findViewById(R.id.video_seekbar);
		video_seekbar.setOnSeekBarChangeListener(this);

		wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		lp = (FrameLayout.LayoutParams) playView.getLayoutParams();
		lp.width = width;
		// The box fills the screen width and the height follows the ratio, for example 1080 px
		// wide at 16:9 gives 1080*9/16 = 607 px after integer division.
		lp.height = VIDEO_HEIGHT * width / VIDEO_WIDTH;
		playView.setLayoutParams(lp);
		rp = (RelativeLayout.LayoutParams)edit_bottom.getLayoutParams();
		
		saving_relative = (RelativeLayout)findViewById(R.id.saving_relative);
		save_page = (RelativeLayout)findViewById(R.id.save_page);
		
		saving_success = (Button) findViewById(R.id.saving_success);
		toWeixin = (Button)findViewById(R.id.toWeixin);
		toWeixin.setOnClickListener(this);
		saving_success.setOnClickListener(this);
		findViewById(R.id.top_back).setOnClickListener(this);
		findViewById(R.id.top_home).setOnClickListener(this);
		findViewById(R.id.top_setting).setOnClickListener(this);
		findViewById(R.id.start_preview).setOnClickListener(this);
		setSavingBackground();
		// The label starts as 00:00 out of the full length, with duration truncated to whole
		// seconds.
		strTotalTime = TransformTimeUtil.transformSecond2Minute((int) duration,
				false);
		String startTime = "00:00";
		String currentTime = String.format(
				getString(R.string.play_total_time), startTime, strTotalTime);
		play_total_time.setText(currentTime);
		// mediaPlayer is still null at this point, so this call returns at once; the full setup
		// runs again from surfaceCreated.
		initMediaplayer();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only videoPath survives recreation; the player and layout are rebuilt from the intent.
		outState.putString("videoPath", videoPath);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		videoPath = savedInstanceState.getString("videoPath");
	}
	
	@Override
	public void onNotify(int event, int extra1, int extra2) {
		// Consumer event code 1 sets isPlayFinished; every other event is ignored.
		if (event == 1) {
			isPlayFinished = true;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// In landscape the title is hidden and the video box is fitted inside the screen, then
		// centred with margins.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			save_page.setBackgroundColor(Color.BLACK);
			findViewById(R.id.title).setVisibility(View.GONE);
			
				int width = wm.getDefaultDisplay().getWidth();
				int height = wm.getDefaultDisplay().getHeight();
				// A 16:9 video on a screen narrower than 16:9 is limited by width: it fills the
				// width and is centred vertically, for example 1280x800 gives height 720 and top
				// and bottom margins of 40.
				if (aspect == 1
						&& (double) width * 1.0 / height < (double) 16 / 9) {
					lp.width = width;
					lp.height = VIDEO_HEIGHT * width / VIDEO_WIDTH;
					lp.topMargin = (height - VIDEO_HEIGHT * width / VIDEO_WIDTH) / 2;
					lp.bottomMargin = (height - VIDEO_HEIGHT * width
							/ VIDEO_WIDTH) / 2;
					lp.leftMargin = 0;
					lp.rightMargin = 0;
					rp.leftMargin = 0;
					rp.rightMargin = 0;
				} else {
					// Otherwise the box is limited by height and centred horizontally, for example
					// 4:3 on 1920x1080 gives width 1440 and side margins of 240; the bottom bar
					// gets the same side margins so it lines up under the video.
					lp.height = height;
					lp.width = VIDEO_WIDTH * height / VIDEO_HEIGHT;
					lp.leftMargin = (width - VIDEO_WIDTH * height / VIDEO_HEIGHT) / 2;
					lp.rightMargin = (width - VIDEO_WIDTH * height
							/ VIDEO_HEIGHT) / 2;
					lp.topMargin = 0;
					lp.bottomMargin = 0;
					rp.leftMargin = (width - VIDEO_WIDTH * height / VIDEO_HEIGHT) / 2;
					rp.rightMargin = (width - VIDEO_WIDTH * height / VIDEO_HEIGHT) / 2;
				}
				playView.setLayoutParams(lp);
				edit_bottom.setLayoutParams(rp);
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait brings back the gray background and title, then restores the width-fitted
			// size from onCreate with no side margins.
			setSavingBackground();
			findViewById(R.id.title).setVisibility(View.VISIBLE);
			int width = wm.getDefaultDisplay().getWidth();
			lp.width = width;
			lp.height = VIDEO_HEIGHT * width / VIDEO_WIDTH;
			lp.leftMargin = 0;
			lp.rightMargin = 0;
			rp.leftMargin = 0;
			rp.rightMargin = 0;
			playView.setLayoutParams(lp);
			edit_bottom.setLayoutParams(rp);
		}
	}
	private void setSavingBackground(){
		// The background is decoded at one third of its size in each dimension (inSampleSize 3) to
		// cut memory, and a new bitmap is decoded on each call.
		InputStream is = getResources().openRawResource(R.drawable.gray_bg);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 3;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		BitmapDrawable bd = new BitmapDrawable(bitmap);
		save_page.setBackgroundDrawable(bd);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Tapping the video pauses it, stops the refresh loop and shows the start button again.
		if (id == R.id.play_view) {
			pause();
			if (myHandler.hasMessages(SCENE_CHANGED)) {
				myHandler.removeMessages(SCENE_CHANGED);
			}
			findViewById(R.id.start_preview).setVisibility(View.VISIBLE);
		} else if (id == R.id.start_preview) {
			play();
			findViewById(R.id.start_preview).setVisibility(View.GONE);
		}

		else if (id == R.id.top_home) {
			startActivity(new Intent(this, MainActivity.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		} else if (id == R.id.saving_success) {
			// 上传
			if (!NetworkUtil.isWifiConnected(this)
					&& !NetworkUtil.isMobileConnected(this)) {
				// With neither Wi-Fi nor mobile data connected, only this toast is shown and
				// nothing is uploaded.
				Toast.makeText(this, R.string.no_network, Toast.LENGTH_LONG)
						.show();
			} else {
				// The extra named videoName carries the full file path, not a bare name.
				Intent intent = new Intent();
				intent.putExtra("videoName", videoAbsolutePath);
				intent.putExtra("projectName", projectName);
				// The upload target comes from preferences: youkuChecked (default true) takes
				// priority over tudouChecked (default false). When both are false the user is
				// asked to pick one and no activity starts.
				boolean youkuChecked = sp.getBoolean("youkuChecked", true);
				boolean tudouChecked = sp.getBoolean("tudouChecked", false);
				if (youkuChecked) {
					intent.setClass(SaveActivity.this,
							UploadToYouku.class);
				} else if (tudouChecked) {
					intent.setClass(SaveActivity.this,
							UploadToTuDou.class);
				} else {
					Toast.makeText(this, R.string.select_upload_type,
							Toast.LENGTH_SHORT).show();
					return;
				}
				startActivity(intent);
			}
		} else if (id == R.id.top_back) {
			// The title-bar back button stops the shared project before finishing; the system back
			// key only finishes.
			mProject.stop();
			cancelToBack();
		} else if (id == R.id.top_setting) {
			startActivity(new Intent(this, SettingActivity.class));
		}else if(id == R.id.toWeixin){
			if(appIsInstalled(this)){
				showShareVideos();
			}else{
				Toast.makeText(this, R.string.weixin_not_install, Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 检测微信是否安装
	 */
	  public boolean appIsInstalled(Context context){  
	      // Looks the package up by name; getPackageInfo throws NameNotFoundException when the
	      // package is absent, which maps to false.
	      PackageManager manager=getPackageManager();  
	      boolean installed;  
	      try{  
	    	  String packageName = "com.tencent.mm";
	          manager.getPackageInfo(packageName,0);  
	          installed=true;  
	      }catch (PackageManager.NameNotFoundException e){  
	          installed=false;  
	      }  
	      return installed;  
	  }  
	private void showShareVideos(){
		// Lists the activities that accept a video ACTION_SEND and uses the first one whose
		// package and class names both contain com.tencent.mm. If none matches, nothing happens.
		Intent it = new Intent(Intent.ACTION_SEND);
		it.setType("video/*");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(it, 0);
		if(!resInfo.isEmpty()){
			   for (ResolveInfo info : resInfo) {
			   ActivityInfo activityInfo=info.activityInfo;
			      if(activityInfo.packageName.contains("com.tencent.mm") && activityInfo.name.contains("com.tencent.mm")){
			           Intent targeted = new Intent(Intent.ACTION_SEND);
			           targeted.setType("video/*");
			           targeted.putExtra(Intent.EXTRA_SUBJECT, videoAbsolutePath);
			           targeted.putExtra(Intent.EXTRA_TEXT, videoAbsolutePath);
			           targeted.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoAbsolutePath))); 
			           targeted.setPackage(activityInfo.packageName);
			           startActivity(Intent.createChooser(targeted, "Select"));
			           break;
			      }
			   }
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Start of the visible period, paired with endSec in onPause.
		startSec = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		// Leaving the screen rewinds the bar, pauses, and stops the refresh loop so no ticks run
		// while the activity is hidden.
		video_seekbar.setProgress(0);
		pause();
		findViewById(R.id.start_preview).setVisibility(View.VISIBLE);
		if (myHandler.hasMessages(SCENE_CHANGED)) {
			myHandler.removeMessages(SCENE_CHANGED);
		}
		super.onPause();
		endSec = System.currentTimeMillis();
		// Adds this visit's milliseconds to the stored total, starting from -1 when nothing has
		// been stored yet; commit writes synchronously.
		long oldDuration = sp.getLong("duration", -1);
		sp.edit().putLong("duration", (oldDuration + endSec - startSec))
				.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void play() {
		try {
			// Posts the first refresh tick, which then reposts itself every 100 ms until it is
			// removed; any exception thrown by start is swallowed.
			myHandler.sendEmptyMessage(SCENE_CHANGED);
			if(mediaPlayer != null){
				mediaPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	private void pause() {
		// The isPlaying check means pause is only called while the player is actually playing.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.pause();
		}
	}

	private void close() {
		// Stops and releases the player and clears the reference, so the null checks in play,
		// pause and initMediaplayer skip it afterwards.
		if(mediaPlayer != null){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void cancelToBack() {
		// isFinish is set before finish() so that a surfaceCreated arriving during shutdown does
		// not build a new player.
		isFinish = true;
		finish();
	}

	/**
	 * Does nothing until surfaceCreated has made the player. It sets the file, installs the error
	 * and completion listeners, then prepares synchronously; any exception is printed and the
	 * player stays unprepared.
	 */
	void initMediaplayer() {
		if (mediaPlayer != null) {
			// 设置播放视频的路径

			try {
				mediaPlayer.setDataSource(this, Uri.parse(videoAbsolutePath));
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						// On a playback error the player is reset to idle and set up again from
						// the same file, and the bar rewinds; returning true marks the error as
						// handled, so the completion listener is not called.
						mediaPlayer.reset();
						initMediaplayer();
						video_seekbar.setProgress(0);
						return true;
					}
				});
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// At the end the player rewinds and the refresh loop stops. The label and
						// bar return to 00:00, so the start button replays from the beginning.
						mediaPlayer.seekTo(0);
						if (myHandler.hasMessages(SCENE_CHANGED)) {
							myHandler.removeMessages(SCENE_CHANGED);
						}
						video_seekbar.setProgress(0);
						String totalTime = TransformTimeUtil
								.transformSecond2Minute((int) duration, false);
						String currentTime = "00:00";
						String playTime = String.format(
								getString(R.string.play_total_time),
								currentTime, totalTime);
						play_total_time.setText(playTime);
						findViewById(R.id.start_preview).setVisibility(
								View.VISIBLE);
					}
				});
				// prepare blocks until the file is ready, which a local file allows; seekTo(0)
				// then positions playback at the start.
				mediaPlayer.prepare();// 进行缓冲
				mediaPlayer.seekTo(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Created on the main thread, so ticks run there and can touch the views directly. Each
	 * SCENE_CHANGED tick shows current and total time, sets the bar to the percent played, then
	 * posts the next tick 100 ms later.
	 */
	public Handler myHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCENE_CHANGED:// 如果是刷新
				String totalTime = TransformTimeUtil.transformSecond2Minute(
						(int) duration, false);
				String currentTime = TransformTimeUtil
						.transformSecond2Minute(
								mediaPlayer.getCurrentPosition() / 1000, false);
				String playTime = String.format(
						getString(R.string.play_total_time), currentTime, totalTime);
				play_total_time.setText(playTime);
				// Percent played, for example 30000 ms into a 120 s video gives 30/120*100 = 25.
				video_seekbar
						.setProgress((int) ((mediaPlayer
								.getCurrentPosition() / 1000.0) * 100 / duration));
				myHandler.sendMessageDelayed(
						myHandler.obtainMessage(SCENE_CHANGED), 100);
				break;
			}
		}

	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// The refresh loop's own setProgress also triggers this callback, so fromUser limits
		// seeking to real drags. The loop is removed so it cannot overwrite the label while the
		// user drags.
		if (fromUser) {
			if (myHandler.hasMessages(SCENE_CHANGED)) {
				myHandler.removeMessages(SCENE_CHANGED);
			}
			// Progress 0..100 maps to milliseconds, for example 50 on a 95.5 s video seeks to
			// 47750 ms and the label shows 47 whole seconds.
			mediaPlayer.seekTo((int) (progress / 100d * duration * 1000));
			String totalTime = TransformTimeUtil.transformSecond2Minute(
					(int) duration, false);
			String currentTime = TransformTimeUtil.transformSecond2Minute(
					(int) ((double) progress / 100d * duration), false);
			String playTime = String.format(getString(R.string.play_total_time), currentTime,
					totalTime);
			play_total_time.setText(playTime);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Dragging pauses playback and hides the start button; the button returns on release, so
		// playback resumes only when it is tapped.
		findViewById(R.id.start_preview).setVisibility(View.GONE);
		pause();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		findViewById(R.id.start_preview).setVisibility(View.VISIBLE);
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void onBackPressed() {
		// The back key goes through cancelToBack so that isFinish is set before the activity
		// closes.
		cancelToBack();
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!isFinish) {
			// A fresh player is built each time the surface appears, such as on returning to the
			// activity, because surfaceDestroyed has released the old one.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceHolder);// 设置显示视频显示在SurfaceView上
			//设置多媒体播放类型为音乐
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			initMediaplayer();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the player whenever the surface goes away; the next surfaceCreated builds a new
		// one.
		close();
	}
}
