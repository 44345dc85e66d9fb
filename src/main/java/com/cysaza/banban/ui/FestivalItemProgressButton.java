/*
 * A ProgressButton with a fixed bar color, set in both constructors so that XML and code creation
 * match.
 */
package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

public class FestivalItemProgressButton extends ProgressButton
{
	
	public FestivalItemProgressButton(Context context)
	{
		super(context);
		setBarColor(Color.parseColor("#5baf01"));
	}
	
	public FestivalItemProgressButton(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		setBarColor(Color.parseColor("#5baf01"));
	}
	
}
