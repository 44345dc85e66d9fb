/*
 * Records voice-over clips against a video timeline and keeps the project's recording playlist in
 * step with an on-screen strip. A row of thumbnails maps pixels to seconds as time =
 * total_video_time * x / strip width. A draggable cursor view marks the current time, clip views
 * mark recorded sounds, and blank views fill the gaps between them. Holding the record button
 * starts a recorder and a 50 ms timer whose ticks, posted to mHandler, grow the clip view and
 * advance the cursor until release or collision; each stop or delete then rebuilds the playlist
 * from the sorted clip views in replaceSoundAndView. Playback runs a self-reposting SCENE_CHANGED
 * loop that moves the cursor until the consumer reports the end, and the record button's text
 * doubles as record/delete state.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.media.cysaza.MyGLSurfaceView;
import com.media.cysaza.Project;
import com.media.cysaza.SFConsumer;
import com.media.cysaza.VixLayerMgr;
import com.cysaza.banban.R;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.editeffect.LayerView;
import com.cysaza.banban.sound.SoundManager;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.garvavo.ClipInfo;
import org.garvavo.Playlist;
import org.garvavo.Producer;
import org.garvavo.Profile;

/**
 * Acts as its own click listener for toolbar and preview views, as the touch listener for clip
 * views, and as the SFConsumer callback for playback events.
 */
