/*
 * Runs the trim screen for the shared project. A GL preview plays the project, a range seek bar
 * picks a start and end point as percents of its duration, and a strip of six thumbnails shows the
 * timeline. Playback progress is polled through myHandler, which reposts itself every 300 ms while
 * playing and returns to the start once the player reports the end. Cut and crop apply the
 * selected seconds to the project, record an OperationInfo in an applied list, and rebuild
 * thumbnails and bar. Undo and redo move those records between the applied list and a redo list.
 * Time spent on the screen is summed in shared preferences between onResume and onStop, and the
 * result intent tells the caller whether anything changed.
 */
package com.cysaza.banban.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.cysaza.banban.bean.OperationInfo;
import com.cysaza.banban.dialogs.ClearDialog;
import com.cysaza.banban.editeffect.LayerView;
import com.cysaza.banban.ui.RangeSeekBar;
import com.cysaza.banban.ui.RotateImageView;
import com.cysaza.banban.util.TransformTimeUtil;

import java.util.ArrayList;

import org.garvavo.Profile;

/**
 * 编辑入口：剪切框内，剪切框外，撤销，重做
 */
public class EditProjectActivity extends Activity implements SFConsumer.Callback, View.OnClickListener {
    
    /**
     * Message id used by myHandler for the progress polling loop; removing pending messages with
     * this id is how every pause path stops the loop.
     */
    final int SCENE_CHANGED = 2;
    
    MyGLSurfaceView fileView;
    RotateImageView rivConvert;
    ImageView ivStartPreview;
    LinearLayout lineCut, lineCrop;
    LinearLayout lineEdit,lineContainer;
    TextView tvPlayTotalTime,tvStartTime,tvEndTime;//播放当前进度总时间，开始剪切时间，结束剪切时间
    Button btnCrop,btnCut;// 剪切框内；剪切框外
    RelativeLayout relativeEditSeekbar;
    SharedPreferences sp; //统计进入编辑页面时间
    /**
     * Wall-clock timestamps in milliseconds, set in onResume and onStop; their difference is added
     * to the stored "duration" value.
     */
    long startSec,endSec;
    
    /**
     * Set when a cut point drag has moved the player; the next poll then shows the saved play
     * percent instead of reading the player position, and clears the flag.
     */
    boolean isDragByCutPoint = false;// 是否拖动的剪切点引起OnRangeSeekBarChangeListener
    /**
     * Set by onNotify when the player reports event 1; the next poll shows 100% and schedules
     * finishPlayRunnable.
     */
    boolean isPlayFinished = false;
    ProgressDialog pPicDialog;
    /**
     * Screen width in pixels and the even width of one thumbnail, both written on the thumbnail
     * thread and read in its UI runnable.
     */
    int totalWidth;
    int picWidth;
    /**
     * Becomes true in resetSeekBar after any cut, crop, undo or redo; only the confirm button
     * reports it back.
     */
    boolean hasEdit = false;
    /**
     * picLength fixes the thumbnail count at six and divides both the screen width and the
     * duration.
     */
    int undoCount = 0,picLength = 6;
    /**
     * Bitmaps currently shown in the strip; only the UI thread replaces and recycles them.
     */
    ArrayList<Bitmap> listBitmap = new ArrayList<Bitmap>();
    
    
    SFConsumer mConsumerSurfv;
    Project mProject;
    private VixLayerMgr mLayerMgr;
    LayerView mDefLayer;
    
    LayoutInflater mInflater;
    
    float mDensity;
    RangeSeekBar<Integer> editSeekBar;
    /**
     * play, min and max are percentages from 0 to 100 of duration; 40 and 60 match the 0.4 and 0.6
     * labels set in onCreate and resetSeekBar.
     */
    private int play, min = 40, max = 60;
    /**
     * Project length in seconds, reread after each edit; every percent-to-seconds conversion
     * multiplies by it.
     */
    double duration;

