/*
 * Runs the video effect editor. It opens the source files or a saved project into the shared
 * Project, shows the preview on a GL surface through an SFConsumer, and lets the user switch
 * between effect, frame/sticker, drawing, text and music pages. Each page shows its own overlay
 * view and bottom menu, and currentPageIndex records the active page. When the user leaves a page,
 * its text, sticker or drawing content is written into the VixLayerMgr caches. While the UI is set
 * up, a background thread builds the effect managers and copies bundled assets to storage; clicks
 * that need those assets show a loading dialog while that thread is still alive, and the handler's
 * DISMISS message closes it. While playing, progress is polled by re-posting SCENE_CHANGED every
 * 300 ms, and setup that needs measured sizes waits for the first window focus.
 */
package com.cysaza.banban.editeffect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.MyGLSurfaceView;
import com.media.cysaza.Project;
import com.media.cysaza.SFConsumer;
import com.media.cysaza.VixCardInfo;
import com.media.cysaza.VixLayerMgr;
import com.media.cysaza.VixTextInfo;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.EditProjectActivity;
import com.cysaza.banban.activity.FolderSelectActivity;
import com.cysaza.banban.activity.SaveEditProject;
import com.cysaza.banban.activity.SaveVideoActivity;
import com.cysaza.banban.activity.SoundActivity;
import com.cysaza.banban.adapter.FontAdapter;
import com.cysaza.banban.adapter.MusicAdapter;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.asynctask.SearchMusicTask;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.dialogs.CaptureShareDialog;
import com.cysaza.banban.efsparse.EfsParser;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.BitmapWrapper;
import com.cysaza.banban.util.CommonData;
import com.cysaza.banban.util.CommonHandler;
import com.cysaza.banban.util.DialogUtil;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.IsZh;
import com.cysaza.banban.util.StorageUtil;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.garvavo.Profile;

/**
 * 五大功能的编辑界面
 */
