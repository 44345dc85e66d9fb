/*
 * Manages one movable text box laid over an editing screen. It builds the box's views inside the
 * activity's text frame: an outer container that holds a bordered box, a bubble area inside that
 * border, and a TextView inside the bubble, plus delete and rotate handles. Touch handlers drag
 * the box, or rotate and scale it around a pivot, and refitText sizes the text to the bubble.
 * getTextInfo and resetTransform copy position, rotation and size to and from a VixTextInfo.
 * setTopOffset, setTopHeight and setNewSize must be called before addText, and most other methods
 * use views that only addText creates.
 */
package com.cysaza.banban.editeffect;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.media.cysaza.VixTextInfo;
import com.cysaza.banban.R;
import com.cysaza.banban.dialogs.TextInputDialog;
import com.cysaza.banban.util.MathUtil;
import com.cysaza.banban.util.VersionUtils;

public class WenziManager {

	/**
	 * Size in dp: applied with COMPLEX_UNIT_DIP as the starting text size, and multiplied by
	 * density when measuring the hint's aspect ratio.
	 */
	private static float DEFAULT_TEXT_SIZE = 12.0f;

	private FiveEditActivity fiveEditActivity;
	private FrameLayout wenzi_frame;
	RelativeLayout moveRelative; // 文字控件容器（可移动、旋转、删除）
	FrameLayout.LayoutParams move_lf; // 文字控件容器参数
	RelativeLayout textBorderRelative; // 包括气泡区域和文字内容框
	ImageView delete; // 删除的图片
	ImageView rotateImg; // 旋转的图片
	/**
	 * Width divided by height; every bubble height in this class is derived as width / rate_W_H.
	 */
	float rate_W_H; // 气泡图片宽高比
	RelativeLayout textTalkRelative; // 气泡区域
	RelativeLayout.LayoutParams textTalkParams; // 文字控件参数
	TextView textView; // 显示文字内容
	int rotate_lastX; // 记录旋转时手指的X位置
	int rotate_lastY; // 记录旋转时手指的Y位置
	int relative_lastX; // 记录移动时手指X绝对位置
	int relative_lastY; // 记录移动时手指Y绝对位置
	int relative_right; // 文本框右坐标
	int relative_bottom; // 文本框底坐标
	int wenziWidth; // 记录文字框的宽度
	int wenziHeight; // 记录文字框的高度
	int top_height; // 记录图片显示区域top边距
	/**
	 * Pivot Y values held here include this offset; getTextInfo subtracts it and resetTransform
	 * adds it back.
	 */
	int image_y; // 记录图片大小变成容器大小后，图片在容器中Y轴的起点位置
	int move_relative_width; // 移动的框的宽度
	int move_relative_height; // 移动的框的高度

	/**
	 * Both are set on ACTION_DOWN of the rotate handle and read by resizeTextView during the same
	 * gesture.
	 */
	float startDegree = 0;
	float startDistance = 0;

	// 属性
	String mText;
	Typeface typeface;
	String mFont;
	int mColor;
	String mBgImage;
	/**
	 * mRelativeLeft and mRelativeTop are the container's margins in the frame; mPivotX and mPivotY
	 * are its centre, with image_y added to Y.
	 */
	int mRelativeLeft;
	int mRelativeTop;
	float mRotation;
	int mPivotX;
	int mPivotY;
	float mTextSize = DEFAULT_TEXT_SIZE;
	/**
	 * Starts as the text_talk_width dimension and is replaced by the TextView's width when a
	 * rotate gesture ends.
	 */
	int mTextWidth;
	/**
	 * Last scaled bubble size; getTextInfo refreshes both from the bubble's laid-out size.
	 */
	int mNewWidth;
	int mNewHeight;

	// 参数
	private float screenDensity;
	int TOP_OFFSET;		// 编辑主界面的top偏移量，主要用来计算旋转的中心点X、Y
	int NEW_WIDTH; // 点击虚线框可视范围内，虚线框宽度（实质这个虚线框放最里面的 框）
	int NEW_HEIGHT; // 点击虚线框可视范围内，虚线框的高度（实质这个虚线框最里面的框）
	boolean isClick = false; // 该文字是否可点击改内容

