/*
 * Lists exported videos with thumbnails and plays one at a time inline, through a single
 * MediaPlayer shared by every row and drawn onto a row's TextureView. setVideoList builds a
 * thumbnail BitmapView and an operation-bar flag per video, and getView binds rows and tags
 * clickable children with their position. Taps on play, the texture and the pause icon drive
 * playingId, pauseId and isPause, while saved references to the playing row's views let later
 * events put that row back to idle. A Handler loop refreshes the elapsed time once a second during
 * playback; onCompletion, releaseRes and failed prepares reset player and row, and releaseAll ends
 * the player for good.
 */
package com.cysaza.banban.adapter;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.MyWorkActivity;
import com.cysaza.banban.bean.ProjectInfo;
import com.cysaza.banban.ui.BitmapView;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class VideoListAdapter extends BaseAdapter implements
		View.OnClickListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, TextureView.SurfaceTextureListener {

	private MyWorkActivity myWorkAct;
	/**
	 * Single player for all rows; null after releaseAll.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();

	private List<ProjectInfo> videoList;
	/**
	 * Parallel to videoList by index; each entry wraps the thumbnail taken from that video's file.
	 */
	private ArrayList<BitmapView> bitmapList = new ArrayList<BitmapView>();
	private static final int THUMB_W = 512;
	private static final int THUMB_H = 384;
	
	/**
	 * One flag per row for an open operation bar; toggled in onClick, not read by getView.
	 */
	private ArrayList<Boolean> clickedList = new ArrayList<Boolean>();

	final int UPDATE = 1;
	/**
	 * The no-argument Handler binds to the Looper of the thread creating the adapter; each UPDATE
	 * runs updateTimeText, which posts the next one, so the loop repeats every second until a
	 * pause or stop path removes it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				updateTimeText();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Position of the row playing or paused, -1 when none; getView shows the TextureView in that
	 * row only.
	 */
	int playingId;
	/**
	 * Position of the row paused by a texture tap, -1 otherwise; getView shows the pause icon only
	 * there.
	 */
	int pauseId;

	public VideoListAdapter(MyWorkActivity context) {
		myWorkAct = context;

		playingId = -1;
		pauseId = -1;
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);

	}

	/**
	 * Length of the playing video in seconds, parsed lazily; 0 means not yet parsed or
	 * unparseable, and then no clamping is done.
	 */
	double duration;
	/**
	 * Elapsed-time label of the playing row, set in the iv_play case.
	 */
	TextView tvCurrentPlay;

	private void updateTimeText() {
		// Milliseconds to seconds, e.g. 12500 ms gives 12.5; with a duration of 10.0 the clamp
		// below shows 10.0.
		double seconds = (double) mPlayer.getCurrentPosition() / 1000;

		if (0 == duration) {
			String strDuration = videoList.get(playingId).getDuration();
			try {
				duration = Double.parseDouble(strDuration);
			} catch (NumberFormatException e) {
				duration = 0;
				e.printStackTrace();
			}

		}
		
		if (duration != 0 && seconds > duration) {
			seconds = duration;
		}

		// A recycled label may now belong to another position, so it is written only while its tag
		// equals playingId; the next tick is scheduled either way.
		if ((Integer) tvCurrentPlay.getTag(R.string.fileIndex) == playingId) {
			tvCurrentPlay.setText(TransformTimeUtil.transformSecond2Str(seconds
					+ "") + "/");
		}
		mHandler.sendEmptyMessageDelayed(UPDATE, 1000);
	}

	public void setVideoList(List<ProjectInfo> videoLists) {

		// Old thumbnails are finalized before the list is cleared; the new BitmapViews load their
		// frame only when getView finds mLoad false.
		for (int i = 0; i < bitmapList.size(); i++) {
			BitmapView bmpView = bitmapList.get(i);
			bmpView.finalize();
		}
		bitmapList.clear();
		clickedList.clear();
		
		videoList = videoLists;

		for (int i = 0; i < videoList.size(); i++) {
			clickedList.add(false);

			BitmapView bmpView = new BitmapView(videoList.get(i).getVideoPath());
			bmpView.setBmpSize(THUMB_W, THUMB_H);
			bitmapList.add(bmpView);
		}
	}

	@Override
	public int getCount() {
		return videoList == null ? 0 : videoList.size();
	}

	@Override
	public Object getItem(int position) {
		return videoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the flags and thumbnails shrink here; videoList is held by reference, so indexes stay
	 * aligned only if the same entry leaves it too.
	 */
	public void removeItem(int index) {
		clickedList.remove(index);
		BitmapView bmpView = bitmapList.get(index);
		bmpView.finalize();
		bitmapList.remove(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoView videoView;
		if (convertView == null) {

			videoView = new VideoView();
			convertView = View.inflate(myWorkAct, R.layout.video_item_view,
					null);

			videoView.lineOperate = (LinearLayout) convertView
					.findViewById(R.id.line_operate);

			videoView.tvName = (TextView) convertView
					.findViewById(R.id.project_name);
			videoView.tvCreate = (TextView) convertView
					.findViewById(R.id.tv_create);
			videoView.tvDuration = (TextView) convertView
					.findViewById(R.id.tv_duration);
			videoView.tvLeft = (TextView) convertView
					.findViewById(R.id.tv_lefttime);

			videoView.sv_content = (TextureView) convertView
					.findViewById(R.id.sv_content);
			videoView.ivPlay = (ImageView) convertView
					.findViewById(R.id.iv_play);
			videoView.ivPause = (ImageView) convertView
					.findViewById(R.id.iv_pause);
			videoView.ivOperate = (ImageView) convertView
					.findViewById(R.id.project_operate);

			videoView.ivThumbs = (ImageView) convertView
					.findViewById(R.id.first_pic);

			videoView.btnShare = (Button) convertView
					.findViewById(R.id.btn_share);
			videoView.btnDelete = (Button) convertView
					.findViewById(R.id.btn_delete);

			videoView.sv_content.setSurfaceTextureListener(this);
			videoView.ivThumbs.setOnClickListener(this);
			videoView.ivPlay.setOnClickListener(this);
			videoView.ivPause.setOnClickListener(this);
			videoView.ivOperate.setOnClickListener(this);
			videoView.btnShare.setOnClickListener(this);
			videoView.btnDelete.setOnClickListener(this);
			videoView.sv_content.setOnClickListener(this);

			convertView.setTag(videoView);

		} else {

			videoView = (VideoView) convertView.getTag();
		}

		// The playing row shows its TextureView; other rows hide it with INVISIBLE rather than
		// GONE and show the play button and thumbnail.
		if (playingId == position) {
			videoView.ivPlay.setVisibility(View.GONE);
			videoView.ivThumbs.setVisibility(View.GONE);
			videoView.sv_content.setVisibility(View.VISIBLE);
		} else {
			videoView.ivPlay.setVisibility(View.VISIBLE);
			videoView.ivThumbs.setVisibility(View.VISIBLE);
			videoView.sv_content.setVisibility(View.INVISIBLE);
		}

		if (pauseId == position) {
			videoView.ivPause.setVisibility(View.VISIBLE);
		} else {
			videoView.ivPause.setVisibility(View.GONE);
		}

		ProjectInfo vInfo = videoList.get(position);

		// These tags let onClick find the video; tvLeft's tag is the one updateTimeText compares
		// with playingId.
		videoView.ivPlay.setTag(R.string.fileIndex, position);
		videoView.sv_content.setTag(R.string.fileIndex, position);
		videoView.ivOperate.setTag(R.string.fileIndex, position);
		videoView.btnDelete.setTag(R.string.fileIndex, position);
		videoView.btnShare.setTag(R.string.fileIndex, position);
		videoView.ivThumbs.setTag(R.string.fileIndex, position);
		videoView.tvLeft.setTag(R.string.fileIndex, position);

		// With an empty name the file name without extension is shown, e.g.
		// "/sdcard/out/clip01.mp4" gives "clip01".
		if (vInfo.getName().equals("")) {
			videoView.tvName.setText(vInfo.getVideoPath().substring(
					vInfo.getVideoPath().lastIndexOf("/") + 1,
					vInfo.getVideoPath().lastIndexOf(".")));
		} else {
			videoView.tvName.setText(vInfo.getName());
		}

		videoView.tvCreate.setText(vInfo.getCreateTime());
		videoView.tvDuration.setText(TransformTimeUtil
				.transformSecond2Str(vInfo.getDuration()));

		BitmapView bmpView = bitmapList.get(position);
		// A video thumbnail is loaded once and never reread here.
		if (!bmpView.mLoad) {
			bmpView.loadVideoThumb();
		}

		if (bmpView.mBmp != null)
			videoView.ivThumbs.setBackgroundDrawable(new BitmapDrawable(
					bmpView.mBmp));

		return convertView;
	}

	/**
	 * 停止正在播放的视频
	 */
	public void releaseRes() {
		// Does nothing unless a video is playing; a paused video stays paused.
		if (null != mPlayer) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
				playingId = -1;
				pauseId = -1;

				duration = 0;
				isPause = false;
				mHandler.removeMessages(UPDATE);
				// reset returns the player to idle so the next play can call setDataSource again.
				mPlayer.reset();
				
				ivLastPlay.setVisibility(View.VISIBLE);
				if(null != ivLastPause){
					ivLastPause.setVisibility(View.GONE);
					ivLastPause = null;
				}
				ivLastThumb.setVisibility(View.VISIBLE);
				svLastSurface.setVisibility(View.INVISIBLE);
				tvCurrentPlay.setText("0.0/");
			}
		}
	}

	/**
	 * 删除所有资源
	 */
	public void releaseAll() {
		// release ends the player and the field is nulled, so no playback method may run after
		// this.
		mPlayer.release();
		mPlayer = null;
		clickedList.clear();
		clickedList = null;
		
		if (null != videoList) {
			videoList.clear();
			videoList = null;
		}

		for (int i = 0; i < bitmapList.size(); i++) {
			BitmapView bmpView = bitmapList.get(i);
			bmpView.finalize();
		}

		bitmapList.clear();
		bitmapList = null;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.first_pic:

			// A thumbnail tap only closes the bar opened last.
			if (lineOperation != null) {
				lineOperation.setVisibility(View.GONE);
				lineOperation = null;
			}
			break;
			
		case R.id.sv_content:
			
			if (lineOperation != null) {
				lineOperation.setVisibility(View.GONE);
				lineOperation = null;
			}
			
			// Tapping the playing video pauses it: its position goes to pauseId, the time loop
			// stops, and the row's pause icon, found through the shared RelativeLayout parent, is
			// shown and kept in ivLastPause.
			if(mPlayer.isPlaying()){
				isPause = true;
				pauseId = (Integer) v.getTag(R.string.fileIndex);
				mPlayer.pause();
				mHandler.removeMessages(UPDATE);
				
				ivLastPause = (ImageView) ((RelativeLayout)v.getParent()).findViewById(R.id.iv_pause);
				ivLastPause.setVisibility(View.VISIBLE);
			}
			
			break;

		case R.id.iv_pause:
			
			// Resumes from where playback stopped and restarts the time loop.
			v.setVisibility(View.GONE);
			ivLastPause = null;
			
			isPause = false;
			pauseId = -1;
			mPlayer.start();
			mHandler.sendEmptyMessage(UPDATE);

			break;

		case R.id.iv_play:
			if (lineOperation != null) {
				lineOperation.setVisibility(View.GONE);
				lineOperation = null;
			}

			// A video already playing or paused is stopped first: the player is reset and the row
			// saved in the ivLast fields is put back to idle before the new one starts.
			if (mPlayer.isPlaying() || isPause) {

				mPlayer.reset();
				
				isPause = false;
				pauseId = -1;

				ivLastPlay.setVisibility(View.VISIBLE);
				if(null != ivLastPause){
					ivLastPause.setVisibility(View.GONE);
					ivLastPause = null;
				}
				ivLastThumb.setVisibility(View.VISIBLE);
				svLastSurface.setVisibility(View.INVISIBLE);
				
				mHandler.removeMessages(UPDATE);
				tvCurrentPlay.setText("0.0/");
				duration = 0;

			}
			// Sibling views of the tapped play button are found through their shared
			// RelativeLayout parent.
			ImageView ivThumb = (ImageView) ((RelativeLayout) v.getParent())
					.findViewById(R.id.first_pic);
			ivThumb.setVisibility(View.GONE);

			int playIndex = (Integer) v.getTag(R.string.fileIndex);
			v.setVisibility(View.GONE);
			playingId = playIndex;

			tvCurrentPlay = (TextView) ((RelativeLayout) v.getParent())
					.findViewById(R.id.tv_lefttime);

			TextureView svCurrent = (TextureView) ((RelativeLayout) v
					.getParent()).findViewById(R.id.sv_content);
			svCurrent.setVisibility(View.VISIBLE);
			int surfaceIndex = (Integer) svCurrent.getTag(R.string.fileIndex);

			ProjectInfo vInfo = videoList.get(playIndex);
			String videoPath = vInfo.getVideoPath();

			// Playback starts only if the path is set and this row's TextureView carries the same
			// position as the button.
			if (!TextUtils.isEmpty(videoPath) && playIndex == surfaceIndex) {

				try {
					// The row's views are saved before prepare so onCompletion, reached on success
					// or failure, can restore them.
					ivLastPlay = (ImageView) v;
					ivLastThumb = ivThumb;
					svLastSurface = svCurrent;

					mPlayer.setDataSource(vInfo.getVideoPath());
					// prepare is synchronous, and onPrepared starts playback. If an exception is
					// thrown here, it is logged and the row goes back to its idle layout.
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
				}
			}

			break;

		case R.id.btn_delete:

			int deleteIndex = (Integer) v.getTag(R.string.fileIndex);
			// The bar holding the button is hidden, then the activity deletes the video.
			LinearLayout lineOperate = (LinearLayout) v.getParent();
			lineOperate.setVisibility(View.GONE);

			ProjectInfo pDeleteInfo = videoList.get(deleteIndex);
			myWorkAct.deleteVideo(pDeleteInfo, deleteIndex);
			break;

		case R.id.btn_share:
			int shareIndex = (Integer) v.getTag(R.string.fileIndex);
			// Clears the row's flag and hides its bar before the activity shares the video.
			clickedList.set(shareIndex, false);
			LinearLayout lineOp = (LinearLayout) v.getParent();
			lineOp.setVisibility(View.GONE);

			ProjectInfo pShareInfo = videoList.get(shareIndex);
			myWorkAct.shareCurrentVideo(pShareInfo);
			break;

		case R.id.project_operate:// 切换操作栏的显示状态
			int clickIndex = (Integer) v.getTag(R.string.fileIndex);
			if (clickedList.get(clickIndex)) {
				clickedList.set(clickIndex, false);
			} else {
				clickedList.set(clickIndex, true);
			}

			// Walks up two parents to the row's LinearLayout and toggles its line_operate bar;
			// lineOperation keeps only the bar opened last.
			LinearLayout lineTopView = (LinearLayout) v.getParent().getParent();
			LinearLayout lineToOp = (LinearLayout) lineTopView
					.findViewById(R.id.line_operate);
			if (lineToOp.getVisibility() == View.GONE) {
				lineToOp.setVisibility(View.VISIBLE);
				lineOperation = lineToOp;
			} else {
				lineToOp.setVisibility(View.GONE);
				lineOperation = null;
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Pauses without setting pauseId, so the row shows its play button instead of the pause icon;
	 * since isPause is set, the next play tap resets the player and starts over.
	 */
	public void pauseVideoPlay() {
		if (mPlayer.isPlaying()) {
			isPause = true;
			mPlayer.pause();
			mHandler.removeMessages(UPDATE);
			
			ivLastPlay.setVisibility(View.VISIBLE);
			if(null != ivLastPause){
				ivLastPause.setVisibility(View.GONE);
				ivLastPause = null;
			}
		}
	}

	/**
	 * Views of the row last started, set in the iv_play case and read whenever that row must
	 * return to idle.
	 */
	ImageView ivLastPause;
	ImageView ivLastPlay;
	ImageView ivLastThumb;
	TextureView svLastSurface;
	/**
	 * True while paused; makes the next play tap reset the player first.
	 */
	boolean isPause = false;
	LinearLayout lineOperation;

	/**
	 * View holder kept as the row's tag.
	 */
	class VideoView {
		LinearLayout lineOperate;
		ImageView ivPlay, ivPause, ivThumbs, ivSelect, ivOperate;
		TextView tvName, tvCreate, tvDuration, tvLeft;
		Button btnShare, btnDelete;
		TextureView sv_content;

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
		ivLastPlay.setVisibility(View.VISIBLE);
		ivLastThumb.setVisibility(View.VISIBLE);
		svLastSurface.setVisibility(View.INVISIBLE);
		tvCurrentPlay.setText("0.0/");
		notifyDataSetChanged();

		mPlayer.reset();

		mHandler.removeMessages(UPDATE);
	}

	/**
	 * The player is pointed at whichever TextureView surface was created or updated most recently.
	 * Every row registers this listener, so another row's surface can replace the current one;
	 * the Surface it replaces is released.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Surface s = new Surface(surface);
		mPlayer.setSurface(s);
		if (mSurface != null) {
			mSurface.release();
		}
		mSurface = s;
		mSurfaceTexture = surface;
	}

	/**
	 * Surface handed to the player; released when a newer texture replaces it.
	 */
	Surface mSurface;
	SurfaceTexture mSurfaceTexture;

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
	}

	/**
	 * Returning true lets the TextureView release its SurfaceTexture.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return true;
	}

	/**
	 * Fires every frame; only a texture other than the player's own needs a new Surface.
	 */
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		if (surface != mSurfaceTexture) {
			onSurfaceTextureAvailable(surface, 0, 0);
		}
	}
}