public class FiveEditActivity extends Activity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
	private static int Record = 0;
	/**
	 * Static handle to the live editor. It is set in onCreate and cleared at the end of onDestroy.
	 * The static nativeOnFromBuffer reaches the instance only through this handle and does nothing
	 * while it is null.
	 */
	public static FiveEditActivity g_editActivity = null;

	/* 特效类型 */
	public static final int FX = 1; //滤镜
	/**
	 * These page indices are stored in currentPageIndex and switched on in setTopInitClick and
	 * getLayerView. MUSIC also serves as the filter type passed to Project.addFilter and
	 * Project.undo.
	 */
	public static final int BORDER = 2;//边框
    public static final int STICKER = 3; //贴纸
    public static final int DRAWN = 4; //手绘
    public static final int TEXT = 5; //文字
    public static final int MUSIC = 6; //音乐
    /**
     * Name of the last tab whose click ran a slide animation ("fx", "biankuang", "shouhui",
     * "wenzi", "yinyue" or "ibclose"). onClick compares it to choose which panels slide up or
     * down. It starts null, which matches none of the checks.
     */
    private String PreIndex; 

	String extractPath;
	ResInfo extractResInfo;
	BanbanApp mApp;
	/**
	 * Color shared by the text and drawing tools. Entering the drawing page from another page
	 * resets it to a fixed blue, and entering the text page from another page resets it to white.
	 * New text controls take it as their color.
	 */
	int mCtrlColor;

	// 预览区域
	private FrameLayout mBaseFrame;
	/**
	 * Overlays stacked over the preview: the default layer (effects, frames, music), then sticker,
	 * text and drawing layers. initView binds all of them to the same VixLayerMgr.
	 */
	private LayerView mDefLayer;
	private LayerView mStickerLayer;
	private LayerView mWenziLayer;
	private DrawView mScribbleLayer;
	
	private ImageView paintcolor_num;
	private TextView paintsize_num;
	private TextView paintalpha_num;
	private TextView erasersize_num;
	private TextView original_video_seek_num;
	private TextView background_music_seek_num;
	private SeekBar paintsize_seekbar;
	private SeekBar paintalpha_seekbar;
	private SeekBar erasersize_seekbar;
	private SeekBar original_video_seek;
	private SeekBar background_music_seek;
	private RelativeLayout edit_bottom;
	private RelativeLayout eraser_circle;

	/**
	 * Layout params captured once in onCreate, so that the page switches can set TOP_OFFSET
	 * margins on the overlays without fetching the params again.
	 */
	private FrameLayout.LayoutParams deflayer_lf;
	private FrameLayout.LayoutParams wenzi_lf;
	private FrameLayout.LayoutParams shouhui_lf;
	private FrameLayout.LayoutParams circle_lf;
	private FrameLayout.LayoutParams sticker_lf;

	public Project mProject;
	private SFConsumer mConsumerSurfv;
	private Profile mProfile;
	MyGLSurfaceView playView;
	private VixLayerMgr mLayerMgr;
	TextView tvPlayTime;
	/**
	 * Project length as passed to transformSecond2Minute. It is refreshed after each open and
	 * after the sound and cut screens return, and it is the divisor for the seek bar percentage.
	 */
	double duration;
	/**
	 * Set by PlayCallBack on end of stream and read by updateSeekBar on the main thread;
	 * finishPlayRunnable clears it after rewinding.
	 */
	boolean isPlayFinished;
	/**
	 * Last position read while polling. shareCaptureBitmap draws the layers at this time.
	 */
	private double currentPos;

	BorderManager borderManager;
	AnimeManager animeManager;
	FxManager fxManager;
	LvjingManager lvjingManager;
	TalkManager talkManager;
	CardManager cardManager;
	ColorManager colorManager;

	SeekBar soundSeekbar;
	private ImageButton ibStart;
	/**
	 * SURFACE_* is the measured size of the preview frame, NEW_* is the 4:3 area inside it used
	 * for the video and layers, and TOP_OFFSET is the gap above that area. All stay zero until the
	 * first onWindowFocusChanged.
	 */
	int SURFACE_WIDTH = 0;
	int SURFACE_HEIGHT = 0;
	int NEW_WIDTH = 0;
	int NEW_HEIGHT = 0;
	int TOP_OFFSET = 0;

	ArrayList<Project.InputFile> inputFileList;
	/**
	 * Video name returned with request code 2000. Most edits in this class reset it to an empty
	 * string.
	 */
	private String mVideoName;
	float screenDensity;
	boolean transition;
	private float slide_x;
	LinearLayout linePicContainer;
	/**
	 * Request codes for the sound and cut screens. onActivityResult tells the results apart by
	 * these codes.
	 */
	private static final int SOUND = 1;
	private static final int EDIT = 2;

	List<String> musicLists = new ArrayList<String>();

	ListView music_list;

	MusicAdapter musicAdapter;

	SearchMusicTask searchMusicTask;

	ProgressDialog pd; 
	ProgressDialog pdOpenFile;
	ProgressDialog pdOpenProject;
	
	public static String picPath = null;
	int top_height;
	boolean isOpenProject = false;
	private String pathshare;
	/**
	 * True when the text or sticker layer has changed since its cache was last written. saveCurTSK
	 * and the page switches write the cache only while the flag is set, then clear it.
	 */
	boolean needSaveWenzi = true;
	boolean needSaveCard = true;
	float current_scale = 0.0f;
	/**
	 * All live text controls, in the order saveTextInfo writes them. mCurTextCtrl is the selected
	 * control, or null. The card list and mCurCardCtrl below follow the same rules for stickers.
	 */
	List<WenziManager> mTextCtrls = new ArrayList<WenziManager>();
	WenziManager mCurTextCtrl;
	List<CardImageManager> mCardCtrls = new ArrayList<CardImageManager>();
	CardImageManager mCurCardCtrl;
	/**
	 * Active page, one of FX to MUSIC. It stays zero until onOpenProject first calls setFxClick.
	 */
	int currentPageIndex = 0;
	SharedPreferences sp;

	DisplayMetrics dm;

	FontAdapter fontAdapter;
	List<String> fontLists;
	ListView font_list;

	float lastseektime;

	public static final int FILE_RESULT_CODE = 3;

	/**
	 * Reads the files to edit from the intent, builds the views, starts the GL renderer and the
	 * asset thread, and registers for download notices. The input comes from one shared stream, a
	 * shared list of streams, or the "fileList" extra, checked in that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fiveedit);
		// Set before anything else so that nativeOnFromBuffer can reach this instance.
		g_editActivity = this;

		mApp = (BanbanApp) this.getApplication();
		screenDensity = mApp.getScreenDensity();
		mApp.isShareEnabled = false;

		mProject = mApp.getmProject();
		mProject.mNewSaved = false;
		mLayerMgr = mProject.getLayerMgr();

		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		
		// A share with a single stream becomes a one-element list. Each InputFile is built from
		// the resolved path and the second argument "none".
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			inputFileList = new ArrayList<Project.InputFile>();
			Uri videoUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			inputFileList.add(new Project.InputFile(FileUtil.getUriPath(this, videoUri),"none"));
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			inputFileList = new ArrayList<Project.InputFile>();
			ArrayList<Uri> videoUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			for (int i=0; i<videoUris.size(); i++) {
				Uri uri = videoUris.get(i);
				inputFileList.add(new Project.InputFile(FileUtil.getUriPath(this, uri),"none"));
			}				
		} 
		else {
			inputFileList = (ArrayList<Project.InputFile>) intent.getSerializableExtra("fileList");
		}
		
		transition = intent.getBooleanExtra("transition", true);
		isOpenProject = intent.getBooleanExtra("openProject", false);

		mProject.mName = intent.getStringExtra("projectName");
		// Without a name from the intent, StorageUtil supplies a default, so mProject.mName is not
		// empty past this point.
		if (TextUtils.isEmpty(mProject.mName)) {
			mProject.mName = StorageUtil.constructProjectDefaultName();
		}

		// Returning here leaves the views, mConsumerSurfv and the receiver unset. onDestroy
		// therefore checks mConsumerSurfv for null, releaseRes checks mScribbleLayer, and
		// unregisterReceiver runs inside a try.
		if (inputFileList == null || inputFileList.size() == 0) {
			this.finish();
			return;
		}

		initView();
		addListener();

		// Sizes the GL view to the screen width with a 4:3 height; a width of 1080 gives a height
		// of 810.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		FrameLayout.LayoutParams playViewlf = (FrameLayout.LayoutParams) playView.getLayoutParams();
		playViewlf.width = width;
		playViewlf.height = (width * 3 / 4);
		playView.setLayoutParams(playViewlf);

		deflayer_lf = (FrameLayout.LayoutParams) mDefLayer.getLayoutParams();
		wenzi_lf = (FrameLayout.LayoutParams) mWenziLayer.getLayoutParams();
		shouhui_lf = (FrameLayout.LayoutParams) mScribbleLayer.getLayoutParams();
		circle_lf = (FrameLayout.LayoutParams) eraser_circle.getLayoutParams();
		sticker_lf = (FrameLayout.LayoutParams) mStickerLayer.getLayoutParams();
		// Seeds the number labels with the seek bars' starting values, because onProgressChanged
		// runs only on later changes.
		paintsize_num.setText(String.valueOf(paintsize_seekbar.getProgress()));
		paintalpha_num.setText(String.valueOf(paintalpha_seekbar.getProgress()) + "%");
		erasersize_num.setText(String.valueOf(erasersize_seekbar.getProgress()));
		original_video_seek_num.setText(String.valueOf(original_video_seek.getProgress()));
		background_music_seek_num.setText(String.valueOf(background_music_seek.getProgress()));
		ibStart = (ImageButton) this.findViewById(R.id.ib_start_preview);
		ibStart.setOnClickListener(this);	

		// Needs playView from initView, so it must come after it.
		initJNIService();
		
        // This thread, not onCreate, assigns fxManager, borderManager and the other managers, then
        // copies the bundled assets.
        downloadThread.start();
        
        sp = this.getSharedPreferences("banban", Context.MODE_PRIVATE);
        
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        // Finished resource downloads arrive as "download_finish" broadcasts and are handled by
        // receiver.
        intentFilter.addAction("download_finish");
        registerReceiver(receiver, intentFilter);
        
	}

	/**
	 * Frees the preview consumer. It deletes the temp project files unless a save was started
	 * (mApp.isSaveClicked, which is then reset). It then unregisters the receiver and releases
	 * views, managers and the last captured share bitmap.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mConsumerSurfv != null) {
			mConsumerSurfv.delete();
		}

		if (!mApp.isSaveClicked) {
			deleteEditPns();
		}
		else {
			mApp.isSaveClicked = false;
		}
	
		try 
		{
			unregisterReceiver(receiver);
		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		releaseRes();
		// The capture bitmap is recycled through the static handle before the handle is cleared.
		if (g_editActivity != null && g_editActivity.captureShareBitmap != null) {
			BitmapWrapper.recycleBitmap(g_editActivity.captureShareBitmap);
			g_editActivity.captureShareBitmap = null;
		}
		g_editActivity = null;
	}
	
	/**
	 * Teardown runs in order. Project effects are cleaned and the project closed first, then the
	 * overlays are emptied and each manager released. The view and manager steps are skipped when
	 * the views were never set up, but the manager fields are nulled either way.
	 */
	private void releaseRes() {
		mProject.cleanEffects();
		closeProject();
		if (mScribbleLayer != null) {
			mScribbleLayer.finalize();
			mBaseFrame.removeAllViews();
			mDefLayer.removeAllViews();
			mWenziLayer.removeAllViews();
			mScribbleLayer.removeAllViews();
			mStickerLayer.removeAllViews();
			if (animeManager != null) animeManager.releaseRes();
			if (fxManager != null) fxManager.releaseRes();
			if (lvjingManager != null) lvjingManager.releaseRes();
			if (cardManager != null) cardManager.releaseRes();
			if (borderManager != null) borderManager.releaseRes();
			if (talkManager != null) talkManager.releaseRes();
		}
		
		animeManager = null;
		fxManager = null;
		lvjingManager = null;
		cardManager = null;
		borderManager = null;
		talkManager = null;
		
		if (inputFileList != null) {
			inputFileList.clear();
			inputFileList = null;
		}
	
		removeAllTextCtrl();
		
		releaseAllCard();
		
		musicLists.clear();
		
		if (fontLists != null) {
			fontLists.clear();
			fontLists = null;
		}
	}
	
	/**
	 * Shared by releaseRes and both open-failure dialogs; does nothing when there is no project.
	 */
	public void closeProject() {
    	if (mProject != null)
    		mProject.close();
    }
    /**
     * 删除工程全部文件
     */
    public void deleteEditPns() {
        // Calls File.delete on each direct entry of TEMP_PATH, which removes a subfolder only when
        // it is empty. When listFiles returns null, as for a missing folder, nothing is deleted.
        File projectPath = new File(StorageUtil.TEMP_PATH);
		File[] files = projectPath.listFiles();  
		if (files != null) {
			for (File tempFile : files) {
				if (tempFile != null) {
			    	tempFile.delete();
				}
			}
		}else {
			return;
		}
    }

	
	/*递归删除文件或目录*/
	private void deleteFile(File file) {
		// Works depth first: children are deleted before their folder, because File.delete removes
		// only empty folders. A path that does not exist is ignored.
		if(file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
				file.delete();
			}
		}
	}
	/**把assets中的边框复制到存储目录*/
	private void saveFrames() throws Exception {
		// Copies the frame assets again when the folder is missing or empty, or when mApp.mUpgrade
		// is set, wiping the folder first. Asset i is saved as frame_names[i + 1] + ".png", so
		// file names follow the order AssetManager.list returns; the first listed asset takes
		// frame_names[1]. This runs on downloadThread, so the bottom bar is filled by posting to
		// myHandler, and exceptions from that step are dropped.
		File frame_dir = new File(StorageUtil.FRAME_ROOT_PATH);
		if (frame_dir.listFiles() == null || frame_dir.listFiles().length == 0 || mApp.mUpgrade ) {
			deleteFile(frame_dir);
			if (frame_dir.exists() == false) {
				frame_dir.mkdirs();
			}
			String[] fileNames = getResources().getAssets().list("frames");
			for (int i = 0; i < fileNames.length; i++) {
				InputStream inputStream = getResources().getAssets().open("frames/" + fileNames[i]);
				BitmapUtil.saveInputStreamToSdcard(inputStream, StorageUtil.FRAME_ROOT_PATH,
				CommonData.frame_names[i + 1] + ".png");
			}
		}

		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					borderManager.setFrameBottom();
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**把assets中的贴纸复制到存储目录*/
	private void savePictures() throws Exception {
		// Follows the same copy rule as saveFrames, but sticker asset i maps to picture_names[i]
		// with no offset. cardManager.setCardBottom is posted afterwards.
		File picture_dir = new File(StorageUtil.PICTURE_ROOT_PATH);
		if (picture_dir.listFiles() == null || picture_dir.listFiles().length == 0 || mApp.mUpgrade ) {
			deleteFile(picture_dir);
			if (picture_dir.exists() == false) {
				picture_dir.mkdirs();
			}
			String[] fileNames = getResources().getAssets().list("pictures");
			for (int i = 0; i < fileNames.length; i++) {
				InputStream inputStream = getResources().getAssets().open("pictures/" + fileNames[i]);
				BitmapUtil.saveInputStreamToSdcard(inputStream, StorageUtil.PICTURE_ROOT_PATH,
						CommonData.picture_names[i] + ".png");
			}
		}

		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					cardManager.setCardBottom();
				} catch (Exception e) {
				}
			}
		});
	}

	/**把assets中的对话框背景复制到存储目录*/
	private void saveTalks() throws Exception {
		// Follows the same rule as saveFrames for speech-bubble backgrounds: asset i is saved
		// under talk_names[i + 1], then talkManager.setTalkBottom runs through myHandler.
		File talk_dir = new File(StorageUtil.TALK_ROOT_PATH);
		if (talk_dir.listFiles() == null || talk_dir.listFiles().length == 0 || mApp.mUpgrade ) {
			deleteFile(talk_dir);
			if (talk_dir.exists() == false) {
				talk_dir.mkdirs();
			}
			String[] fileNames = getResources().getAssets().list("talks");
			for (int i = 0; i < fileNames.length; i++) {
				InputStream inputStream = getResources().getAssets().open("talks/" + fileNames[i]);
				BitmapUtil.saveInputStreamToSdcard(inputStream, StorageUtil.TALK_ROOT_PATH,
						CommonData.talk_names[i + 1] + ".png");
			}
		}

		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					talkManager.setTalkBottom();
				} catch (Exception e) {
				}
			}
		});
	}
	
	/**把assets中的动画特效复制到存储目录*/
	private void saveAnimes() throws Exception {
		// Each anime asset is a folder. Folder i is copied file by file into a subfolder named
		// anime_names[i + 1], and each file keeps its own name. animeManager.setAnimeBottom is
		// posted afterwards.
		File anime_dir = new File(StorageUtil.ANIME_ROOT_PATH);
		if (anime_dir.listFiles() == null || anime_dir.listFiles().length == 0 || mApp.mUpgrade ) {
			deleteFile(anime_dir);
			if (anime_dir.exists() == false) {
				anime_dir.mkdirs();
			}
			String[] fileNames = getResources().getAssets().list("animes");
			for (int i = 0; i < fileNames.length; i++) {
				File file = new File(StorageUtil.ANIME_ROOT_PATH + "/" + CommonData.anime_names[i + 1]);
				if (!file.exists()) {
					file.mkdir();
				}
				String[] animeNames = getResources().getAssets().list("animes/" + fileNames[i]);
				for (int k = 0; k < animeNames.length; k++) {
					InputStream inputStream = getResources().getAssets().open("animes/" + fileNames[i] + "/" + animeNames[k]);
					BitmapUtil.saveInputStreamToSdcard(inputStream, StorageUtil.ANIME_ROOT_PATH + "/" + CommonData.anime_names[i + 1],
							animeNames[k]);
				}
			}
		}

		myHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					animeManager.setAnimeBottom();
				} catch (Exception e) {
				}
			}
		});
	}

	/**把assets中的音乐复制到存储目录*/
	private void saveMusics() throws Exception {
		// Copies the bundled tracks as music_names[i] + ".mp3" under the same missing, empty or
		// upgrade rule. No bottom bar is posted for music.
		File music_dir = new File(StorageUtil.MUSIC_ROOT_PATH);
		if (music_dir.listFiles() == null || music_dir.listFiles().length == 0 || mApp.mUpgrade) {
			deleteFile(music_dir);
			if (music_dir.exists() == false) {
				music_dir.mkdirs();
			}
			String[] fileNames = getResources().getAssets().list("musics");
			for (int i = 0; i < fileNames.length; i++) {
				InputStream inputStream = getResources().getAssets().open("musics/" + fileNames[i]);
				BitmapUtil.saveInputStreamToSdcard(inputStream, StorageUtil.MUSIC_ROOT_PATH,
						CommonData.music_names[i] + ".mp3");
			}
		}
	}


	/**
	 * 获得SurfaceView的宽和高
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// A one-time step guarded by initWidgetSize, because sizes exist only after layout and
		// both the layers and the open need them. For example, a 1080 x 1400 frame gives
		// NEW_HEIGHT 810 and TOP_OFFSET (1400 - 810) / 2 = 295.
		if (initWidgetSize) {
			SURFACE_WIDTH = mBaseFrame.getMeasuredWidth();
			SURFACE_HEIGHT = mBaseFrame.getMeasuredHeight();

			NEW_WIDTH = SURFACE_WIDTH;
			NEW_HEIGHT = SURFACE_WIDTH * 3 / 4;
			TOP_OFFSET = (SURFACE_HEIGHT - NEW_HEIGHT) / 2;
			edit_bottom.setMinimumHeight(TOP_OFFSET);

			View ll = this.findViewById(R.id.lltop_save);
			// The top bar height is stored for the text and sticker controls, which receive it
			// through setTopHeight.
			top_height = ll.getMeasuredHeight(); 

			RelativeLayout luct = (RelativeLayout) this.findViewById(R.id.lucu_top);
			FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) luct.getLayoutParams();
			View mcut = this.findViewById(R.id.cut);
			int hh = mcut.getHeight();

			parms.leftMargin = 0;
			// Centres the cut bar vertically in the strip above the 4:3 area. With TOP_OFFSET 295
			// and a 95-pixel button, the top margin is 100.
			parms.topMargin = (TOP_OFFSET - hh) / 2;

			luct.setLayoutParams(parms);
			luct.setVisibility(View.VISIBLE);

			// 创建图层
			mLayerMgr.createLayers(NEW_WIDTH, NEW_HEIGHT, Project.PxFormat);
			// Layers are created at the 4:3 size before the open starts, so they exist when
			// onOpenProject loads content into them.
			mScribbleLayer.createLayer(NEW_WIDTH, NEW_HEIGHT);

			if (isOpenProject) {
				openProject();
			}
			else {
				openFile();
			}

			// Cleared once the open has started, so later focus changes do not repeat the step.
			initWidgetSize = false;
		}
	}

	/**
	 * Runs on the main thread after a file or project opens. It builds the filter chain before
	 * starting the preview, recreates text, drawing and sticker content from the layer manager,
	 * rebuilds the anime and frame caches, recomposes all layers, and lands on the effects page.
	 */
	private void onOpenProject() {
		// 打开视频文件后流程
		playView.setVisibility(View.VISIBLE);
		mProject.buildFxSL();
		mProject.startPreview(mConsumerSurfv);

		loadTextInfo();
		loadScribbleCache();
		loadStickerInfo();
		mLayerMgr.makeAnimeCache();
		mLayerMgr.makeFrameCache();
		mLayerMgr.compAllChanged();

		setFxClick();
	}

	/**
	 * 初始化jni层的预览功能
	 */
	private void initJNIService() {
		// Creates the SFConsumer that renders project frames into playView and reports events to
		// playCallBack. In render-when-dirty mode a frame is drawn only when a render is
		// requested, as addFxFilter does after changing the filter.
		mProfile = mApp.getmProfile();
		// 创建预览消费者SURFACE
		mConsumerSurfv = new SFConsumer(playView, playCallBack, mProfile);
		{
			// 加载渲染器
			playView.setRenderer(mConsumerSurfv);
			// 设置被动渲染模式
			playView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		}
	}

	/**
	 * Shows a progress dialog and opens the input files asynchronously with the transition flag
	 * from the intent. openAsyncImpl dismisses the dialog and continues on either success or
	 * failure.
	 */
	private void openFile() {
		pdOpenFile = ProgressDialog.show(FiveEditActivity.this,
				this.getString(R.string.wait_title_toast), this.getString(R.string.wait_file_msg_toast));
		mProject.openFilesAsync(inputFileList.toArray(new Project.InputFile[inputFileList.size()]),
				transition, openAsyncImpl);
	}

	/**
	 * Works like openFile but loads the saved project named mProject.mName from
	 * StorageUtil.PROJECT_PATH.
	 */
	private void openProject() {
		pdOpenProject = ProgressDialog.show(FiveEditActivity.this,
				this.getString(R.string.wait_title_toast), this.getString(R.string.wait_project_msg_toast));
		mProject.openProjectAsync(StorageUtil.PROJECT_PATH, mProject.mName, openAsyncImpl);
	}

	private void initView() {
		// 预览视图
		mBaseFrame = (FrameLayout) this.findViewById(R.id.frame); //最外层的布局
		// Each overlay is bound to the shared layer manager before any drawing. playView stays
		// invisible until onOpenProject, and the cut bar stays hidden until onWindowFocusChanged
		// places it.
		mDefLayer = (LayerView) this.findViewById(R.id.deflayer); //动画特效和边框和滤镜
		mDefLayer.setLayerView(mLayerMgr);
		mStickerLayer = (LayerView) this.findViewById(R.id.card_frame); //贴纸
		mStickerLayer.setLayerView(mLayerMgr);
		mWenziLayer = (LayerView) this.findViewById(R.id.wenzi_frame); //文字
		mWenziLayer.setLayerView(mLayerMgr);
		mScribbleLayer = (DrawView) this.findViewById(R.id.drawview); //涂鸦层
		mScribbleLayer.setLayerView(mLayerMgr);
		mScribbleLayer.setContext(this);

		paintsize_num = (TextView) this.findViewById(R.id.paintsize_num); //画笔大小的文字描述
		paintalpha_num = (TextView) this.findViewById(R.id.paintalpha_num); //画笔的透明度的文字描述
		erasersize_num = (TextView) this.findViewById(R.id.erasersize_num); //橡皮擦大小
		original_video_seek_num = (TextView) this.findViewById(R.id.original_video_seek_num); //原声音量
		background_music_seek_num = (TextView) this.findViewById(R.id.background_music_seek_num);//背景音乐调节
		paintsize_seekbar = (SeekBar) this.findViewById(R.id.paintsize_seekbar);
		paintalpha_seekbar = (SeekBar) this.findViewById(R.id.paintalpha_seekbar);
		erasersize_seekbar = (SeekBar) this.findViewById(R.id.erasersize_seekbar);
		original_video_seek = (SeekBar) this.findViewById(R.id.original_video_seek);
		background_music_seek = (SeekBar) this.findViewById(R.id.background_music_seek);

		paintcolor_num = (ImageView) this.findViewById(R.id.paintcolor_num); //画笔颜色
		music_list = (ListView) this.findViewById(R.id.music_list);
		font_list = (ListView) this.findViewById(R.id.font_list);
		

		playView = (MyGLSurfaceView) this.findViewById(R.id.surfaceview);
		playView.setVisibility(View.INVISIBLE);
		tvPlayTime = (TextView) this.findViewById(R.id.play_total_time);//时间条
		soundSeekbar = (SeekBar) this.findViewById(R.id.sound_seekbar); 

		linePicContainer = (LinearLayout) this.findViewById(R.id.linear_pic_container);
		edit_bottom = (RelativeLayout) this.findViewById(R.id.edit_bottom);
		eraser_circle = (RelativeLayout) this.findViewById(R.id.eraser_circle);

		RelativeLayout luct = (RelativeLayout) this.findViewById(R.id.lucu_top);
		luct.setVisibility(View.INVISIBLE);
		
		TextView tvsaveedit = (TextView) this.findViewById(R.id.tvsaveedit);

		IsZh zh = new IsZh(this);
		Typeface typeface = zh.typeface();
		
		tvsaveedit.setTypeface(typeface);
	}



	/**注册点击和拖动监听*/
	private void addListener() {
		// The activity handles all of these clicks and seek bar changes itself, dispatching by
		// view id in onClick and onProgressChanged. tvsaveproject and tvsavevideo are wired later
		// in showSaveDialog, because they live in the save dialog's layout.
		findViewById(R.id.ibtop_back).setOnClickListener(this); //退出编辑
		findViewById(R.id.ibtop_ok).setOnClickListener(this);//确定
		findViewById(R.id.ibtop_previous).setOnClickListener(this);//上一步
		findViewById(R.id.lltop_save).setOnClickListener(this);//下一步-去保存

		findViewById(R.id.paint_style).setOnClickListener(this);//涂鸦的画笔样式
		findViewById(R.id.paint_color).setOnClickListener(this);//涂鸦的画笔颜色
		findViewById(R.id.paint_eraser).setOnClickListener(this);//涂鸦的橡皮擦

		//文字的颜色和字体
		findViewById(R.id.wenzi_color).setOnClickListener(this);
		findViewById(R.id.wenzi_font).setOnClickListener(this);

		
		findViewById(R.id.fx).setOnClickListener(this);
		findViewById(R.id.biankuang).setOnClickListener(this);
		findViewById(R.id.shouhui).setOnClickListener(this);
		findViewById(R.id.wenzi).setOnClickListener(this);
		findViewById(R.id.yinyue).setOnClickListener(this);

		findViewById(R.id.no_music).setOnClickListener(this);
		findViewById(R.id.original_music).setOnClickListener(this);
		findViewById(R.id.local_music).setOnClickListener(this);
		findViewById(R.id.select_music_path).setOnClickListener(this);
		findViewById(R.id.voice_set).setOnClickListener(this);

		findViewById(R.id.color_select_close).setOnClickListener(this);
		findViewById(R.id.color_choose_close).setOnClickListener(this);

		findViewById(R.id.effect_lvjing).setOnClickListener(this);
		findViewById(R.id.effect_fx).setOnClickListener(this);
		findViewById(R.id.effect_anime).setOnClickListener(this);

		findViewById(R.id.frame_border).setOnClickListener(this);
		findViewById(R.id.frame_card).setOnClickListener(this);
		findViewById(R.id.wenzi_border).setOnClickListener(this);

		paintsize_seekbar.setOnSeekBarChangeListener(this);
		paintalpha_seekbar.setOnSeekBarChangeListener(this);
		erasersize_seekbar.setOnSeekBarChangeListener(this);
		original_video_seek.setOnSeekBarChangeListener(this);
		background_music_seek.setOnSeekBarChangeListener(this);

		playView.setOnClickListener(this);

		findViewById(R.id.luzhi).setOnClickListener(this);
		findViewById(R.id.cut).setOnClickListener(this);

		soundSeekbar.setOnSeekBarChangeListener(this);
		

		findViewById(R.id.ibcolse).setOnClickListener(this);

		findViewById(R.id.catchpicwindow).setOnClickListener(this);
	}

	/**
	 * 设置橡皮擦圆圈是否可见
	 * 
	 * @param flag
	 */
	public void setEraserCircleVisible(boolean flag) {
		if (flag) {
			eraser_circle.setVisibility(View.VISIBLE);
		} else {
			eraser_circle.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 设置橡皮擦圆圈移动位置
	 * 
	 * @param x
	 * @param y
	 */
	public void setEraserCircleLocation(float x, float y) {
		// Centres the circle on a point in layer coordinates and shifts it down by TOP_OFFSET into
		// frame coordinates. A 100-pixel circle at (300, 200) with TOP_OFFSET 295 spans 250 to 350
		// horizontally and 445 to 545 vertically.
		int l = (int) x - eraser_circle.getWidth() / 2;
		int t = (int) y - eraser_circle.getHeight() / 2 + TOP_OFFSET;
		int r = (int) x + eraser_circle.getWidth() / 2;
		int b = (int) y + eraser_circle.getHeight() / 2 + TOP_OFFSET;
		eraser_circle.layout(l, t, r, b);
	}

	/**
	 * 调整橡皮擦圆圈的大小
	 * 
	 * @param progress
	 */
	public void startScale(int progress) {
		//控制橡皮擦圆圈的大小
		circle_lf.height = progress;
		// Sets the circle diameter to progress pixels and centres it in the 4:3 area.
		// onProgressChanged passes the eraser bar value times 10, so a value of 5 gives a 50-pixel
		// circle with left margin NEW_WIDTH / 2 - 25.
		circle_lf.width = progress;
		circle_lf.leftMargin = NEW_WIDTH / 2 - progress / 2;
		circle_lf.topMargin = NEW_HEIGHT / 2 - progress / 2 + TOP_OFFSET;
		eraser_circle.setLayoutParams(circle_lf);
	}

	/**
	 * 添加FX特效滤镜
	 * 
	 * @param idx 特效的索引
	 */
	public void addFxFilter(int idx) {
		
		// Index 0 clears the effect filter by passing null; other indices take a name from
		// CommonData.fx_types. requestRender redraws the paused frame with the new filter.
		pause(true);
		mVideoName = "";
		String s = (idx == 0) ? null : CommonData.fx_types[idx];
		mProject.doAddFxFilter(s);
		mConsumerSurfv.requestRender();
	}

	/**
	 * 添加滤镜
	 * 
	 * @param idx 滤镜的索引
	 */
	public void addLvjingFilter(int idx) {
		// Works like addFxFilter but with lvjing_types, through the same doAddFxFilter call, so
		// the two share one filter slot as far as this code shows.
		pause(true);
		mVideoName = "";
		String s = (idx == 0) ? null : CommonData.lvjing_types[idx];
		mProject.doAddFxFilter(s);
		mConsumerSurfv.requestRender();
	}

	/**
	 * 添加框框
	 */
	void addFrame(String path) {
		// Stores the frame image in the layer manager's frame layer and redraws the default
		// overlay. Playback pauses with the play button hidden.
		pause(false);
		mVideoName = "";
		mLayerMgr.doSaveFrameLayer(path);
		mDefLayer.invalidate();
	}

	/**
	 * 添加文字
	 */
	void addTalk(String filePath) {
		// With nothing selected, every control is deselected and a new one is created with the
		// placeholder text, this bubble and the current shared color. Otherwise only the selected
		// control's bubble changes. Either way the text cache is marked for rewriting.
		pause(false);
		mVideoName = "";
		if (mCurTextCtrl == null) {
			releaseAllTextCtrl();
			mCurTextCtrl = createNewWenzi(getString(R.string.please_input), filePath, mCtrlColor);
			mTextCtrls.add(mCurTextCtrl);
		} else {
			mCurTextCtrl.setBackground(filePath);
		}
		needSaveWenzi = true;
	}
	
	/**
	 * Copies TOP_OFFSET, the top bar height and the 4:3 size into the control, then adds its text
	 * with the given bubble image and color.
	 */
	private WenziManager createNewWenzi(String text, String filePath, int color) { //文字样式
		WenziManager item = new WenziManager(this, screenDensity, text);
		item.setTopOffset(TOP_OFFSET);
		item.setTopHeight(top_height);
		item.setNewSize(NEW_WIDTH, NEW_HEIGHT);
		item.addText(filePath);
		item.setTextColor(color);
		return item;
	}
	
	/**
	 * Rebuilds a control from saved VixTextInfo, restoring its font and transform after the base
	 * setup.
	 */
	private WenziManager createNewWenzi(VixTextInfo info) {
		WenziManager item = createNewWenzi(info.mText, info.mBgImage, info.mColor);
		item.setTextFont(info.mFont);
		item.resetTransform(info);
		return item;
	}
	
	/**
	 * 添加贴纸
	 */
	void addCardImage(String filePath) {
		// With no card selected, all cards are deselected and a new one is added to the list. The
		// image is then set on the new or selected card through the same call.
		pause(false);
		mVideoName = "";
		if (mCurCardCtrl == null) {
			releaseAllCard();
			mCurCardCtrl = createNewCard();
			mCardCtrls.add(mCurCardCtrl);
		}
		mCurCardCtrl.setBackground(filePath);
		needSaveCard = true;
	}
	
	private CardImageManager createNewCard() {
		CardImageManager item = new CardImageManager(this, screenDensity);
		item.setTopOffset(TOP_OFFSET);
		item.setTopHeight(top_height);
		item.setNewSize(NEW_WIDTH, NEW_HEIGHT);
		item.addCardImage();
		return item;
	}
	
	/**
	 * Rebuilds a card from saved VixCardInfo, restoring its image and transform.
	 */
	private CardImageManager createNewCard(VixCardInfo info) {
		CardImageManager item = createNewCard();
		item.setBackground(info.mBgImage);
		item.resetTransform(info);
		return item;
	}

	/**
	 * 添加动画
	 */
	void addAnime(String path) {
		// Stores the anime in the layer manager and redraws the default overlay, pausing with the
		// play button shown.
		pause(true);
		mVideoName = "";
		mLayerMgr.doSaveAnimeLayer(path);
		mDefLayer.invalidate();
	}

	/**
	 * 显示音乐列表
	 */
	public void generateMusicAdapter(List<String> filePaths) {
		// The given list becomes musicLists, and the item handler reads paths from it by position.
		// An empty list shows the no-music note instead of the list. A tap adds the chosen file as
		// the MUSIC filter and closes the picker.
		musicLists = filePaths;
		if (musicLists.size() == 0) {
			music_list.setVisibility(View.GONE);
			this.findViewById(R.id.no_music_relative).setVisibility(View.VISIBLE);
		} else {
			this.findViewById(R.id.no_music_relative).setVisibility(View.GONE);
			music_list.setVisibility(View.VISIBLE);
			musicAdapter = new MusicAdapter(this, musicLists);
			music_list.setAdapter(musicAdapter);
			music_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mVideoName = "";
					findViewById(R.id.music_select_layout).setVisibility(View.GONE);
					mProject.addFilter(FiveEditActivity.MUSIC, null, musicLists.get(position));
				}
			});
		}
	}

	private void setFxGone() {
		
		mDefLayer.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.effect_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.fx_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.lvjing_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.anime_bottom).setVisibility(View.GONE);
	}

	private void setFrameGone() {
		mDefLayer.setVisibility(View.INVISIBLE);
		mStickerLayer.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.frame_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.border_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.card_bottom).setVisibility(View.GONE);
	}

	private void setWenziGone() {
		mWenziLayer.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.wenzi_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.font_select_layout).setVisibility(View.GONE);
		this.findViewById(R.id.talk_bottom).setVisibility(View.GONE);
	}

	private void setShouhuiGone() {
		mScribbleLayer.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.paint_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.selector).setVisibility(View.GONE);
		this.findViewById(R.id.color_choose).setVisibility(View.GONE);
		this.findViewById(R.id.color_select).setVisibility(View.GONE);
		this.findViewById(R.id.eraser_size).setVisibility(View.GONE);

	}

	private void setYinyueGone() {
		mDefLayer.setVisibility(View.INVISIBLE);
		this.findViewById(R.id.music_select_layout).setVisibility(View.GONE);
		this.findViewById(R.id.music_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.music_voice_set).setVisibility(View.GONE);
	}
	
	/**
	 * Hides every page's overlay and bottom panels. Each page click calls this and then shows only
	 * its own parts.
	 */
	private void setGone() {
		setFxGone();
		setFrameGone();
		setShouhuiGone();
		setWenziGone();
		
		setYinyueGone();
	}

	/**
	 * Applies the color to the selected text control, if any, and always stores it in mCtrlColor
	 * for later controls.
	 */
	public void setTextColor(int color) {
		if (mCurTextCtrl != null) {
			mCurTextCtrl.setTextColor(color);
		}
		mCtrlColor = color;
	}

	public void setPaintColor(int color) {
		mScribbleLayer.setPaintColor(color);
		mCtrlColor = color;
	}

	public void setColorImageBg(int color) {
		paintcolor_num.setBackgroundColor(color);
		mCtrlColor = color;
	}

	public void setColorChooseShow() {
		this.findViewById(R.id.color_select).setVisibility(View.GONE);
		this.findViewById(R.id.color_choose).setVisibility(View.VISIBLE);
	}

	/**
	 * 点击返回键弹出的提示框
	 */
	private void backDialog() {
		// Pauses only while playing, then shows DialogUtil's dialog.
		if (!mProject.is_paused() && !mProject.is_stopped() ) {
			pause(true);
		}
		DialogUtil.dialog(this);
	}

	/**
	 * 回到视频起始位置
	 */
	public void seekToOriginal() {
		// Refreshes duration, resets the label to "00:00" of the total, and moves both the
		// position and the seek bar to zero.
		duration = mProject.duration();
		String totalTimeStr = TransformTimeUtil.transformSecond2Minute(
				(int) duration, false);
		String playTime = String.format(
				getString(R.string.play_total_time), "00:00",
				totalTimeStr);
		tvPlayTime.setText(playTime);
		mProject.seek(0);
		soundSeekbar.setProgress(0);
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect on the bytes.
	 */
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * Static handler used by the static nativeOnFromBuffer, which has no instance handler of its
	 * own, to post the share step.
	 */
	private static Handler mHandler = new Handler();

	@Override
	public void onClick(View v) {
		// Two switches run in turn: the first handles capture and the close button, the second
		// handles every other id. No id appears in both, so each click takes at most one action.
		slide_x = this.findViewById(R.id.fx).getWidth();
		float height;
		switch (v.getId()) {
		case R.id.catchpicwindow:
			// Capture flushes pending edits without showing the play button, seeks the preview to
			// the seek bar's percentage, then asks the consumer to capture the rendered frame.
			doTopOkClick(false);
			seekPlayPreview(soundSeekbar.getProgress());
			mConsumerSurfv.captureRender();
			System.out.println("0--currentPos->>" + (currentPos));
			break;
		case R.id.ibcolse:
			height = this.findViewById(R.id.fybg).getHeight();
			BottomGroupAnimationManager.AnimationManagerYTop(height,
					this.findViewById(R.id.fybgtwo));
			// Close slides the secondary bar up, then setTopInitClick wipes all edits and rewinds.
			PreIndex ="ibclose";
				setTopInitClick();
			break;
		default:
			break;
		}

		switch (v.getId()) {
		case R.id.ibtop_back:
			setTopBackClick();
			break;
		case R.id.ibtop_previous:
			setTopPreviousClick();
			break;
		case R.id.ibtop_ok:
			height = this.findViewById(R.id.fybg).getHeight();
			BottomGroupAnimationManager.AnimationManagerYTop(height,
					this.findViewById(R.id.fybgtwo));
			// Passes true when the play button is hidden, so pause shows it, and false when it is
			// visible, so pause hides it.
			doTopOkClick(ibStart.getVisibility()!=View.VISIBLE);
			break;
		case R.id.lltop_save:
			showSaveDialog(findViewById(R.id.lltop_save));
			break;
		// Flushes edits, then opens the project save screen with the open-project flag, the name
		// and the duration.
		case R.id.tvsaveproject:
			doTopOkClick(false);
			Intent intentsave = new Intent(FiveEditActivity.this, SaveEditProject.class);
			intentsave.putExtra("isOpenProject", isOpenProject());
			intentsave.putExtra("mName", mProject.mName);
			intentsave.putExtra("duration", duration);
			intentsave.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentsave);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			hideSaveDialog();
			break;
		case R.id.tvsavevideo:
			// Flushes edits, then opens the video export screen with the project id and name.
			doTopOkClick(false);
			Intent intentsavevideo = new Intent(FiveEditActivity.this, SaveVideoActivity.class);
			intentsavevideo.putExtra("mId", mProject.mId);			
			intentsavevideo.putExtra("mName", mProject.mName);
			intentsavevideo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentsavevideo);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			hideSaveDialog();
			break;
		case R.id.luzhi:
			// The sound and cut screens both return through onActivityResult, which reads the
			// duration again.
			doTopOkClick(true);
			Intent iSound = new Intent(FiveEditActivity.this, SoundActivity.class);
			startActivityForResult(iSound, SOUND);
			break;
		case R.id.cut:
			doTopOkClick(true);
			Intent iEdit = new Intent(FiveEditActivity.this,
					EditProjectActivity.class);
			startActivityForResult(iEdit, EDIT);
			break;

		case R.id.ib_start_preview:
			play();
			break;
		case R.id.surfaceview:
			// On the text and sticker pages, a tap on the preview deselects the active control; on
			// other pages it pauses playback if it is running.
			if (currentPageIndex == TEXT) {
				escCurTextCtrl();
			}
			else if (currentPageIndex == STICKER) {
				escCurCardCtrl();
			}
			else {
				if (!mProject.is_paused()) {
					pause(true);
				}
			}
			break;
		case R.id.fx:
			// The secondary bar slides only when arriving from the drawing or text page, and
			// PreIndex is updated only in that case.
			if("shouhui".equals(PreIndex)||"wenzi".equals(PreIndex)){
							height = this.findViewById(R.id.fybg).getHeight();

				BottomGroupAnimationManager.AnimationManagerYTop(height,
						this.findViewById(R.id.fybgtwo));
				PreIndex ="fx";
			}
			setFxClick();
			break;
		case R.id.effect_lvjing:
			pause(true);
			this.findViewById(R.id.effect_bottom).setVisibility(View.GONE);
			this.findViewById(R.id.lvjing_bottom).setVisibility(View.VISIBLE);
			break;
		case R.id.effect_fx:
			pause(true);
			this.findViewById(R.id.effect_bottom).setVisibility(View.GONE);
			this.findViewById(R.id.fx_bottom).setVisibility(View.VISIBLE);
			break;
		case R.id.effect_anime:
			// While downloadThread is still running, a cancelable loading dialog is shown; the
			// DISMISS message from that thread closes it.
			if (downloadThread.isAlive()) {
				pd= ProgressDialog.show(this, this.getString(R.string.loading), this.getString(R.string.wait_a_moment),true,true);
			}
			pause(true);
			this.findViewById(R.id.effect_bottom).setVisibility(View.GONE);
			this.findViewById(R.id.anime_bottom).setVisibility(View.VISIBLE);
			break;
		case R.id.biankuang:
			if("shouhui".equals(PreIndex)||"wenzi".equals(PreIndex)){
							height = this.findViewById(R.id.fybg).getHeight();

				BottomGroupAnimationManager.AnimationManagerYTop(height,
						this.findViewById(R.id.fybgtwo));
				PreIndex ="biankuang";
			}
			setBiankuangClick(false);
			break;
		case R.id.frame_border:
			setBorderClick();
			break;
		case R.id.frame_card:
			setStickerClick();
			break;
		case R.id.shouhui:
			
				// Coming from text, only the undo button animates. From any other page, the undo
				// button animates and the secondary bar slides down.
				if("wenzi".equals(PreIndex)){
					height = this.findViewById(R.id.ibtop_previous).getTop();
				BottomGroupAnimationManager.AnimationManagerYCancleTop(height,
						this.findViewById(R.id.ibtop_previous));
			}
			else{
				float y1 = this.findViewById(R.id.ibtop_previous).getTop();
				BottomGroupAnimationManager.AnimationManagerYCancleTop(y1,
						this.findViewById(R.id.ibtop_previous));
								height = this.findViewById(R.id.fybg).getHeight();

				BottomGroupAnimationManager.AnimationManagerYBottom(height,
						this.findViewById(R.id.fybgtwo));	
			}

			PreIndex ="shouhui";
			setShouhuiClick();
			break;
		case R.id.paint_style:
			setPaintStyleClick();
			break;
		case R.id.paint_color:
			setPaintColorClick();
			break;
		case R.id.paint_eraser:
			setPaintEraserClick();
			break;
		case R.id.wenzi:
			// Coming from drawing, only the undo button moves. From any other page, the secondary
			// bar slides down and the undo button moves.
			if("shouhui".equals(PreIndex)){


				height = this.findViewById(R.id.fybg).getHeight();
				BottomGroupAnimationManager.AnimationManagerYTop(height,
						this.findViewById(R.id.ibtop_previous));
			}
			else{
				height = this.findViewById(R.id.fybg).getHeight();
				BottomGroupAnimationManager.AnimationManagerYBottom(height,
						this.findViewById(R.id.fybgtwo));	
						BottomGroupAnimationManager.AnimationManagerYTop(height,
						this.findViewById(R.id.ibtop_previous));
			}
			PreIndex ="wenzi";
			setWenziClick();
			break;
		case R.id.wenzi_border:
			if (downloadThread.isAlive()) {
				pd= ProgressDialog.show(this, this.getString(R.string.loading), this.getString(R.string.wait_a_moment),true,true);
			}
			pause(false);
			this.findViewById(R.id.wenzi_bottom).setVisibility(View.GONE);
			this.findViewById(R.id.talk_bottom).setVisibility(View.VISIBLE);
			break;
		case R.id.wenzi_color:
			setWenziColorClick();
			break;
		case R.id.wenzi_font:
			setWenziFontClick();
			break;
		case R.id.color_select_close:
			this.findViewById(R.id.color_select).setVisibility(View.GONE);
			// Returns to the bottom bar of whichever page opened the color panel; on other pages
			// only the panel closes.
			if (currentPageIndex==DRAWN) {
				this.findViewById(R.id.paint_bottom).setVisibility(View.VISIBLE);
			}
			else if (currentPageIndex==TEXT) {
				this.findViewById(R.id.wenzi_bottom).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.color_choose_close:
			this.findViewById(R.id.color_choose).setVisibility(View.GONE);
			if (currentPageIndex==DRAWN) {
				this.findViewById(R.id.paint_bottom).setVisibility(View.VISIBLE);
			}
			else if (currentPageIndex==TEXT) {
				this.findViewById(R.id.wenzi_bottom).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.yinyue:
			
			if("shouhui".equals(PreIndex)||"wenzi".equals(PreIndex)){
							height = this.findViewById(R.id.fybg).getHeight();

				BottomGroupAnimationManager.AnimationManagerYTop(height,
						this.findViewById(R.id.fybgtwo));
								PreIndex ="yinyue";
			}
			setYinyueClick();
			break;
		case R.id.original_music:
			setOriginalMusicClick();
			break;
		case R.id.voice_set:
			setVoiceSetClick();
			break;
		case R.id.local_music:
			// Shows the music panel and starts a SearchMusicTask for this activity, after a
			// loading dialog if the asset thread is still alive.
			if (downloadThread.isAlive()) {
				pd= ProgressDialog.show(this, this.getString(R.string.loading), this.getString(R.string.wait_a_moment),true,true);
			}
			this.findViewById(R.id.music_select_layout).setVisibility(View.VISIBLE);
			searchMusicTask = new SearchMusicTask(this);
			searchMusicTask.execute();
			break;
		case R.id.no_music:
			// Removes the MUSIC filter from the project and closes the picker.
			mProject.undo(FiveEditActivity.MUSIC);
			mVideoName = "";
			findViewById(R.id.music_select_layout).setVisibility(View.GONE);
			break;
		case R.id.select_music_path:
			// Opens the folder picker in music mode; its result comes back under FILE_RESULT_CODE.
			Intent intent = new Intent(FiveEditActivity.this,FolderSelectActivity.class);
			intent.putExtra("isMusic", true);
			startActivityForResult(intent, FILE_RESULT_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置音量设置点击事件
	 */
	public void setVoiceSetClick() {
		pause(true);
		this.findViewById(R.id.music_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.music_voice_set).setVisibility(View.VISIBLE);
	}

	/**
	 * 切换原声点击事件
	 */
	public void setOriginalMusicClick() {
		// Toggles by comparing the button text with the original_music string. On a match the
		// original track is muted and its bar set to 0; otherwise it is unmuted and the bar set to
		// 10. Setting the bar runs onProgressChanged, which maps 10 to a volume of 1.0.
		pause(true);
		Button original_music = (Button) this.findViewById(R.id.original_music);
		if (original_music.getText().toString()
				.equals(this.getString(R.string.original_music))) {
			original_music.setText(R.string.no_original_music);
			original_music.setCompoundDrawablesWithIntrinsicBounds(
					null,
					this.getResources().getDrawable(
							R.drawable.original_music_off), null, null);
			original_video_seek_num.setText("0");
			original_video_seek.setProgress(0);
			mProject.setProtoMute(true);
		} else {
			original_music.setText(R.string.original_music);
			original_music.setCompoundDrawablesWithIntrinsicBounds(
					null,
					this.getResources().getDrawable(
							R.drawable.original_music_on), null, null);
			mProject.setProtoMute(false);
			original_video_seek_num.setText("10");
			original_video_seek.setProgress(10);
		}
	}

	/**
	 * True until onWindowFocusChanged has run its one-time layout step.
	 */
	boolean initWidgetSize = true;

	public boolean isOpenProject() {
		return isOpenProject;
	}

	/**
	 * 处理返回按钮
	 */
	private void setTopBackClick() {
		// Closes the music or font panel first; only when neither is open does it finish, the same
		// as onBackPressed.
		if (this.findViewById(R.id.music_select_layout).getVisibility() == View.VISIBLE) {
			this.findViewById(R.id.music_select_layout).setVisibility(View.GONE);
		} else if (this.findViewById(R.id.font_select_layout).getVisibility() == View.VISIBLE) {
			this.findViewById(R.id.font_select_layout).setVisibility(
					View.GONE);
		} else {
			finish();

		}
	}

	/**
	 * 清除所有特效
	 */
	private void setTopInitClick() {
		// Re-shows the current page first: BORDER and STICKER both reopen the frame menu, and
		// unknown pages fall back to effects. It then clears each manager, all layer content, the
		// text and sticker controls, the drawing and the project's effects, and rewinds. The
		// managers must already be assigned by downloadThread.
		mVideoName = "";

		switch (currentPageIndex) {
		case FX:
			setFxClick();
			break;
		case BORDER:
			setBiankuangClick(false);
			break;
		case STICKER:
			setBiankuangClick(false);
			break;
		case DRAWN:
			setShouhuiClick();
			break;
		case TEXT:
			setWenziClick();
			break;
		case MUSIC:
			setYinyueClick();
			break;
		default:
			setFxClick();
			break;
		}
		fxManager.clear();
		lvjingManager.clear();
		animeManager.clear();
		borderManager.clear();
		cardManager.clear();
		talkManager.clear();
		mLayerMgr.doClearAll();

		removeAllTextCtrl();
		mScribbleLayer.onClear();
		removeAllCard();
		mProject.cancelAll();
		seekToOriginal();
	}

	/**
	 * Undo for drawing: clears the scribble layer in the layer manager, then undoes the last
	 * stroke in the draw view.
	 */
	private void setTopPreviousClick() {
		mVideoName = "";
		pause(false);
		mScribbleLayer.setVisibility(View.VISIBLE);
		mLayerMgr.doClearScribbleLayer();
		mScribbleLayer.undo();
	}

	
	public void stop() {
		// Stops only a running project and drops any pending poll.
		if (!mProject.is_stopped()) {
			mProject.stop();
			if (myHandler.hasMessages(SCENE_CHANGED)) {
				myHandler.removeMessages(SCENE_CHANGED);
			}
		}
	}

	private void setPaintEraserClick() {
		// Centres the eraser circle in the 4:3 area and switches the draw view to erasing.
		pause(false);
		mLayerMgr.doClearScribbleLayer();
		mScribbleLayer.setVisibility(View.VISIBLE);
		setEraserCircleLocation();
		this.findViewById(R.id.paint_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.eraser_size).setVisibility(View.VISIBLE);
		mScribbleLayer.setEraser(true);
	}

	private void setPaintColorClick() {
		pause(false);
		mScribbleLayer.setVisibility(View.VISIBLE);
		this.findViewById(R.id.paint_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.color_select).setVisibility(View.VISIBLE);
		mScribbleLayer.setEraser(false);
		colorManager = new ColorManager(this, R.id.SHOUHUI);
	}


	private void setPaintStyleClick() {
		pause(false);
		mScribbleLayer.setVisibility(View.VISIBLE);
		this.findViewById(R.id.paint_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.selector).setVisibility(View.VISIBLE);
		mScribbleLayer.setEraser(false);
	}

	private void setWenziFontClick() {
		pause(false);
		this.findViewById(R.id.wenzi_bottom).setVisibility(View.VISIBLE);
		this.findViewById(R.id.font_select_layout).setVisibility(View.VISIBLE);
		setFontList();
	}

	private void setWenziColorClick() {
		//显示文字颜色选择
		pause(false);
		this.findViewById(R.id.wenzi_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.color_select).setVisibility(View.VISIBLE);
		colorManager = new ColorManager(this, R.id.WENZI);
	}

	public void setActiveWenziManager(WenziManager wz) {
		mCurTextCtrl = wz;
	}
	
	public void setActiveCardImageManager(CardImageManager card) {
		mCurCardCtrl = card;
	}

	/**
	 * Deselects every control but keeps it. removeAllTextCtrl, by contrast, removes the controls'
	 * views and empties the list.
	 */
	public void releaseAllTextCtrl() {
	
		for (WenziManager manager : mTextCtrls) {
			manager.setSelect(false);
		}
		
		mCurTextCtrl = null;
	}
	
	/**
	 * Moves the item to the end of mTextCtrls. saveTextInfo writes the info in list order, so this
	 * is the order that gets saved.
	 */
	public void onBringToFront(WenziManager item) {
		mTextCtrls.remove(item);
		mTextCtrls.add(item);
	}
	
	private void removeAllTextCtrl() {
		if (mTextCtrls.size() != 0) {
			for (WenziManager item : mTextCtrls) {
				item.removeRelative();
			}
		    mTextCtrls.clear();
		}
		mCurTextCtrl = null;
	}
	
	/**
	 * Drops only the list entry and leaves mCurTextCtrl unchanged.
	 */
	public void removeTextCtrl(WenziManager wm) {
		if (mTextCtrls.contains(wm)) {
			mTextCtrls.remove(wm);
		}
	}

	public void releaseAllCard() {
		
		for (CardImageManager manager : mCardCtrls) {
			manager.setSelect(false);
		}

		mCurCardCtrl = null;
	}
	
	/**
	 * Moves the card to the end of mCardCtrls, which is the order saveStickerInfo writes.
	 */
	public void onBringToFront(CardImageManager item) {
		mCardCtrls.remove(item);
		mCardCtrls.add(item);
	}
	
	private void removeAllCard() {
		if (mCardCtrls.size() != 0) {
			for (CardImageManager item : mCardCtrls) {
				item.removeRelative();
			}
		    mCardCtrls.clear();
		}
		mCurCardCtrl = null;
	}
	
	public void removeCard(CardImageManager cardImageM) {
		if (mCardCtrls.contains(cardImageM)) {
			mCardCtrls.remove(cardImageM);
		}
	}

	private void setFxClick() {
		// Flushes the page being left, then shows the default layer inside the 4:3 area with
		// TOP_OFFSET margins above and below, plus the effect menu; the play button stays visible.
		pause(true);
		saveCurTSK();
		setGone();
		mDefLayer.setVisibility(View.VISIBLE);
		deflayer_lf.setMargins(0, TOP_OFFSET, 0, TOP_OFFSET);
		mDefLayer.setLayoutParams(deflayer_lf);
		this.findViewById(R.id.effect_bottom).setVisibility(View.VISIBLE);
		
		
		currentPageIndex = FX;
	}

	private void setYinyueClick() {
		// Follows the same layout as setFxClick, but shows the music menu and makes MUSIC the
		// active page.
		pause(true);
		saveCurTSK();
		setGone();
		mDefLayer.setVisibility(View.VISIBLE);
		deflayer_lf.setMargins(0, TOP_OFFSET, 0, TOP_OFFSET);
		mDefLayer.setLayoutParams(deflayer_lf);
		this.findViewById(R.id.music_bottom).setVisibility(View.VISIBLE);
		currentPageIndex = MUSIC;
	}

	/**
	 * 涂鸦的底层页面及对应三段式跳转
	 */
	private void setShouhuiClick() {
		pause(false);
		setGone();
		// The shared color resets to blue only when coming from another page, so re-entering the
		// drawing page keeps the chosen color.
		if(currentPageIndex != DRAWN)
			mCtrlColor = Color.parseColor("#037CBF");
		// This covers only the text and sticker branches of saveCurTSK, so clicking while already
		// on the drawing page does not write the scribble cache.
		if (currentPageIndex == TEXT) {
			if (needSaveWenzi) {
				saveTextCache();
				needSaveWenzi = false;
			}	
		}
		else if (currentPageIndex == STICKER) {
			if (needSaveCard) {
				saveStickerCache();
				needSaveCard = false;
			}	
		}
		mScribbleLayer.setEraser(false);
		mScribbleLayer.setVisibility(View.VISIBLE);
		shouhui_lf.setMargins(0, TOP_OFFSET, 0, TOP_OFFSET);
		mScribbleLayer.setLayoutParams(shouhui_lf);
		// Bar values are scaled: size times 3 pixels, alpha percent times 2.55 into 0 to 255 (50
		// gives 127), and eraser value times 10 pixels.
		mScribbleLayer.setPaintSize(paintsize_seekbar.getProgress()
				* 3);
		mScribbleLayer
				.setPaintAlpha((int) (paintalpha_seekbar.getProgress() * 2.55));
		mScribbleLayer
				.setEraserSize(erasersize_seekbar.getProgress() * 10);
		mScribbleLayer.setPaintColor(mCtrlColor);
		this.findViewById(R.id.paint_bottom).setVisibility(View.VISIBLE);
		currentPageIndex = DRAWN;
	}

	/**
	 * 显示贴纸图层及边框/贴纸的底部菜单
	 */
	private void setBiankuangClick(boolean sticker) {
		// The flag picks the frame/sticker choice menu (false) or the sticker menu (true). Either
		// way currentPageIndex becomes STICKER, so leaving flushes the sticker layer.
		pause(false);
		saveCurTSK();
		setGone();
		mStickerLayer.setVisibility(View.VISIBLE);
		sticker_lf.leftMargin = 0;
		sticker_lf.topMargin = TOP_OFFSET;
		mStickerLayer.setLayoutParams(sticker_lf);
		this.findViewById(R.id.frame_bottom).setVisibility(sticker ? View.GONE : View.VISIBLE);
		if (sticker)
			this.findViewById(R.id.card_bottom).setVisibility(View.VISIBLE);
		currentPageIndex = STICKER;
		
	}

	private void setBorderClick() {
		// Borders draw on the default layer, so this page is BORDER and saveCurTSK has nothing to
		// flush when it is left.
		if (downloadThread.isAlive()) {
			pd= ProgressDialog.show(this, this.getString(R.string.loading), this.getString(R.string.wait_a_moment),true,true);
		}
		pause(true);
		saveCurTSK();
		setGone();
		mDefLayer.setVisibility(View.VISIBLE);
		deflayer_lf.setMargins(0, TOP_OFFSET, 0, TOP_OFFSET);
		mDefLayer.setLayoutParams(deflayer_lf);
		this.findViewById(R.id.frame_bottom).setVisibility(View.GONE);
		this.findViewById(R.id.border_bottom).setVisibility(View.VISIBLE);
		currentPageIndex = BORDER;
	}

	private void setStickerClick() {
		if (downloadThread.isAlive()) {
			pd= ProgressDialog.show(this, this.getString(R.string.loading), this.getString(R.string.wait_a_moment),true,true);
		}
		setBiankuangClick(true);
	}

	/**
	 * 显示文字编辑界面
	 */
	private void setWenziClick() {
		pause(false);
		setGone();
		// From another page the shared color resets to white. Coming from DRAWN, the scribble
		// cache is written at most once, tracked by the draw view's hasSaved flag.
		if(currentPageIndex != TEXT)
			mCtrlColor = Color.WHITE;
		if (currentPageIndex == DRAWN) {
			if (!mScribbleLayer.hasSaved) {
				saveScribbleCache();
				mScribbleLayer.hasSaved = true;
			}		
		}
		else if (currentPageIndex == STICKER) {
			if (needSaveCard) {
				saveStickerCache();
				needSaveCard = false;
			}	
		}
		mWenziLayer.setVisibility(View.VISIBLE);
		wenzi_lf.leftMargin = 0;
		wenzi_lf.topMargin = TOP_OFFSET;
		mWenziLayer.setLayoutParams(wenzi_lf);
		this.findViewById(R.id.wenzi_bottom).setVisibility(View.VISIBLE);
		currentPageIndex = TEXT;
		
	}

	public boolean isPlayButtonVisible() {
		return ibStart.getVisibility() == View.VISIBLE;
	}

	public void pause(boolean visible) {
		// Pauses the project and drops pending polls, so the seek bar stops moving. Pages that
		// edit on the preview (drawing, text, stickers) pass false and keep the play button
		// hidden.
		mProject.pause();
		if (myHandler.hasMessages(SCENE_CHANGED)) {
			myHandler.removeMessages(SCENE_CHANGED);
		}
		if (visible) {
			ibStart.setVisibility(View.VISIBLE);
		} else {
			ibStart.setVisibility(View.GONE);
		}
	}

	public void setFontList() {
		// 读取banban文件夹中fonts.txt里登记的字体，没有字体时显示提示
		if (mApp.hasNoFonts) {
			font_list.setVisibility(View.GONE);
			findViewById(R.id.no_font_relative).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.font_note_text))
				.setText(R.string.no_font);
		}
		else {
			fontLists = new ArrayList<String>();
			
			try {
				StringBuffer readFonts = new StringBuffer();
				String temp = "";
				File banbanPath = new File(StorageUtil.DCIM_BANBAN_PATH);
				if (!banbanPath.exists()) {
					banbanPath.mkdirs();
				}
				File fontFile = new File(StorageUtil.DCIM_BANBAN_PATH,
						"fonts.txt");
				if (!fontFile.exists()) {
					fontFile.createNewFile();
				}

				FileReader fr = new FileReader(fontFile);
				BufferedReader br = new BufferedReader(fr);

				// Lines are joined with no separator, so an entry may continue across a line
				// break.
				while ((temp = br.readLine()) != null) {
					readFonts.append(temp);
				}
				br.close();
				// Entries are separated by the two characters ",;". Only .ttf entries are kept,
				// de-duplicated by file name: "/a/x.ttf,;/b/x.ttf,;/c/y.otf" keeps only
				// "/a/x.ttf". Any read error leaves the list as it is without a message.
				String[] fonts = readFonts.toString().split(",;");
				List<String> fontNames = new ArrayList<String>();
				for (String font : fonts) {
					if (font.endsWith(".ttf")) {
						String fontName = font.substring(font
								.lastIndexOf("/") + 1);
						if (!fontNames.contains(fontName)) {
							fontNames.add(fontName);
							fontLists.add(font);
						}
					}
				}

				
				if (fontLists.size() == 0) {
					font_list.setVisibility(View.GONE);
					findViewById(R.id.no_font_relative).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.no_font_relative).setVisibility(View.GONE);
					font_list.setVisibility(View.VISIBLE);
					fontAdapter = new FontAdapter(this, fontLists);
					font_list.setAdapter(fontAdapter);
					font_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							findViewById(R.id.font_select_layout).setVisibility(View.GONE);
							setFontType(fontLists.get(position));
						}
					});
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes the cache of the page being left: text and stickers when their needSave flag is set,
	 * drawing when the draw view's hasSaved is false. Each flag is updated so the next call skips
	 * an unchanged layer.
	 */
	private void saveCurTSK() {
		if (currentPageIndex == TEXT) {
			if (needSaveWenzi) {
				saveTextCache();
				needSaveWenzi = false;
			}
		}
		else if (currentPageIndex == DRAWN) {
			if (!mScribbleLayer.hasSaved) {
				saveScribbleCache();
				mScribbleLayer.hasSaved = true;
			}		
		}
		else if (currentPageIndex == STICKER) {
			if (needSaveCard) {
				saveStickerCache();
				needSaveCard = false;
			}	
		}
	}

	/**
	 * Empties the text layer in the manager and marks it dirty, so the next page change rewrites
	 * the cache.
	 */
	public void clearWenziEffect() {
		mLayerMgr.doClearTextLayer();
		needSaveWenzi = true;
	}
	public void clearCardEffect() {
		mLayerMgr.doClearStickerLayer();
		needSaveCard = true;

	}

	/**
	 * Finishes editing the current page: pauses, deselects the text or sticker controls, and
	 * flushes the page's cache.
	 */
	private void doTopOkClick(boolean showPlay) {
		pause(showPlay);
		if (currentPageIndex == TEXT) {
			releaseAllTextCtrl();
		}
		else if (currentPageIndex == STICKER) {
			releaseAllCard();
		}
		saveCurTSK();
	}

	private void saveScribbleCache() {
		mVideoName = "";
		// An empty scribble stores a null cache instead of a bitmap.
		if (mLayerMgr.isScribbleEmpty()) {
			mLayerMgr.doSaveScribbleCache(null);
		}
		else {
			mLayerMgr.doSaveScribbleCache(mScribbleLayer.getLayerBitmap());
		}
	}

	private void loadScribbleCache() {
		// Rebuilds the draw view's layer first, then caches its bitmap, or null when the scribble
		// is empty.
		mScribbleLayer.buildScribbleLayer();
		if (mLayerMgr.isScribbleEmpty()) {
			mLayerMgr.makeScribbleCache(null);
		}
		else {
			mLayerMgr.makeScribbleCache(mScribbleLayer.getLayerBitmap());
		}
	}

	private void escCurTextCtrl() {
		if (mCurTextCtrl != null) {
			mCurTextCtrl.setSelect(false);
			mCurTextCtrl = null; 
		}
	}
	
	/**
	 * 保存文字图层缓存
	 */
	private void saveTextCache() {
		// Deselects the active control and saves every control's info, then draws the text layer
		// at the 4:3 size into a bitmap for the manager. The begin/end drawing cache calls bracket
		// that bitmap's use, and an empty layer stores null.
		mVideoName = "";
		escCurTextCtrl();
		saveTextInfo();
		if (mLayerMgr.isTextEmpty()) {
			mLayerMgr.doSaveTextCache(null);
		}
		else {
			Bitmap layer = mWenziLayer.beginDrawingCache(NEW_WIDTH, NEW_HEIGHT);
			mLayerMgr.doSaveTextCache(layer);
			mWenziLayer.endDrawingCache();
		}
	}
	
	/**
	 * Replaces the manager's text info with one VixTextInfo per control, in list order.
	 */
	private void saveTextInfo() {
		mLayerMgr.mTextInfo.clear();
		for (WenziManager item : mTextCtrls) {
			VixTextInfo info = new VixTextInfo();
			item.getTextInfo(info);
			mLayerMgr.mTextInfo.add(info);
		}
	}

	private void loadTextInfo() {
		// Removes the current controls, recreates one per saved info, then leaves all of them
		// unselected.
		removeAllTextCtrl();
		for (VixTextInfo info : mLayerMgr.mTextInfo) {
			WenziManager item = createNewWenzi(info);
			mTextCtrls.add(item);
		}
		releaseAllTextCtrl();
	}

	private void escCurCardCtrl() {
		if (mCurCardCtrl != null) {
			mCurCardCtrl.setSelect(false);
			mCurCardCtrl = null;
		}
	}

	/**
	 * Follows the same steps as saveTextCache for the sticker layer and card info.
	 */
	private void saveStickerCache() {
		mVideoName = "";
		escCurCardCtrl();
		saveStickerInfo();
		if (mLayerMgr.isStickerEmpty()) {
			mLayerMgr.doSaveStickerCache(null);
		}
		else {
			Bitmap layer = mStickerLayer.beginDrawingCache(NEW_WIDTH, NEW_HEIGHT);
			mLayerMgr.doSaveStickerCache(layer);
			mStickerLayer.endDrawingCache();
		}
	}
	
	private void saveStickerInfo() {
		mLayerMgr.mCardInfo.clear();
		for (CardImageManager item : mCardCtrls) {
			VixCardInfo info = new VixCardInfo();
			item.getCardInfo(info);
			mLayerMgr.mCardInfo.add(info);
		}
	}
	
	private void loadStickerInfo() {
		removeAllCard();
		// Follows the same steps as loadTextInfo for stickers.
		for (VixCardInfo info : mLayerMgr.mCardInfo) {
			CardImageManager item = createNewCard(info);
			mCardCtrls.add(item);
		}
		releaseAllCard();
	}

	/**
	 * 设置字体
	 * 
	 * @param fontPath
	 */
	private void setFontType(String fontPath) {
		// Changes only the selected text control; with none selected, the chosen font is not
		// applied.
		if (mCurTextCtrl != null) {
			mCurTextCtrl.setTextFont(fontPath);
		}
	}

	/**
	 * 设置橡皮擦的圆圈位置
	 */
	private void setEraserCircleLocation() {
		// Centres the circle in the 4:3 area. With 1080 x 810 and a 100-pixel circle, the left
		// margin is 490 and the top is TOP_OFFSET + 355.
		int circle_left = (NEW_WIDTH - eraser_circle.getWidth()) / 2;
		int circle_top = (NEW_HEIGHT - eraser_circle.getHeight()) / 2;
		circle_lf.leftMargin = circle_left;
		circle_lf.topMargin = TOP_OFFSET + circle_top;
		eraser_circle.setLayoutParams(circle_lf);
	}

	/**
	 * Maps a page to the overlay it edits. FX, BORDER and MUSIC share the default layer, and 0 or
	 * any other value gives null, which onProgressChanged checks.
	 */
	private LayerView getLayerView(int layer) {
		LayerView view = null;
		
		switch(layer) {
		case FX:
		case BORDER:
		case MUSIC:
			view = mDefLayer;
			break;
		case STICKER:
			view = mStickerLayer;
			break;
		case DRAWN:
			view = mScribbleLayer;
			break;
		case TEXT:
			view = mWenziLayer;
			break;
		}
		
		return view;
	}
	
	private void play() {
		// Toggle: when paused, it plays and starts polling at once with SCENE_CHANGED; otherwise
		// it pauses with the button shown.
		if (mProject.is_paused()) {
			mProject.play();
			ibStart.setVisibility(View.GONE);
			Message msg = myHandler.obtainMessage(SCENE_CHANGED);
			myHandler.sendMessageDelayed(msg, 0);
		}
		else {
			pause(true);
		}
	}
	
	/**
	 * Posted one second after end of stream. It rewinds to 0, clears isPlayFinished and resets the
	 * label; the play button comes back only if the project is paused.
	 */
	private Runnable finishPlayRunnable = new Runnable() {
		@Override
		public void run() {
			mProject.seek(0);
			soundSeekbar.setProgress(0);
			isPlayFinished = false;
			String totalTimeStr = TransformTimeUtil.transformSecond2Minute(
					(int) duration, false);
			String playTime = String.format(
					getString(R.string.play_total_time), "00:00",
					totalTimeStr);
			tvPlayTime.setText(playTime);
			if (mProject.is_paused()) {
				ibStart.setVisibility(View.VISIBLE);
			}
		}
	};
	
	private void updateSeekBar() {
		// Polling step: bar = currentPos / duration * 100, so 45 of 90 gives 50. While playing it
		// re-posts itself every 300 ms. Once isPlayFinished is set, it pins the bar at 100, shows
		// total of total, stops polling and schedules finishPlayRunnable. A stopped project posts
		// nothing, which also ends polling.
		if (!mProject.is_stopped()) {
			currentPos = mProject.getCurrentPos();
			soundSeekbar.setProgress((int) ((currentPos / duration) * 100));
			System.out.println("--test->>" + (int) ((currentPos / duration) * 100));
			String totalTimeStr = TransformTimeUtil.transformSecond2Minute(
					(int) duration, false);
			String playTimeStr = TransformTimeUtil.transformSecond2Minute(
					(int) currentPos, false);
			System.out.println("--currentPos->>" + (currentPos));
			String playTime = String.format(
					getString(R.string.play_total_time), playTimeStr,
					totalTimeStr);
			tvPlayTime.setText(playTime);
			if (isPlayFinished) {
				soundSeekbar.setProgress(100);
				playTime = String.format(
						getString(R.string.play_total_time), totalTimeStr,
						totalTimeStr);
				tvPlayTime.setText(playTime);
				myHandler.removeMessages(SCENE_CHANGED);
				myHandler.postDelayed(finishPlayRunnable, 1000);			
			} else {
				myHandler.sendEmptyMessageDelayed(SCENE_CHANGED, 300);
			}
		}
	}

	@Override
	protected void onPause() {
		// Pauses with the button shown, stops the project, closes the renderer, pauses the GL view
		// and drops pending polls. onResume only resumes the view and restarts the preview, so
		// playback does not continue on its own.
		super.onPause();
		pause(true);
		if (!mProject.is_stopped()) {
			mProject.stop();
		}
		
		mConsumerSurfv.closeRender();
		playView.onPause();
		
		if (myHandler.hasMessages(SCENE_CHANGED)) {
			myHandler.removeMessages(SCENE_CHANGED);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		playView.onResume();
		mProject.startPreview(mConsumerSurfv);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Grabbing the eraser bar shows its circle centred; grabbing the timeline pauses a running
		// preview.
		if (seekBar.getId() == R.id.erasersize_seekbar) {
			eraser_circle.setVisibility(View.VISIBLE);
			setEraserCircleLocation();
		}
		else if (seekBar.getId() == R.id.sound_seekbar) {
			if (!mProject.is_paused()) {
				pause(true);
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Releasing the timeline shows the play button if paused; releasing the eraser bar hides
		// the circle.
		if (seekBar.getId() == R.id.sound_seekbar) {
			if (mProject.is_paused()) {
				ibStart.setVisibility(View.VISIBLE);
			}
		}
		else if (seekBar.getId() == R.id.erasersize_seekbar) {
			eraser_circle.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int id = seekBar.getId();
		 if (id == R.id.paintalpha_seekbar) {
			 paintalpha_num.setText(String.valueOf(progress) + "%");
			mScribbleLayer.setPaintAlpha((int) (progress * 2.55));
		} else if (id == R.id.paintsize_seekbar) {
			paintsize_num.setText(String.valueOf(progress));
			mScribbleLayer.setPaintSize(progress * 3);
		} else if (id == R.id.erasersize_seekbar) {
			erasersize_num.setText(String.valueOf(progress));
			mScribbleLayer.setEraserSize(progress * 10);
			startScale(progress * 10);
		} else if (id == R.id.background_music_seek) {
			background_music_seek_num.setText(String.valueOf(progress));
			// Volume mapping: 10, 9 and 8 give 1.0, 0.8 and 0.6, and lower values give |1 -
			// log10(10 - p)|. So 7 gives 0.523, 5 gives 0.301, 1 gives 0.046 and 0 gives 0.
			if (progress == 10) {
				mProject.setVolume(Project.VOLUME_MUSIC, 1.0);
			} else if (progress == 9) {
				mProject.setVolume(Project.VOLUME_MUSIC, 0.8);
			} else if (progress == 8) {
				mProject.setVolume(Project.VOLUME_MUSIC, 0.6);
			} else {
				mProject.setVolume(Project.VOLUME_MUSIC, Math.abs(1.0 - Math.log10(10 - progress)));
			}
		} else if (id == R.id.original_video_seek) {
			original_video_seek_num.setText(String.valueOf(progress));
			if (progress == 10) {
				mProject.setVolume(Project.VOLUME_PROTO, 1.0);
			} else if (progress == 9) {
				mProject.setVolume(Project.VOLUME_PROTO, 0.8);
			} else if (progress == 8) {
				mProject.setVolume(Project.VOLUME_PROTO, 0.6);
			} else {
				mProject.setVolume(Project.VOLUME_PROTO, Math.abs(1.0 - Math.log10(10 - progress)));
			}

			// The original-sound button follows the bar: 0 shows the muted look, any other value
			// the unmuted one.
			if (progress == 0) {
				Button original_music = (Button) this
						.findViewById(R.id.original_music);
				original_music.setText(R.string.no_original_music);
				original_music
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								this.getResources().getDrawable(
										R.drawable.original_music_off), null,
								null);
			} else {
				Button original_music = (Button) this
						.findViewById(R.id.original_music);
				original_music.setText(R.string.original_music);
				original_music.setCompoundDrawablesWithIntrinsicBounds(
						null,
						this.getResources().getDrawable(
								R.drawable.original_music_on), null, null);
			}
		} else if (id == R.id.sound_seekbar) {
			// Only user drags seek. Programmatic setProgress calls from polling or rewinds leave
			// the position alone. Either way the current page's overlay is redrawn in refresh-play
			// mode.
			if (fromUser) {
				seekPlayPreview(progress);
			}
			LayerView curView = getLayerView(currentPageIndex);
			if (curView != null) {
				curView.setLVMode(LayerView.LVMODE_REFRESHPLAY);
				curView.invalidate();
			}
		}
	}

	private void seekPlayPreview(int seekProgress) {
		// Converts a percentage to time: 40 of a 90-second project gives 36. When playing, polling
		// restarts immediately from the new time.
		float seektime = ((float) (seekProgress / 100.0 * duration));
		mProject.seek_time(seektime);
		String totalTimeStr = TransformTimeUtil.transformSecond2Minute(
				(int) duration, false);
		String playTimeStr = TransformTimeUtil.transformSecond2Minute(
				(int) seektime, false);
		String playTime = String.format(
				getString(R.string.play_total_time), playTimeStr,
				totalTimeStr);
		tvPlayTime.setText(playTime);
		if (!mProject.is_paused()) {
			Message msg = myHandler.obtainMessage(SCENE_CHANGED);
			myHandler.sendMessageDelayed(msg, 0);
		}
	}

	/**
	 * 活动结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Marks the recorded sound span on the thumbnail strip: pixels per unit is totalWidth /
		// duration. With a 600-pixel strip, 60 duration, start 15 and end 30, the margin is 150
		// and the width is 150.
		if (requestCode == SOUND && resultCode == Activity.RESULT_OK) {
			mVideoName = "";
			int totalWidth = linePicContainer.getWidth();
			duration = mProject.duration();
			float soundStartf = (float) mApp.getSoundStartPoint(mProject.mName);
			float soundEndf = (float) mApp.getSoundEndPoint(mProject.mName);
			int soundStart = (int) ((totalWidth / duration) * soundStartf);
			int soundEnd = (int) ((totalWidth / duration) * (soundEndf - soundStartf));

			TextView tvForeground = (TextView) this
					.findViewById(R.id.tv_foreground);
			FrameLayout.LayoutParams lpTvGround = (FrameLayout.LayoutParams) tvForeground
					.getLayoutParams();

			lpTvGround.leftMargin = soundStart;
			lpTvGround.height = linePicContainer.getHeight();
			lpTvGround.width = soundEnd;
			tvForeground.setLayoutParams(lpTvGround);
		} else if (requestCode == EDIT) {
			mVideoName = "";
			duration = mProject.duration();
			String totalTimeStr = TransformTimeUtil
					.transformSecond2Minute((int) duration, false);
			String playTime = String.format(
					getString(R.string.play_total_time), "00:00",
					totalTimeStr);
			tvPlayTime.setText(playTime);
		} else if (requestCode == FILE_RESULT_CODE) {
		    // 本地音乐
			if (resultCode == 2) {
				if (data != null) {
					final Bundle bundle = data.getExtras();
					if (bundle != null) {
						findViewById(R.id.music_select_layout).setVisibility(View.VISIBLE);
						String music_path = bundle.getString("file");
						searchMusicTask = new SearchMusicTask(FiveEditActivity.this, music_path);
						searchMusicTask.execute();
					}
				}
			} 
			else if (resultCode == 3) {
				String musicFileName = data.getStringExtra("musicFileName");
				if (musicFileName != null) {
					this.findViewById(R.id.music_select_layout).setVisibility(View.GONE);
					mProject.addFilter(MUSIC, null, musicFileName);
				}
			}
		}
		else if (requestCode == 2000) {
			// Stores the returned video name; a missing name returns early and skips the rewind
			// below.
			if (resultCode == Activity.RESULT_OK) {
				String tempVideoName = data.getStringExtra("videoName");
				if (tempVideoName == null) {
					return;
				}
				mVideoName = tempVideoName;
			}
		} 
		else if (requestCode == 20 && data != null) {
			final Bundle bundle = data.getExtras();
			if (bundle != null) {
				CommonHandler.getInstance().getVideoHandler().obtainMessage(20, bundle.getString("file")).sendToTarget();
			}
		}
		// Every result that reaches here rewinds the preview. The play button stays hidden on the
		// drawing and text pages and is shown elsewhere.
		soundSeekbar.setProgress(0);
		mProject.seek(0);
		
		if (currentPageIndex == DRAWN || 
				currentPageIndex == TEXT) {
			ibStart.setVisibility(View.GONE);
		}
		else {
			ibStart.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 系统的返回键作用
	 */
	@Override
	public void onBackPressed() {
		// Closes the music or font panel before finishing, the same as the top back button.
		if (this.findViewById(R.id.music_select_layout).getVisibility() == View.VISIBLE) {
			this.findViewById(R.id.music_select_layout).setVisibility(View.GONE);
		} else if (this.findViewById(R.id.font_select_layout).getVisibility() == View.VISIBLE) {
			this.findViewById(R.id.font_select_layout).setVisibility(View.GONE);
		} else {
			this.finish();
		}
	}

	// 播放结束的回调
	private SFConsumer.Callback playCallBack = new PlayCallBack();

	/**
	 * Uses only the end-of-stream event, setting the flag that the main-thread poll reads.
	 */
	private class PlayCallBack implements SFConsumer.Callback {
		@Override
		public void onNotify(int what, int status, int flag) {
			if (what == Project.EVENT_EOS) {
				isPlayFinished = true;
			}
		}
	}
	
	/**
	 * Each callback dismisses its own progress dialog directly and moves view work into
	 * runOnUiThread, so all four can be called from a worker thread.
	 */
	private Project.IOpenResult openAsyncImpl = new Project.IOpenResult() {
		@Override
		public void openProjectSuccess() {
			pdOpenProject.dismiss();

			duration = mProject.duration();
			String totalTimeStr = TransformTimeUtil.transformSecond2Minute((int)duration, false);
			final String playTime = String.format(getString(R.string.play_total_time), "00:00", totalTimeStr);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvPlayTime.setText(playTime);
					onOpenProject();
				}
			});			
		}

		@Override
		public void openProjectFailure(int errCode) {
			pdOpenProject.dismiss();

			// Error codes -1 to -3 map to specific causes; any other code leaves the cause empty
			// in the message.
			String errCause = "";
			switch (errCode) {
			case -1:
				errCause = getString(R.string.project_err_one);
				break;

			case -2:
				errCause = getString(R.string.project_err_two);
				break;

			case -3:
				errCause = getString(R.string.project_err_three);
				break;
			}

			final String failureMsg = String.format(getString(R.string.open_project_failure_msg), errCause);

			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(FiveEditActivity.this, R.style.AlertTheme)
							.setTitle(R.string.open_project_failure_title).setMessage(failureMsg)
							.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The project is closed before finishing, so a failed open
									// leaves nothing open.
									closeProject();
									FiveEditActivity.this.finish();
								}
							})
							.show();
				}
			});	
		}

		@Override
		public void openFileSuccess() {
			pdOpenFile.dismiss();

			duration = mProject.duration();

			String totalTimeStr = TransformTimeUtil.transformSecond2Minute((int)duration, false);
			final String playTime = String.format(getString(R.string.play_total_time), "00:00", totalTimeStr);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvPlayTime.setText(playTime);
					onOpenProject();
				}
			});			
		}

		@Override
		public void openFileFailure() {
			pdOpenFile.dismiss();

			runOnUiThread(new Runnable() {
				public void run() {
					new AlertDialog.Builder(FiveEditActivity.this, R.style.AlertTheme)
							.setTitle(R.string.open_file_failure_title).setMessage(R.string.open_file_failure_msg)
							.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									closeProject();
									FiveEditActivity.this.finish();
								}
							})
							.show();
				}
			});	
		}

	};
	/**
     * 刷新播放进度，关闭加载提示框
     */
    public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// SCENE_CHANGED drives one polling step; DISMISS closes the loading dialog if one was
			// shown.
			switch (msg.what) {
			case SCENE_CHANGED:
				updateSeekBar();
				break;
			case DISMISS:
				if (pd != null) {
					pd.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
    /**
     * Message codes for myHandler. They are instance fields declared after the handler, but are
     * read only when messages arrive.
     */
    final public int DISMISS = 10;  
    final int SCENE_CHANGED = 2;
    
    /* 初始化各特效管理器并复制内置资源 */
    public Thread downloadThread =new Thread() {
            // The managers are created first because each copy step posts a call on its manager.
            // After all copies, the two filter bars are filled and DISMISS closes any loading
            // dialog. mUpgrade is cleared only when every step succeeds, since any exception skips
            // it.
            @Override
            public void run() {
                try {
   
		animeManager = new AnimeManager(FiveEditActivity.this,
				screenDensity);
		   		 borderManager = new BorderManager(FiveEditActivity.this,
				screenDensity);
		   		 cardManager = new CardManager(FiveEditActivity.this,
				screenDensity);
		    	fxManager = new FxManager(FiveEditActivity.this, screenDensity);
		    	lvjingManager = new LvjingManager(FiveEditActivity.this,
				screenDensity);
		    	talkManager = new TalkManager(FiveEditActivity.this,
				screenDensity);

		    	saveAnimes();
		    	saveFrames();
		   		savePictures();
		    	saveTalks();
		    	saveMusics();

		    	myHandler.post(new Runnable() {
		   			@Override
		   			public void run() {
		   				try{
		   					lvjingManager.setFxBottom();
		        				fxManager.setFxBottom();

		        				myHandler.sendEmptyMessage(DISMISS);
		   				}catch(Exception e){}
		   			}
		    		});
		    
		    	mApp.mUpgrade = false;
                }catch(Exception e){}
            }  
        };


    
    
    /**
     * Download notices carry a ResInfo and the folder it was saved to; both go to parseEfsFile.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("download_finish")) {
				ResInfo resInfo = (ResInfo) intent.getSerializableExtra("resInfo");
				String tempSavePath = intent.getStringExtra("savePath");
				parseEfsFile(resInfo, tempSavePath);
				 Log.i("border", "parse border");	
			}

		}
	};
	
	/**
	 * 解析Efs文件
	 * @param resInfo
	 * @param tempSavePath
	 */
	public synchronized void parseEfsFile(final ResInfo resInfo,final String tempSavePath)
	{
		// Parses the package on a new thread, with the target chosen by resInfo.type. On the main
		// thread it then adds the parsed name to that manager's bottom bar, records the id and
		// shows a toast. This is skipped when parsing returned null or the name is already in the
		// manager's addNames. Anime ids go through insertAnimeId; borders, stickers and bubbles
		// all go through insertPictureId.
		final DBService dbService = new DBService(FiveEditActivity.this);
		new Thread() {
			public void run() {
				final EfsParser efsParser = new EfsParser(FiveEditActivity.this);

				switch (resInfo.type) {
				case ResInfo.ANIM:
					final String animeEedName = efsParser
							.efsParser(tempSavePath + File.separator
									+ resInfo.name, R.id.EFFECT_ANIME,
									resInfo.id, resInfo.name);
					FiveEditActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(animeEedName != null && !AnimeManager.addNames.contains(animeEedName)){
								AnimeManager.parseEfsToAnimeBottom(animeEedName);

								dbService.insertAnimeId(resInfo);
								dbService.close();
								
								Toast.makeText(FiveEditActivity.this,
										R.string.add_anime_success, Toast.LENGTH_SHORT).show();
								
							}
						}
					});
					break;
				case ResInfo.BORDER:
					final String borderEedName = efsParser
							.efsParser(tempSavePath + File.separator
									+ resInfo.name, R.id.FRAME_BORDER,
									resInfo.id, resInfo.name);
					FiveEditActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (borderEedName != null && !BorderManager.addNames.contains(borderEedName)) {
								BorderManager.parseEfsToFrameBottom(borderEedName);
								
								dbService.insertPictureId(resInfo);
								dbService.close();
								
								Toast.makeText(FiveEditActivity.this,
										R.string.add_border_success, Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
				case ResInfo.STICKER:
					final String cardEedName = efsParser
							.efsParser(tempSavePath + File.separator
									+ resInfo.name, R.id.FRAME_CARD,
									resInfo.id, resInfo.name);
					FiveEditActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (cardEedName != null && !CardManager.addNames.contains(cardEedName)) {
							CardManager.parseEfsToCardBottom(cardEedName);
								
							dbService.insertPictureId(resInfo);
							dbService.close();
								
							Toast.makeText(FiveEditActivity.this,
									R.string.add_card_success, Toast.LENGTH_SHORT).show();

							}
						}
					});
					break;
				case ResInfo.WORD:
					final String talkEedName = efsParser
							.efsParser(tempSavePath + File.separator
									+ resInfo.name, R.id.FRAME_TALK,
									resInfo.id, resInfo.name);
					FiveEditActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (talkEedName != null && !TalkManager.addNames.contains(talkEedName)) {
								TalkManager.parseEfsToTalkBottom(talkEedName);
								
								dbService.insertPictureId(resInfo);
								dbService.close();
								
								Toast.makeText(FiveEditActivity.this,
										R.string.add_talk_success, Toast.LENGTH_SHORT).show();
							}
						}
					});
					break;
				}
			}
		}.start();
	}

	/*************************************************************分享的按钮************************************************/
	
	public Bitmap captureShareBitmap = null;
	/**
	 * 分享处理
	 * @param bitmap
	 */
	public void shareCaptureBitmap(Bitmap bitmap) {
		// Copies the captured frame into a new ARGB bitmap and recycles the source. It draws every
		// layer over it at currentPos, writes the result to captureShare.jpg under DCIM, and shows
		// the share dialog with it.
		String capturePath = StorageUtil.DCIM_PATH + File.separator + "captureShare.jpg"; 
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Bitmap thumb = BitmapWrapper.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(thumb);
		canvas.drawBitmap(bitmap, 0, 0, null);
	    BitmapWrapper.recycleBitmap(bitmap);
		mLayerMgr.drawAllLayer(canvas, currentPos, width, height);
		BitmapWrapper.saveBitmapToSdcard(thumb, capturePath);

		CaptureShareDialog dialog = new CaptureShareDialog(this, capturePath, thumb);
		dialog.show();
}

    private static Bitmap big(Bitmap bitmap) // 放大10倍
    {
        // Returns a copy scaled ten times in each dimension; 48 x 32 becomes 480 x 320.
        Matrix matrix = new Matrix();
        matrix.postScale(10, 10); // 长和宽放大缩小的比例
        Bitmap resizeBmp = BitmapWrapper.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                                 bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    public  void shareMsg(String activityTitle, String msgTitle, String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // With no path the share is plain text. With a path to an existing file it is an image
        // with the file as stream. A path to a missing file sets neither type nor stream.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
                }

            }
            intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, activityTitle));
        }
    
    
	/**
	 * Replaces the stored capture bitmap with the RGB_565 buffer flipped vertically (scale 1, -1),
	 * then posts the share step through the static handler. It does nothing when no editor is
	 * live.
	 */
	@SuppressWarnings("deprecation")
	public static void nativeOnFromBuffer(byte[] buffer, int width, int height) {
		if (g_editActivity != null) {
			if (g_editActivity.captureShareBitmap != null) {
				BitmapWrapper.recycleBitmap(g_editActivity.captureShareBitmap);
				g_editActivity.captureShareBitmap = null;
			}
			Bitmap org = BitmapWrapper.createBitmap(buffer, width, height, Bitmap.Config.RGB_565);
			Matrix mirror = new Matrix();
			mirror.setScale(1, -1);
			g_editActivity.captureShareBitmap = BitmapWrapper.createBitmap(org, 0, 0, width, height, mirror, false);
		    BitmapWrapper.recycleBitmap(org);
	
			if (g_editActivity.captureShareBitmap != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							g_editActivity.shareCaptureBitmap(g_editActivity.captureShareBitmap);
						}			
					});
			}
		}
	}
	
	
	/*******************************************************保存按钮*******************************************************/

	private AlertDialog saveDialog;

	/**
	 * Toggle: a second tap closes the open dialog. Otherwise the dialog is inflated with its two
	 * save entries routed to onClick, sized to the edit_width dimension, and shown below the
	 * button.
	 */
	private void showSaveDialog(View v) {
		if (saveDialog != null && saveDialog.isShowing()) {
			saveDialog.cancel();
			saveDialog = null;
		}
		else {
		    View view = getLayoutInflater().inflate(R.layout.savepopwindow, null, false);
        
		    view.findViewById(R.id.tvsaveproject).setOnClickListener(this);
		    view.findViewById(R.id.tvsavevideo).setOnClickListener(this);
        
		    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertTheme);
		    builder.setView(view);
		    saveDialog = builder.create();
		    saveDialog.getWindow().setLayout(getResources().getDimensionPixelSize(R.dimen.edit_width), WindowManager.LayoutParams.WRAP_CONTENT);
            showAsDropDown(v);
		}
	}
	
    /**
     * Shows the dialog first and positions it 20 ms later, after its decor view has a width. With
     * density 2 and the button at y 100 and 90 high, y = 100 + 90 + 2 - 82 = 110; x puts the
     * dialog's right edge 32 pixels past the screen width.
     */
    private void showAsDropDown(final View view) {
    	saveDialog.show();
         
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
		        float dpi = view.getResources().getDisplayMetrics().density;
	            int[] location = new int[2];
	            view.getLocationInWindow(location);
	            int y = location[1] + view.getHeight() + 2 - (int)(41 * dpi);

	            Window window = saveDialog.getWindow();
	            int width = window.getDecorView().getWidth();
	            WindowManager.LayoutParams params = window.getAttributes();
	            params.gravity = Gravity.START | Gravity.TOP;
	            params.horizontalMargin = 0;
	            params.verticalMargin = 0;
	            DisplayMetrics metrics = getResources().getDisplayMetrics();
	            params.x = metrics.widthPixels - width + (int)(16 * dpi);
	            params.y = y;
	            window.setAttributes(params);
                }
            }, 20);
    }

	/**
	 * Closes and drops the save dialog only if it is showing.
	 */
	private void hideSaveDialog() {
		if (saveDialog != null && saveDialog.isShowing()) {
			saveDialog.cancel();
			saveDialog = null;
		}
	}
}
