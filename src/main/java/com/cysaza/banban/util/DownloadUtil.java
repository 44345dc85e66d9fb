package com.cysaza.banban.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.cysaza.banban.bean.ResInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads: files through the system DownloadManager, effect previews directly.
 */
public class DownloadUtil
{
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Queues url with the DownloadManager, saved as dirPath/fileName; the download id that
	 * ACTION_DOWNLOAD_COMPLETE reports.
	 */
	public static long downloadFile(Context context, String url, String dirPath, String fileName)
	{
		File dir = new File(dirPath);
		// The folder is made here; the request names only the file.
		dir.mkdirs();
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(fileName);
		request.setDestinationUri(Uri.fromFile(new File(dir, fileName)));
		DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Keep this id: the completion broadcast carries it in EXTRA_DOWNLOAD_ID.
		return manager.enqueue(request);
	}

	/**
	 * Fetches the animated preview of an effect (resInfo.resThumb) into
	 * StorageUtil.GIF_DOWNLOAD/&lt;id&gt;.gif (blocking); its path, or null when the download
	 * fails.
	 */
	public static String downloadGif(ResInfo resInfo)
	{
		File dir = new File(StorageUtil.GIF_DOWNLOAD);
		dir.mkdirs();
		// Named by the effect id, so a later download of the same effect replaces the file.
		File file = new File(dir, resInfo.id + ".gif");
		try
		{
			HttpURLConnection conn = (HttpURLConnection) new URL(resInfo.resThumb).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				// No file is written for an answer other than 200.
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
			conn.disconnect();
			return file.getAbsolutePath();
		}
		catch (Exception e)
		{
			Log.w("DownloadUtil", "gif download failed: " + resInfo.resThumb, e);
			// A partial file is removed so it is never taken for a finished preview.
			file.delete();
			return null;
		}
	}
}
