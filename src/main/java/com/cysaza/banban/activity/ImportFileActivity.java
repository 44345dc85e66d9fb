/*
 * Lets the user choose pictures and videos from two tabbed grids and arrange them in a horizontal
 * strip before opening FiveEditActivity. Each tab's grid is filled by a SearchFileTask started for
 * the current fileType, and generateGridAdapter binds or refreshes the result. Selection lives in
 * three structures that share one index: selectedFileList holds paths, selectedInputFile holds an
 * InputFile with a transpose value per path, and selectedFile holds the thumbnail views;
 * selectedPicList and selectedVideoList hold the chosen paths per type for the grid adapters.
 * Items enter by tapping a grid cell, through the path dialog, or by dragging onto the strip, and
 * the dialog opened by showRotateView rotates or deletes the item at rotatePos.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.widget.slidingtab.SlidingTabAdapter;
import com.android.widget.slidingtab.SlidingTabLayout;
import com.media.cysaza.Project.InputFile;
import com.media.cysaza.Utils;
import com.cysaza.banban.R;
import com.cysaza.banban.adapter.FileListAdapter;
import com.cysaza.banban.asynctask.SearchFileTask;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.ui.DragGridView;
import com.cysaza.banban.ui.ScrollLinearLayout;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.BitmapWrapper;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.IsZh;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the click, grid item, scroll and long-click listener for its own views and for the
 * rotate dialog's buttons, so each handler branches on view id or on fileType.
 */
public class ImportFileActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener, View.OnLongClickListener {
	DragGridView dgvPicList, dgvVideoList;
	FileListAdapter filePicAdapter, fileVideoAdapter;
	/**
	 * Also decides whether grid indexes refer to videoList or pictureList in addSelectedValue,
	 * removeSelectedValue, attachViewToWindow and getBitmapByPos, so it must match the tab on
	 * screen; its initial 2 matches tab 0, the picture tab.
	 */
	int fileType = 2; // 文件类型 1-视频 2-图片
	/**
	 * Holds the video tab's paths; once the adapter is built it keeps this same list object, so
	 * generateGridAdapter refills it in place instead of replacing it.
	 */
	ArrayList<String> videoList = new ArrayList<String>();
	ArrayList<String> pictureList = new ArrayList<String>();
	ArrayList<String> fileListFromDialog = new ArrayList<String>();
	/**
	 * Paths in strip order; the entry at index i belongs to the InputFile at index i of
	 * selectedInputFile and to child i of selectedFile, so every add, remove or move must change
	 * all three at the same index.
	 */
	ArrayList<String> selectedFileList = new ArrayList<String>(); // 已选择文件列表
	/**
	 * Order here is the order passed to FiveEditActivity; transpose starts at "none" for pictures
	 * and at Utils.getMediaRotation's value for videos, and rotateView cycles it.
	 */
	ArrayList<InputFile> selectedInputFile = new ArrayList<InputFile>();
	/**
	 * Given to fileVideoAdapter at construction; changes here are shown only after
	 * notifyDataSetChanged on that adapter.
	 */
	ArrayList<String> selectedVideoList = new ArrayList<String>();
	ArrayList<String> selectedPicList = new ArrayList<String>();
	ScrollLinearLayout selectedFile;
	TextView tvRotateLeft, tvRotateRight;
	Button btnDelete, btnCertain;

