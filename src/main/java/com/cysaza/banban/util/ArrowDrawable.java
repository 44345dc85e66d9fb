package com.cysaza.banban.util;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The drawer button's icon: three bars (menu) at parameter 0 that turn into a back arrow at
 * parameter 1 while the drawer slides. It rotates half a turn on the way; once flipped (drawer
 * fully open) the way back continues the same turn instead of undoing it.
 */
public class ArrowDrawable extends Drawable
{
	/** icon size, bar length, gap between bars and stroke width, in dp */
	private static final float SIZE_DP = 24f;
	private static final float BAR_DP = 18f;
	private static final float GAP_DP = 5f;
	private static final float STROKE_DP = 2f;
	/** the arrow head's depth as a part of half the bar length */
	private static final float HEAD_RATIO = 0.6f;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mSize;
	private final float mHalfBar;
	private final float mGap;

	private float mParameter;
	private boolean mFlip;

	public ArrowDrawable(Resources resources)
	{
		// At density 2: a 48 px icon, half bar 18 px, gap 10 px.
		float density = resources.getDisplayMetrics().density;
		mSize = Math.round(SIZE_DP * density);
		mHalfBar = BAR_DP * density / 2;
		mGap = GAP_DP * density;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(STROKE_DP * density);
	}

	public void setStrokeColor(int color)
	{
		mPaint.setColor(color);
		invalidateSelf();
	}

	/** whether the arrow has reached its end of the turn (drawer fully open) */
	public void setFlip(boolean flip)
	{
		mFlip = flip;
		invalidateSelf();
	}

	/** 0 = menu bars, 1 = arrow */
	public void setParameter(float parameter)
	{
		mParameter = parameter;
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas)
	{
		Rect bounds = getBounds();
		float p = mParameter;
		float h = mHalfBar;
		canvas.save();
		canvas.translate(bounds.exactCenterX(), bounds.exactCenterY());
		// At p 1 both give 180 degrees; flipped, p 0 gives 360, so closing keeps turning the same
		// way instead of going back.
		canvas.rotate(mFlip ? 360f - 180f * p : 180f * p);
		// The arrow is drawn pointing right (tip at h, 0); the half turn makes it point left.
		canvas.drawLine(-h, 0, h, 0, mPaint);
		// top and bottom bars: their right ends move to the tip, their left ends to the head's back
		float head = h * HEAD_RATIO;
		// At p 0 the outer bars run from -h to h at plus and minus the gap; at p 1 from (h - head,
		// plus or minus head) to the tip, making a square head.
		float startX = -h + p * (2 * h - head);
		float startY = mGap + p * (head - mGap);
		float endY = mGap * (1 - p);
		canvas.drawLine(startX, -startY, h, -endY, mPaint);
		canvas.drawLine(startX, startY, h, endY, mPaint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth()
	{
		return mSize;
	}

	@Override
	public int getIntrinsicHeight()
	{
		return mSize;
	}

	@Override
	public void setAlpha(int alpha)
	{
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter)
	{
		mPaint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity()
	{
		// Only strokes are drawn, so the pixels around them stay see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