	/**
	 * Creates no views; addText builds them later.
	 */
	public WenziManager(FiveEditActivity fiveEditActivity, float screenDensity,
			String text) {
		super();

		this.fiveEditActivity = fiveEditActivity;
		this.screenDensity = screenDensity;
		this.mText = text;
		// Applied to the TextView in addText; setTextFont replaces it when given a path.
		this.typeface = Typeface.createFromAsset(fiveEditActivity.getAssets(), "font/times.ttf");
		init();
	}
	

	private void init() {
		// Every box container is added to and removed from this frame.
		wenzi_frame = (FrameLayout) fiveEditActivity.findViewById(R.id.wenzi_frame);
	}

	// 这个是top偏移量
	public void setTopOffset(int TOP_OFFSET) {
		this.TOP_OFFSET = TOP_OFFSET;
	}

	// 这个是设置图片显示区域top边距
	public void setTopHeight(int top_height) {
		this.top_height = top_height;
	}

	/**
	 * These bounds are used to centre a new box, to set its default pivot, and to clamp dragging
	 * in setRelativeLocation.
	 */
	public void setNewSize(int NEW_WIDTH, int NEW_HEIGHT) {
		this.NEW_WIDTH = NEW_WIDTH;
		this.NEW_HEIGHT = NEW_HEIGHT;
	}

	/**
	 * Keeps the bubble's current laid-out width and recomputes its height from the new aspect
	 * ratio, then refits the text. For a 400×200 bitmap the ratio is 2, so a 300 px wide bubble
	 * becomes 150 px tall. If the bubble has not been laid out yet, the image branch leaves the
	 * params unchanged and only sets the drawable.
	 */
	public void setBackground(String filePath) {
		mBgImage = filePath;
		if (mBgImage == null) {
			rate_W_H = getDefaultTextBoundsAR();
			textTalkRelative.setBackgroundDrawable(null);
			// Before layout the width is 0; the width set in addText is then kept.
			if (textTalkRelative.getWidth() > 0)
				textTalkParams.width = textTalkRelative.getWidth();
			textTalkParams.height = (int) (textTalkParams.width / rate_W_H);
			textTalkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			textTalkRelative.setLayoutParams(textTalkParams);
			refitText(mText, textTalkParams.width, textTalkParams.height);
		} else {
			BitmapDrawable bd = new BitmapDrawable(fiveEditActivity.getResources(), mBgImage);
			if (bd.getBitmap() != null) {
				float w = bd.getBitmap().getWidth();
				float h = bd.getBitmap().getHeight();
				rate_W_H = w / h;
				float oldw = textTalkRelative.getWidth();
				if (oldw > 0) {
					float newh = oldw / rate_W_H;
					textTalkParams.width = (int) oldw;
					textTalkParams.height = (int) newh;
					textTalkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					textTalkRelative.setLayoutParams(textTalkParams);
					refitText(mText, textTalkParams.width, textTalkParams.height);
				}
				textTalkRelative.setBackgroundDrawable(bd);
			} else {
				// A file that does not decode is dropped, as in addText, so the box has no bubble.
				setBackground(null);
			}
		}
	}

	/**
	 * Selection shows both handles and the dashed text_bg_style border; deselection hides them
	 * without removing them from the layout.
	 */
	void setSelect(boolean sel) {
		int show;
		if (sel) {
			show = View.VISIBLE;
		} else {
			show = View.INVISIBLE;
		}
		delete.setVisibility(show);
		rotateImg.setVisibility(show);

		if (sel) {
			textBorderRelative.setBackgroundResource(R.drawable.text_bg_style);
		} else {
			textBorderRelative.setBackgroundDrawable(null);
		}
	}

	/**
	 * Selection is read from the delete handle alone, so hiding rotateImg during a rotate gesture
	 * does not change it.
	 */
	boolean isSelected() {
		return delete.getVisibility() == View.VISIBLE;
	}

	/**
	 * The size is read before refitting; if the bubble is not laid out yet (0), refitText returns
	 * and the text size stays as it was.
	 */
	public void setText(String text) {
		int textWidth = textTalkRelative.getWidth();
		int textHeight = textTalkRelative.getHeight();
		textView.setText(text);
		mText = text;
		refitText(text, textWidth, textHeight);
	}