public class SoundActivity extends Activity implements View.OnClickListener,View.OnTouchListener,SFConsumer.Callback{
	MyGLSurfaceView playView;
	private VixLayerMgr mLayerMgr;
	LayerView mDefLayer;
	TextView tvLastTouched;
	Button btnSoundRecord;
	Profile mProfile;
	Project mProject;
	BanbanApp mApp;
	float mDensity;
	/**
	 * Project length in seconds; -1 until onCreate reads it, and every pixel-to-time conversion
	 * multiplies or divides by it.
	 */
	double total_video_time = -1;
	SharedPreferences sp;
	SFConsumer mConsumerSurfv;
	FrameLayout soundPicframe;
	TextView tvSoundPoint;
	/**
	 * Layout params of the cursor, shared by every handler that moves it; leftMargin is the cursor
	 * position in pixels along the strip.
	 */
	FrameLayout.LayoutParams lpFrameParams;
	TextView tvNextSound;
	TextView play_total_time;
	String strTotalTime;
	/**
	 * Views for recorded clips, one per sound file; replaceSoundAndView sorts this list by left
	 * edge and rebuilds the playlist from it.
	 */
	ArrayList<TextView> soundBgLists=new ArrayList<>();		
	/**
	 * Views that fill the gaps between clips; replaceSoundAndView removes them all and creates new
	 * ones rather than editing them.
	 */
	ArrayList<TextView> soundBlankLists=new ArrayList<>();
	FrameLayout frameSoundContainer;
	LinearLayout linePicContainer;
	/**
	 * Params of the clip view being built or recorded; updateSoundTimeText widens it on each
	 * recording tick.
	 */
	FrameLayout.LayoutParams lpTextSoundParams;
	FrameLayout.LayoutParams lpTextSoundBlankParams;
	LayoutInflater mInflater;
	ProgressDialog pPicDialog;
	int totalWidth;//屏幕的总宽度
	int picWidth;//缩略图片的宽度
	int linePicHeight;//container的总高度
	int linePicWidth;//container的总宽度
	TextView tvSoundBg;
	ImageView ivStartPreview;
	double startSoundPos;//每次开始录制的位置
	float lastseektime;//记录上一次的拖动的时间
	long startSec;
	long endSec;
	/**
	 * Message codes for mHandler: a playback cursor tick, a recording tick, and the delayed rewind
	 * after playback ends.
	 */
	private static final int SCENE_CHANGED=1;
	private static final int SOUND_TIME_COUNT=2;
	private static final int FINISH_PLAY=3;
	private GestureDetector mGestureDetector;
	CountSoundTimeTask countSoundTimeTask;
	SoundManager soundManager;
	Playlist soundLists;
	Timer timer;
	/**
	 * Record button handler; the button's current text picks the action, so setSoundrecordDrawable
	 * must keep that text in step with the cursor. A press in record mode is refused when less
	 * than one second of free timeline lies ahead or while preview plays; in delete mode it
	 * removes the clip under the cursor, only while paused.
	 */
	View.OnTouchListener soundOntouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A button already marked pressed ignores another down, so a repeated down does
				// not start a second recording.
				if(v.isPressed()){
					return false;
				}else{
					v.setPressed(true);
					if(((Button)v).getText().toString().equals(getString(R.string.sound_record))){//进行录制的准备
							if(ifSoundTooShort()){
								v.setPressed(false);
								Toast.makeText(SoundActivity.this, R.string.sound_too_short, Toast.LENGTH_SHORT).show();
								return false;
							}
							if(mProject.is_paused()){
								startRecordSound();
							}else{
								v.setPressed(false);
								Toast.makeText(SoundActivity.this, R.string.cannot_record_during_preview, Toast.LENGTH_SHORT).show();
								return false;
							}
					}else{
						if(mProject.is_paused()){	
							deleteCurrentPosText();
						}else{
							v.setPressed(false);
							Toast.makeText(SoundActivity.this, R.string.cannot_delete, Toast.LENGTH_SHORT).show();
							return false;
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				// Releasing in record mode ends the recording; stopRecordSound does nothing if
				// none is running, for example after a collision tick already stopped it.
				if(((Button)v).getText().toString().equals(getString(R.string.sound_record))){
					stopRecordSound();
				}else{
					// After a delete the cursor no longer sits on that clip, so the button returns
					// to record mode.
					btnSoundRecord.setText(R.string.sound_record);
					btnSoundRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_take_img, 0, 0, 0);
				}
				break;
			}
			return true;
		}
	};
	/**
	 * Cursor hit rectangle widened by 50 px on each side and 20 px top and bottom; the
	 * TouchDelegate is built with it, and onTouch skips clip touches that fall within its
	 * horizontal span.
	 */
	Rect outRect=new Rect();
	/**
	 * Drags the cursor along the strip and seeks the preview to match; lastX holds the previous
	 * raw x so each move applies only the delta since the last event.
	 */
	private View.OnTouchListener soundPointTouchListener=new View.OnTouchListener() {
		int lastX;
		@SuppressLint("NewApi") 
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (v.getId()) {
			case R.id.tv_sound_current_pos:
				// Any touch on the cursor drops the highlight that a tap put on a clip.
				if(tvLastTouched!=null){
					tvLastTouched.setBackgroundResource(R.drawable.sound_bg);
				}
				switch (event.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					lastX=(int) event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					v.setPressed(true);
					// Stops the parent from taking the move as its own gesture, so the drag keeps
					// reaching the cursor.
					attemptClaimDrag(v);
					
					int dx=(int) event.getRawX()-lastX;
					int left=v.getLeft()+dx;
					int top=v.getTop();
					int right=v.getRight()+dx;
					int bottom=v.getBottom();
					
					// Clamping keeps the whole cursor inside the strip: with a 720 px strip and a
					// 20 px cursor, left stays within 0..700.
					if(left<0){
						left=0;
						right=left+v.getWidth();
					}
					if(right>linePicContainer.getWidth()){
						right=linePicContainer.getWidth();
						left=right-v.getWidth();
					}
					
					// layout() moves the view at once; leftMargin is set too so the next layout
					// pass keeps the new position.
					v.layout(left, top, right, bottom);
					v.invalidate();
					lpFrameParams.leftMargin=left;
					tvSoundPoint.setLayoutParams(lpFrameParams);
					
					// Seeks on every move so the preview frame follows the finger.
					seekPlayPreview(left, false);
					setSoundrecordDrawable();
					lastX=(int) event.getRawX();
					// Redraws the layer overlay for the frame just sought.
					mDefLayer.setLVMode(LayerView.LVMODE_REFRESHPLAY);
					mDefLayer.invalidate();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					v.setPressed(false);
					// Release repeats the move step with the last delta so the final position
					// counts even when no move event preceded it.
					int dxup=(int) event.getRawX()-lastX;
					int leftup=v.getLeft()+dxup;
					int topup=v.getTop();
					int rightup=v.getRight()+dxup;
					int bottomup=v.getBottom();
					
					if(leftup<0){
						leftup=0;
						rightup=leftup+v.getWidth();
					}
					if(rightup>linePicContainer.getWidth()){
						rightup=linePicContainer.getWidth();
						leftup=rightup-v.getWidth();
					}
					
					v.layout(leftup, topup, rightup, bottomup);
					v.invalidate();
					lpFrameParams.leftMargin=leftup;
					tvSoundPoint.setLayoutParams(lpFrameParams);
					
					// The last seek time is measured at the cursor's left edge, the same point
					// that seekPlayPreview uses.
					lastseektime=(float) (total_video_time*leftup/Float.valueOf(linePicContainer.getWidth()));
					seekPlayPreview(leftup, true);
					setSoundrecordDrawable();
					lastX=(int) event.getRawX();
					// The widened hit area must follow the cursor to its new place.
					updateOutRect();
					break;
				}
				return true;
			}
			return false;
		}
	};
	/**
	 * Number of thumbnails across the strip; the strip is picWidth * picLength pixels wide.
	 */
	int picLength=6;
	/**
	 * Elapsed recording time in milliseconds, advanced by 50 per tick on the timer thread.
	 */
	int current_sound_time=0;
	/**
	 * Created on the main thread, so timer and playback ticks reach the views only through this
	 * handler.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case SCENE_CHANGED:
				updateSeekBar();
				break;
			case SOUND_TIME_COUNT:
				// Code 1 (next clip reached) or 2 (strip end reached) ends the recording;
				// updateSoundTimeText still runs and skips the resize only for code 1.
				int checkNum= checkIfSoundIntersect();
				if(checkNum==1||checkNum==2){
					stopRecordSound();
					btnSoundRecord.setPressed(false);
				}
				updateSoundTimeText(checkNum);
				break;
			case FINISH_PLAY:
				setSeekBarOriginal();
				break;
			}
		}
	};
	TextView tvSoundTime;
	private Runnable countSoundRunnable=new Runnable() {
		
		@Override
		public void run() {
			// Posts before incrementing, so the first tick, which the timer fires at once, reports
			// 0 ms.
			mHandler.sendEmptyMessage(SOUND_TIME_COUNT);
			current_sound_time+=50;
		}
	};
	/**
	 * Clips right of the recording's start, filled once per recording by checkIfSoundIntersect and
	 * cleared in stopRecordSound.
	 */
	List<TextView> tvRightSounds=new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sound);
		sp=this.getSharedPreferences("banban", Context.MODE_PRIVATE);
		mGestureDetector=new GestureDetector(this, new CustomGestureListener());
		mInflater = LayoutInflater.from(this);
		mApp=(BanbanApp) getApplication();
		mDensity = mApp.getScreenDensity();
		mProject=mApp.getmProject();
		mProfile=mApp.getmProfile();
		mLayerMgr= mProject.getLayerMgr();
		
		// Views come first, because the consumer created next renders into playView.
		initViews();
		
		mConsumerSurfv = new SFConsumer(playView, this, this.mProfile);
		
		mProject = mApp.getmProject();
		
		playView.setRenderer(mConsumerSurfv);
		// Frames are drawn only on request rather than continuously.
		playView.setRenderMode(MyGLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		total_video_time = mProject.duration();
		
		// The label shows whole seconds; total_video_time is truncated before formatting.
		strTotalTime=TransformTimeUtil.transformSecond2Minute((int)total_video_time,false);
		
		String currentTime=String.format(getString(R.string.play_total_time), "00:00",strTotalTime);
		play_total_time.setText(currentTime);
		
		pPicDialog=new ProgressDialog(this);
		pPicDialog.setTitle(R.string.wait_title_toast);
		pPicDialog.setMessage(getString(R.string.load_thumb_toast));
		pPicDialog.setCanceledOnTouchOutside(false);
		
		// Thumbnails load in the background, and clip views are built only after they arrive
		// because that needs linePicWidth and linePicHeight.
		fillThumbPics();
	}
	
	/**
	 * Builds clip and gap views from the project's saved recording playlist. Frame counts become
	 * pixels as linePicWidth * frames / fps / total_video_time: with a 720 px strip, 25 fps and a
	 * 60 s project, a blank starting at frame 250 gets leftMargin 720*250/25/60 = 120.
	 */
	private void initSoundTextFromList() {
		for(int i=0;i<soundLists.count();i++){
			ClipInfo cInfo=soundLists.clip_info(i);
			// Clips carry their timeline place in the virtual_start and virtual_length properties,
			// in frames, as replaceSoundAndView writes them; blanks use the entry's own start and
			// frame count.
			int start=cInfo.getProducer().get_int("virtual_start");
			int blankstart=cInfo.getStart();
			int length=cInfo.getProducer().get_int("virtual_length");
			int blanklength=cInfo.getFrame_count();
			String resource=cInfo.getResource();
				
			//释放内存
			cInfo.delete();
	
			if(resource.equalsIgnoreCase("blank")){
				TextView tvBlank=(TextView) mInflater.inflate(R.layout.sound_blank, null);
				
				int leftMargin=(int) (linePicWidth*blankstart/mProfile.fps()/total_video_time);
				int width=(int) (linePicWidth*blanklength/mProfile.fps()/total_video_time);
				
				lpTextSoundBlankParams=new FrameLayout.LayoutParams(0, 0);
				lpTextSoundBlankParams.leftMargin=leftMargin;
				lpTextSoundBlankParams.width=width;
				lpTextSoundBlankParams.height=linePicHeight;
				
				frameSoundContainer.addView(tvBlank, lpTextSoundBlankParams);
				soundBlankLists.add(tvBlank);
			}else{
				tvSoundBg=(TextView) mInflater.inflate(R.layout.sound_text, null);
				lpTextSoundParams=new FrameLayout.LayoutParams(0, 0);
				lpTextSoundParams.leftMargin=(int) (linePicWidth*start/mProfile.fps()/total_video_time);
				lpTextSoundParams.height=linePicHeight;
				lpTextSoundParams.width=(int) (linePicWidth*length/mProfile.fps()/total_video_time);
				frameSoundContainer.addView(tvSoundBg, lpTextSoundParams);
				// Clip views get the activity as touch listener so a tap can select them.
				tvSoundBg.setOnTouchListener(this);
				soundBgLists.add(tvSoundBg);
				
				
				// These tags hold the file path, start and length that replaceSoundAndView and
				// deleteCurrentPosText read back.
				tvSoundBg.setTag(R.string.file_name, resource);
				tvSoundBg.setTag(R.string.start, (double)(start/mProfile.fps()));
				tvSoundBg.setTag(R.string.width, (double)(length/mProfile.fps()));
			}
			
			//最后一段及列表中只有一个文字的情况
			if(i==soundLists.count()-1){
				// The trailing gap runs from the right edge of the most recently built clip params
				// to the strip end.
				TextView tvBlank=(TextView) mInflater.inflate(R.layout.sound_blank, null);
				
				int lastBlankMarginLeft= lpTextSoundParams.leftMargin + lpTextSoundParams.width;
				int lastBlankWidth=linePicWidth- lastBlankMarginLeft;
				
				lpTextSoundBlankParams=new FrameLayout.LayoutParams(0, 0);
				lpTextSoundBlankParams.leftMargin=lastBlankMarginLeft;
				lpTextSoundBlankParams.width=lastBlankWidth;
				lpTextSoundBlankParams.height=linePicHeight;
				
				frameSoundContainer.addView(tvBlank, lpTextSoundBlankParams);
				soundBlankLists.add(tvBlank);
			}
		}
	}
	
	/**
	 * Clips found to overlap the cursor lose their sound file on storage and their view on the
	 * strip. They leave soundBgLists only after the loop, since the loop iterates that list, and
	 * the playlist is rebuilt only when something was deleted.
	 */
	private void deleteCurrentPosText() {
		int[] position = new int[2];
		// Screen coordinates are used for both boxes, so the cursor and clips compare in one space
		// despite having different parents.
		tvSoundPoint.getLocationOnScreen(position);
		int soundPointX = position[0];
		int soundPointY = position[1];
		Rect rect = new Rect(soundPointX, soundPointY,
				soundPointX + tvSoundPoint.getWidth(), soundPointY + tvSoundPoint.getHeight());

		ArrayList<TextView> tvDelete = new ArrayList<>();
		for (TextView tv : soundBgLists) {
			int[] tvPositions = new int[2];
			tv.getLocationOnScreen(tvPositions);

			Rect rectTv = new Rect(tvPositions[0], tvPositions[1],
					tvPositions[0] + tv.getWidth(),
					tvPositions[1] + tv.getHeight());
			if (rect.intersect(rectTv)) {
				String soundPath=(String) tv.getTag(R.string.file_name);
				File soundFile=new File(soundPath);
				if(soundFile.exists()){
					soundFile.delete();
				}
				frameSoundContainer.removeView(tv);
				tvDelete.add(tv);
			}
		}
		if (!tvDelete.isEmpty()) {
			soundBgLists.removeAll(tvDelete);
			replaceSoundAndView();
		}
	}

	/**
	 * Reports whether less than one second of free timeline lies between the cursor's right edge
	 * and the next clip to the right, or the strip end if there is none. With a 720 px strip and a
	 * 60 s project, 1 s is 12 px, so a 10 px gap (0.83 s) returns true.
	 */
	private boolean ifSoundTooShort() {
		ArrayList<TextView> tvRightViews = new ArrayList<>();
		for (TextView tv : soundBgLists) {
			int soundPointLeft = tvSoundPoint.getLeft();
			if (tv.getLeft() > soundPointLeft) {
				tvRightViews.add(tv);
			}
		}
		// Sorting by left edge makes element 0 the nearest clip to the right.
		Collections.sort(tvRightViews, new Comparator<TextView>() {

			@Override
			public int compare(TextView lhs, TextView rhs) {
				return ((Integer) lhs.getLeft()).compareTo(rhs.getLeft());
			}
		});

		TextView tvNextRight = null;
		if (tvRightViews.size() > 0) {
			tvNextRight = tvRightViews.get(0);
		}

		double soundTime;
		if (tvNextRight == null) {
			int diffDistance = linePicContainer.getWidth()
					- tvSoundPoint.getLeft() - tvSoundPoint.getWidth();
			soundTime = total_video_time * diffDistance
					/ Double.valueOf(linePicContainer.getWidth());
		} else {
			int diffDistance = tvNextRight.getLeft() - tvSoundPoint.getLeft()
					- tvSoundPoint.getWidth();
			soundTime = total_video_time * diffDistance
					/ Double.valueOf(linePicContainer.getWidth());
		}

		return soundTime < 1 ? true : false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Start of the visit whose length onPause adds to the stored duration.
		startSec=System.currentTimeMillis();
		playView.onResume();
		// Preview starts again on each resume, since onPause stops the project and closes the
		// renderer.
		mProject.startPreview(mConsumerSurfv);
		ivStartPreview.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Refreshes the record/delete mode once views are laid out and their positions are real.
		setSoundrecordDrawable();
	}
	
	/**
	 * True when the cursor's on-screen box intersects some clip view; this decides the button's
	 * record or delete mode.
	 */
	private boolean checkIfHasTextView() {
		if(soundBgLists.size()==0){
			return false;
		}
		int[] position=new int[2];
		tvSoundPoint.getLocationOnScreen(position);
		int soundPointX=position[0];
		int soundPointY=position[1];
		Rect rect=new Rect(soundPointX,soundPointY,soundPointX+tvSoundPoint.getWidth(),soundPointY+tvSoundPoint.getHeight());
		for(TextView tv:soundBgLists){
			int[] tvPositions=new int[2];
			tv.getLocationOnScreen(tvPositions);
			Rect rectTv=new Rect(tvPositions[0],tvPositions[1],tvPositions[0]+tv.getWidth(),tvPositions[1]+tv.getHeight());
			if(rect.intersect(rectTv)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Recomputes the cursor's widened hit area in its parent's coordinates; call it after each
	 * cursor move, since nothing updates it otherwise.
	 */
	private void updateOutRect() {
		tvSoundPoint.getHitRect(outRect);
		outRect.left-=50;
		outRect.top-=20;
		outRect.right+=50;
		outRect.bottom+=20;
	}

	private void initViews() {
		WindowManager wm=(WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth();
		// The preview is display-wide at 4:3, so 1080 px wide gives 810 px tall; the layer overlay
		// gets the same size so the two line up.
		int height=width*3/4;
		
		playView=(MyGLSurfaceView) findViewById(R.id.play_view);
		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) playView.getLayoutParams();
		lp.width=width;
		lp.height=height;
		playView.setLayoutParams(lp);
		playView.setOnClickListener(this);
		
		mDefLayer=(LayerView) findViewById(R.id.deflayer);
		mDefLayer.setLayerView(mLayerMgr);
		FrameLayout.LayoutParams lp1=(FrameLayout.LayoutParams) mDefLayer.getLayoutParams();
		lp1.width=width;
		lp1.height=height;
		mDefLayer.setLayoutParams(lp1);
		
		play_total_time=(TextView) findViewById(R.id.play_total_time);
		
		findViewById(R.id.sound).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.top_ok).setOnClickListener(this);
		
		ivStartPreview=(ImageView) findViewById(R.id.start_preview);
		ivStartPreview.setOnClickListener(this);
		
		btnSoundRecord=(Button) findViewById(R.id.sound_btn);
		btnSoundRecord.setOnTouchListener(soundOntouchListener);
		
		playView=(MyGLSurfaceView) findViewById(R.id.play_view);
		playView.setOnClickListener(this);
		
		soundPicframe=(FrameLayout) findViewById(R.id.sound_scrollview);
		tvSoundPoint=(TextView) findViewById(R.id.tv_sound_current_pos);
		View parent = (View) tvSoundPoint.getParent();  
		// Posted so getHitRect runs after the first layout, when the cursor has real bounds; the
		// delegate lets touches near the cursor, not only on it, start a drag.
		parent.post(new Runnable() {  
		    @Override  
		    public void run() {  
		    	updateOutRect();
		        TouchDelegate delegate = new TouchDelegate(outRect, tvSoundPoint);  
		          
		        if (View.class.isInstance(tvSoundPoint.getParent())) {  
		            ((View)tvSoundPoint.getParent()).setTouchDelegate(delegate);  
		        }  
		    }  
		});  
		tvSoundPoint.setOnTouchListener(soundPointTouchListener);
		// This params object is mutated later and set back each time the cursor moves.
		lpFrameParams =(FrameLayout.LayoutParams) tvSoundPoint.getLayoutParams();
		
		
		tvSoundTime=(TextView) findViewById(R.id.sound_time);
		linePicContainer=(LinearLayout) findViewById(R.id.pic_container);
		frameSoundContainer = (FrameLayout) findViewById(R.id.sound_container);
	}
	
	/**
	 * A view with no parent has nothing to claim the drag from, hence the null check.
	 */
	private void attemptClaimDrag(View v) {
		ViewParent mParent = v.getParent();
		if (mParent != null) {
			mParent.requestDisallowInterceptTouchEvent(true);
		}
	}
	
	/**
	 * Keeps the button text, which soundOntouchListener branches on, in step with whether the
	 * cursor sits on a clip.
	 */
	private void setSoundrecordDrawable(){
		if(checkIfHasTextView()){
				btnSoundRecord.setText(R.string.sound_delete);
				btnSoundRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_delete_img, 0, 0, 0);
		}else{
				btnSoundRecord.setText(R.string.sound_record);
				btnSoundRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_take_img, 0, 0, 0);
		}
	}
	
	/**
	 * Loads picLength thumbnails off the main thread, then adds them to the strip and builds clip
	 * views on the main thread. picWidth is screen width / picLength made even by dropping one;
	 * when that happens the frame is narrowed to picWidth * picLength and centred, so 800 / 6 =
	 * 133 becomes 132 and the frame becomes 792 px.
	 */
	private void fillThumbPics() {
		pPicDialog.show();

		new Thread() {
			public void run() {
				totalWidth=getResources().getDisplayMetrics().widthPixels;
				picWidth=totalWidth/picLength;
				if(picWidth%2!=0){
					picWidth--;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							RelativeLayout.LayoutParams lp=(android.widget.RelativeLayout.LayoutParams) soundPicframe.getLayoutParams();
							lp.width=picWidth*picLength;
							lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
							soundPicframe.setLayoutParams(lp);
						}
					});
				}
				
				int picHeight = picWidth * 3 / 4;
				// Thumbnails are taken at even steps from 0, so a 60 s project gives 0, 10, ...,
				// 50 s.
				double frameTime = total_video_time / picLength;
				final ArrayList<Bitmap> listBitmap = new ArrayList<Bitmap>();
				for (int i = 0; i < picLength; i++) {
					Bitmap bitmap = mProject.getThumbnail(i * frameTime,
							picWidth, picHeight);
					listBitmap.add(bitmap);
					// Strip size comes from the first bitmap, so later pixel-to-time maths follows
					// the actual thumbnail size.
					if (linePicHeight == 0) {
						linePicHeight = bitmap.getHeight();
					}
					if(linePicWidth==0){
						linePicWidth=bitmap.getWidth()*picLength;
					}
				}
				// Taking thumbnails moves the play position, so it is reset to the start.
				mProject.seek(0);

				runOnUiThread(new Runnable() {
					public void run() {
						for (int i = 0; i < picLength; i++) {
							ImageView iv = (ImageView) mInflater.inflate(
									R.layout.edit_file_iv, null);
							iv.setBackgroundColor(Color.argb(125, 125, 125, 125));
							iv.setImageBitmap(listBitmap.get(i));
							linePicContainer.addView(iv);
						}
						pPicDialog.dismiss();
						// Clip views are built only now, when linePicWidth and linePicHeight are
						// known.
						initSoundText();
					}
				});
			}
		}.start();
	}

	/**
	 * Keeps the project's recording playlist object; later rebuilds clear and refill this same
	 * object.
	 */
	private void initSoundText() {
		soundLists= mProject.getRecordingPlaylist();
		initSoundTextFromList();
		setSoundrecordDrawable();
	}

	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Back and OK behave alike: stop the project if it is not stopped, then finish.
			if(!mProject.is_stopped()){
				mProject.stop();
			}
			finish();
			break;
		case R.id.top_ok:
			if(!mProject.is_stopped()){
				mProject.stop();
			}
			finish();
			break;
		// Both the preview button and the video itself toggle play and pause.
		case R.id.start_preview:
			startPlay();	
			break;
		case R.id.play_view:
			startPlay();	
			break;
		case R.id.sound_blank:
			// Moves the cursor to the start of the tapped gap; a gap holds no clip, so the button
			// switches to record.
			lpFrameParams.leftMargin=v.getLeft();
			tvSoundPoint.setLayoutParams(lpFrameParams);

			btnSoundRecord.setText(R.string.sound_record);
			btnSoundRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_take_img, 0, 0, 0);

			// Same pixel-to-seconds mapping as seekPlayPreview.
			float seek=(float) (total_video_time*v.getLeft()/Float.valueOf(linePicContainer.getWidth()));
			mProject.seek_time(seek);
			String current=String.format(getString(R.string.play_total_time), TransformTimeUtil.transformSecond2Minute((int)seek,false),strTotalTime);
			play_total_time.setText(current);
			
			updateOutRect();
			break;
		//点击文字，光标位移到指定位置
		case R.id.sound_text:
			// Selecting a clip puts the cursor on its left edge and switches the button to delete;
			// layout() moves it before the next layout pass.
			lpFrameParams.leftMargin=v.getLeft();
			tvSoundPoint.setLayoutParams(lpFrameParams);
			tvSoundPoint.layout(lpFrameParams.leftMargin, tvSoundPoint.getTop(),lpFrameParams.leftMargin+ tvSoundPoint.getWidth(), tvSoundPoint.getBottom());
			
			float seekTime=(float) (total_video_time*v.getLeft()/Float.valueOf(linePicContainer.getWidth()));
			mProject.seek_time(seekTime);
			
			btnSoundRecord.setText(R.string.sound_delete);
			btnSoundRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_delete_img, 0, 0, 0);
			
			String currentTime=String.format(getString(R.string.play_total_time), TransformTimeUtil.transformSecond2Minute((int)seekTime,false),strTotalTime);
			play_total_time.setText(currentTime);
			updateOutRect();
			break;
		case R.id.sound:
			AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
			// ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel without changing the
			// level.
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
			break;
		}
	}
	
	/**
	 * Starts the recorder and a clip view at the cursor with the cursor's width, then a 50 ms
	 * fixed-rate timer whose ticks grow it. The clip's start is the project's position at this
	 * moment, so the cursor and play position must agree before the call.
	 */
	private void startRecordSound() {
		soundManager=new SoundManager();
		soundManager.startRecord();
		
		startSoundPos=mProject.getCurrentPos();
		
		tvSoundBg=(TextView) mInflater.inflate(R.layout.sound_text, null);
		lpTextSoundParams=new FrameLayout.LayoutParams(0, 0);
		lpTextSoundParams.leftMargin=tvSoundPoint.getLeft();
		lpTextSoundParams.height=linePicContainer.getHeight();
		lpTextSoundParams.width=tvSoundPoint.getWidth();
		frameSoundContainer.addView(tvSoundBg, lpTextSoundParams);
		tvSoundBg.setOnTouchListener(this);
		soundBgLists.add(tvSoundBg);
		
		
		current_sound_time = 0;
		// A new Timer for each recording, because stopRecordSound cancels it and a cancelled Timer
		// can't schedule again.
		timer = new Timer();
		countSoundTimeTask = new CountSoundTimeTask(countSoundRunnable);
		timer.scheduleAtFixedRate(countSoundTimeTask, 0, 50);
	}
	
	/**
    * 实现任务的线程
    */
	class CountSoundTimeTask extends TimerTask {
		private Runnable runnable;
		public CountSoundTimeTask(Runnable runnable) {
			this.runnable = runnable;
		}
	
		/**
		 * Runs on the Timer's own thread, so the wrapped runnable only posts to mHandler instead
		 * of touching views.
		 */
		@Override
		public void run() {
			runnable.run();
		}
	}
	
	/**
	 * Orders clips by left pixel; replaceSoundAndView measures each gap from the clip before it,
	 * so it depends on this order.
	 */
	private void sortTextList() {
		Collections.sort(soundBgLists, new Comparator<TextView>() {

			@Override
			public int compare(TextView lhs, TextView rhs) {
				return ((Integer) lhs.getLeft()).compareTo(rhs.getLeft());
			}
		});
	}
	
	/**
	 * Stops the recorder and timer, drops a recording under 500 ms (fewer than ten ticks) or tags
	 * its view with file, start and width, and rebuilds the playlist either way. The guard makes
	 * repeat calls harmless: the collision tick, the button release and onPause can all call it,
	 * and replaceSoundAndView clears soundManager.
	 */
	private void stopRecordSound() {
		if ( soundManager!=null&&!soundManager.isRecorderStopped()) {
			timer.cancel();
			// Pending ticks are removed so the cursor stops advancing after the timer is cancelled.
			mHandler.removeMessages(SOUND_TIME_COUNT);
			// Clears the next-clip cache so the next recording looks it up again.
			tvNextSound=null;
			tvRightSounds.clear();
			soundManager.stopRecord();
			if(current_sound_time<500){
				Toast.makeText(this, R.string.record_too_short, Toast.LENGTH_SHORT).show();
				frameSoundContainer.removeView(tvSoundBg);
				soundBgLists.remove(tvSoundBg);
			}else{
				String soundFilePath=soundManager.getSoundFilePath();
				tvSoundBg.setTag(R.string.file_name, soundFilePath);
				tvSoundBg.setTag(R.string.start, startSoundPos);
				tvSoundBg.setTag(R.string.width, tvSoundBg.getWidth());
				updateOutRect();
			}
			replaceSoundAndView();
			
			// If the project is paused, the preview button comes back and no cursor tick stays
			// queued.
			if(mProject.is_paused()){
				if(ivStartPreview.getVisibility()==View.GONE){
					ivStartPreview.setVisibility(View.VISIBLE);
				}
				if(mHandler.hasMessages(SCENE_CHANGED)){
					mHandler.removeMessages(SCENE_CHANGED);
				}
			}
		}
	}

	/**
	 * 停止录音后需要将所有的view删除并重新添加，需要重新将List中的数目替换
	 */
	private void replaceSoundAndView() {
		// Playback is stopped before the playlist is cleared and refilled, and started again at
		// the end after recordingChanged.
		mProject.stop();
		soundLists.clear();
		sortTextList();
		
		// Worked gap: 720 px strip, 60 s project (12 px/s), 25 fps; clip A starts at 10 s at 120
		// px and is 60 px wide, clip B starts at 20 s. For A, blankLeft = 10 - 0 - 0 = 10 s, so
		// 250 frames and a gap view at 0 px, 120 px wide. For B, blankLeft = 20 - 10 - 60*60/720 =
		// 5 s, so 125 frames and a gap view at 180 px, 60 px wide.
		double lastStartPos=0.0;
		TextView lastTextView=null;
		
		// Gap views are rebuilt from scratch, so every old one is removed first.
		for(TextView tvTemp:soundBlankLists){
			frameSoundContainer.removeView(tvTemp);
		}
		soundBlankLists.clear();
		
		for(int i=0;i<soundBgLists.size();i++){
			TextView tvSound=soundBgLists.get(i);
			String soundFile=(String) tvSound.getTag(R.string.file_name);
			double startPos=(Double)tvSound.getTag(R.string.start);
			
			int tvLastWidth=lastTextView==null?0:lastTextView.getWidth();
			double blankLeft=startPos-lastStartPos-total_video_time*tvLastWidth/Double.valueOf(linePicContainer.getWidth());
			int blankLength=(int) Math.round(mProfile.fps()*blankLeft);
			// Adjacent clips give a zero-frame gap and get neither a blank entry nor a gap view.
			if(blankLength!=0){
				soundLists.blank(blankLength);
				TextView tvBlank=(TextView) mInflater.inflate(R.layout.sound_blank, null);
				
				int tvBlankMarginLeft=lastTextView==null?0:lastTextView.getLeft()+lastTextView.getWidth();
				int tvBlankWidth=lastTextView==null?(int) (linePicContainer.getWidth()*(startPos-lastStartPos)/total_video_time):(int) (linePicContainer.getWidth()*(startPos-lastStartPos-total_video_time*lastTextView.getWidth()/Double.valueOf(linePicContainer.getWidth()))/total_video_time);
				
				lpTextSoundBlankParams=new FrameLayout.LayoutParams(0, 0);
				lpTextSoundBlankParams.leftMargin=tvBlankMarginLeft;
				lpTextSoundBlankParams.width=tvBlankWidth;
				lpTextSoundBlankParams.height=linePicContainer.getHeight();
				
				frameSoundContainer.addView(tvBlank, lpTextSoundBlankParams);
				soundBlankLists.add(tvBlank);
			}
			// virtual_start and virtual_length come from the clip view's pixels: clip A above gets
			// round(25*60*120/720) = 250 and round(25*60*60/720) = 125 frames. A producer that
			// fails is_valid stays out of the playlist.
			Producer pSound=new Producer(mProfile, null,  soundFile);
			if(pSound.is_valid()){
				pSound.set("virtual_start", (int)Math.round(mProfile.fps()*total_video_time*tvSound.getLeft()/Double.valueOf(linePicContainer.getWidth())));
				pSound.set("virtual_length",(int) Math.round(mProfile.fps()*total_video_time*tvSound.getWidth()/Double.valueOf(linePicContainer.getWidth())));
				soundLists.append(pSound);
			}
			// The producer is released whether or not it was appended.
			pSound.delete();

			// After the last clip, a gap view fills the rest of the strip only if that clip ends
			// before the project does.
			if(i==soundBgLists.size()-1){
				if(total_video_time*tvSound.getWidth()/linePicContainer.getWidth()+startPos<total_video_time){
					TextView tvLastBlank=(TextView) mInflater.inflate(R.layout.sound_blank, null);
					
					int tvLastBlankMarginLeft=tvSound.getLeft()+tvSound.getWidth();
					int tvLastBlankWidth=linePicContainer.getWidth()-tvSound.getLeft()-tvSound.getWidth();
					
					lpTextSoundBlankParams=new FrameLayout.LayoutParams(0, 0);
					lpTextSoundBlankParams.leftMargin=tvLastBlankMarginLeft;
					lpTextSoundBlankParams.width=tvLastBlankWidth;
					lpTextSoundBlankParams.height=linePicContainer.getHeight();
					
					frameSoundContainer.addView(tvLastBlank, lpTextSoundBlankParams);
					soundBlankLists.add(tvLastBlank);
				}
			}
			
			lastStartPos=startPos;
			lastTextView=tvSound;
		}
		mProject.recordingChanged();
		mProject.start();
		// Clearing the recorder makes stopRecordSound's guard block a second stop.
		soundManager=null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any recording is finished first, because its rebuild restarts the project, which the
		// following lines then pause and stop.
		stopRecordSound();
		mProject.pause();
		if(!mProject.is_stopped()){
			mProject.stop();
		}		
		mConsumerSurfv.closeRender();
		playView.onPause();
		if(mHandler.hasMessages(SCENE_CHANGED)){
			mHandler.removeMessages(SCENE_CHANGED);
		}
		endSec=System.currentTimeMillis();
		long oldDuration=sp.getLong("duration", -1);
		// Adds this visit's milliseconds to the stored total; a missing key starts the sum at -1.
		sp.edit().putLong("duration", oldDuration+endSec-startSec).commit();
	}
	
	

	/**
	 * Converts a cursor x position in pixels to seconds on the timeline: total_video_time * x /
	 * container width. For example, with a 720 px strip and a 60 s project, x = 360 seeks to 30.0
	 * s. Callers pass the cursor's left edge, where recording and playback place the time.
	 */
	private void seekPlayPreview(int leftMargin, boolean showDialog) {
			float seektime=(float) (total_video_time*leftMargin/Float.valueOf(linePicContainer.getWidth()));
			mProject.seek_time(seektime);
			String currentTime=String.format(getString(R.string.play_total_time),TransformTimeUtil.transformSecond2Minute((int)seektime,false), strTotalTime);
			play_total_time.setText(currentTime);
			setSoundrecordDrawable();
		
			// While playing, an immediate SCENE_CHANGED restarts the cursor loop from the new
			// position; while paused, the preview button shows and queued ticks are dropped.
			if(!mProject.is_paused()){
				Message msg=mHandler.obtainMessage(SCENE_CHANGED);
				mHandler.sendMessageDelayed(msg, 0);
			}
			if(mProject.is_paused()){
				ivStartPreview.setVisibility(View.VISIBLE);
				mHandler.removeMessages(SCENE_CHANGED);
				mHandler.removeMessages(SOUND_TIME_COUNT);
			}
	}
	
	/**
	 * Toggles preview: from pause it plays and starts the cursor loop at once; otherwise it pauses
	 * and drops the queued tick, which ends the loop.
	 */
	private void startPlay(){
		if(mProject.is_paused()){
			ivStartPreview.setVisibility(View.GONE);
			mProject.play();			
			Message msg=mHandler.obtainMessage(SCENE_CHANGED);
			mHandler.sendMessageDelayed(msg, 0);
		}else{
			ivStartPreview.setVisibility(View.VISIBLE);
			mProject.pause();
			updateOutRect();
			mHandler.removeMessages(SCENE_CHANGED);
		}
	}
	
	boolean isPlayFinished;
	/**
	 * One step of the playback loop: puts the cursor at width * position / total and re-posts
	 * itself every 50 ms until isPlayFinished. With a 720 px strip, a 20 px cursor and 59.5 s of
	 * 60, the position is 714, clamped to 700 so the cursor stays inside.
	 */
	private void updateSeekBar() {
	
		if(!mProject.is_stopped()){
			double currPos=mProject.getCurrentPos();
			String currentTime=String.format(getString(R.string.play_total_time), TransformTimeUtil.transformSecond2Minute((int)currPos,false), strTotalTime);
			play_total_time.setText(currentTime);
			setSoundrecordDrawable();
			
			int leftMargin=(int) (linePicContainer.getWidth()*currPos/total_video_time);
			if(tvSoundPoint.getWidth()+leftMargin>linePicContainer.getWidth()){
				leftMargin=linePicContainer.getWidth()-tvSoundPoint.getWidth();
			}
			
			lpFrameParams.leftMargin=leftMargin;
			tvSoundPoint.setLayoutParams(lpFrameParams);

			// At the end the cursor is parked at the right, the label shows total/total, and one
			// second later FINISH_PLAY rewinds everything.
			if(isPlayFinished){
				lpFrameParams.leftMargin=linePicContainer.getWidth()-tvSoundPoint.getWidth();
				tvSoundPoint.setLayoutParams(lpFrameParams);
				currentTime=String.format(getString(R.string.play_total_time), strTotalTime, strTotalTime);
				play_total_time.setText(currentTime);
				
				mHandler.sendEmptyMessageDelayed(FINISH_PLAY, 1000);
				mHandler.removeMessages(SCENE_CHANGED);
			}else{
				mHandler.sendEmptyMessageDelayed(SCENE_CHANGED, 50);
			}
		}
		// The overlay is refreshed even when the project is stopped.
		mDefLayer.setLVMode(LayerView.LVMODE_REFRESHPLAY);
		mDefLayer.invalidate();

	}
	
	/**
	 * Rewinds to 0 and resets the cursor, hit area, button mode and label; isPlayFinished is
	 * cleared first so the next playback loop doesn't end at once.
	 */
	private void setSeekBarOriginal() {
		isPlayFinished=false;
		mProject.seek(0);
		
		lpFrameParams.leftMargin=0;
		tvSoundPoint.setLayoutParams(lpFrameParams);
		tvSoundPoint.layout(0, tvSoundPoint.getTop(), tvSoundPoint.getWidth(), tvSoundPoint.getBottom());
		setSoundrecordDrawable();
		updateOutRect();
		
		if(ivStartPreview.getVisibility()==View.GONE){
			ivStartPreview.setVisibility(View.VISIBLE);
		}
		if(mHandler.hasMessages(SCENE_CHANGED)){
			mHandler.removeMessages(SCENE_CHANGED);
		}
		if(mHandler.hasMessages(SOUND_TIME_COUNT)){
			mHandler.removeMessages(SOUND_TIME_COUNT);
		}
		String playTime=String.format(getString(R.string.play_total_time), "00:00", strTotalTime);
		play_total_time.setText(playTime);		
		
		mDefLayer.setLVMode(LayerView.LVMODE_REFRESHPLAY);
		mDefLayer.invalidate();
	}

	/**
	 * Zeroes the recording counters and lets updateSoundTimeText put the cursor at 0 and seek to
	 * 0; that call also resizes tvSoundBg, so a clip view must exist.
	 */
	public void setSoundTimeTextToZero() {
		current_sound_time=0;
		startSoundPos=0;
		updateSoundTimeText(0);
	}
	
	/**
	 * Grows the recording: the cursor goes to width * (startSoundPos + elapsed s) / total, the
	 * clip spans from its left edge to the cursor, and the project seeks there. With 720 px, 60 s,
	 * a start of 10 s and 2000 ms elapsed, the cursor lands at 144 px. Code 1 skips all of this so
	 * the clip doesn't grow into the next one.
	 */
	private void updateSoundTimeText(int checkNum) {
		if(checkNum!=1){
			tvSoundTime.setText( TransformTimeUtil.transformSecond2Minute(current_sound_time,true));
			int leftMargin=(int) (linePicContainer.getWidth()*(startSoundPos+current_sound_time/1000.0)/total_video_time);
			if(tvSoundPoint.getWidth()+leftMargin>linePicContainer.getWidth()){
				leftMargin=linePicContainer.getWidth()-tvSoundPoint.getWidth();
			}
			lpFrameParams.leftMargin=leftMargin;
			tvSoundPoint.setLayoutParams(lpFrameParams);
			
			lpTextSoundParams.width=leftMargin-lpTextSoundParams.leftMargin;
			tvSoundBg.setLayoutParams(lpTextSoundParams);
			
			// The double passes through its string form to become a float.
			mProject.seek_time(Float.parseFloat((startSoundPos+current_sound_time/1000.0)+""));
			String currentTime=String.format(getString(R.string.play_total_time), TransformTimeUtil.transformSecond2Minute((int)mProject.getCurrentPos(),false), strTotalTime);
			play_total_time.setText(currentTime);
		}
	}
	
	/**
	 * 0表示没有重叠，1表示与后边的重合，2表示超出边界
	 */
	private int checkIfSoundIntersect() {
		if(tvNextSound==null){
			for (TextView tv : soundBgLists) {
				int recordingLeft = tvSoundBg.getLeft();
				if (tv.getLeft() > recordingLeft) {
					tvRightSounds.add(tv);
				}
			}
			Collections.sort(tvRightSounds, new Comparator<TextView>() {
	
				@Override
				public int compare(TextView lhs, TextView rhs) {
					return ((Integer) lhs.getLeft()).compareTo(rhs.getLeft());
				}
			});
			if (tvRightSounds.size() > 0) {
				tvNextSound = tvRightSounds.get(0);
			}
		}
		
		if(tvNextSound==null){
			if(tvSoundPoint.getLeft()+tvSoundPoint.getWidth()>=linePicContainer.getWidth()){
				return 2;
			}
		}else{
			if(tvSoundBg.getLeft()+tvSoundBg.getWidth()>=tvNextSound.getLeft()){
				return 1;
			}
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the render consumer, whose renderer onPause has already closed.
		if(mConsumerSurfv!=null){
			mConsumerSurfv.delete();
		}
	}

	@Override
	public void onNotify(int event, int extra1, int extra2) {
		if(event==1){
			isPlayFinished=true;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if( v.getId()==R.id.sound_text&&!(event.getRawX()>=outRect.left&&event.getRawX()<=outRect.right)){
			touchedView=(TextView)v;
			return mGestureDetector.onTouchEvent(event);
		}
		return false;
	}
	
	TextView touchedView;
	/**
	 * Turns a single tap on a clip view into selecting that clip.
	 */
	class CustomGestureListener extends GestureDetector.SimpleOnGestureListener{
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down makes onTouch return true, so the view keeps receiving the gesture
			// and a tap can be detected.
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if(touchedView.getId()==R.id.sound_text){
				lpFrameParams.leftMargin=touchedView.getLeft();
				tvSoundPoint.setLayoutParams(lpFrameParams);
				tvSoundPoint.layout(lpFrameParams.leftMargin, tvSoundPoint.getTop(),lpFrameParams.leftMargin+ tvSoundPoint.getWidth(), tvSoundPoint.getBottom());
				
				float seekTime=(float) (total_video_time*touchedView.getLeft()/Float.valueOf(linePicContainer.getWidth()));
				mProject.seek_time(seekTime);
				
				btnSoundRecord.setText(R.string.sound_delete);
				btnSoundRecord.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sound_delete_img, 0, 0, 0);
				
				String currentTime=String.format(getString(R.string.play_total_time), TransformTimeUtil.transformSecond2Minute((int)seekTime,false),strTotalTime);
				play_total_time.setText(currentTime);
				updateOutRect();
				
				// Highlights the selected clip and restores the default background of the one
				// selected before.
				touchedView.setBackgroundColor(Color.parseColor("#7f0081dc"));
				if(tvLastTouched!=null&&tvLastTouched!=touchedView){
					tvLastTouched.setBackgroundResource(R.drawable.sound_bg);
				}
				tvLastTouched=touchedView;
			}
			return true;
		}
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			
			// Scrolls and flings are not consumed, so they are left to other handlers.
			return false;
		}
	}
}