    /**
     * Mode values stored in OperationInfo; redo chooses the project call from them.
     */
    public final int CROP = 1, CUT = 2, NONE = 0;
    /**
     * Steps undone and available for redo, newest last; cleared by any new cut or crop.
     */
    private ArrayList<OperationInfo> operationList = new ArrayList<OperationInfo>();
    /**
     * Steps currently applied, newest last; undo moves the last one to operationList.
     */
    private ArrayList<OperationInfo> operationTempList = new ArrayList<OperationInfo>();

    Profile mProfile;    
    
    
    public EditProjectActivity() {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView, since a window feature cannot be requested
        // once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_video);
        sp = getSharedPreferences("banban",Context.MODE_PRIVATE);
        mInflater = LayoutInflater.from(this);
        
        // Project, profile and density come from the application object, so edits made here change
        // the same Project the rest of the app holds.
        BanbanApp app = (BanbanApp) getApplication();
        mDensity = app.getScreenDensity();
        mProject = app.getmProject();
        mProfile = app.getmProfile();
        mLayerMgr = mProject.getLayerMgr();
        
        // initViews needs mLayerMgr for the layer view, and SFConsumer needs fileView from
        // initViews, so this order is required.
        initViews();
        mConsumerSurfv = new SFConsumer(fileView,this,mProfile);
        fileView.setRenderer(mConsumerSurfv);
        // setRenderMode is only valid after setRenderer; frames are then drawn only when requested
        // rather than continuously.
        fileView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        duration = mProject.duration();
        // Example: a duration of 50.0 gives 50 whole seconds for the total, 20 for the start label
        // and 30 for the end label, matching min 40 and max 60.
        String totalTimeStr = TransformTimeUtil.transformSecond2Minute((int)duration, false);
        String playTime = String.format(getString(R.string.play_total_time),"00:00",totalTimeStr);
        tvPlayTotalTime.setText(playTime);
        String startTime = TransformTimeUtil.transformSecond2Minute((int)(duration*0.4), false);
        String endTime = TransformTimeUtil.transformSecond2Minute((int)(duration*0.6), false);
        tvStartTime.setText(startTime);
        tvEndTime.setText(endTime);
        // Dialog cannot be closed by touching outside it while fillThumbPics extracts thumbnails;
        // the thumbnail UI runnable dismisses it.
        pPicDialog = new ProgressDialog(this);
        pPicDialog.setTitle(R.string.wait_title_toast);
        pPicDialog.setMessage(getString(R.string.load_thumb_toast));
        pPicDialog.setCanceledOnTouchOutside(false);
        
        fillThumbPics();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        startSec = System.currentTimeMillis();
    	fileView.onResume();
    	// Preview starts again on every resume because onPause stops the project and closes the
    	// renderer; the play icon is shown until the user taps the view.
    	mProject.startPreview(mConsumerSurfv);
        ivStartPreview.setVisibility(View.VISIBLE);
        
    }

    @Override
	protected void onStop() {
		super.onStop();
        endSec = System.currentTimeMillis();
        // Adds this visit's milliseconds to the running total kept under "duration" in the
        // "banban" preferences; commit writes synchronously.
        long oldDuration = sp.getLong("duration", -1);
        sp.edit().putLong("duration", oldDuration + (endSec - startSec)).commit();
	}

    /**
     * 初始化视图
     */
    private void initViews() {
        
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        // The preview and the layer view over it get the same 4:3 box; a 1080-pixel-wide display
        // gives a height of 1080*3/4 = 810.
        int width = wm.getDefaultDisplay().getWidth();
        int height = width * 3 / 4;
        
        fileView = (MyGLSurfaceView)findViewById(R.id.video_show);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)fileView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        fileView.setLayoutParams(lp);
        fileView.setOnClickListener(this);
        