	/**
	 * Steps down one dp at a time from 31 dp until the widest line fits the available width and
	 * the summed line heights fit the available height, stopping at 1 dp. Because the size is
	 * decremented before the first measurement, the largest size actually tried is 30 dp.
	 */
	private void refitText(String text, final int textWidth, 
			final int textHeight) {
		if (textWidth <= 0 || textHeight <= 0)
			return;

		TextPaint paint = textView.getPaint();
		float save = paint.getTextSize();
		float spaceExt = textView.getLineSpacingExtra();
		float spaceMult = textView.getLineSpacingMultiplier();

		// Start with the maximum size and gradually decrease to fit
		final float maxTextSize = 31 * screenDensity;
		float trySize = maxTextSize;
		final float minTextSize = 1 * screenDensity;

		// Integer arithmetic leaves a sixth of the width on each side: 300 gives 300 - 50*2 = 200.
		// Height keeps two thirds: 150 gives 100.
		int availableWidth = textWidth - textWidth / 6 * 2;
		int availableHeight = (int) ((float) textHeight * 2 / 3);
		float textW;
		float textH;
		do {
			// Decrement by one dp and set the text size
			trySize -= screenDensity;
			paint.setTextSize(trySize);

			// Calculate how large will be for this text size
			float lineH = (-paint.ascent() + paint.descent()) * spaceMult
					+ spaceExt;
			textW = 0;
			textH = 0;
			for (String line : text.split("\n")) {
				textW = Math.max(textW, paint.measureText(line));
				textH += lineH;
			}
		} while (trySize > minTextSize
				&& (textW > availableWidth || textH > availableHeight));

		// Restoring the paint first leaves no trace of the trial sizes; dividing by density turns
		// the chosen px size back into dp for setTextSize.
		paint.setTextSize(save);
		setTextSize(trySize / screenDensity);
	}

	public String getText() {
		return textView.getText().toString();
	}

	/**
	 * Measures the please_input string at the default size and returns its bounds' width over
	 * height; this gives the aspect ratio for a box with no bubble image.
	 */
	public float getDefaultTextBoundsAR() {
		TextPaint paint = textView.getPaint();
		float save = paint.getTextSize();
		paint.setTextSize(DEFAULT_TEXT_SIZE * screenDensity);
		Rect bounds = new Rect();
		String textString = fiveEditActivity.getString(R.string.please_input);
		paint.getTextBounds(textString, 0, textString.length(), bounds);
		paint.setTextSize(save);
		return (float) bounds.width() / bounds.height();
	}

	public void setTextColor(int color) {
		mColor = color;
		textView.setTextColor(mColor);
	}

	/**
	 * A null path is recorded in mFont but leaves the current typeface on the view.
	 */
	public void setTextFont(String fontPath) {
		mFont = fontPath;
		if (mFont != null) {
			Typeface tf = Typeface.createFromFile(mFont);
			textView.setTypeface(tf);
		}
	}

