/*
 * A button that draws the bitmap named by its android:background attribute (ic_launcher if absent)
 * with a blurred shadow beneath it. The background is cleared so the button does not paint that
 * drawable itself.
 */
package com.cysaza.banban.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

import com.cysaza.banban.R;

/**
 * 带阴影的bitmapview
 * 
 */
public class BitmapViewShadow extends Button {

	private Bitmap mBmp;
	private Paint mPaint;

	public BitmapViewShadow(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.background });
		mBmp = BitmapFactory.decodeResource(context.getResources(), a.getResourceId(0, R.drawable.ic_launcher));
		setBackgroundDrawable(null);
		init(context);
	}
	
	private void init(Context context) {
		mPaint = new Paint();
		BlurMaskFilter bf = new BlurMaskFilter(20, BlurMaskFilter.Blur.INNER);//生成高斯模糊过滤器
		mPaint.setColor(Color.parseColor("#b0000000"));
		mPaint.setMaskFilter(bf);//设置灰度吧的遮罩过滤器
	} 

	@Override
	protected void onDraw(Canvas canvas) {
		// The shadow is the bitmap's alpha mask, blurred by the paint's filter, tinted with the
		// paint's color and drawn 5 pixels right and down; the bitmap goes on top. super.onDraw is
		// not called, so no button text is drawn.
		canvas.drawBitmap(mBmp.extractAlpha(mPaint, null), 5, 5, mPaint);  
		canvas.drawBitmap(mBmp, 0, 0, null);

	}

}