        // LayerView draws over the preview from the project's layer manager and is redrawn in
        // REFRESHPLAY mode whenever the position changes.
        mDefLayer = (LayerView)findViewById(R.id.deflayer);
        mDefLayer.setLayerView(mLayerMgr);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)mDefLayer.getLayoutParams();
        lp1.width = width;
        lp1.height = height;
        mDefLayer.setLayoutParams(lp1);
        ivStartPreview = (ImageView) findViewById(R.id.start_preview);
        btnCrop = (Button) findViewById(R.id.btn_crop);
        btnCut = (Button) findViewById(R.id.btn_cut);
        btnCrop.setOnClickListener(this);
        btnCut.setOnClickListener(this);
        rivConvert = (RotateImageView) findViewById(R.id.riv_convert);
        rivConvert.setOnClickListener(this);
        lineEdit = (LinearLayout) findViewById(R.id.line_edit);
        lineCut = (LinearLayout) findViewById(R.id.line_cut);
        lineCut.setOnClickListener(this);
        lineCrop = (LinearLayout) findViewById(R.id.line_crop);
        lineCrop.setOnClickListener(this);
        
        findViewById(R.id.riv_certain).setOnClickListener(this);
        findViewById(R.id.riv_undo).setOnClickListener(this);
        findViewById(R.id.riv_redo).setOnClickListener(this);
        
        tvPlayTotalTime = (TextView) findViewById(R.id.play_total_time);
        tvStartTime = (TextView) findViewById(R.id.start_time);
        tvEndTime = (TextView) findViewById(R.id.end_time);
        
        lineContainer = (LinearLayout) findViewById(R.id.linear_pic_container);
        relativeEditSeekbar = (RelativeLayout) findViewById(R.id.edit_seekbar);     
        // The bar is built in code with a range of 0 to 100, so every value it reports is a
        // percent of duration.
        editSeekBar = new RangeSeekBar<Integer>(0, 100,0,this);
        editSeekBar.setOnRangeSeekBarChangeListener(mRangeListener);
        relativeEditSeekbar.addView(editSeekBar);
    }

    /**
     * 向缩略图布局填充缩略图片
     */
    private void fillThumbPics() {
        // Shown on the calling UI thread before the worker thread starts.
        pPicDialog.show();
        new Thread() {
            @Override
            public void run() {
                // 重置缩略图布局的宽度
                totalWidth = getResources().getDisplayMetrics().widthPixels;
                // Example: 1077 pixels / 6 = 179, which is odd, so 178; six thumbnails then cover
                // 1068 pixels and the strip is shifted right by (1077-1068)/2 = 4 pixels to center
                // it. Only an odd width sets this margin.
                picWidth = totalWidth / picLength;
                if (picWidth % 2 != 0) {
                    picWidth--;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            int extraLeftMargin = (totalWidth - picWidth * picLength) / 2;
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lineContainer
                                    .getLayoutParams();
                            lp.leftMargin = extraLeftMargin;
                            lineContainer.setLayoutParams(lp);
                        };
                    });
                }

                // 截取缩略图
                int picHeight = picWidth * 3 / 4;
                // Thumbnails are taken at equal steps from zero; with a 30 s duration each step is
                // 5 s, giving frames at 0, 5, 10, 15, 20 and 25 s, each picWidth by picWidth*3/4
                // pixels.
                double frameTime = duration / picLength;

                // This method runs again after every cut, crop, undo and redo, so the new
                // thumbnails go to a list of their own; the UI thread recycles the old ones once
                // their views are gone.
                final ArrayList<Bitmap> newBitmaps = new ArrayList<Bitmap>();
                    for (int i = 0; i < picLength; i++) {
                        Bitmap bitmap = mProject.getThumbnail(i * frameTime,
                                picWidth, picHeight);
                        newBitmaps.add(bitmap);
                    }
                // Returns to the start because thumbnail extraction moved the project position.
                mProject.seek(0);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Old views are removed first so no ImageView still shows a bitmap when it
                        // is recycled; the new list then takes over.
                        lineContainer.removeAllViews();
                        for (Bitmap bitmap : listBitmap) {
                            bitmap.recycle();
                        }
                        listBitmap = newBitmaps;
                        for (int i = 0; i < picLength; i++) {
                            ImageView iv = (ImageView) mInflater.inflate(
                                    R.layout.edit_file_iv, null);
                            iv.setBackgroundColor(Color.argb(125, 125, 125, 125));
                            iv.setImageBitmap(listBitmap.get(i));
                            lineContainer.addView(iv);
                        }
                        pPicDialog.dismiss();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        backTo();
    }

    /**
     * The back key and the convert button both end here and report hasEdit as false; only
     * riv_certain passes the tracked flag.
     */
    private void backTo() {
    	Intent intent = new Intent();
    	intent.putExtra("hasEdit", false);
    	setResult(RESULT_OK,intent);
    	finish();
    }

    /**
     * 拖动剪切点监听器
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener<Integer> mRangeListener =  new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
    // Called with all three values on each change; each branch compares with its stored value, so
    // only the moved thumb acts. Moving a cut point pauses playback if it is running, cancels
    // polling, saves the play position as a percent and seeks the preview to the cut point.
    // Example: duration 50 and minValue 30 seek to 15 s, and the start label shows 15 seconds.
    public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
            Integer minValue, Integer maxValue,Integer playValue) {
        // handle changed range values
        if (minValue != min) {
            isDragByCutPoint = true;
            if (!mProject.is_paused()) {
                mProject.pause();
                ivStartPreview.setVisibility(View.VISIBLE);
                if (myHandler.hasMessages(SCENE_CHANGED)) {
                    myHandler.removeMessages(SCENE_CHANGED);
                }
                // Saved so a later tap on the preview resumes from where playback was, not from
                // the cut point just previewed.
                play = (int) (mProject.getCurrentPos() * 100.0 / duration);
            }
            seekCutPointPreview(minValue);
            tvStartTime.setText(TransformTimeUtil.transformSecond2Minute(
                    (int) (minValue * duration / 100), false));
            min = minValue;
        }
        if (maxValue != max) {
            isDragByCutPoint = true;
            if (!mProject.is_paused()) {
                mProject.pause();
                ivStartPreview.setVisibility(View.VISIBLE);
                if (myHandler.hasMessages(SCENE_CHANGED)) {
                    myHandler.removeMessages(SCENE_CHANGED);
                }
                play = (int) (mProject.getCurrentPos() * 100.0 / duration);
            }
            seekCutPointPreview(maxValue);
            tvEndTime.setText(TransformTimeUtil.transformSecond2Minute(
                    (int) (maxValue * duration / 100), false));
            max = maxValue;
        }
        // Moving the play thumb seeks to that percent and redraws the layer view; clearing
        // isDragByCutPoint lets the next poll follow the player again.
        if (playValue != play) {
            isDragByCutPoint = false;
            seekPlayPreview(playValue);
            play = playValue;
            mDefLayer.setLVMode(LayerView.LVMODE_REFRESHPLAY);
            mDefLayer.invalidate();
        }
    }

	@Override
	public void touchEnd() {
        // A touch ending while paused cancels pending polls and keeps the play icon visible.
        if (mProject.is_paused()) {
            if (myHandler.hasMessages(SCENE_CHANGED)) {
                myHandler.removeMessages(SCENE_CHANGED);
            }
            ivStartPreview.setVisibility(View.VISIBLE);
        }
	}
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_show:
                if (mProject.is_paused()) {
                    // Resumes from the saved percent, not the current player position, which a cut
                    // point drag may have moved. Example: play 25 with duration 40 seeks to 10 s,
                    // plays, then starts polling at once.
                    mProject.seek_time((float)(((double) play / 100) * duration));
                    mProject.play();
                    myHandler.sendEmptyMessage(SCENE_CHANGED);
                    ivStartPreview.setVisibility(View.GONE);
                } else {
                    mProject.pause();
                    // Position saved as a percent so the next tap resumes here; e.g. 12.5 s of 50
                    // s gives 25.
                    play = (int) (100.0 * mProject.getCurrentPos() / duration);
                    ivStartPreview.setVisibility(View.VISIBLE);
                    if (myHandler.hasMessages(SCENE_CHANGED)) {
                        myHandler.removeMessages(SCENE_CHANGED);
                    }
                }
                break;
            case R.id.line_crop:
                // Each of the four cut and crop triggers refuses to edit a project that has
                // recordings or is shorter than two seconds, and otherwise opens a ClearDialog
                // tagged "crop" or "cut". lineCrop and btnCrop behave the same, as do lineCut and
                // btnCut.
                if(mProject.hasRecordings()){
                    Toast.makeText(EditProjectActivity.this,
                            R.string.cantcut, Toast.LENGTH_SHORT).show();
                }else{
                    if (duration < 2.0) {
                        Toast.makeText(EditProjectActivity.this,
                                R.string.video_short_to_cut, Toast.LENGTH_SHORT).show();
                    }else{
                        new ClearDialog(this, "crop").show();
                    }
                }
                break;
            case R.id.btn_crop:
                if(mProject.hasRecordings()){
                    Toast.makeText(EditProjectActivity.this,
                            R.string.cantcut, Toast.LENGTH_SHORT).show();
                }else{
                    if (duration < 2.0) {
                        Toast.makeText(EditProjectActivity.this,
                                R.string.video_short_to_cut, Toast.LENGTH_SHORT).show();
                    }else{
                        new ClearDialog(this, "crop").show();
                    }
                }
                break;
            case R.id.line_cut:
                if(mProject.hasRecordings()){
                    Toast.makeText(EditProjectActivity.this,
                            R.string.cantcut, Toast.LENGTH_SHORT).show();
                }else{
                    if (duration < 2.0) {
                        Toast.makeText(EditProjectActivity.this,
                                R.string.video_short_to_cut, Toast.LENGTH_SHORT).show();
                    }else{
                        new ClearDialog(this, "cut").show();
                    }
                }
                break;
            case R.id.btn_cut:
                if(mProject.hasRecordings()){
                    Toast.makeText(EditProjectActivity.this,
                            R.string.cantcut, Toast.LENGTH_SHORT).show();
                }else{
                    if (duration < 2.0) {
                        Toast.makeText(EditProjectActivity.this,
                                R.string.video_short_to_cut, Toast.LENGTH_SHORT).show();
                    }else{
                        new ClearDialog(this, "cut").show();
                    }
                }
                break;
            case R.id.riv_convert:
            	backTo();
                break;
            case R.id.riv_undo:
                if(mProject.hasRecordings()){
                    Toast.makeText(EditProjectActivity.this,
                            R.string.cantcut, Toast.LENGTH_SHORT).show();
                }else{
                    // undoCount counts undone steps still open for redo; a new cut or crop
                    // clears them.
                    if(mProject.undoCut()){
                        // Runs only when undoCut reports success, so duration, thumbnails and bar
                        // follow the restored project.
                        resetSeekBar();
                        undoCount++;
    	                // Moves the newest applied step to the redo list; the size check covers an
    	                // empty applied list.
    	                if (operationTempList.size() > 0) {
    	                    operationList.add(operationTempList.remove(operationTempList.size()-1));
    	                }
                    }else{
                        Toast.makeText(EditProjectActivity.this,
                                R.string.no_operation_video_toast, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.riv_redo:
                if(mProject.hasRecordings()){
                    Toast.makeText(EditProjectActivity.this,
                            R.string.cantcut, Toast.LENGTH_SHORT).show();
                }else{
    	            // Redo needs a record in the redo list here and a nonzero undoCount in redo;
    	            // both must pass.
    	            if (operationList.size() == 0) {
    	                Toast.makeText(EditProjectActivity.this,
    	                        R.string.no_operation_video_toast, Toast.LENGTH_SHORT).show();
    	            } else {
    	                redo();
    	            }
                }
                break;
            case R.id.riv_certain:// 确定
            	Intent intent = new Intent();
            	intent.putExtra("hasEdit", hasEdit);
            	setResult(RESULT_OK,intent);
            	finish();
                break;
        }
    }
    
    /**
     * 设置seekbar 的模式
     * @param mode
     */
    public void updateSeekBar(int mode){
    	editSeekBar.setEditMode(mode);
    	editSeekBar.invalidate();
    }
    
    

    private void redo() {

        if (undoCount == 0) {
            Toast.makeText(EditProjectActivity.this, R.string.cantredo, Toast.LENGTH_SHORT).show();
        } else {
            // The step is reapplied from its stored percents times the current duration. Example:
            // a CUT with min 40 and max 60 on a 50 s project removes 20 to 30 s.
            OperationInfo lastOperate = operationList.get(operationList.size() - 1);

            if (lastOperate.getMode() == CUT) {
                mProject.remove(lastOperate.getMin() * duration / 100,
                		lastOperate.getMax() * duration / 100);
            }
            if (lastOperate.getMode() == CROP) {
            	mProject.cutOut(lastOperate.getMin() * duration / 100,
            			lastOperate.getMax() * duration / 100);
            }
            resetSeekBar();
            // Moving the record back to the applied list lets a later undo reach it again.
            operationList.remove(lastOperate);
            operationTempList.add(lastOperate);
            undoCount--;
        }
    }

    public void startCut() {
        // Rejects an empty selection, where both points are equal, and the whole range 0 to 100.
        if (min == max || (min == 0 && max == 100)) {
            Toast.makeText(EditProjectActivity.this, R.string.select_uncorrect_toast,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Percents are converted to seconds with the duration before the edit; min 40 and max
            // 60 on a 50 s project pass 20.0 and 30.0.
            mProject.remove(min * duration / 100, max * duration / 100);
            Toast.makeText(EditProjectActivity.this, R.string.cut_file_toast, Toast.LENGTH_LONG)
                    .show();
            // appendLastOperate still gets the selected min and max, because resetSeekBar puts
            // them back to 40 and 60 only in its delayed runnable.
            resetSeekBar();
            appendLastOperate(min, max, CUT);
        }
    }
    
    /**
     * Parameters shadow the fields of the same names.
     */
    private void appendLastOperate(int min,int max,int mode){
        OperationInfo lastOperate = new OperationInfo();
        lastOperate.setMode(mode);
        lastOperate.setMin(min);
        lastOperate.setMax(max);
        // A new step goes with the applied ones and ends what could be redone.
        operationTempList.add(lastOperate);
        operationList.clear();
        undoCount = 0;
    }

    public void startCrop() {
        if (min == max || (min == 0 && max == 100)) {
            Toast.makeText(EditProjectActivity.this, R.string.select_uncorrect_toast,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Same checks and conversion as startCut, but the seconds go to cutOut and the step is
            // stored as CROP.
            mProject.cutOut(min * duration / 100, max * duration / 100);
            Toast.makeText(EditProjectActivity.this, R.string.screenshot, Toast.LENGTH_LONG)
                    .show();
            resetSeekBar();
            appendLastOperate(min, max, CROP);
        }
    }

    /**
     * Runs after every change to the project. Duration is read again first because both the
     * thumbnails and the time labels depend on the new length.
     */
    private void resetSeekBar() {
    	hasEdit = true;
    	duration = mProject.duration();
        fillThumbPics();
        // One second later the bar, cut points and labels reset on the UI handler, while
        // thumbnails load on their own thread.
        myHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                editSeekBar.resetSeekBar();
                min = 40;
                max = 60;
                String startTime = TransformTimeUtil.transformSecond2Minute(
                        (int) (duration * 0.4), false);
                String endTime = TransformTimeUtil.transformSecond2Minute((int) (duration * 0.6),
                        false);
                tvStartTime.setText(startTime);
                tvEndTime.setText(endTime);
                play = 0;
                String strPlayTime = String.format(getString(R.string.play_total_time), "00:00",
                        TransformTimeUtil.transformSecond2Minute((int) duration, false));
                tvPlayTotalTime.setText(strPlayTime);
            }
        }, 1000);
    }

    /**
     * Runs one second after playback ends. It clears the flags, seeks to the start, puts the bar
     * at 0 and shows the play icon, and leaves polling stopped until the user taps the preview.
     */
    private Runnable finishPlayRunnable = new Runnable() {
        
        @Override
        public void run() {
            String strPlayTime = String.format(getString(R.string.play_total_time),
                    "00:00",TransformTimeUtil.transformSecond2Minute((int)duration, false));
            tvPlayTotalTime.setText(strPlayTime);
            play = 0;
            isDragByCutPoint = false;
            isPlayFinished = false;
            mProject.seek(0);
            editSeekBar.setProgress(0);
            ivStartPreview.setVisibility(View.VISIBLE);
            mDefLayer.setLVMode(LayerView.LVMODE_REFRESHPLAY);
            mDefLayer.invalidate();
            
        }
    };
    /**
     * One tick of the polling loop, run through SCENE_CHANGED. While the project is not stopped it
     * updates the bar and label, then either reposts itself 300 ms later or, once the end was
     * reported, shows 100% and hands over to finishPlayRunnable. The layer view is redrawn on
     * every tick, including when stopped.
     */
    private void updateSeekBar() {
        if (! mProject.is_stopped()) {
            if (!isDragByCutPoint) {
                double current = mProject.getCurrentPos();
                String strPlayTime = String.format(getString(R.string.play_total_time),
                        TransformTimeUtil.transformSecond2Minute((int)current, false),
                        TransformTimeUtil.transformSecond2Minute((int)duration, false));
                tvPlayTotalTime.setText(strPlayTime);
                // Example: a position of 12.5 s in a 50 s project gives play 25.
                play = (int) (current * 100 / duration);
                editSeekBar.setProgress(play);
            } else {
                // After a cut point drag the player sits at the cut point, so this tick shows the
                // saved play percent instead.
                editSeekBar.setProgress(play);
                isDragByCutPoint = false;
            }
            if (isPlayFinished) {
                editSeekBar.setProgress(100);
                String totalTime = TransformTimeUtil.transformSecond2Minute((int)duration, false);
                String strPlayTime = String.format(getString(R.string.play_total_time),
                        totalTime,totalTime);
                tvPlayTotalTime.setText(strPlayTime);
                if (myHandler.hasMessages(SCENE_CHANGED)) {
                    myHandler.removeMessages(SCENE_CHANGED);
                }
                myHandler.postDelayed(finishPlayRunnable, 1000);
            }else{
                myHandler.sendEmptyMessageDelayed(SCENE_CHANGED, 300);
            }
        }
        mDefLayer.setLVMode(LayerView.LVMODE_REFRESHPLAY);
        mDefLayer.invalidate();
    }
    

    /**
     * Created on the UI thread, so updateSeekBar and the posted runnables run there.
     */
    public Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCENE_CHANGED:
                    updateSeekBar();
                    break;
            }
        };
    };

    private void seekPlayPreview(int seekProgress){
        // Example: progress 25 with duration 40 seeks to 10.0 s, and the label shows 10 of 40
        // seconds.
        float seektime = (float) (((double) seekProgress / 100) * duration);
        mProject.seek_time(seektime);
        String strPlayTime = String.format(getString(R.string.play_total_time),
                TransformTimeUtil.transformSecond2Minute((int)seektime, false),
                TransformTimeUtil.transformSecond2Minute((int)duration, false));
        tvPlayTotalTime.setText(strPlayTime);

    }

    /**
     * Seeks without touching the play label, so the label keeps the playback time while a cut
     * point is previewed.
     */
    private void seekCutPointPreview(int seekProgress){
        float seektime = (float) (((double) seekProgress / 100) * duration);
        mProject.seek_time(seektime);

    }
    
    @Override
    public void onNotify(int event, int first, int second) {
        // 事件 1 表示播放结束
        if(event == 1){
            // The flag is read only by the next polling tick, so the end is shown only while
            // polling is running.
            isPlayFinished = true;
        }
        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses, stops, closes the renderer, then pauses the GL view; stopping here lets
        // startPreview in onResume begin again.
        mProject.pause();
        if (!mProject.is_stopped()) {
            mProject.stop();
        }
        mConsumerSurfv.closeRender();
        fileView.onPause();
        
        // 移除 UI 更新回调
        if (myHandler.hasMessages(SCENE_CHANGED)) {
            myHandler.removeMessages(SCENE_CHANGED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the consumer created once in onCreate.
        mConsumerSurfv.delete();        
    }

}
