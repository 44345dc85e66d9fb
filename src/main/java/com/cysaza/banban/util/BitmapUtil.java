package com.cysaza.banban.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.media.cysaza.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.garvavo.Producer;

/**
 * Static helpers for image files, thumbnails, video checks and image downloads; decode failures
 * and running out of memory give null rather than an error.
 */
public class BitmapUtil
{
	/** side of the square list thumbnails, in dp */
	private static final int THUMB_SIZE_DP = 96;
	/** side of the square thumbnail of the last photo, in pixels */
	private static final int SMALL_THUMB_SIZE = 96;
	/**
	 * Applied to connecting and to reading separately, so a slow download can take longer in all.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Writes the bitmap as folder/name: JPEG for a .jpg or .jpeg name, PNG otherwise (the .pns
	 * layer images are PNG files).
	 */
	public static void saveBitmapToSdcard(Bitmap bitmap, int quality, String folder, String name)
	{
		File dir = new File(folder);
		// Result ignored: an existing folder is fine, and any failure shows when the file is
		// opened.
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
			// Errors are only printed; the caller cannot tell that a write failed.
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
			// Running out of memory is an Error, not an Exception, so it is caught by name.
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

	/**
	 * Copies the stream to folder/name byte for byte, then closes it.
	 */
	public static void saveInputStreamToSdcard(InputStream in, String folder, String name) throws IOException
	{
		File dir = new File(folder);
		dir.mkdirs();
		OutputStream out = new FileOutputStream(new File(dir, name));
		try
		{
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, length);
			}
		}
		finally
		{
			// Both streams are closed even when the copy fails; the IOException still reaches the
			// caller.
			out.close();
			in.close();
		}
	}

	/**
	 * The device orientation in degrees rounded to the nearest of 0, 90, 180, 270.
	 */
	public static int roundOrientation(int orientation)
	{
		// Adding 45 before the integer division rounds to the nearest: 44 gives 0, 46 gives 90,
		// 330 gives 360 and then 0.
		return ((orientation + 45) / 90 * 90) % 360;
	}

	/**
	 * Decodes JPEG data, scaled down by a power of two so the bitmap holds at most
	 * maxNumOfPixels pixels; null when the data is no image or memory runs out.
	 */
	public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
			{
				return null;
			}
			int sampleSize = 1;
			// The long product keeps large sizes from overflowing int. Example: 4000 x 3000 with a
			// limit of 3,000,000 stops at sample size 2, giving 2000 x 1500.
			while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels)
			{
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
	}

	/**
	 * A small square thumbnail (centre crop) of the bitmap, which is left as it is.
	 */
	public static Bitmap createSmallThumb(Bitmap bitmap)
	{
		// Pixels, not dp, so the size is the same on every screen.
		return ThumbnailUtils.extractThumbnail(bitmap, SMALL_THUMB_SIZE, SMALL_THUMB_SIZE);
	}

	/**
	 * A square list thumbnail of the picture file, or null when it cannot be decoded.
	 */
	public static Bitmap createPicThumb(Context context, String path)
	{
		int size = thumbSize(context);
		return createPicThumb(context, path, size, size);
	}

	/**
	 * The picture file as a width x height thumbnail (centre crop), decoded at no more than about
	 * twice that size; null when it cannot be decoded.
	 */
	public static Bitmap createPicThumb(Context context, String path, int width, int height)
	{
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
			{
				return null;
			}
			int sampleSize = 1;
			// Doubles while the next step still covers the target: 4000 x 3000 for 192 x 192 stops
			// at 8 and decodes 500 x 375.
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height)
			{
				sampleSize *= 2;
			}
			options.inSampleSize = sampleSize;
			options.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null)
			{
				return null;
			}
			// The crop recycles the decoded bitmap, so only the thumbnail is kept.
			return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
	}

	/**
	 * A square list thumbnail of the video's first frame, or null when the video cannot be read.
	 */
	public static Bitmap createVideoThumb(Context context, String path)
	{
		int size = thumbSize(context);
		return createVideoThumb(context, path, size, size);
	}

	/**
	 * The video's first frame scaled to width x height (read with the engine), or null when the
	 * video cannot be read. context may be null.
	 */
	public static Bitmap createVideoThumb(Context context, String path, int width, int height)
	{
		return Utils.createVideoThumbnails(path, 0, width, height);
	}

	/**
	 * False for an empty file and for one the engine cannot open as a video with a length.
	 */
	public static boolean isVideoValid(String path)
	{
		// An empty file is rejected before the engine is asked to open it.
		if (new File(path).length() == 0)
		{
			return false;
		}
		Producer producer = new Producer(Utils.mProfile, "avformat", path);
		boolean valid = producer.is_valid() && producer.get_playtime() > 0;
		// Frees the engine's producer whether or not it was valid.
		producer.delete();
		return valid;
	}

	/**
	 * Downloads and decodes an image (blocking); null when the download or decoding fails.
	 */
	public static Bitmap getBitmapFromUrl(String url)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any answer but 200 gives null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		}
		catch (Exception e)
		{
			return null;
		}
		catch (OutOfMemoryError e)
		{
			return null;
		}
		finally
		{
			if (conn != null)
			{
				// Runs on every path, including the early null and the failures.
				conn.disconnect();
			}
		}
	}

	private static int thumbSize(Context context)
	{
		// Example: 96 dp at density 3 is 288 px.
		return Math.round(THUMB_SIZE_DP * context.getResources().getDisplayMetrics().density);
	}
}
