/*
 * Shows a frame of the first video in the list and lets the user turn it in 90-degree steps. Each
 * step rewrites the transpose string of every InputFile. When the net rotation is 90 or 270, the
 * user can also drag and resize a 4:3 or 16:9 crop box over the preview. On confirm, fillCropInfo
 * turns the box into pixel insets on each InputFile before the list is handed back to
 * TakeVideoActivity. Rotation, crop bounds and touch handling share the degree, aspect, boundaryV
 * and crop_bounds fields.
 */
package com.cysaza.banban.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.media.cysaza.Project.InputFile;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.TakeVideoActivity;
import com.cysaza.banban.util.BitmapWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * 旋转图片
 */
public class VideoRotateDialog extends Dialog implements View.OnClickListener {

	ImageView imageView;
	FrameLayout iv_container;

	LinearLayout rotate_head;
	TakeVideoActivity takeVideoActivity;

	/**
	 * degree is the user's added rotation, kept in 0..270 by rotateView; screenWidth drives every
	 * preview size.
	 */
	int degree = 0, screenWidth = 0;
	int cropped = 0; // 是否进入了裁剪模式
	int boundary = 16; // 裁剪边框距离屏幕的宽度
	int aspect = 0; // 0 4:3 ; 1 16:9
	int boundaryV; // 裁剪后上下外边框
	final double AS4_3 = 0.75, AS16_9 = 0.5625; // 裁剪框高宽比例
	int oriOrientation; // 4个方向旋转角度
	double oriAspect; // 图片高宽比例
	int oriWidth, oriHeight;
	public boolean fromIntent = false;

	int lastX, lastY; // 每次移动时的x,y坐标
	RelativeLayout marquee;
	RelativeLayout marq_border;
	ImageView scaleImage;
	/**
	 * crop_bounds is the displayed image area in container pixels, widened by boundary and
	 * boundaryV. It stays null unless a frame was read, and is rebuilt by getCropBounds.
	 */
	Rect crop_bounds;
	/**
	 * Reused for every rotation; rotateView resets it first so only the current total angle is
	 * applied.
	 */
	Matrix matrix = new Matrix();

	Bitmap oriBitmap;
	/**
	 * The same list object is edited in place by rotation and cropping and then passed to
	 * startEditVideoActivity.
	 */
	ArrayList<InputFile> filePaths;

	public VideoRotateDialog(TakeVideoActivity takeVideoActivity,
			ArrayList<InputFile> filePaths) {
		super(takeVideoActivity, R.style.DialogTheme);
		this.takeVideoActivity = takeVideoActivity;
		this.filePaths = filePaths;
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_iv_rotate);
		WindowManager wm = getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = screenWidth;
		// The window is the screen width wide and a 4:3 preview plus 140 pixels tall, e.g. 1080
		// wide gives 810 + 140 = 950.
		lp.height = (int) (screenWidth * AS4_3 + 140);
		Log.i("dialog", "width " + screenWidth + " height " + lp.height
				+ " screen 3/4 " + screenWidth * 0.75);
		getWindow().setGravity(Gravity.CENTER);
		getWindow().setAttributes(lp);
		// Both calls keep the dialog open until one of its own buttons closes it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);

		iv_container = (FrameLayout) findViewById(R.id.iv_container);
		LinearLayout.LayoutParams lpIvc = (LinearLayout.LayoutParams) iv_container
				.getLayoutParams();
		// The container and image view get the same width × 0.75 size that getCropBounds and
		// addMarquee assume.
		lpIvc.height = (int) (screenWidth * AS4_3);
		iv_container.setLayoutParams(lpIvc);

		rotate_head = (LinearLayout) findViewById(R.id.rotate_head);
		imageView = (ImageView) findViewById(R.id.rotate_iv);
		FrameLayout.LayoutParams lpFrame = (FrameLayout.LayoutParams) imageView
				.getLayoutParams();
		lpFrame.width = screenWidth;
		lpFrame.height = (int) (screenWidth * AS4_3);
		imageView.setLayoutParams(lpFrame);

