/*
 * Builds and drives one card image laid over the card frame of FiveEditActivity, which the user
 * can drag, rotate and resize. addCardImage creates an outer layout that holds the framed image, a
 * delete handle and a rotate handle, and places it using the top offset, top height and size set
 * before it. Touches on the outer layout drag and select the card through the activity, while
 * touches on the rotate handle turn and scale it around a pivot. Drag, rotate, save and restore
 * share the transform fields. Pivot Y is kept in raw screen terms by adding image_y; getCardInfo
 * subtracts it and resetTransform adds it back.
 */
package com.cysaza.banban.editeffect;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.media.cysaza.VixCardInfo;
import com.cysaza.banban.R;
import com.cysaza.banban.util.MathUtil;
import com.cysaza.banban.util.VersionUtils;

public class CardImageManager {
	
	/**
	 * Current transform: the outer layout's margins in the frame, the rotation centre (Y includes
	 * image_y) and the image size in pixels. All are zero until the card is placed or restored.
	 */
	int mRelativeLeft, mRelativeTop, mPivotX, mPivotY, mNewWidth, mNewHeight;
	String mBgImage;
	float mRotation;
	
	RelativeLayout moveRelative;
	RelativeLayout cardRelative;
	ImageView delete,cardImage,rotateImg;
	FrameLayout.LayoutParams move_lf;
	
	private FiveEditActivity fiveEditActivity;
	private FrameLayout cardFrame;
	
	/**
	 * TOP_OFFSET plus top_height gives image_y; NEW_WIDTH and NEW_HEIGHT bound where the card
	 * centre may go.
	 */
	int TOP_OFFSET, top_height, NEW_WIDTH, NEW_HEIGHT;
	private float screenDensity;
	public CardImageManager(FiveEditActivity fiveEditActivity, float density) {
		this.fiveEditActivity = fiveEditActivity;
		screenDensity = density;
		init();
	}

	private void init() {
		cardFrame=(FrameLayout) fiveEditActivity.findViewById(R.id.card_frame);
	}
	
	public void setTopOffset(int topOffset) {
		TOP_OFFSET = topOffset;
	}
	
	public void setNewSize(int newWidth, int newHeight) {
		NEW_WIDTH = newWidth;
		NEW_HEIGHT = newHeight;
	}
	
	public void setTopHeight(int height) {
		top_height = height;
	}
	
	/**
	 * Needs addCardImage first, since cardImage is created there; the path is decoded as a bitmap
	 * file.
	 */
	public void setBackground(String path) {
		mBgImage = path;
		cardImage.setBackgroundDrawable(new BitmapDrawable(mBgImage));
	}
	
	/**
	 * Selection shows both handles and the framed background; isSelected reads it back from the
	 * delete handle, so no separate flag is kept.
	 */
	void setSelect(boolean sel) {
		int visibility = sel? View.VISIBLE: View.INVISIBLE;
		delete.setVisibility(visibility);
		rotateImg.setVisibility(visibility);
		
		if(sel) {
			cardRelative.setBackgroundResource(R.drawable.text_bg_style);
		} else {
			cardRelative.setBackgroundDrawable(null);
		}
	}
	
