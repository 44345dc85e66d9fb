/*
 * An ImageButton that paints a text label over its image and ignores touch-downs that land on
 * transparent pixels, so only the visible shape reacts. onTouchEvent asks isTouchPointInView,
 * which renders the whole view into an offscreen bitmap and tests the alpha of the touched pixel.
 */
package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.cysaza.banban.R;
import com.cysaza.banban.util.BitmapWrapper;

public class TrapezoidImageButton extends ImageButton {

	/**
	 * The text baseline sits at this fraction of the height; for h=140 it gives y≈93.
	 */
	float topmarginScale = 0.6642857f;
	String text;
	Paint paint;

	public TrapezoidImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		float textSize   = context.getResources().getDimension(R.dimen.txt_size);
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
	}

	public void setText(String strText) {
		this.text = strText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only ACTION_DOWN is filtered, so once a press starts on the shape, later move and up
		// events pass to super even outside it.
		if(!isTouchPointInView(event.getX(), event.getY())
				&& event.getAction() == MotionEvent.ACTION_DOWN) {
			return false;
		}

		return super.onTouchEvent(event);

	}

	// A touch counts only where the drawn button has a non-transparent pixel.
	protected boolean isTouchPointInView(float locX, float locY) {

		boolean flag = false;

		Bitmap bitMap = BitmapWrapper.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitMap);
		draw(canvas);

		int x = (int) locX;
		int y = (int) locY;

		if (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())
			return flag;

		int pixel = bitMap.getPixel(x, y);

		int pixelByte = 0xff000000;
		// Any nonzero alpha counts as inside; only fully transparent pixels reject the touch.
		if ((pixel & pixelByte) != 0) {
			flag = true;
		}

		return flag;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = getWidth();  
		int h = getHeight();
		int txtw = (int) paint.measureText(text);
		// Integer division centres the text, e.g. w=200 and txtw=75 give x=62.
		float x = (w - txtw)/2;
		float y = topmarginScale * h;

		canvas.drawText(text, x, y, paint);
	}
}