		// With an empty or null list no buttons get listeners and no frame is loaded.
		if (filePaths != null && filePaths.size() != 0)
			initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		findViewById(R.id.video_delete).setOnClickListener(this);
		findViewById(R.id.rotate_left).setOnClickListener(this);
		findViewById(R.id.rotate_right).setOnClickListener(this);
		findViewById(R.id.rotate_success).setOnClickListener(this);
		findViewById(R.id.crop_4_3).setOnClickListener(this);
		findViewById(R.id.crop_16_9).setOnClickListener(this);

		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		try {
			mmr.setDataSource(filePaths.get(0).url);
			oriBitmap = mmr.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			oriBitmap = null;
		}
		// The retriever is released whether or not the frame was read; a failure to release is
		// ignored.
		try {
			mmr.release();
		} catch (java.io.IOException e) {
		}
		if (oriBitmap == null)
			return;
		oriWidth = oriBitmap.getWidth();
		oriHeight = oriBitmap.getHeight();
		// Width and height are swapped so oriWidth is the longer side, which keeps oriAspect at or
		// below 1, e.g. 1280x720 gives 0.5625.
		if (oriHeight > oriWidth) {
			oriWidth = oriBitmap.getHeight();
			oriHeight = oriBitmap.getWidth();
		}

		String orient = filePaths.get(0).transpose;
		// The first file's starting transpose is read once here and stays fixed; later turns only
		// change degree.
		oriOrientation = getOrientation(orient);
		Log.i("dialog", "bitmap width height " + oriBitmap.getWidth() + " "
				+ oriBitmap.getHeight() + " " + orient);