	boolean isSelected() {
		return delete.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Must run after setTopOffset, setTopHeight and setNewSize, because their values fix image_y
	 * and the default centred position.
	 */
	public void addCardImage(){
		moveRelative=new RelativeLayout(fiveEditActivity);
		// Adding the view first makes getLayoutParams return the frame's params, which are then
		// edited in place; the same pattern is used for each child below.
		cardFrame.addView(moveRelative);
		FrameLayout.LayoutParams params=(FrameLayout.LayoutParams) moveRelative.getLayoutParams();
		params.width=FrameLayout.LayoutParams.WRAP_CONTENT;
		params.height=FrameLayout.LayoutParams.WRAP_CONTENT;
		params.gravity=Gravity.LEFT;
		params.gravity=Gravity.TOP;
		moveRelative.setLayoutParams(params);
		moveRelative.setClickable(true);
		moveRelative.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveRelative(v,event);
			}
		});

		cardRelative=new RelativeLayout(fiveEditActivity);
		// The id lets the rotate handle place itself below and to the right of this layout.
		cardRelative.setId(R.id.MOVE_IMAGE);
		cardRelative.setBackgroundResource(R.drawable.text_bg_style);
		moveRelative.addView(cardRelative);
		RelativeLayout.LayoutParams cardImageParams=(RelativeLayout.LayoutParams) cardRelative.getLayoutParams();
		cardImageParams.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		cardImageParams.height=RelativeLayout.LayoutParams.WRAP_CONTENT;
		cardImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cardRelative.setLayoutParams(cardImageParams);

		cardImage=new ImageView(fiveEditActivity);
		cardRelative.addView(cardImage);
		RelativeLayout.LayoutParams rotateParams=(RelativeLayout.LayoutParams) cardImage.getLayoutParams();
		// The image starts as a 70 dp square with 5 dp padding; rotation later replaces these
		// params with explicit pixel sizes.
		rotateParams.width=(int) (70*screenDensity);
		rotateParams.height=(int) (70*screenDensity);
		rotateParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		cardImage.setLayoutParams(rotateParams);
		cardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int sdensity=(int) (5*screenDensity);
		cardImage.setPadding(sdensity, sdensity, sdensity, sdensity);
		
		delete=new ImageView(fiveEditActivity);
		// The delete handle sits at the outer layout's top-left and the rotate handle below-right
		// of the card, so the outer layout grows past the card to hold them.
		moveRelative.addView(delete);
		RelativeLayout.LayoutParams deleteParams=(RelativeLayout.LayoutParams) delete.getLayoutParams();
		deleteParams.width=(int) (20*screenDensity);
		deleteParams.height=(int) (20*screenDensity);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		deleteParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		delete.setLayoutParams(deleteParams);
		delete.setClickable(true);
		delete.setBackgroundResource(R.drawable.delete_img);

		rotateImg=new ImageView(fiveEditActivity);
		moveRelative.addView(rotateImg);
		RelativeLayout.LayoutParams rotateImgParams=(RelativeLayout.LayoutParams) rotateImg.getLayoutParams();
		rotateImgParams.width=(int) (20*screenDensity);
		rotateImgParams.height=(int) (20*screenDensity);
		rotateImgParams.addRule(RelativeLayout.BELOW, cardRelative.getId());
		rotateImgParams.addRule( RelativeLayout.RIGHT_OF, cardRelative.getId());
		rotateImg.setLayoutParams(rotateImgParams);
		rotateImg.setClickable(true);
		rotateImg.setBackgroundResource(R.drawable.ic_rotate);
		rotateImg.setOnTouchListener(new View. OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setRotateImg(v, event);
				// Returning true keeps MOVE and UP events of this gesture coming to the handle.
				return true;
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the effect, removes the views, drops this manager from the activity and
				// clears the active card.
				fiveEditActivity.clearCardEffect();
				removeRelative();
				fiveEditActivity.removeCard(CardImageManager.this);
				fiveEditActivity.setActiveCardImageManager(null);
			}
		});
		//设置moveRelative默认位置
		image_y=TOP_OFFSET+top_height;
		// Default placement applies only when no transform has been set yet. Before layout the
		// card is measured, so it is centred by its real size.
		if(mRelativeLeft == 0 && mRelativeTop == 0 && mPivotX == 0 && mPivotY == 0) {
			moveRelative.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			// Example: a frame 600 wide and a measured card 110 wide give left margin 245, and
			// pivot X is 300, the frame centre.
			mRelativeLeft = (NEW_WIDTH-moveRelative.getMeasuredWidth())/2;
			mRelativeTop=(NEW_HEIGHT-moveRelative.getMeasuredHeight())/2;
			mPivotX=NEW_WIDTH/2;
			mPivotY=NEW_HEIGHT/2+image_y;
		}
		// move_lf is kept and reused by later drags, rotations and restores.
		move_lf=(FrameLayout.LayoutParams) moveRelative.getLayoutParams();
		move_lf.leftMargin=mRelativeLeft;
		move_lf.topMargin=mRelativeTop;
		moveRelative.setLayoutParams(move_lf);
	}
	
	public void removeRelative() {
		cardFrame.removeView(moveRelative);

	}
	
	int rotate_lastX,rotate_lastY,image_y;
	float rate_W_H;
	int cardImageWidth;
	int cardImageHeight;
	float startDegree=0, startDistance=0;
	int move_relative_width, move_relative_height;
	/**
	 * Turns and scales the card from the handle's raw position around the pivot. DOWN records the
	 * start angle offset and distance, MOVE applies rotation and resizes the image by the distance
	 * ratio, and UP recomputes the pivot from the final size.
	 */
	@SuppressLint("NewApi")
	private void setRotateImg(View v, MotionEvent event) {
		// Raw coordinates are screen-based, which is why pivot Y carries image_y.
		rotate_lastX=(int) event.getRawX();
		rotate_lastY=(int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fiveEditActivity.clearCardEffect();
			rotateImg.setVisibility(View.INVISIBLE);
			cardImageWidth=cardImage.getWidth();
			cardImageHeight=cardImage.getHeight();
			// The aspect ratio is kept while scaling; e.g. 140×70 gives 2, so width 200 gives
			// height 100.
			rate_W_H=(cardImageWidth*1f)/(cardImageHeight*1f);

			move_relative_width=moveRelative.getWidth();
			move_relative_height=moveRelative.getHeight();

			startDistance = (float) Math.sqrt(
					(rotate_lastX - mPivotX) * (rotate_lastX - mPivotX) + (rotate_lastY - mPivotY) * (rotate_lastY - mPivotY));
			if(VersionUtils.hasHoneycomb()) {
				mRotation = moveRelative.getRotation();
				// Storing the offset between the current rotation and the finger angle keeps the
				// card from jumping to the finger angle when the drag begins.
				startDegree =  mRotation- MathUtil.getDegree(rotate_lastX, rotate_lastY, mPivotX, mPivotY);
			}
			break;
		case MotionEvent.ACTION_UP:
			rotateImg.setVisibility(View.VISIBLE);
			// The outer layout resized after the last MOVE; shifting margins by half the change
			// keeps its centre fixed, e.g. width 120 to 160 moves left by 20.
			mRelativeLeft += (move_relative_width-moveRelative.getWidth())/2;
			mRelativeTop += (move_relative_height-moveRelative.getHeight())/2;
			mPivotX = mRelativeLeft + moveRelative.getWidth()/2;
			mPivotY = mRelativeTop + moveRelative.getHeight()/2 + image_y;
			break;
		case MotionEvent.ACTION_MOVE:
			//保持矩形的中心位置不变
			mRelativeLeft += (move_relative_width-moveRelative.getWidth())/2;
			mRelativeTop += (move_relative_height-moveRelative.getHeight())/2;
			
			if(VersionUtils.hasHoneycomb()) {
				mRotation = startDegree+ MathUtil.getDegree( rotate_lastX, rotate_lastY, mPivotX, mPivotY);
				moveRelative.setRotation(mRotation);
			}
			
			float distance = (float) Math.sqrt(
					(rotate_lastX - mPivotX) * (rotate_lastX - mPivotX) + (rotate_lastY - mPivotY) * (rotate_lastY - mPivotY));
			// Scale follows distance from the pivot: a start of 100 px, now 150 px, turns width
			// 140 into 210, then it is clamped to 30–300 dp.
			mNewWidth = (int) (cardImageWidth * distance / startDistance);

			if(mNewWidth > 300 * screenDensity) {
				mNewWidth = (int) (300 * screenDensity);
			} else if(mNewWidth < 30 * screenDensity) {
				mNewWidth = (int) (30 * screenDensity);
			}
			mNewHeight=(int) (mNewWidth/rate_W_H);

			RelativeLayout.LayoutParams tempLayout=new RelativeLayout.LayoutParams(mNewWidth, mNewHeight);
			tempLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
			cardImage.setLayoutParams(tempLayout);
			move_lf.leftMargin=mRelativeLeft;
			move_lf.topMargin=mRelativeTop;
			moveRelative.setLayoutParams(move_lf);
			

			// setLayoutParams only requests layout, so these are still the sizes before this
			// change; the next event compares them with the laid-out sizes to recentre.
			move_relative_width=moveRelative.getWidth();
			move_relative_height=moveRelative.getHeight();
			break;
		}
	}

	int relative_lastX,relative_lastY, relative_right, relative_bottom;
	boolean isClick=false;
	/**
	 * Drags the outer layout. A first touch deselects other cards through the activity, selects
	 * this one and brings it to front; touching an already selected card sets isClick, which any
	 * move over 2 px clears.
	 */
	private boolean moveRelative(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			fiveEditActivity.pause(false);
			fiveEditActivity.clearCardEffect();
			if(isSelected()) {
				isClick = true;
			} else {
				fiveEditActivity.releaseAllCard();
				fiveEditActivity.setActiveCardImageManager(this);
				setSelect(true);
				moveRelative.bringToFront();
				fiveEditActivity.onBringToFront(this);
				isClick = false;
			}
			//记录手指初始位置
			relative_lastX=(int) event.getRawX();
			relative_lastY=(int) event.getRawY();

			break;
		case MotionEvent.ACTION_MOVE:
			//计算手指移动了多少距离
			int tran_x=(int) event.getRawX()-relative_lastX;
			int tran_y=(int) event.getRawY()-relative_lastY;
			//调用函数，设置相对布局位置
			setRelativeLocation(v, tran_x, tran_y);
			// layout() repositions at once during MOVE, but a later layout pass would reset it;
			// margins are committed on UP so the position holds.
			moveRelative.layout(mRelativeLeft, mRelativeTop, relative_right, relative_bottom);
			if(Math.abs(tran_x) > 2 || Math.abs(tran_y) > 2) {
				isClick = false;
			}
			// Resetting the last point each event makes tran_x and tran_y per-event deltas added
			// to the view's current bounds.
			relative_lastX=(int) event.getRawX();
			relative_lastY=(int) event.getRawY();

			break;
		case MotionEvent.ACTION_UP:
			//计算手指移动了多少距离
			tran_x=(int) event.getRawX()-relative_lastX;
			tran_y=(int) event.getRawY()-relative_lastY;
			//调用函数，设置相对布局位置
			setRelativeLocation(v, tran_x, tran_y);
			move_lf.leftMargin=mRelativeLeft;
			move_lf.topMargin=mRelativeTop;
			moveRelative.setLayoutParams(move_lf);
			break;
		}
		return true;
	}

	/**
	 * Clamps so the card centre stays within 0..NEW_WIDTH and 0..NEW_HEIGHT; e.g. width 100 with a
	 * centre at -10 sets left to -50 and right to 50.
	 */
	private void setRelativeLocation(View v, int tran_x, int tran_y) {//设置相对布局位置
		mRelativeLeft = v.getLeft()+tran_x;
		mRelativeTop = v.getTop()+tran_y;
		relative_right=v.getRight()+tran_x;
		relative_bottom=v.getBottom()+tran_y;
		//矫正位置，使得控件中心保持在区域内
		if((relative_right+mRelativeLeft)/2<0){
			mRelativeLeft=-v.getWidth()/2;
			relative_right=v.getWidth()/2;
		}
		if((relative_right+mRelativeLeft)/2>NEW_WIDTH){
			mRelativeLeft=NEW_WIDTH-v.getWidth()/2;
			relative_right = NEW_WIDTH+v.getWidth()/2;
		}
		if((mRelativeTop+relative_bottom)/2<0){
			mRelativeTop=-v.getHeight()/2;
			relative_bottom = v.getHeight()/2;
		}
		if((mRelativeTop+relative_bottom)/2>NEW_HEIGHT){
			mRelativeTop=NEW_HEIGHT-v.getHeight()/2;
			relative_bottom = NEW_HEIGHT+v.getHeight()/2;
		}

		// Pivot is the view centre, with image_y added so it matches the raw touch coordinates
		// used when rotating.
		mPivotX = mRelativeLeft + v.getWidth() / 2;
		mPivotY = mRelativeTop + v.getHeight() / 2 + image_y;
	}

	/**
	 * Fills cardInfo with the current transform, storing pivot Y without image_y. It also
	 * refreshes mNewWidth and mNewHeight from the laid-out image, so a card never rotated records
	 * its real size, not zero.
	 */
	void getCardInfo(VixCardInfo cardInfo) {
		cardInfo.mBgImage = mBgImage;
		cardInfo.mRelativeLeft = mRelativeLeft;
		cardInfo.mRelativeTop = mRelativeTop;
		cardInfo.mRotation = mRotation;
		cardInfo.mPivotX = mPivotX;
		cardInfo.mPivotY= mPivotY - image_y;
		cardInfo.mNewWidth = mNewWidth = cardImage.getWidth();
		cardInfo.mNewHeight = mNewHeight = cardImage.getHeight();
	}
		
	/**
	 * Inverse of getCardInfo, adding image_y back. It needs addCardImage first, since move_lf and
	 * the views are created there.
	 */
	@SuppressLint("NewApi")
	void resetTransform(VixCardInfo cardInfo) {
		mRelativeLeft = cardInfo.mRelativeLeft;
		mRelativeTop = cardInfo.mRelativeTop;
		mRotation = cardInfo.mRotation;
		mPivotX = cardInfo.mPivotX;
		mPivotY = cardInfo.mPivotY + image_y;
		mNewWidth = cardInfo.mNewWidth;
		mNewHeight = cardInfo.mNewHeight;
		
		// setRotation exists only from Honeycomb on; on older versions the stored rotation is kept
		// but not shown.
		if(VersionUtils.hasHoneycomb()) {
			moveRelative.setRotation(mRotation);
		}
		
		RelativeLayout.LayoutParams tempLayout=new RelativeLayout.LayoutParams(mNewWidth, mNewHeight);
		tempLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		cardImage.setLayoutParams(tempLayout);
		move_lf.leftMargin=mRelativeLeft;
		move_lf.topMargin=mRelativeTop;
		moveRelative.setLayoutParams(move_lf);
	}
}
