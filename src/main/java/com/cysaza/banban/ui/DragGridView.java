/*
 * A GridView whose items can be long-pressed and dragged as a floating snapshot in a separate
 * window, with ImportFileActivity told of each move and of the drop. Each down event arms a
 * long-click listener; the long click snapshots the item and startDrag adds the floating view.
 * onTouchEvent then sends moves to onDrag and up or cancel events to stopDrag. The context must be
 * an ImportFileActivity; the three-argument constructor leaves refImportActivity null.
 */
package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.cysaza.banban.activity.ImportFileActivity;
import com.cysaza.banban.util.BitmapWrapper;

public class DragGridView extends GridView {

	private int dragPosition;

	private ImageView dragImageView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	private int dragPointX;
	private int dragPointY;
	private int dragOffsetX;
	private int dragOffsetY;

	private ImportFileActivity refImportActivity;

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refImportActivity = (ImportFileActivity) context;
	}

	public DragGridView(Context context) {
		super(context);
		refImportActivity = (ImportFileActivity) context;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Each touch arms the long press with a copy of its down event.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			return setOnItemLongClickListener(MotionEvent.obtain(ev));
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}

	public boolean setOnItemLongClickListener(final MotionEvent ev) {

		this.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
				final int x = (int) ev.getRawX();
				final int y = (int) ev.getRawY();

				dragPosition = position;

				if (dragPosition == AdapterView.INVALID_POSITION) {
					return false;
				}

				// Item views must be ViewGroups. The child index is the adapter position minus the
				// first visible position, since only visible items are children.
				ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());

				// Subtracts the item's left, the grid's padding, the grid parent's left, and the
				// next ancestor's left and padding from the raw x. Example: raw 300, item left
				// 100, padding 10, parent left 20 gives 170, so the floating image starts at 130.
				dragPointX = x - item.getLeft()
						- ((View) item.getParent()).getPaddingLeft()
						- ((View) item.getParent().getParent()).getLeft()
						- ((View) item.getParent().getParent().getParent()).getLeft()
						- ((View) item.getParent().getParent().getParent()).getPaddingLeft();

				dragPointY = y - item.getTop()
						- ((View) item.getParent()).getPaddingTop()
						- ((View) item.getParent().getParent()).getTop()
						- ((View) item.getParent().getParent().getParent()).getPaddingTop()
						- ((View) item.getParent().getParent().getParent()).getTop();

				// Both values come from the same raw coordinate, so these offsets are 0 here;
				// onDrag refills them.
				dragOffsetX = (int) (ev.getRawX() - x);
				dragOffsetY = (int) (ev.getRawY() - y);

				// Destroying the old cache first makes the snapshot show the item as it looks now.
				item.destroyDrawingCache();
				item.setDrawingCacheEnabled(true);

				Bitmap bm = BitmapWrapper.createBitmap(item.getDrawingCache());
				startDrag(bm, ev, x, y);

				return true;
			}
		});

		return super.onInterceptTouchEvent(ev);
	}

	private void startDrag(Bitmap bm, MotionEvent ev, int x, int y) {
		// Removes any floating image still shown, which also reports its drop, before a new one is
		// added.
		stopDrag(ev, x, y);

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// NOT_TOUCHABLE lets touches fall through, so the grid keeps getting moves.
		// LAYOUT_IN_SCREEN makes x and y screen coordinates, matching the raw values.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(iv, windowParams);
		dragImageView = iv;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag(ev, x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				onDrag(ev, x, y);
				break;
			case MotionEvent.ACTION_DOWN:
				break;
			}
		}

		return super.onTouchEvent(ev);
	}

	private void onDrag(MotionEvent ev, int x, int y) {
		// Here x is view-local, so rawX - x is the grid's screen left, and the window x works out
		// to rawX - dragPointX.
		dragOffsetX = (int) (ev.getRawX() - x);
		dragOffsetY = (int) (ev.getRawY() - y);

		if (dragImageView != null) {
			windowParams.alpha = 0.6f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		refImportActivity.monitorActionMove(ev, dragPosition);
	}

	private void stopDrag(MotionEvent ev, int x, int y) {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			// dragImageView is cleared last, so a repeated stop does nothing.
			int position = refImportActivity.removeTransparentImage();
			refImportActivity.actionUp(ev, position, dragPosition, dragImageView);
			dragImageView = null;
		}
	}

}
