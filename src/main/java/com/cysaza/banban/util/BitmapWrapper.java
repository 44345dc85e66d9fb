package com.cysaza.banban.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.nio.ByteBuffer;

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

	public static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix m, boolean filter)
	{
		try
		{
			return Bitmap.createBitmap(src, x, y, width, height, m, filter);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
	}

	/**
	 * A bitmap filled from raw pixel data laid out as config (e.g. 2 bytes a pixel for RGB_565).
	 */
	public static Bitmap createBitmap(byte[] pixels, int width, int height, Bitmap.Config config)
	{
		// Null when the allocation fails; the pixels are then not copied.
		Bitmap bitmap = createBitmap(width, height, config);
		if (bitmap != null)
		{
			// pixels must hold width x height pixels in the config's layout, e.g. 320 x 240
			// RGB_565 needs 153,600 bytes; a shorter array throws.
			bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixels));
		}
		return bitmap;
	}

	/**
	 * Frees the bitmap's pixels; null or already recycled bitmaps are left alone.
	 */
	public static void recycleBitmap(Bitmap bitmap)
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			bitmap.recycle();
		}
	}

	/**
	 * Writes the bitmap to the full path (JPEG for a .jpg or .jpeg name, PNG otherwise).
	 */
	public static void saveBitmapToSdcard(Bitmap bitmap, String path)
	{
		File file = new File(path);
		// The file goes into the path's parent folder, which is created when missing.
		BitmapUtil.saveBitmapToSdcard(bitmap, 100, file.getParent(), file.getName());
	}
}
