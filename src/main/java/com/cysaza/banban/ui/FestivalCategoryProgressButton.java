/*
 * A ProgressButton that differs only by the bar color both constructors pass to setBarColor.
 */
package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class FestivalCategoryProgressButton extends ProgressButton
{
	
	public FestivalCategoryProgressButton(Context context)
	{
		super(context);
		setBarColor(Color.parseColor("#ae1010"));
	}
	
	public FestivalCategoryProgressButton(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		setBarColor(Color.parseColor("#ae1010"));
	}
	
}