	RadioButton rbPicture, rbVideo;
	LayoutInflater mLayoutInflater;
	TextView tvLocalPath;
	private SlidingTabLayout mTabLayout;
	private ViewPager mViewPager;
	SearchFileTask searchTask;
	private int colorGrey = Color.argb(255, 136, 136, 136);
	/**
	 * Strip index the rotate dialog acts on; -1 until showRotateView first runs. The rotate and
	 * delete buttons use it directly, so it must still point at the right item when they are
	 * pressed.
	 */
	int rotatePos = -1;
	/**
	 * Shared across calls and therefore reset before each rotation; postRotate would otherwise
	 * stack on the previous angle, giving 180 degrees on the second tap.
	 */
	Matrix rotateMatrix = new Matrix();
	/**
	 * Kept so a second tap on the same item can close it, and so hideRotateView can cancel it from
	 * the scroll, item click and button handlers.
	 */
	private AlertDialog rotateDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_localimport);
		
		findViewById(R.id.menu_camera).setOnClickListener(this);
		findViewById(R.id.menu_file).setOnClickListener(this);
		findViewById(R.id.menu_im).setOnClickListener(this);
		findViewById(R.id.txtTitle).setOnClickListener(this);
		

		
		mLayoutInflater = LayoutInflater.from(this);
		initViews();
		View pic = LayoutInflater.from(this).inflate(R.layout.draggridviewpic,
				null);
		View video = LayoutInflater.from(this).inflate(
				R.layout.draggridviewvideo, null);
		dgvPicList = (DragGridView) pic.findViewById(R.id.dgv_importpic_list);
		dgvVideoList = (DragGridView) video
				.findViewById(R.id.dgv_importvideo_list);

		SlidingTabAdapter adapter = new SlidingTabAdapter(this);
		adapter.addTab(R.string.importphoto, pic);
		adapter.addTab(R.string.importvideo, video);
		mViewPager.setAdapter(adapter);
		mTabLayout.setCustomTabView(R.layout.tab, R.id.tab);
		mTabLayout.setViewPager(mViewPager);
		mTabLayout.setOnTabChangeListener(new SlidingTabLayout.OnTabChangeListener() {
			@Override
			public void onTabChanged(int position) {
				// Each tab switch sets fileType before starting a new search, so the task and
				// later grid taps use the new type.
				if (position == 0) { // 图片菜单点击
					fileType = 2;
					searchTask = new SearchFileTask(ImportFileActivity.this,fileType);
					searchTask.execute();
				} else { // 视频菜单点击
					fileType = 1;
					searchTask = new SearchFileTask(ImportFileActivity.this,fileType);
					searchTask.execute();
				}
			}
		});
		// Initial load for the picture tab, since fileType is still 2 here.
		searchTask = new SearchFileTask(this,fileType);
		searchTask.execute();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true, which marks the long click as consumed with no further action.
		return true;
	}
	
	/**
	 * Must run after setContentView because it looks up the tab layout, pager and strip; onCreate
	 * uses mViewPager and mTabLayout right after it.
	 */
	private void initViews() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(this);
		mTabLayout = (SlidingTabLayout) findViewById(android.R.id.tabs);
		mViewPager = (ViewPager) findViewById(android.R.id.tabcontent);
		selectedFile = (ScrollLinearLayout) findViewById(R.id.selected_file);
		tvRotateLeft = (TextView) findViewById(R.id.rotate_left);
		tvRotateRight = (TextView) findViewById(R.id.rotate_right);
		IsZh is = new IsZh(this);
		Typeface typeface = is.typeface();
		mTabLayout.setTypeface(typeface);
	}

	/**
	 * The first result for each type is bound. The adapter keeps the list it was built with, so
	 * later results are copied into that same list object before it is refreshed.
	 */
	public void generateGridAdapter(ArrayList<String> filePaths, int filetype) {
		if (filetype == 1) {// 生成视频列表Grid相关
			if (fileVideoAdapter == null) {
				// First result for videos: the given list itself becomes videoList. Example: a
				// first call with [x,y] binds that list; a second call with [z] clears it and adds
				// z, and the adapter shows [z] after notifyDataSetChanged.
				videoList = filePaths;
				fileVideoAdapter = new FileListAdapter(this, videoList,
						filetype, selectedVideoList);
				dgvVideoList.setAdapter(fileVideoAdapter);
				dgvVideoList.setOnItemClickListener(this);
			} else {
				videoList.clear();
				videoList.addAll(filePaths);
				fileVideoAdapter.notifyDataSetChanged();
			}
			// The toast appears on every load, first or later, that yields no files.
			if (videoList.size() == 0) {
				Toast.makeText(this, R.string.no_video_toast,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (filePicAdapter == null) {
				pictureList = filePaths;
				filePicAdapter = new FileListAdapter(this, pictureList,
						filetype, selectedPicList);
				dgvPicList.setAdapter(filePicAdapter);
				dgvPicList.setOnItemClickListener(this);
			} else {
				pictureList.clear();
				pictureList.addAll(filePaths);
				filePicAdapter.notifyDataSetChanged();
			}
			if (pictureList.size() == 0) {
				Toast.makeText(this, R.string.no_picture_toast,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		case R.id.back:
			finish();
			break;
		case R.id.menu_file:
			// The dialog gets a shallow copy, a separate ArrayList of the current paths, so
			// changes it makes to that list do not alter selectedFileList.
			PathSelectActivity pathActivity = new PathSelectActivity(this,
					(ArrayList<String>) selectedFileList.clone());
			pathActivity.show();
			break;
		case R.id.menu_camera:
			Intent takephone = new Intent(this, TakePhoneActivity.class);
			startActivity(takephone);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.menu_im:
			// Editing needs at least one selected file; with none a toast is shown and nothing
			// starts.
			if (selectedFileList == null || selectedFileList.size() == 0) {
				Toast.makeText(this, R.string.select_file_toast,
						Toast.LENGTH_SHORT).show();
				break;
			}
			Intent iEdit = new Intent(this, FiveEditActivity.class);
			// selectedInputFile is sent rather than selectedFileList because it carries each
			// file's transpose value, in strip order.
			iEdit.putExtra("fileList", selectedInputFile);
			iEdit.putExtra("transition", true);
			startActivity(iEdit);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		case R.id.tr_rotateleft:
			rotateView(false);
			break;
		case R.id.tr_rotateright:
			rotateView(true);
			break;
		case R.id.tr_deletefiles:
			// The dialog closes first; the item at rotatePos is then removed from the strip, the
			// path list and the InputFile list together, and its path is dropped from whichever
			// type list holds it before that adapter is refreshed.
			hideRotateView();
			selectedFile.removeViewAt(rotatePos);
			String removeFilePath = selectedFileList.remove(rotatePos);
			selectedInputFile.remove(rotatePos);
			if (selectedPicList.contains(removeFilePath)) {
				selectedPicList.remove(removeFilePath);
				filePicAdapter.notifyDataSetChanged();
			}
			if (selectedVideoList.contains(removeFilePath)) {
				selectedVideoList.remove(removeFilePath);
				if (fileVideoAdapter != null)
					fileVideoAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.tr_deleteall:
			hideRotateView();
			selectedFile.removeAllViews();
			selectedFileList.clear();
			selectedInputFile.clear();
			// Both type lists are cleared. A type whose tab was never loaded has no adapter to
			// refresh.
			selectedPicList.clear();
			selectedVideoList.clear();
			if (filePicAdapter != null) {
				filePicAdapter.notifyDataSetChanged();
			}
			if (fileVideoAdapter != null) {
				fileVideoAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Appends a thumbnail to the end of the strip. The caller must have appended the path at the
	 * end of selectedFileList. The thumbnail type follows the file. If no bitmap is made,
	 * the item is still added at its default size so the indexes stay aligned.
	 */
	private void fillupView(String filePath) {
		// mLayoutInflater is set in onCreate; this guard creates it if the method runs before
		// that.
		if (mLayoutInflater == null) {
			mLayoutInflater = LayoutInflater.from(this);
		}
		RelativeLayout stripItem = (RelativeLayout) mLayoutInflater.inflate(R.layout.selected_file_iv, 
				null);
		ImageView ivContent = (ImageView) stripItem.findViewById(R.id.iv_file);
		Bitmap bit;
		// The type is decided from the file itself, since paths can come from the dialog as well
		// as from the current tab.
		if (FileUtil.isVideo(new File(filePath))) {
			bit = BitmapUtil.createVideoThumb(this, filePath);
		} else {
			bit = BitmapUtil.createPicThumb(this, filePath);
		}
		if (bit != null) {
			ivContent.setImageBitmap(bit);
		}
		// addView must come before getLayoutParams: an item inflated with a null root has no
		// layout params until the strip assigns them.
		selectedFile.addView(stripItem);
		if (bit == null)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) 
				stripItem.getLayoutParams();
		// The strip item takes the thumbnail's pixel size, so its size follows whatever BitmapUtil
		// returns.
		lp.width = bit.getWidth();
		lp.height = bit.getHeight();
		stripItem.setLayoutParams(lp);
	}

	public void showRotateView(int posPic) {
		// Tapping the item whose dialog is already open closes it; any other tap, or the same item
		// after the dialog was closed, builds a fresh dialog.
		if (rotatePos == posPic && rotateDialog != null
				&& rotateDialog.isShowing()) {
			rotateDialog.cancel();
			rotateDialog = null;
		} else {
			View view = getLayoutInflater().inflate(R.layout.dialog_importrotate, 
					null, false);
			// All four buttons route to onClick, which finds the item through rotatePos.
			view.findViewById(R.id.tr_rotateleft).setOnClickListener(this);
			view.findViewById(R.id.tr_rotateright).setOnClickListener(this);
			view.findViewById(R.id.tr_deletefiles).setOnClickListener(this);
			view.findViewById(R.id.tr_deleteall).setOnClickListener(this);
			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					R.style.AlertTheme);
			builder.setView(view);
			rotateDialog = builder.show();
		}
		// Updated in both branches, so closing through the toggle still leaves rotatePos at that
		// item.
		rotatePos = posPic;
	}

	public void hideRotateView() {
		// Does nothing when no dialog is open, so callers invoke it before other actions without
		// checking.
		if (rotateDialog != null && rotateDialog.isShowing()) {
			rotateDialog.cancel();
			rotateDialog = null;
		}
	}

	private void rotateView(boolean isClockWise) {
		// rotatePos must be a valid strip index here; the view is the iv_file image inside that
		// strip item.
		View view = selectedFile.getChildAt(rotatePos)
				.findViewById(R.id.iv_file);
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view)
				.getDrawable();
		Bitmap bit = null;
		if (drawable != null) {
			bit = drawable.getBitmap();
		}

		// With no bitmap on the item nothing is rotated and transpose is left unchanged; only the
		// dialog closes.
		if (bit == null) {
			hideRotateView();
		} else {
			rotateMatrix.reset();
			InputFile rotateInput = selectedInputFile.get(rotatePos);
			// Clockwise steps none, clock, flip, cclock, then back to none; counterclockwise runs
			// the reverse. Example: a picture at "none" tapped clockwise twice becomes "flip", and
			// one counterclockwise tap then makes it "clock". A value outside these four is left
			// as is while the thumbnail still turns.
			if (isClockWise) {
				if (rotateInput.transpose.equals("cclock")) {
					rotateInput.transpose = "none";
				} else if (rotateInput.transpose.equals("none")) {
					rotateInput.transpose = "clock";
				} else if (rotateInput.transpose.equals("clock")) {
					rotateInput.transpose = "flip";
				} else if (rotateInput.transpose.equals("flip")) {
					rotateInput.transpose = "cclock";
				}
				rotateMatrix.postRotate(90); // 顺时针旋转90度
			} else {
				if (rotateInput.transpose.equals("clock")) {
					rotateInput.transpose = "none";
				} else if (rotateInput.transpose.equals("none")) {
					rotateInput.transpose = "cclock";
				} else if (rotateInput.transpose.equals("cclock")) {
					rotateInput.transpose = "flip";
				} else if (rotateInput.transpose.equals("flip")) {
					rotateInput.transpose = "clock";
				}
				rotateMatrix.postRotate(-90); // 逆时针旋转90度
			}
			// The bitmap currently shown is rotated, not a fresh thumbnail, so successive taps add
			// up on screen the same way transpose does.
			Bitmap bitRotate = BitmapWrapper.createBitmap(bit, 0, 0,
					bit.getWidth(), bit.getHeight(), rotateMatrix, true);
			((ImageView) view).setImageBitmap(bitRotate);
			hideRotateView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any grid tap closes the rotate dialog before toggling the tapped file.
		hideRotateView();
		updateSelectView(view, position);
	}

	private void updateSelectView(View container, int index) {
		ImageView ivSelect = (ImageView) container.findViewById(R.id.iv_select);
		ImageView ivContent = (ImageView) container.findViewById(R.id.iv_content);
		// Cells without the iv_select marker are ignored.
		if (ivSelect == null)
			return;
		// iv_select's visibility is the cell's selection state: GONE means not selected.
		if (ivSelect.getVisibility() == View.GONE) {
			// 选中状态
			if (selectedFileList.size() >= 50) { // 导入文件最多50
				Toast.makeText(this, R.string.import_limit_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				ivContent.setBackgroundColor(Color.WHITE);
				ivSelect.setVisibility(View.VISIBLE);
				addSelectedValue(index);
			}
		} else {			// 取消选中状态
			// colorGrey restores the unselected look; white marks a selected cell.
			ivContent.setBackgroundColor(colorGrey);
			ivSelect.setVisibility(View.GONE);
			removeSelectedValue(index);
		}
	}

	/**
	 * Toggles a path by value: if already selected it is removed from all three index-shared
	 * structures, otherwise it is appended when fewer than 50 are chosen. A null path is ignored.
	 */
	public void updateSelectViewFromDialog(String filePath) {
		if (filePath == null)
			return;
		if (selectedFileList.contains(filePath)) {
			// removeIndex is the path's position in selectedFileList, and the same index is used
			// for selectedInputFile and the strip.
			int removeIndex = selectedFileList.indexOf(filePath);
			if (selectedFileList.size() > removeIndex) {
				selectedFileList.remove(removeIndex);
			}
			if (selectedInputFile.size() > removeIndex) {
				selectedInputFile.remove(removeIndex);
			}
			selectedFile.removeViewAt(removeIndex);
			// The type list touched depends on the file itself, not on the current tab. A type whose
			// tab was never loaded has no adapter to refresh.
			if (!FileUtil.isVideo(new File(filePath))) {
				if (selectedPicList.contains(filePath)) {
					selectedPicList.remove(filePath);
					filePicAdapter.notifyDataSetChanged();
				}
			} else {
				if (selectedVideoList.contains(filePath)) {
					selectedVideoList.remove(filePath);
					if (fileVideoAdapter != null)
						fileVideoAdapter.notifyDataSetChanged();
				}
			}
		} else {
			if (selectedFileList.size() >= 50) {
				Toast.makeText(this, R.string.import_limit_toast,
						Toast.LENGTH_SHORT).show();
			} else {
				// The path and thumbnail are appended first; the InputFile and type list entry
				// follow only when the type list does not already hold the path.
				selectedFileList.add(filePath);
				fillupView(filePath);
				if (!FileUtil.isVideo(new File(filePath))) {
					if (!selectedPicList.contains(filePath)) {
						selectedPicList.add(filePath);
						// Pictures start untransposed; videos read their stored rotation from the
						// file instead.
						selectedInputFile.add(new InputFile(filePath, "none"));
						filePicAdapter.notifyDataSetChanged();
					}
				} else {
					if (!selectedVideoList.contains(filePath)) {
						selectedVideoList.add(filePath);
						String orientation = Utils
								.getMediaRotation(filePath);
						selectedInputFile.add(new InputFile(filePath,
								orientation));
						if (fileVideoAdapter != null)
							fileVideoAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	private void addSelectedValue(int index) {
		// index is the cell position in the current tab's list; all four structures are appended
		// together so strip order equals selection order.
		if (fileType == 1) {
			String videoPath = videoList.get(index);
			selectedFileList.add(videoPath);
			String orientation = Utils.getMediaRotation(videoPath);
			selectedInputFile.add(new InputFile(videoPath, orientation));
			selectedVideoList.add(videoPath);
			fillupView(videoPath);
		}
		if (fileType == 2) {
			String picPath = pictureList.get(index);
			selectedFileList.add(picPath);
			selectedInputFile.add(new InputFile(picPath, "none"));
			selectedPicList.add(picPath);
			fillupView(picPath);
		}
	}

	private void removeSelectedValue(int index) {
		if (fileType == 1) {
			String removeVideo = videoList.get(index);
			// The strip position is found before the path is removed, then reused for the
			// InputFile and the view. Example: with [a,b,c] selected, deselecting b gives index 1,
			// leaving [a,c] with the matching two InputFiles and thumbnails.
			int removeIndex = selectedFileList.indexOf(removeVideo);
			selectedFileList.remove(removeVideo);
			selectedInputFile.remove(removeIndex);
			selectedFile.removeViewAt(removeIndex);
			selectedVideoList.remove(removeVideo);
		}
		if (fileType == 2) {
			String removePic = pictureList.get(index);
			int removeIndex = selectedFileList.indexOf(removePic);
			selectedFileList.remove(removePic);
			selectedInputFile.remove(removeIndex);
			selectedFile.removeViewAt(removeIndex);
			selectedPicList.remove(removePic);
		}
	}

	/**
	 * Coordinates are raw screen values compared with the strip's on-screen bounds; points exactly
	 * on an edge count as outside.
	 */
	public boolean isInSelectedView(int x, int y, int fileIndex) {
		int tempLocation[] = new int[2];
		// 获取当前视图在屏幕中的绝对位置
		selectedFile.getLocationOnScreen(tempLocation);
		// 当前视图的绝对坐标
		int viewX = tempLocation[0];
		int viewY = tempLocation[1];
		// 判断是否在当前视图显示的内部
		if (x > viewX && x < viewX + selectedFile.getWidth()
				&& y > viewY && y < viewY + selectedFile.getHeight()) {
			return true;
		}
		return false;
	}

	public void removeFileInCollection(int index) {
		// Removes entry index from the path and InputFile lists; the strip view at that index is
		// not removed here. The type-list update is skipped when the file no longer exists on
		// disk.
		String removePath = selectedFileList.remove(index);
		selectedInputFile.remove(index);
		File removeFile = new File(removePath);
		if (!removeFile.exists())
			return;
		// Type is judged by isPicture here, so anything that is not a picture is treated as a
		// video.
		if (FileUtil.isPicture(removeFile)) { // 先判断是视频还是图片
			if (selectedPicList.contains(removePath)) {
				selectedPicList.remove(removePath);
				filePicAdapter.notifyDataSetChanged();
			}
		} else {
			if (selectedVideoList.contains(removePath)) {
				selectedVideoList.remove(removePath);
				if (fileVideoAdapter != null)
					fileVideoAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Moves an entry from lastPos to dropPos. dropPos is taken as an index after the removal. For
	 * example, moving lastPos 0 to dropPos 2 in [a,b,c] gives [b,c,a]. The path is removed by
	 * value, which matches lastPos only when paths are unique. The check in attachViewToWindow
	 * keeps them unique.
	 */
	public void exchangeListFile(int lastPos, int dropPos) {
		// Only the two lists are reordered; this method does not touch the strip views.
		String target = selectedFileList.get(lastPos);
		selectedFileList.remove(target);
		InputFile removeInput = selectedInputFile.remove(lastPos);
		selectedFileList.add(dropPos, target);
		selectedInputFile.add(dropPos, removeInput);
	}

	public void monitorActionMove(MotionEvent ev, int fileIndex) {
		if (isInSelectedView((int) ev.getRawX(), (int) ev.getRawY(), 
				fileIndex)) {
			// While a drag is over the strip, the event goes to the strip's
			// insertTransparentImageInGroup; outside it nothing happens.
			selectedFile.insertTransparentImageInGroup(ev);
		}
	}

	@SuppressLint("NewApi")
	public void actionUp(MotionEvent ev, int insertIndex, int fileIndex,
			ImageView iv) {
		// A drop outside the strip adds nothing.
		if (isInSelectedView((int) ev.getRawX(), (int) ev.getRawY(),
				fileIndex)) {
			attachViewToWindow(insertIndex, fileIndex, iv);
		}
	}

	public int removeTransparentImage() {
		// Returns whatever the strip's removeBlankView returns.
		return selectedFile.removeBlankView();
	}

	/**
	 * @param insertIndex
	 *            插入到已选列表中的位置，-1 表示追加到末尾
	 * @param fileIndex
	 *            被拖动的文件在文件系统里面的下标
	 * @param iv
	 *            被拖动的图片
	 **/
	public void attachViewToWindow(int insertIndex, int fileIndex, ImageView iv) {
		// fileIndex refers to videoList or pictureList according to fileType. A path already
		// selected is rejected with a toast, which keeps paths unique as exchangeListFile needs.
		if (fileType == 1) {// 选择的是视频
			String videoPath = videoList.get(fileIndex);

			if (selectedFileList == null) {
				selectedFileList = new ArrayList<String>();
			}

			if (selectedFileList.contains(videoPath)) {
				Toast.makeText(this, R.string.video_have_toast,
						Toast.LENGTH_SHORT).show();
				return;
			}

			addDraggingVideo(insertIndex, videoPath);

		} else {// 选择的是图片

			String filePath = pictureList.get(fileIndex);

			if (selectedFileList == null) {
				selectedFileList = new ArrayList<String>();
			}

			if (selectedFileList.contains(filePath)) {
				Toast.makeText(this, R.string.pic_have_toast, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			addDraggingPic(insertIndex, filePath);
		}

		// The thumbnail is made again from the file with getBitmapByPos. An insertIndex of -1
		// makes addView append, matching the -1 branch in addDraggingVideo and addDraggingPic, so
		// the view lands at the same index as the list entries.
		RelativeLayout stripItem = (RelativeLayout) mLayoutInflater.inflate(R.layout.selected_file_iv, 
				null);
		ImageView ivContent = (ImageView) stripItem.findViewById(R.id.iv_file);
		Bitmap bitmap = getBitmapByPos(fileIndex);
		ivContent.setImageBitmap(bitmap);
		selectedFile.addView(stripItem, insertIndex);
		// Without a thumbnail the item keeps its default size, as in fillupView.
		if (bitmap == null)
			return;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) stripItem
				.getLayoutParams();
		lp.width = bitmap.getWidth();
		lp.height = bitmap.getHeight();
		stripItem.setLayoutParams(lp);
	}

	private void addDraggingVideo(int insertIndex, String videoPath) {
		// The video's stored rotation becomes its initial transpose value, as in addSelectedValue.
		String orientation = Utils.getMediaRotation(videoPath);
		if (insertIndex == -1) {
			selectedFileList.add(videoPath);
			selectedInputFile.add(new InputFile(videoPath, orientation));
		} else {
			selectedFileList.add(insertIndex, videoPath);
			selectedInputFile
					.add(insertIndex, new InputFile(videoPath, orientation));
		}
		// The type list gets the path in both branches; its order does not follow strip order.
		selectedVideoList.add(videoPath);
		fileVideoAdapter.notifyDataSetChanged();
	}

	private void addDraggingPic(int insertIndex, String filePath) {

		if (insertIndex == -1) {
			selectedFileList.add(filePath);
			selectedInputFile.add(new InputFile(filePath, "none"));
		} else {
			selectedFileList.add(insertIndex, filePath);
			selectedInputFile
					.add(insertIndex, new InputFile(filePath, "none"));
		}
		selectedPicList.add(filePath);
		filePicAdapter.notifyDataSetChanged();
	}

	public Bitmap getBitmapByPos(int position) {
		Bitmap bitmap = null;
		// Any fileType other than 1 or 2 returns null.
		if (fileType == 2) {
			String path = pictureList.get(position);
			bitmap = BitmapUtil.createPicThumb(this, path);
		} else if (fileType == 1) {
			String path = videoList.get(position);
			bitmap = BitmapUtil.createVideoThumb(this, path);
		}
		return bitmap;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling also closes the rotate dialog. Only the current tab's adapter is paused or
		// resumed: a fling pauses its loading, and every other state resumes it.
		hideRotateView(); // 滚动时隐藏旋转对话框
		// 快速滑动时暂停加载
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (fileType == 1 && fileVideoAdapter != null) {
				// 视频适配器
				fileVideoAdapter.setPauseWork(true);
			}
			if (fileType == 2 && filePicAdapter != null) {
				// 图片适配器
				filePicAdapter.setPauseWork(true);
			}
		} else {
			// 其他状态恢复加载
			if (fileType == 1 && fileVideoAdapter != null) {
				fileVideoAdapter.setPauseWork(false);
			}
			if (fileType == 2 && filePicAdapter != null) {
				filePicAdapter.setPauseWork(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each adapter exists only if its tab was loaded, so each is checked before its cache is
		// cleared.
		if (filePicAdapter != null) {
			filePicAdapter.clearLruCache();
		}
		if (fileVideoAdapter != null) {
			fileVideoAdapter.clearLruCache();
		}
	}
}