		imageView.setImageBitmap(oriBitmap);
		oriAspect = (float) (1.0 * oriHeight / oriWidth);
		crop_bounds = new Rect();
	}

	/**
	 * Maps clock, flip and cclock to 90, 180 and 270; any other string gives 0.
	 */
	private int getOrientation(String orient) {
		return orient.equals("clock") ? 90 : orient.equals("flip") ? 180 : orient
				.equals("cclock") ? 270 : 0;
	}

	/**
	 * Fits the frame, as currently turned, into the width × 0.75 preview and centres it. Then it
	 * widens the box by the border the marquee carries. boundaryV must already be set, so
	 * addMarquee assigns it before calling here. Example with screenWidth 1080, oriAspect 0.5625
	 * and net rotation 90: aspect becomes about 1.78, width = 1080 × 0.75 / 1.78 ≈ 455, left = 312
	 * and right = 767. It then expands to 296..783 across and -12..822 down.
	 */
	private void getCropBounds() {
		double aspect = oriAspect;
		if ((oriOrientation + degree) % 180 != 0) // 横向
			aspect = 1.0 / oriAspect;
		if (aspect > AS4_3) {
			int width = (int) (screenWidth * AS4_3 / aspect);
			crop_bounds.top = 0;
			crop_bounds.bottom = (int) (screenWidth * AS4_3);
			crop_bounds.left = (screenWidth - width) / 2;
			crop_bounds.right = crop_bounds.left + width;
		} else if (oriAspect < AS4_3) {
			int height = (int) (screenWidth * aspect);
			crop_bounds.left = 0;
			crop_bounds.right = screenWidth;
			crop_bounds.top = (int) ((screenWidth * AS4_3 - height) / 2);
			crop_bounds.bottom = crop_bounds.top + height;
		} else {
			crop_bounds.left = 0;
			crop_bounds.right = screenWidth;
			crop_bounds.top = 0;
			crop_bounds.bottom = (int) (screenWidth * AS4_3);
		}
		crop_bounds.left -= boundary;
		crop_bounds.top -= boundaryV;
		crop_bounds.right += boundary;
		crop_bounds.bottom += boundaryV;
	}

	@SuppressLint("NewApi")
	private void addMarquee() {
		removeMarquee();
		// The marquee only appears over a frame that was read, when the net rotation is 90 or 270.
		// Any marquee already shown was removed just above.
		if (crop_bounds == null || (oriOrientation + degree) % 180 == 0)
			return; // 竖向的图片不裁剪

		// The default box is the displayed image width plus both borders, e.g. 1080 × 0.75 ×
		// 0.5625 + 32 = 487. Its height is that times the chosen ratio, e.g. 365 for 4:3.
		// Container sizes are read here, after layout has run.
		int defaultWidth = (int) (iv_container.getWidth() * AS4_3 * oriAspect + boundary * 2);
		int defaultHeight = (int) (defaultWidth * getAspect());
		marq_border = new RelativeLayout(takeVideoActivity);
		iv_container.addView(marq_border);
		FrameLayout.LayoutParams blp = (FrameLayout.LayoutParams) marq_border
				.getLayoutParams();
		blp.width = defaultWidth;
		blp.height = defaultHeight;
		blp.leftMargin = (iv_container.getWidth() - defaultWidth) / 2;
		blp.topMargin = (iv_container.getHeight() - defaultHeight) / 2;
		// Dragging the outer border moves the whole box; returning true keeps the rest of the
		// gesture coming to this view.
		marq_border.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setMoveEvent(v, event);
				return true;
			}
		});

		marquee = new RelativeLayout(takeVideoActivity);
		marquee.setBackgroundResource(R.drawable.crop_marquee);
		marq_border.addView(marquee);

		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) marquee
				.getLayoutParams();
		// The vertical border is scaled by the chosen ratio so the inner box keeps the same
		// proportions, e.g. 16 × 0.75 = 12.
		boundaryV = (int) (boundary * getAspect());
		rlp.leftMargin = rlp.rightMargin = boundary;
		rlp.topMargin = rlp.bottomMargin = boundaryV;
		rlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		rlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		marquee.setLayoutParams(rlp);

		scaleImage = new ImageView(takeVideoActivity);
		marq_border.addView(scaleImage);

		float dpi = getContext().getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams scaleParams = (RelativeLayout.LayoutParams) scaleImage
				.getLayoutParams();
		scaleParams.width = (int) (32 * dpi);
		scaleParams.height = (int) (32 * dpi);
		scaleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		scaleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		scaleImage.setLayoutParams(scaleParams);
		scaleImage.setClickable(true);
		scaleImage.setBackgroundResource(R.drawable.marquee_scale);
		// The corner handle resizes instead of moving, so its own listener consumes its touches
		// before the border sees them.
		scaleImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setScaleEvent(v, event);
				return true;
			}
		});
		// Setting cropped makes later rotations rebuild the box. The box is fitted to the new
		// orientation, or removed if the rotation is back to 0 or 180.
		cropped = 1;
		getCropBounds();
	}

	private void removeMarquee() {
		// The scale handle is a child of marq_border, so it leaves with it.
		if (marq_border == null || marquee == null)
			return;
		marq_border.removeView(marquee);
		iv_container.removeView(marq_border);
		marquee = null;
		marq_border = null;
	}

	@SuppressLint("NewApi")
	private void setMoveEvent(View v, MotionEvent event) {
		// Raw screen coordinates are used so the offsets are not affected by the view moving under
		// the finger.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastX = x;
			lastY = y;
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			moveMarquee(v, x, y);
			lastX = x;
			lastY = y;
		}
			break;
		}
	}

	@SuppressLint("NewApi")
	private void setScaleEvent(View v, MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			v.setPressed(true);
			lastX = x;
			lastY = y;
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			scaleMarquee(v, x, y);
			lastX = x;
			lastY = y;

		}
			break;
		case MotionEvent.ACTION_UP: {
			v.setPressed(false);
		}
			break;
		}
	}

	/**
	 * Moves the view by the finger's change since the last event and clamps it inside crop_bounds.
	 * A right or bottom overflow moves the view back by its own size, so its size never changes
	 * here.
	 */
	private void moveMarquee(View v, int x, int y) {
		int offsetX = x - lastX;
		int offsetY = y - lastY;

		int left = v.getLeft() + offsetX;
		int top = v.getTop() + offsetY;
		int right = v.getRight() + offsetX;
		int bottom = v.getBottom() + offsetY;

		if (left < crop_bounds.left)
			left = crop_bounds.left;
		if (top < crop_bounds.top)
			top = crop_bounds.top;
		if (right > crop_bounds.right)
			left = crop_bounds.right - v.getWidth();
		if (bottom > crop_bounds.bottom)
			top = crop_bounds.bottom - v.getHeight();

		// The view is placed with layout() directly; only scaleMarquee, through setBorderLayout,
		// writes layout params.
		v.layout(left, top, left + v.getWidth(), top + v.getHeight());
	}

	double getAspect() {
		return aspect == 0 ? AS4_3 : AS16_9;
	}

	/**
	 * Resizes from the bottom-right corner while keeping the ratio. Whichever drag is larger,
	 * horizontal or vertical, sets the new width or height, and the other side is derived from it.
	 * Example at 4:3: dx 10 and dy 3 give offsetYX 4, so the right edge grows by 10 and the height
	 * becomes width × 0.75. If a bound is hit, the clamped side sets the other.
	 */
	private void scaleMarquee(View v, int x, int y) {
		int left = marq_border.getLeft();
		int top = marq_border.getTop();
		int right = marq_border.getRight();
		int bottom = marq_border.getBottom();
		int offsetX = x - lastX;
		int offsetY = y - lastY;
		int offsetYX = (int) ((y - lastY) / getAspect());

		if (offsetX > offsetYX) {
			right += offsetX;
			if (right > crop_bounds.right)
				right = crop_bounds.right;
			bottom = top + (int) ((right - left) * getAspect());
			if (bottom > crop_bounds.bottom) {
				bottom = crop_bounds.bottom;
				right = left + (int) ((bottom - top) / getAspect());
			}
		} else {
			bottom += offsetY;
			if (bottom > crop_bounds.bottom)
				bottom = crop_bounds.bottom;
			right = left + (int) ((bottom - top) / getAspect());
			if (right > crop_bounds.right) {
				right = crop_bounds.right;
				bottom = top + (int) ((right - left) * getAspect());
			}
		}
		// Widths under 200 pixels are refused, leaving the box as it was.
		if (right - left < 200)
			return;
		// Any result that would leave crop_bounds is dropped rather than applied.
		if (crop_bounds.contains(left, top, right, bottom))
			setBorderLayout(left, top, right, bottom);
	}

	void setBorderLayout(int left, int top, int right, int bottom) {
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) marq_border
				.getLayoutParams();
		lp.width = right - left;
		lp.height = bottom - top;
		lp.leftMargin = left;
		lp.topMargin = top;
		marq_border.setLayoutParams(lp);
		marq_border.requestLayout();
	}

	/**
	 * Does nothing when no crop box is shown, so the files keep their crop values. imageRect is
	 * the image area again, and cropRect is the inner box without its border. Each switch case
	 * maps the gap between their edges onto the frame's edges for the current total rotation. It
	 * scales by oriWidth or oriHeight over the matching screen side. The results are insets from
	 * each edge, not coordinates. Example at 90: a gap of 100 at the top over an image 810 tall
	 * gives cropLeft = 1280 × 100 / 810 = 158. Every file gets the same values.
	 */
	void fillCropInfo() {
		if (marquee == null)
			return;

		for (int i = 0; i < filePaths.size(); i++) {
			int width = oriWidth;
			int height = oriHeight;
			int left = 0, right = 0, top = 0, bottom = 0;
			Rect imageRect = new Rect();
			Rect cropRect = new Rect();

			imageRect.left = crop_bounds.left + boundary;
			imageRect.right = crop_bounds.right - boundary;
			imageRect.top = crop_bounds.top + boundaryV;
			imageRect.bottom = crop_bounds.bottom - boundaryV;

			marq_border.getHitRect(cropRect);
			cropRect.left += boundary;
			cropRect.right -= boundary;
			cropRect.top += boundaryV;
			cropRect.bottom -= boundaryV;

			// degree and oriOrientation are each a multiple of 90 below 360, so the sum taken mod
			// 360 always lands on one of the four cases.
			switch ((degree + oriOrientation) % 360) {
			case 0:
				left = (int) (1.0 * width * (cropRect.left - imageRect.left) / imageRect
						.width());
				right = (int) (1.0 * width * (imageRect.right - cropRect.right) / imageRect
						.width());
				top = (int) (1.0 * height * (cropRect.top - imageRect.top) / imageRect
						.height());
				bottom = (int) (1.0 * height
						* (imageRect.bottom - cropRect.bottom) / imageRect
						.height());
				break;
			case 90:
				left = (int) (1.0 * width * (cropRect.top - imageRect.top) / imageRect
						.height());
				right = (int) (1.0 * width * (imageRect.bottom - cropRect.bottom) / imageRect
						.height());
				top = (int) (1.0 * height * (imageRect.right - cropRect.right) / imageRect
						.width());
				bottom = (int) (1.0 * height * (cropRect.left - imageRect.left) / imageRect
						.width());
				break;
			case 180:
				left = (int) (1.0 * width * (imageRect.right - cropRect.right) / imageRect
						.width());
				right = (int) (1.0 * width * (cropRect.left - imageRect.left) / imageRect
						.width());
				top = (int) (1.0 * height
						* (imageRect.bottom - cropRect.bottom) / imageRect
						.height());
				bottom = (int) (1.0 * height * (cropRect.top - imageRect.top) / imageRect
						.height());
				break;
			case 270:
				left = (int) (1.0 * width * (imageRect.bottom - cropRect.bottom) / imageRect
						.height());
				right = (int) (1.0 * width * (cropRect.top - imageRect.top) / imageRect
						.height());
				top = (int) (1.0 * height * (cropRect.left - imageRect.left) / imageRect
						.width());
				bottom = (int) (1.0 * height
						* (imageRect.right - cropRect.right) / imageRect
						.width());
				break;
			}

			filePaths.get(i).cropLeft = left;
			filePaths.get(i).cropRight = right;
			filePaths.get(i).cropTop = top;
			filePaths.get(i).cropBottom = bottom;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.video_delete) {
			this.dismiss();
			// The dialog closes first, then every file that exists is deleted unless fromIntent is
			// set.
			for (InputFile iFile : filePaths) {
				File tempFile = new File(iFile.url);
				if (tempFile.exists()) {
					if (!fromIntent)
						tempFile.delete();
				}
			}
		} else if (id == R.id.rotate_left) {
			rotateView(false);
		} else if (id == R.id.rotate_right) {
			rotateView(true);
		} else if (id == R.id.rotate_success) {
			// The crop must be written into the list before it is handed to the activity.
			fillCropInfo();
			takeVideoActivity.startEditVideoActivity(filePaths);
			this.dismiss();
		} else if (id == R.id.crop_4_3) {
			aspect = 0; // 高宽比例为 3/4
			addMarquee();
		} else if (id == R.id.crop_16_9) {
			aspect = 1; // 高宽比例为 9/16
			addMarquee();
		}
	}

	private void rotateView(boolean isClockWise) {
		// The original frame is always turned by the full degree, so repeated turns do not stack
		// losses from re-sampling.
		matrix.reset();
		if (isClockWise) {
			degree += 90;
			rotateRight();
		} else {
			degree -= 90;
			rotateLeft();
		}
		// Keeps degree in 0..270, e.g. 0 - 90 becomes 270.
		if (degree >= 360)
			degree %= 360;
		if (degree < 0)
			degree += 360;

		// Without a frame the files are still turned, with no picture to show.
		if (oriBitmap == null)
			return;
		matrix.postRotate(degree);
		Bitmap bitRotate = BitmapWrapper.createBitmap(oriBitmap, 0, 0,
				oriBitmap.getWidth(), oriBitmap.getHeight(), matrix, true);
		imageView.setImageBitmap(bitRotate);
		if (cropped > 0)
			addMarquee();
	}

	// 所有视频向右旋转
	private void rotateRight() {
		for (InputFile rotateInput : filePaths) {
			if (rotateInput.transpose.equals("cclock")) { // 逆时针90度---->不旋转
				rotateInput.transpose = "none";
			} else if (rotateInput.transpose.equals("none")) { // 不旋转----->顺时针90度
				rotateInput.transpose = "clock";
			} else if (rotateInput.transpose.equals("clock")) { // 顺时针90度---->顺时针180度
				rotateInput.transpose = "flip";
			} else if (rotateInput.transpose.equals("flip")) { // 旋转180度----->逆时针90度
				rotateInput.transpose = "cclock";
			}
		}
	}

	/**
	 * Moves each file one step the other way: none, cclock, flip, clock and back to none.
	 */
	private void rotateLeft() {
		for (InputFile rotateInput : filePaths) {
			if (rotateInput.transpose.equals("clock")) {
				rotateInput.transpose = "none";
			} else if (rotateInput.transpose.equals("none")) {
				rotateInput.transpose = "cclock";
			} else if (rotateInput.transpose.equals("cclock")) {
				rotateInput.transpose = "flip";
			} else if (rotateInput.transpose.equals("flip")) {
				rotateInput.transpose = "clock";
			}
		}
	}
}
