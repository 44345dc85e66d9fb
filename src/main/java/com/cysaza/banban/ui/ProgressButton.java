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
 * Button that fills a bar behind its text for progress between 1 and 99 and shows it as a
 * percent. The bar is blue unless a subclass sets another colour (the Festival* buttons).
 */
public class ProgressButton extends Button
{

	private Paint mPaint = null;
	private int progress = 0;
	private Rect tempRect = null;
	Rect rect = new Rect();
	/**
	 * Kept until a subclass calls setBarColor; it is applied at every draw with a bar.
	 */
	private int barColor = Color.parseColor("#005db4");
	
	public ProgressButton(Context context)
	{
		super(context);
		mPaint = new Paint();
		// This colour never shows, since onDraw sets the paint colour before each use.
		mPaint.setColor(Color.parseColor("#aaaa00"));
		mPaint.setAntiAlias(true);
	}
	
	public ProgressButton(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#aaaa00"));
		mPaint.setAntiAlias(true);
	}
	
	protected void setBarColor(int color)
	{
		barColor = color;
	}
	
	/**
	 * May be called off the UI thread, since postInvalidate queues the redraw.
	 */
	public void setProgress(int progress)
	{
		// No range check is made here; onDraw draws no bar at 0 and at 100.
		this.progress = progress;
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{ 
		//clear
		if(progress == 0 || progress == 100)
		{
			// A transparent fill with the default blend mode leaves what is below it unchanged.
			mPaint.setColor(Color.TRANSPARENT);
			canvas.getClipBounds(rect);
			canvas.drawRoundRect(new RectF(rect), 8.0f, 8.0f, mPaint);
		}
		//draw progress
		if(progress != 0 && progress < 100)
		{
			mPaint.setColor(barColor);
			canvas.getClipBounds(rect);
			// The bar width is progress/100 of the right edge, e.g. 40 on a 200-pixel clip ends at
			// 80, inset 1 pixel on the other sides.
			tempRect = new Rect(rect.left+1,rect.top+1,(int)((progress/100f)*rect.right),rect.bottom-1);
			canvas.drawRoundRect(new RectF(tempRect), 8.0f, 8.0f, mPaint);
			
			// The text is only set while progress is under 100, so at 100 the last percent stays
			// shown.
			setText(progress+"%");
		}
		//draw the button
		super.onDraw(canvas);
	}

}
