package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Same as the other progress buttons but fills in green between 1 and 99 percent.
 */
public class FestivalItemProgressButton extends Button
{

	private Paint mPaint = null;
	private int progress = 0;
	private Rect tempRecr = null;
	Rect rect = new Rect();
	
	public FestivalItemProgressButton(Context context)
	{
		super(context);
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#aaaa00"));
		mPaint.setAntiAlias(true);// 设置画笔的抗锯齿
	}
	
	public FestivalItemProgressButton(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#aaaa00"));
		mPaint.setAntiAlias(true);// 设置画笔的抗锯齿
	}
	
	public void setProgress(int progress)
	{
		this.progress = progress;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// At 0 or 100 the fill colour is transparent, so no bar shows.
		if(progress == 0 || progress == 100)
		{
			mPaint.setColor(Color.TRANSPARENT);
			canvas.getClipBounds(rect);
			canvas.drawRoundRect(new RectF(rect), 8.0f, 8.0f, mPaint);
		}
		if(progress != 0 && progress < 100)
		{
			mPaint.setColor(Color.parseColor("#5baf01"));
			canvas.getClipBounds(rect);
			// The bar ends at progress/100 of the right edge, e.g. 50 on 300 pixels gives 150,
			// inset 1 pixel elsewhere.
			tempRecr = new Rect(rect.left+1,rect.top+1,(int)((progress/100f)*rect.right),rect.bottom-1);
			canvas.drawRoundRect(new RectF(tempRecr), 8.0f, 8.0f, mPaint);
			
			// Only below 100 is the text updated, so the final label stays at the last value under
			// 100.
			setText(progress+"%");
		}
		super.onDraw(canvas);
	}
	
}
