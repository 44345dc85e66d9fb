package com.cysaza.banban.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtil
{
	/**
	 * Writes the bitmap as folder/name: JPEG for a .jpg or .jpeg name, PNG otherwise (the .pns
	 * layer images are PNG files).
	 */
	public static void saveBitmapToSdcard(Bitmap bitmap, int quality, String folder, String name)
	{
		File dir = new File(folder);
		dir.mkdirs();
		String lower = name.toLowerCase();
		Bitmap.CompressFormat format = (lower.endsWith(".jpg") || lower.endsWith(".jpeg"))
				? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
		try
		{
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(format, quality, out);
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void saveBitmapToSdcard(Bitmap bitmap, String folder, String name)
	{
		saveBitmapToSdcard(bitmap, 100, folder, name);
	}

	/**
	 * The decoded image, or null when the file is missing or not an image.
	 */
	public static Bitmap getBitmapFromFile(String path)
	{
		if (path == null || !new File(path).isFile())
		{
			return null;
		}
		try
		{
			return BitmapFactory.decodeFile(path);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
	}

	public static Bitmap getBitmapFromFile(String folder, String name)
	{
		return getBitmapFromFile(folder + File.separator + name);
	}

	public static Bitmap getBitmapFromFile(File file)
	{
		return getBitmapFromFile(file.getPath());
	}
}
