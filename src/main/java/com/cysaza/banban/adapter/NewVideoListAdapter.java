/*
 * Backs a RecyclerView list of exported videos and plays one of them at a time inline through a
 * single shared MediaPlayer. setVideoList builds a flag and a video-thumbnail BitmapView per
 * position. onBindViewHolder tags every row control with its position and shows either the play
 * button or the video texture, depending on playingId and pauseId. A play click resets earlier
 * playback, remembers the row's views in the ivLast fields and prepares the file. onPrepared
 * starts playback and a Handler loop that refreshes the elapsed time, and onCompletion returns the
 * row to idle. Each TextureView that reports a texture becomes the player's output surface.
 */
package com.cysaza.banban.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.fragment.MyVideoFragment;
import com.cysaza.banban.ui.BitmapView;
import com.cysaza.banban.util.IsZh;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NewVideoListAdapter extends RecyclerView.Adapter<NewVideoListAdapter.VideoViewHolder> 
		implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener {
	/**
	 * Uses the looper of the thread that builds the adapter and handles only UPDATE, whose work
	 * reposts itself.
	 */
	private Handler mHandler;
	private List<ProjectInfo> videoList;
	/**
	 * One player serves every row; playingId records which position it belongs to.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private MyVideoFragment myVideoFragment;
	private ArrayList<Boolean> clickedList = new ArrayList<Boolean>();
	private ArrayList<BitmapView> bitmapList = new ArrayList<BitmapView>(); 
	private static final int THUMB_W = 512;
	private static final int THUMB_H = 384;
	/**
	 * Message code for the elapsed-time refresh loop.
	 */
	final int UPDATE = 1;
	/**
	 * True while a started video is paused, so the next play click still resets the player.
	 */
	boolean isPause = false;
	/**
	 * Length of the playing video in seconds, parsed lazily from its ProjectInfo. A value of 0
	 * means not known yet or not parseable.
	 */
	double duration;

	/**
	 * Views of the row that last started playback, kept so that a later play, completion or
	 * release can put that row back to its idle look. ivLastPause instead holds the pause icon
	 * currently shown.
	 */
	TextureView svLastSurface;
	ImageView ivLastPlay;
	ImageView ivLastPause;
	ImageView ivLastThumb;
	/**
	 * Duration text of the playing row, reused as the elapsed-time display.
	 */
	TextView tvCurrentPlay;
	
	
	public NewVideoListAdapter(MyVideoFragment fragment, Context context) {
		initHandler();
		this.myVideoFragment = fragment;
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
	}

	private void initHandler(){
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE:
					updateTimeText();
					break;		
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * Position being played and position shown as paused, each -1 when there is none. Binding
	 * reads them so recycled rows show the right state.
	 */
	int playingId = -1;
	int pauseId = -1;
	
	/**
	 * The player reports milliseconds, which are divided by 1000 and capped at the duration. For
	 * example, 12.7 s played of a "12.5" video shows 12.5. The text is written only while
	 * tvCurrentPlay is still tagged with playingId, because a recycled view may belong to another
	 * row by then. UPDATE is reposted every 500 ms until removeMessages stops the loop.
	 */
	private void updateTimeText(){
		double seconds = mPlayer.getCurrentPosition()/1000.0;
		if (duration == 0){
			String strDuration = videoList.get(playingId).getDuration();
			try{
				duration = Double.parseDouble(strDuration);
			}catch(NumberFormatException e){
				duration = 0;
				e.printStackTrace();
			}
		}
		if (duration != 0 && seconds > duration){
			seconds = duration;
		}
		int tagCurrent = Integer.valueOf(tvCurrentPlay.getTag(R.string.fileIndex).toString());
		if (tagCurrent == playingId){
			tvCurrentPlay.setText(TransformTimeUtil.transformSecond2Str(""+seconds));
		}
		mHandler.sendEmptyMessageDelayed(UPDATE,500);
	}
	
	
	/**
	 * Works like the project list's setter, except that each thumbnail comes from the video file's
	 * own path and is loaded later with loadVideoThumb.
	 */
	public void setVideoList(List<ProjectInfo> videoLists) {
		for(int i=0; i<bitmapList.size(); i++){
			BitmapView bmpView = bitmapList.get(i);
			bmpView.finalize();
		}
		bitmapList.clear();
		clickedList.clear();
		videoList = videoLists;
		for(int i=0; i< videoList.size(); i++){
			clickedList.add(false);
			BitmapView bmpView = new BitmapView(videoList.get(i).getVideoPath());
			bmpView.setBmpSize(THUMB_W, THUMB_H);
			bitmapList.add(bmpView);
		}
	}
	
	public ProjectInfo getItem(int position){
		return videoList.get(position);
	}

	public long getItemId(int position){
		return position;
	}
	
	/**
	 * Removes only the flag and the finalized thumbnail at index; the video list itself is shrunk
	 * elsewhere, at the same index.
	 */
	public void removeItem(int index){
		if (clickedList.size() > index){
			clickedList.remove(index);
		}
		if (bitmapList.size()>index){
			BitmapView bmpView = bitmapList.get(index);
			bmpView.finalize();
			bitmapList.remove(index);
		}
	}
	
	@Override
	public int getItemCount() {
		return (videoList == null)? 0 : videoList.size();
	}

	@Override
	public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item_view, viewGroup, false);
		return new VideoViewHolder(view);
	}

	/**
	 * Listeners and tags are set on every bind because holders are reused. The texture replaces
	 * the play button and thumbnail only for playingId, and the pause icon shows only for pauseId.
	 */
	@Override
	public void onBindViewHolder(final VideoViewHolder viewHolder, final int position) {
		viewHolder.ivPlay.setOnClickListener(this);
		viewHolder.ivPause.setOnClickListener(this);
		viewHolder.iv_sharecard.setOnClickListener(this);
		viewHolder.iv_deletecard.setOnClickListener(this);
		viewHolder.ivThumbs.setOnClickListener(this);
		viewHolder.sv_content.setOnClickListener(this);
		viewHolder.sv_content.setSurfaceTextureListener(this);
		if (playingId == position){
			viewHolder.ivPlay.setVisibility(View.GONE);
			viewHolder.ivThumbs.setVisibility(View.GONE);
			viewHolder.sv_content.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivPlay.setVisibility(View.VISIBLE);
			viewHolder.ivThumbs.setVisibility(View.VISIBLE);
			viewHolder.sv_content.setVisibility(View.INVISIBLE);
		}
		if (pauseId == position){
			viewHolder.ivPause.setVisibility(View.VISIBLE);			
		} else {
			viewHolder.ivPause.setVisibility(View.GONE);
		}
		ProjectInfo vInfo = videoList.get(position);
		viewHolder.ivPlay.setTag(R.string.fileIndex, position);
		viewHolder.ivPause.setTag(R.string.fileIndex, position);
		viewHolder.sv_content.setTag(R.string.fileIndex, position);
		viewHolder.iv_deletecard.setTag(R.string.fileIndex, position);
		viewHolder.iv_sharecard.setTag(R.string.fileIndex, position);
		viewHolder.ivThumbs.setTag(R.string.fileIndex, position);
		viewHolder.tvDuration.setTag(R.string.fileIndex, position);
		// An unnamed video shows its file name between the last "/" and the last ".". For example,
		// "/sdcard/out/clip1.mp4" gives "clip1".
		if (vInfo.getName().equals("")){
			viewHolder.tvName.setText(vInfo.getVideoPath().substring(vInfo.getVideoPath().lastIndexOf("/")+1, vInfo.getVideoPath().lastIndexOf(".")));
		}else{
			viewHolder.tvName.setText(vInfo.getName());
		}

		String createTime = vInfo.getCreateTime().replace("/", ".");
		String createDate = createTime.substring(0,Math.max(0, vInfo.getCreateTime().lastIndexOf(" ")));
		viewHolder.tvCreate.setText(createDate);
		String duration = TransformTimeUtil.transformSecond2Str(vInfo.getDuration());
		viewHolder.tvDuration.setText(duration);
		// Loaded once per position, on first bind, and never reloaded.
		BitmapView bmpView = bitmapList.get(position);
		if (!bmpView.mLoad){
			bmpView.loadVideoThumb();
		}
		if (bmpView.mBmp != null){
			viewHolder.ivThumbs.setBackgroundDrawable(new BitmapDrawable(bmpView.mBmp));
		}
	}

	/**
	 * Acts only while the player is actually playing. It resets the player so a new file can be
	 * set, clears all playback state and puts the last row's views back. Errors from those views
	 * are ignored.
	 */
	public void releaseRes(){
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			playingId = -1;
			pauseId = -1; 
			duration = 0;
			isPause = false;
			mHandler.removeMessages(UPDATE);
			mPlayer.reset();
			if (ivLastPlay != null){
				ivLastPlay.setVisibility(View.VISIBLE);
			}
			if (ivLastPause != null){
				ivLastPause.setVisibility(View.GONE);
				ivLastPause = null;
			}
			if (ivLastThumb != null) {
				ivLastThumb.setVisibility(View.VISIBLE);
			}
			try {
				svLastSurface.setVisibility(View.INVISIBLE);
				tvCurrentPlay.setText("00:00/");
			} catch (Exception e) {				
			}
		}
	}
	
	/**
	 * Final teardown: the player is released and nulled, and the caller's video list is emptied.
	 * No other method should be called afterwards.
	 */
	public void releaseAll(){
		mPlayer.release();
		mPlayer = null;
		clickedList.clear();
		clickedList = null;
		if (videoList != null){
			videoList.clear();
			videoList = null;
		}
		for(int i=0; i<bitmapList.size(); i++){
			BitmapView bmpView = bitmapList.get(i);
			bmpView.finalize();
		}
		bitmapList.clear();
		bitmapList = null;
	}
	
	/**
	 * Finds a row's views once, when the row is created, and applies the IsZh typeface to its
	 * three texts.
	 */
	public static class VideoViewHolder extends RecyclerView.ViewHolder {
		ImageView ivSelect;
		ImageView ivOperate;
		TextView tvName;
		TextView tvCreate;
		TextView tvDuration;
		TextureView sv_content;
		ImageView ivPlay;
		ImageView ivPause;
		ImageView ivThumbs;
		ImageView iv_sharecard;
		ImageView iv_deletecard;

		public VideoViewHolder(View view) {
			super(view);
			tvName = (TextView) view.findViewById(R.id.project_name);
			tvCreate = (TextView) view.findViewById(R.id.tv_create);
			tvDuration = (TextView) view.findViewById(R.id.tv_duration);
			sv_content = (TextureView) view.findViewById(R.id.sv_content);
			ivPlay = (ImageView) view.findViewById(R.id.iv_play);
			ivPause = (ImageView) view.findViewById(R.id.iv_pause);
			ivThumbs = (ImageView) view.findViewById(R.id.first_pic);
			iv_sharecard = (ImageView) view.findViewById(R.id.iv_sharecard);
			iv_deletecard = (ImageView) view.findViewById(R.id.iv_deletecard);
			IsZh isZh = new IsZh(view.getContext());
			Typeface typeface = isZh.typeface();
			tvName.setTypeface(typeface);
			tvCreate.setTypeface(typeface);
			tvDuration.setTypeface(typeface);
		}
	}

	@Override
	public void onClick(View v) {
		ProjectInfo pCurrentInfo;
		int currentIndex = 0;
		
		switch (v.getId()) {
		case R.id.iv_sharecard:
			// Share and delete read the tag directly, so they rely on the row having been bound.
			currentIndex = (Integer) v.getTag(R.string.fileIndex);
			clickedList.set(currentIndex, false);
			pCurrentInfo = videoList.get(currentIndex);
			myVideoFragment.shareCurrentVideo(pCurrentInfo);
			break;
		case R.id.iv_deletecard:
			currentIndex = (Integer) v.getTag(R.string.fileIndex);
			pCurrentInfo = videoList.get(currentIndex);
			myVideoFragment.deleteVideo(pCurrentInfo, currentIndex);
			break;

		case R.id.iv_play:{
			// 停止上一次播放
			if (mPlayer.isPlaying() || isPause) {
				// Reset returns the player to idle, so setDataSource below accepts a new file. The
				// previous row's views go back to idle.
				duration = 0;
				isPause = false;
				pauseId = -1;
				mPlayer.reset();
				if (ivLastPlay !=null){
					ivLastPlay.setVisibility(View.VISIBLE);					
				}
				if (ivLastPause != null){
					ivLastPause.setVisibility(View.GONE);
					ivLastPause = null;
				}
				if (ivLastThumb != null) {
					ivLastThumb.setVisibility(View.VISIBLE);
				}
				try {
					svLastSurface.setVisibility(View.INVISIBLE);
					mHandler.removeMessages(UPDATE);
					tvCurrentPlay.setText("00:00");
				} catch (Exception e) {				
				}
			}
			
			int playIndex = 0;
			// 准备这次要播放的内容
			ViewGroup layout = (ViewGroup) v.getParent();
			// The thumbnail, texture and duration text share the play button's parent, so
			// searching that parent finds this row's own views.
			ImageView pic = (ImageView) layout.findViewById(R.id.first_pic);
			pic.setVisibility(View.GONE);
			//获取tag的文件下标
			playIndex = (Integer) v.getTag(R.string.fileIndex);
			v.setVisibility(View.GONE);
			playingId = playIndex;
			layout = (ViewGroup) v.getParent();
			tvCurrentPlay = (TextView) layout.findViewById(R.id.tv_duration);
			TextureView video = (TextureView) layout.findViewById(R.id.sv_content);
			video.setVisibility(View.VISIBLE);
			// Playback is prepared only when the texture is tagged with the same position as the
			// clicked button; otherwise the case ends here.
			int currentTag = (Integer) video.getTag(R.string.fileIndex);
			ProjectInfo vInfo = videoList.get(playIndex);
			String videoPath = vInfo.getVideoPath();
			if (!TextUtils.isEmpty(videoPath)) {
				if (playIndex != currentTag){
					break;
				}
				try {
					ivLastPlay = (ImageView) v;
					ivLastThumb = pic;
					svLastSurface = video;
					mPlayer.setDataSource(vInfo.getVideoPath());
					// Synchronous prepare calls onPrepared, which starts playback and the time
					// updates. A failure puts the row back to its idle layout.
					mPlayer.prepare();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					onCompletion(mPlayer);
				} catch (SecurityException e) {
					e.printStackTrace();
					onCompletion(mPlayer);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					onCompletion(mPlayer);
				} catch (IOException e) {
					e.printStackTrace();
					onCompletion(mPlayer);
				} catch (Exception e) {
					e.printStackTrace();
					onCompletion(mPlayer);
				}
			}
			break;
		}
		case R.id.sv_content:{
			// Tapping the texture pauses only while the video plays. It records pauseId, so a
			// rebind shows the pause icon, and it stops the time loop.
			if (mPlayer.isPlaying()) {
				isPause = true;
				pauseId = (Integer)v.getTag(R.string.fileIndex);
				mPlayer.pause();
				mHandler.removeMessages(UPDATE);
				ViewGroup layout = (ViewGroup) v.getParent();
				ImageView ivPause = (ImageView) layout.findViewById(R.id.iv_pause);
				ivLastPause = ivPause;
				ivPause.setVisibility(View.VISIBLE);								
			}
			break;}
		case R.id.iv_pause:{
			// The pause icon doubles as the resume control: it hides itself, resumes the player
			// and restarts the time loop.
			v.setVisibility(View.GONE);
			ivLastPause = null;
			isPause = false;
			pauseId = -1;
			mPlayer.start();
			mHandler.sendEmptyMessage(UPDATE);
			break;}
		default:
			break;
		}
	}

	/**
	 * Pauses without setting pauseId and shows the play button again. The next tap is therefore a
	 * play click, which resets the player and starts the video from the beginning.
	 */
	public void pauseVideoPlay(){
		if (mPlayer.isPlaying()) {
			isPause = true;
			mPlayer.pause();
			mHandler.removeMessages(UPDATE);
			if (ivLastPlay != null){
				ivLastPlay.setVisibility(View.VISIBLE);
			}
			if (ivLastPause != null){
				ivLastPause.setVisibility(View.GONE);	
				ivLastPause = null;
			}
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		mPlayer.start();
		mHandler.sendEmptyMessage(UPDATE);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playingId = -1;
		pauseId = -1;
		duration = 0;
		isPause = false;
		try {
			if (ivLastPlay != null){
				ivLastPlay.setVisibility(View.VISIBLE);
			}
			if (ivLastThumb != null){
				ivLastThumb.setVisibility(View.VISIBLE);
			}
			svLastSurface.setVisibility(View.INVISIBLE);
			tvCurrentPlay.setText("00:00/");
		} catch (Exception e) {
		}
		notifyDataSetChanged();
		mPlayer.reset();
		mHandler.removeMessages(UPDATE);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		Log.i("Texture", "Available");
		// Each texture available or updated event routes the shared player's output to that
		// texture, so the last texture that reports wins; the Surface it replaces is released.
		Surface s = new Surface(surface);
		mPlayer.setSurface(s);
		if (mSurface != null) {
			mSurface.release();
		}
		mSurface = s;
		mSurfaceTexture = surface;
	}

	/**
	 * The Surface currently given to the player and the texture it wraps. onSurfaceTextureUpdated
	 * compares against mSurfaceTexture.
	 */
	Surface mSurface;
	SurfaceTexture mSurfaceTexture;

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false tells the TextureView not to release the texture itself.
		Log.i("Texture", "Destroyed");
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		Log.i("Texture", "Updated");
		// Updated events fire every frame; only a texture other than the player's own needs a
		// new Surface.
		if (surface != mSurfaceTexture) {
			onSurfaceTextureAvailable(surface, 0, 0);
		}
	}
}
