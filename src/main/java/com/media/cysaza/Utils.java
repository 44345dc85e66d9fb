/*
 * Static helpers that open a short-lived producer on a shared default Profile to take a thumbnail
 * or read rotation metadata, deleting it on every path. Also provides text file read and write,
 * and memory logging. ProducerWrapper gives access to Producer's protected getCPtr.
 */
package com.media.cysaza;

import android.graphics.Bitmap;
import android.os.Debug;
import android.util.Log;

import com.cysaza.banban.util.BitmapWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.garvavo.Producer;
import org.garvavo.Profile;

public class Utils {
	public static Profile mProfile = new Profile();
	/**
	 * The instance exists only to reach the protected static Producer.getCPtr through a subclass.
	 */
	public static ProducerWrapper mWrapper = new ProducerWrapper();
	
	public static long getCPtr(Producer producer) {
		return mWrapper.getCPtr2(producer);
	}

	/**
	 * Returns null if the URL cannot be opened or position is past the play time. Unlike
	 * Controller.createThumbnail, it does not round the size to multiples of 4.
	 */
	public static Bitmap createVideoThumbnails(String url, int position, int width, int height) {
		Bitmap b = null;
		// Create and open the producer.
		Producer p = new Producer(mProfile, null, url);
		
		if(p== null || !p.is_valid() || position > p.get_playtime()) {
			p.delete();
			return b;
		}
		p.seek(position);

		int n = width*height;
		int [] pixels = new int[n];

		SFConsumer.native_create_video_thumbnails2(getCPtr(p), width, height, pixels);
		b = BitmapWrapper.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

		p.delete();
		return b;
	}

	/**
	 * Rotation metadata "90", "180" and "270" maps to "clock", "flip" and "cclock". A missing,
	 * unknown or unopenable value gives "none".
	 */
	public static String getMediaRotation(String url) {
		// Create and open the producer.
		Producer p = new Producer(mProfile, "avformat", url);
		
		if(p== null || !p.is_valid()) {
			p.delete();
			return "none";
		}
		
		String rotate = p.get("meta.media.rotation");
		
		p.delete();
		
		if (rotate == null)
		{
			return "none";
		}
		else if (rotate.equalsIgnoreCase("90"))
		{
			return "clock";
		}
		else if (rotate.equalsIgnoreCase("180"))
		{
			return "flip";
		}
		else if (rotate.equalsIgnoreCase("270"))
		{
			return "cclock";
		}
		else
		{
			return "none";
		}
	}

	/**
	 * The buffer is sized from the file length and decoded with the default charset. Returns null
	 * on any exception.
	 */
	public static String readFromFile(String filename){
		File file = new File(filename);
		byte[] buf = new byte[(int)file.length()];
		try {
			FileInputStream in = new FileInputStream(file);
			in.read(buf);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return new String(buf);
	}
	    
	/**
	 * Overwrites the file. Failures are printed, not reported to the caller.
	 */
	public static void saveToFile(String filename, String buf)
	{
		FileOutputStream out;
		try {
			out = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		try {
			out.write(buf.getBytes());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs only when DEBUG_MEM is true. Values are in KB, so dividing by 1024 gives MB.
	 */
	public static void showMemoryInfo() {
		boolean DEBUG_MEM = false;
		if (DEBUG_MEM) {
			Debug.MemoryInfo mi = new Debug.MemoryInfo();
			Debug.getMemoryInfo(mi);
			String memInfo = String.format("Memory: Pss=%.2f MB, Private=%.2f MB, Shared=%.2f MB",
					(mi.getTotalPss()/1024.0),
					(mi.getTotalPrivateDirty()/1024.0),
					(mi.getTotalSharedDirty()/1024.0));
			Log.d("Memory", memInfo);
		}
	}
	
	protected static class ProducerWrapper extends Producer {
		public ProducerWrapper() {}

		public long getCPtr2(Producer producer) {
			return Producer.getCPtr(producer);
		}
	}
}
