package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The progress button of the festival screen's "download all"; fills in blue between 1 and 99 percent.
 */
public class FestivalAllProgressButton extends ProgressButton
{
	
	public FestivalAllProgressButton(Context context)
	{
		super(context);
		setBarColor(Color.parseColor("#005db4"));
	}
	
	public FestivalAllProgressButton(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		setBarColor(Color.parseColor("#005db4"));
	}
	
}
