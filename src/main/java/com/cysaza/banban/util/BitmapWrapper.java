package com.cysaza.banban.util;

import android.graphics.Bitmap;

/**
 * Bitmap creation that gives null instead of failing when memory runs out.
 */
public class BitmapWrapper
{
	public static Bitmap createBitmap(int[] colors, int width, int height, Bitmap.Config config)
	{
		try
		{
			return Bitmap.createBitmap(colors, width, height, config);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
	}

	public static Bitmap createBitmap(int width, int height, Bitmap.Config config)
	{
		try
		{
			return Bitmap.createBitmap(width, height, config);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
	}

	public static Bitmap createBitmap(Bitmap src)
	{
		try
		{
			return Bitmap.createBitmap(src);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
	}
}
