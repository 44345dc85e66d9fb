/*
 * Freehand drawing layer over the edit canvas. Each touch gesture builds one VixScribbleInfo
 * stroke, either paint or eraser, using the size, color and alpha set beforehand. On release the
 * stroke joins the list held by the inherited mLayerMgr and is drawn once onto mLayerBitmap. While
 * a stroke is in progress, onDraw composes the finished layer and the draft onto mCurBitmap, and
 * undo removes the last stroke and replays the rest. setContext and createLayer must both run
 * before the first touch, since the stroke list and the bitmaps come from them.
 */
package com.cysaza.banban.editeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.media.cysaza.Project;
import com.media.cysaza.VixScribbleInfo;
import com.cysaza.banban.util.BitmapWrapper;

import java.util.ArrayList;

public class DrawView extends LayerView {
	/**
	 * Distance in pixels a finger must move on either axis before a new segment is added.
	 */
	private static final float TOUCH_TOLERANCE = 4;

	private float mX, mY;
	private boolean isEraser;

	private ArrayList<VixScribbleInfo> mScribbleInfo;
	private VixScribbleInfo mDraftScribble;

	private Bitmap mLayerBitmap;
	private Bitmap mCurBitmap;
	private Canvas mCurCanvas;
	
	int paint_size;
	int paint_alpha;
	int eraser_size;
	int paint_color;

	private float mRate = 1.0f;
	private Rect mRect;
	FiveEditActivity mEditActivity;
	
    /**
     * Reset to false whenever the strokes change; nothing here sets it to true.
     */
    boolean hasSaved = false;

	public DrawView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public void setContext(FiveEditActivity context) {
		mEditActivity = context;

		// Takes the layer manager's own list object, so the strokes added or undone here are the
		// ones it holds.
		mScribbleInfo = mLayerMgr.mScribbleInfo;
	}

	/**
	 * Frees the pixel memory of both bitmaps when the view is collected.
	 */
	public void finalize() {
		if (mLayerBitmap != null) {
			mLayerBitmap.recycle();
			mLayerBitmap = null;
		}
		if (mCurBitmap != null) {
			mCurBitmap.recycle();
			mCurBitmap = null;
		}
	}

	/**
	 * Needs createLayer to have run first, since both bitmaps are used directly.
	 */
	public void onClear() {
		mLayerBitmap.eraseColor(Color.TRANSPARENT);
		mCurBitmap.eraseColor(Color.TRANSPARENT);
		mScribbleInfo.clear();
		mDraftScribble = null;
		hasSaved = false;

		invalidate();
	}

	public void setEraser(boolean iseraser) {
		isEraser = iseraser;
	}

	public void setEraserSize(int size) {
		eraser_size = size;
	}

	public Bitmap getLayerBitmap() {
		return mLayerBitmap;
	}

	public void setPaintSize(int size) {
		paint_size = size;
	}

	public void setPaintAlpha(int alpha) {
		paint_alpha = alpha;
	}

	public void setPaintColor(int color) {
		paint_color = color;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Creates the layer holding the finished strokes and the scratch bitmap
	 * used to draw the stroke in progress on top of it.
	 * 
	 * @param width
	 * @param height
	 */
	public void createLayer(int width, int height) {
		// Only the first call allocates the bitmaps; a later call with a new size changes only
		// mRect, the target that onDraw scales into.
		mRect = new Rect(0, 0, width, height);

		if (mLayerBitmap == null ){
			mLayerBitmap = BitmapWrapper.createBitmap(width, height, Project.PxFormat);
			float bmdens = mLayerBitmap.getDensity();
			// A ratio other than 1 makes onDraw stretch the bitmap into mRect instead of drawing
			// it at 0,0.
			mRate = bmdens / Project.mScreenDensity;
		}
		
		if (mCurBitmap == null) {
			mCurBitmap = BitmapWrapper.createBitmap(width, height, Project.PxFormat);
			mCurCanvas = new Canvas(mCurBitmap);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result=false;
		    
		    float x = event.getX();
			float y = event.getY(); 

			float offx = x;
			float offy = y;

			switch (event.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				// While the play button is visible the gesture is refused; returning false on
				// ACTION_DOWN stops Android delivering the rest of that gesture to this view, so
				// MOVE and UP follow only a stroke that has started.
				if (!mEditActivity.isPlayButtonVisible())
				{
					hasSaved = false;
					
					if(isEraser)
					{
						mEditActivity.setEraserCircleLocation(x, y);
						mEditActivity.setEraserCircleVisible(true);
					}
					
					mDraftScribble = new VixScribbleInfo();
					mDraftScribble.mErase = isEraser;
					if (isEraser)
					{
						mDraftScribble.mSize = eraser_size;
					}
					else
					{
						mDraftScribble.mColor = paint_color;
						mDraftScribble.mAlpha = paint_alpha;
						mDraftScribble.mSize = paint_size;
					}
					
					mDraftScribble.pathStart(offx, offy);
					mX = offx;
					mY = offy;
					invalidate();
					
					result = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if(isEraser)
				{
					mEditActivity.setEraserCircleLocation(x, y);
				}
				
				float dx = Math.abs(offx - mX);
				float dy = Math.abs(offy - mY);
				// mX and mY move only when a segment is added, so small moves add up: starting at
				// (10,10), a move to (12,13) is ignored, and a later one to (15,11) adds a segment
				// because dx is 5.
				if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
					mDraftScribble.pathWhile(mX, mY, offx, offy);
					mX = offx;
					mY = offy;
					invalidate();
				}
				result = true;
				break;

			case MotionEvent.ACTION_UP:
				if(isEraser)
				{
					mEditActivity.setEraserCircleLocation(x, y);
					mEditActivity.setEraserCircleVisible(false);
				}
				
				// The stroke ends at the last recorded point rather than where the finger lifted,
				// so a final move below the tolerance is dropped.
				mDraftScribble.pathEnd(mX, mY);
				
				mScribbleInfo.add(mDraftScribble);
				// Drawing the finished stroke onto the layer once means onDraw need not replay the
				// whole list.
				Canvas canvas = new Canvas(mLayerBitmap);
				mDraftScribble.drawPath(canvas);
				mDraftScribble = null;
				invalidate();
				result = true;
				break;
			default:
				result = super.onTouchEvent(event);
				break;
			}
		return result;
	}

	public boolean undo() {
		boolean canundo = !mScribbleInfo.isEmpty();
		if (canundo) {
			mScribbleInfo.remove(mScribbleInfo.size() - 1);
			this.hasSaved = false;
			buildScribbleLayer();
			invalidate();
		}
		return canundo;
	}

	/**
	 * Clears the layer and replays every stroke in order, so an eraser stroke removes only what
	 * was drawn before it.
	 */
	void buildScribbleLayer() {
		mLayerBitmap.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(mLayerBitmap);
		for (VixScribbleInfo dp : mScribbleInfo) {
			dp.drawPath(canvas);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (mLayerBitmap != null) {
			Bitmap bmp = null;
			// The draft is drawn over a copy of the layer, so an eraser stroke shows its effect
			// without touching mLayerBitmap until release.
			if (mDraftScribble != null) {
				mCurBitmap.eraseColor(Color.TRANSPARENT);
				mCurCanvas.drawBitmap(mLayerBitmap, 0, 0, null);
				mDraftScribble.drawPath(mCurCanvas);
				bmp = mCurBitmap;
			} else {
				bmp = mLayerBitmap;
			}
			if (mRate == 1.0f) {
				canvas.drawBitmap(bmp, 0, 0, null);
			} else {
				canvas.drawBitmap(bmp, null, mRect, null);
			}
		}
	}
}
