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
 * Same as the other progress buttons but fills in red between 1 and 99 percent.
 */
public class FestivalCategoryProgressButton extends Button
{

	private Paint mPaint = null;
	private int progress = 0;
	private Rect tempRecr = null;
	Rect rect = new Rect();

	public FestivalCategoryProgressButton(Context context)
	{
		super(context);
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#aaaa00"));
		mPaint.setAntiAlias(true);
	}
	
	public FestivalCategoryProgressButton(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#aaaa00"));
		mPaint.setAntiAlias(true);
	}
	
	public void setProgress(int progress)
	{
		this.progress = progress;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		//clear
		if(progress == 0 || progress == 100)
		{
			mPaint.setColor(Color.TRANSPARENT);
			canvas.getClipBounds(rect);
			canvas.drawRoundRect(new RectF(rect), 8.0f, 8.0f, mPaint);
		}
		
		//draw the progress
		if(progress != 0 && progress < 100)
		{
			mPaint.setColor(Color.parseColor("#ae1010"));
			canvas.getClipBounds(rect);
			// The bar ends at progress/100 of the right edge, e.g. 25 on 200 pixels gives 50,
			// inset 1 pixel on the other sides.
			tempRecr = new Rect(rect.left+1,rect.top+1,(int)((progress/100f)*rect.right),rect.bottom-1);
			canvas.drawRoundRect(new RectF(tempRecr), 8.0f, 8.0f, mPaint);
			
			// The label only changes below 100, so progress 100 keeps the last shown percent.
			setText(progress+"%");
		}
		//draw the button
		super.onDraw(canvas);
	}
	
}