	/**
	 * Keeps mTextSize in dp, the unit that getTextInfo exports and resetTransform restores.
	 */
	private void setTextSize(float size) {
		mTextSize = size;
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mTextSize);
	}

	
	/**
	 * Builds the view tree, centres a new box in the display area unless a position is already
	 * held, and sizes the bubble to the default width. The width over the image's aspect ratio, or
	 * the hint's, gives its height.
	 */
	public void addText(String filePath) {
		mBgImage = filePath;
		// 创建文字图片相关控件
		moveRelative = new RelativeLayout(fiveEditActivity);
		// The container is added before reading its layout params so the frame has generated
		// FrameLayout params that can be cast and edited.
		wenzi_frame.addView(moveRelative);

		// 设置文字控件参数（可移动、旋转、删除等）
		final FrameLayout.LayoutParams params = (LayoutParams) moveRelative
				.getLayoutParams();
		params.width = LayoutParams.WRAP_CONTENT;
		params.height = LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		moveRelative.setLayoutParams(params);
		moveRelative.setClickable(true);
		moveRelative.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveRelative(event);
			}
		});

		// 气泡边框
		textBorderRelative = new RelativeLayout(fiveEditActivity);
		// The id lets the rotate handle be placed BELOW and RIGHT_OF the border by rules.
		textBorderRelative.setId(R.id.MOVE_TEXT);
		textBorderRelative.setBackgroundResource(R.drawable.text_bg_style);
		moveRelative.addView(textBorderRelative);
		RelativeLayout.LayoutParams textBorderParams = (RelativeLayout.LayoutParams) textBorderRelative
				.getLayoutParams();
		textBorderParams.width = LayoutParams.WRAP_CONTENT;
		textBorderParams.height = LayoutParams.WRAP_CONTENT;

		textBorderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textBorderRelative.setLayoutParams(textBorderParams);

		// 设置气泡控件参数
		int bgImageWidth = 1;
		int bgImageHeight = 1;
		textTalkRelative = new RelativeLayout(fiveEditActivity);
		if (mBgImage != null) {
			// 设置气泡图片
			Bitmap b = BitmapFactory.decodeFile(mBgImage);
			if (b != null) {
				bgImageWidth = b.getWidth();
				bgImageHeight = b.getHeight();
				textTalkRelative.setBackgroundDrawable(new BitmapDrawable(
						fiveEditActivity.getResources(), b));
			} else {
				mBgImage = null;
			}
		}
		textBorderRelative.addView(textTalkRelative);
		textTalkParams = (RelativeLayout.LayoutParams) textTalkRelative
				.getLayoutParams();

		// 文字内容框
		textView = new TextView(fiveEditActivity);
		textView.setTypeface(typeface);
		textTalkRelative.addView(textView);
		setTextSize(mTextSize);
		// When the text equals the prompt string, it is shown as a white hint with empty text, so
		// getText returns an empty string while mText still holds the prompt.
		if (mText.trim().equals(
				fiveEditActivity.getString(R.string.please_input))) {
			textView.setText("");
			textView.setHint(mText);
			textView.setHintTextColor(Color.WHITE);
		} else {
			textView.setText(mText);
		}
		int textBoxWidth;	// 文本框默认的宽的像素
		// getDimension returns pixels, so the box width and every size derived from it are in px.
		textBoxWidth = (int) fiveEditActivity.getResources().getDimension(R.dimen.text_talk_width);
		Log.i("text", "width " + textBoxWidth);
		mTextWidth = textBoxWidth;
		RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textView
				.getLayoutParams();
		// The TextView fills the bubble and centres its text, so the bubble's size is the area
		// that refitText measures against.
		textParams.width = LayoutParams.MATCH_PARENT;
		textParams.height = LayoutParams.MATCH_PARENT;
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setLayoutParams(textParams);
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(false);

		// 删除控件
		delete = new ImageView(fiveEditActivity);
		moveRelative.addView(delete);
		RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) delete
				.getLayoutParams();
		deleteParams.width = (int) (20 * screenDensity);
		deleteParams.height = (int) (20 * screenDensity);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		delete.setLayoutParams(deleteParams);
		delete.setClickable(true);
		delete.setBackgroundResource(R.drawable.delete_img);
		
		// 旋转控件
		rotateImg = new ImageView(fiveEditActivity);
		moveRelative.addView(rotateImg);
		RelativeLayout.LayoutParams rotateImgParams = (RelativeLayout.LayoutParams) rotateImg
				.getLayoutParams();
		rotateImgParams.width = (int) (20 * screenDensity);
		rotateImgParams.height = (int) (20 * screenDensity);
		rotateImgParams.addRule(RelativeLayout.BELOW, textBorderRelative.getId());
		rotateImgParams.addRule(RelativeLayout.RIGHT_OF, textBorderRelative.getId());
		rotateImg.setLayoutParams(rotateImgParams);
		rotateImg.setClickable(true);
		rotateImg.setBackgroundResource(R.drawable.ic_rotate);
		rotateImg.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRotateImg(v, event);
				return true;
			}
		});
		// 给删除控件加事件监听
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fiveEditActivity.clearWenziEffect();
				// 从容器中移除文字框
				removeRelative();
				// 从文字控件集合中移除
				fiveEditActivity.removeTextCtrl(WenziManager.this);

				fiveEditActivity.setActiveWenziManager(null);
			}
		});

		// Computed once here, so setTopOffset or setTopHeight called after addText do not change
		// it.
		image_y = TOP_OFFSET + top_height;

		// All four at zero marks a fresh box; any non-zero value already held keeps the stored
		// position and pivot.
		if (mRelativeLeft == 0 && mRelativeTop == 0 && mPivotX == 0
				&& mPivotY == 0) {
			// Centres the box by the size it is given below: the default text box width, and that
			// width over the bubble image's aspect ratio, or the hint text's when there is no
			// image. The rotate control below and right of the box adds its own size to both.
			mRelativeLeft = (NEW_WIDTH - textBoxWidth - rotateImgParams.width) / 2;
			mRelativeTop = (NEW_HEIGHT - (int) (textBoxWidth / (mBgImage != null ? (float) bgImageWidth
					/ bgImageHeight : getDefaultTextBoundsAR())) - rotateImgParams.height) / 2;
			// The default pivot is the centre of the display area, shifted down by image_y.
			mPivotX = NEW_WIDTH / 2;
			mPivotY = NEW_HEIGHT / 2 + image_y;
		}
		move_lf = (FrameLayout.LayoutParams) moveRelative.getLayoutParams();
		move_lf.leftMargin = mRelativeLeft;
		move_lf.topMargin = mRelativeTop;
		moveRelative.setLayoutParams(move_lf);

		// Both branches use the default width and take the height from the ratio; a 400×200 bitmap
		// with a 300 px width gives a height of 150.
		if (mBgImage != null) {
			rate_W_H = (float) bgImageWidth / (float) bgImageHeight;
			textTalkParams.width = textBoxWidth;
			textTalkParams.height = (int) ((float) textBoxWidth / rate_W_H);
		} else {
			rate_W_H = getDefaultTextBoundsAR();
			textTalkParams.width = textBoxWidth;
			textTalkParams.height = (int) ((float) textBoxWidth / rate_W_H);
		}
		textTalkParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textTalkRelative.setLayoutParams(textTalkParams);
		refitText(mText, textTalkParams.width, textTalkParams.height);
	}

	public void removeRelative() {
		wenzi_frame.removeView(moveRelative);
	}

	/**
	 * Rotation is the finger's angle around the pivot plus startDegree, so it continues from the
	 * current angle without jumping. Scale is the finger's distance from the pivot relative to its
	 * distance at touch-down. Margins are reapplied after the bubble changes size.
	 */
	@SuppressLint("NewApi")
	private void resizeTextView() {
		// 点击旋转图片是，实现整个文字的旋转
		if (VersionUtils.hasHoneycomb()) {
			mRotation = MathUtil.getDegree(rotate_lastX, rotate_lastY,
					mPivotX, mPivotY)
					+ startDegree;
			moveRelative.setRotation(mRotation);
		}

		// 点击旋转图片是，实现整个文字的大小缩放
		float distance = (float) Math.sqrt((rotate_lastX - mPivotX)
				* (rotate_lastX - mPivotX) + (rotate_lastY - mPivotY)
				* (rotate_lastY - mPivotY));
		// Example: wenziWidth 300, startDistance 200 and a distance of 300 give 450. At density 3
		// this is clamped to the range 150 to 1050 px.
		mNewWidth = (int) ((float) wenziWidth * distance / startDistance);

		// 限制宽度在50dp到350dp之间
		if (mNewWidth > 350 * screenDensity) {
			mNewWidth = (int) (350 * screenDensity);
		} else if (mNewWidth < 50 * screenDensity) {
			mNewWidth = (int) (50 * screenDensity);
		}
		mNewHeight = (int) ((float) mNewWidth / rate_W_H);

		// The bubble gets fresh params at the new size, still centred in the border.
		RelativeLayout.LayoutParams lpTalk = new RelativeLayout.LayoutParams(
				mNewWidth, mNewHeight);
		lpTalk.addRule(RelativeLayout.CENTER_IN_PARENT);
		textTalkRelative.setLayoutParams(lpTalk);

		moveRelative.requestLayout();
		refitText(mText, mNewWidth, mNewHeight);

		move_lf.leftMargin = mRelativeLeft;
		move_lf.topMargin = mRelativeTop;
		moveRelative.setLayoutParams(move_lf);

		// getWidth reports the size from the last layout pass, so the next event's dx and dy
		// compare against the size the container had then.
		move_relative_width = moveRelative.getWidth();
		move_relative_height = moveRelative.getHeight();
	}

	// 当旋转是，记录初始化宽度和高度
	@SuppressLint("NewApi")
	private void setRotateImg(View v, MotionEvent event) {
		rotate_lastX = (int) event.getRawX();
		rotate_lastY = (int) event.getRawY();

		switch (event.getAction()) {
		// 当手指按下时，记录旋转图片的位置以及框框的宽度和高度
		case MotionEvent.ACTION_DOWN: {
			fiveEditActivity.clearWenziEffect();

			rotateImg.setVisibility(View.INVISIBLE);

			wenziWidth = textTalkRelative.getWidth();
			wenziHeight = textTalkRelative.getHeight();
			move_relative_width = moveRelative.getWidth();
			move_relative_height = moveRelative.getHeight();

			startDistance = (float) Math.sqrt((rotate_lastX - mPivotX)
					* (rotate_lastX - mPivotX) + (rotate_lastY - mPivotY)
					* (rotate_lastY - mPivotY));

			if (VersionUtils.hasHoneycomb()) {
				mRotation = moveRelative.getRotation();
				// Current rotation minus the finger's angle, so a MOVE at the touch-down point
				// reproduces the same rotation.
				startDegree = mRotation
						- MathUtil.getDegree(rotate_lastX, rotate_lastY,
								mPivotX, mPivotY);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// 让框框中心位置不变
			int dx = (move_relative_width - moveRelative.getWidth()) / 2;
			int dy = (move_relative_height - moveRelative.getHeight()) / 2;
			mRelativeLeft += dx;
			mRelativeTop += dy;
			resizeTextView();
			break;
		}

		// 当松开手时，要将旋转图片显示
		case MotionEvent.ACTION_UP:
			rotateImg.setVisibility(View.VISIBLE);

			int dx = (move_relative_width - moveRelative.getWidth()) / 2;
			int dy = (move_relative_height - moveRelative.getHeight()) / 2;
			mRelativeLeft += dx;
			mRelativeTop += dy;
			resizeTextView();

			// The pivot is recomputed from the new margins and size, with image_y added to Y.
			mPivotX = mRelativeLeft + moveRelative.getWidth() / 2;
			mPivotY = mRelativeTop + moveRelative.getHeight() / 2 + image_y;

			mTextWidth = textView.getWidth();

			break;
		}
	}

	/**
	 * DOWN on an unselected box deselects the others, selects this box and brings it to the front.
	 * DOWN on an already selected box arms isClick, so a tap opens TextInputDialog on UP. MOVE
	 * drags the box by the change since the previous event, and a change of more than 2 px disarms
	 * the click. UP writes the final margins.
	 */
	private boolean moveRelative(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fiveEditActivity.pause(false);
			fiveEditActivity.clearWenziEffect();

			boolean isSelected = isSelected();
			if (isSelected) {
				isClick = true; // 当用户在用编辑框后再点击，就转换成可点击替换文字
			} else {
				fiveEditActivity.releaseAllTextCtrl();
				fiveEditActivity.setActiveWenziManager(this);
				setSelect(true);

				moveRelative.bringToFront();
				fiveEditActivity.onBringToFront(this);
				isClick = false;
			}

			// 当手指按下时候，记录手指的绝对坐标
			relative_lastX = (int) event.getRawX();
			relative_lastY = (int) event.getRawY();

			break;

		case MotionEvent.ACTION_UP:
			// 当手指抬起时候获取绝对坐标用来计算相对坐标，也相对于可视的矩形框对应的坐标，同时相对于点击虚线框
			int tran_x = (int) event.getRawX() - relative_lastX;
			int tran_y = (int) event.getRawY() - relative_lastY;
			setRelativeLocation(moveRelative, tran_x, tran_y);
			move_lf.leftMargin = mRelativeLeft;
			move_lf.topMargin = mRelativeTop;
			moveRelative.setLayoutParams(move_lf);

			if (isClick) {
			    TextInputDialog td = new TextInputDialog(fiveEditActivity);
			    td.setWm(WenziManager.this);
			    td.show();
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// 当手指移动时实现框框的整个移动
			int tran_x1 = (int) event.getRawX() - relative_lastX;
			int tran_y1 = (int) event.getRawY() - relative_lastY;
			setRelativeLocation(moveRelative, tran_x1, tran_y1);
			// Moves the view immediately without changing its LayoutParams.
			moveRelative.layout(mRelativeLeft, mRelativeTop, relative_right,
					relative_bottom);
			if (Math.abs(tran_x1) > 2 || Math.abs(tran_y1) > 2) {
				isClick = false;
			}

			relative_lastX = (int) event.getRawX();
			relative_lastY = (int) event.getRawY();

			break;
		}
		return true;
	}

	// 设置相对于点击虚线框的相对坐标
	private void setRelativeLocation(View v, int tran_x, int tran_y) {
		mRelativeLeft = v.getLeft() + tran_x;
		mRelativeTop = v.getTop() + tran_y;
		relative_right = v.getRight() + tran_x;
		relative_bottom = v.getBottom() + tran_y;

		// 限制框框左边的距离范围，防止越界，如果X轴越到矩形框左边，或者超过矩形框右边的宽度
		if ((relative_right + mRelativeLeft) / 2 < 0) {
			mRelativeLeft = -v.getWidth() / 2;
			relative_right = v.getWidth() / 2;
		}

		// 如果X轴超过矩形框最右边的范围
		if ((relative_right + mRelativeLeft) / 2 > NEW_WIDTH) {
			mRelativeLeft = NEW_WIDTH - v.getWidth() / 2;
			relative_right = NEW_WIDTH + v.getWidth() / 2;
		}

		if ((mRelativeTop + relative_bottom) / 2 < 0) {
			mRelativeTop = -v.getHeight() / 2;
			relative_bottom = v.getHeight() / 2;
		}

		if ((mRelativeTop + relative_bottom) / 2 > NEW_HEIGHT) {
			mRelativeTop = NEW_HEIGHT - v.getHeight() / 2;
			relative_bottom = NEW_HEIGHT + v.getHeight() / 2;
		}

		mPivotX = mRelativeLeft + v.getWidth() / 2;
		mPivotY = mRelativeTop + v.getHeight() / 2 + image_y;
	}

	/**
	 * Pivot Y is stored without image_y, and the bubble size is taken from its current layout.
	 */
	void getTextInfo(VixTextInfo info) {
		info.mText = mText;
		info.mFont = mFont;
		info.mColor = mColor;
		info.mBgImage = mBgImage;
		info.mRelativeLeft = this.mRelativeLeft;
		info.mRelativeTop = this.mRelativeTop;
		info.mRotation = this.mRotation;
		info.mPivotX = this.mPivotX;
		info.mPivotY = this.mPivotY - this.image_y;
		info.mTextSize = mTextSize;
		info.mTextWidth = mTextWidth;
		info.mNewWidth = mNewWidth = textTalkRelative.getWidth();
		info.mNewHeight = mNewHeight = textTalkRelative.getHeight();
	}

	@SuppressLint("NewApi")
	void resetTransform(VixTextInfo info) {
		mRelativeLeft = info.mRelativeLeft;
		mRelativeTop = info.mRelativeTop;
		mRotation = info.mRotation;
		mPivotX = info.mPivotX;
		mPivotY = info.mPivotY + this.image_y;

		mTextSize = info.mTextSize;
		mTextWidth = info.mTextWidth;
		mNewWidth = info.mNewWidth;
		mNewHeight = info.mNewHeight;

		if (VersionUtils.hasHoneycomb()) {
			moveRelative.setRotation(this.mRotation);
		}

		RelativeLayout.LayoutParams lpTalk = new RelativeLayout.LayoutParams(
				mNewWidth, mNewHeight);
		lpTalk.addRule(RelativeLayout.CENTER_IN_PARENT);
		textTalkRelative.setLayoutParams(lpTalk);

		setTextSize(mTextSize);

		move_lf.leftMargin = mRelativeLeft;
		move_lf.topMargin = mRelativeTop;
		moveRelative.setLayoutParams(move_lf);
	}
	
}
