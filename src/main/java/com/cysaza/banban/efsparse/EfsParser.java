package com.cysaza.banban.efsparse;

import android.content.Context;
import android.util.Log;

import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Unpacks a downloaded effect file (KES container, read by ApplyKes) into the folder of its
 * kind, where the editor strips find it:
 * <pre>
 * EFS_&lt;kind&gt;/&lt;effect name&gt;/&lt;effect name&gt;.bmp            thumbnail (ApplyKes.GetKesInfo)
 * EFS_&lt;kind&gt;/&lt;effect name&gt;/&lt;name&gt;_&lt;id&gt;/&lt;data title&gt;.png   the images
 * </pre>
 * The images are the effect's data files (.eed, written by ApplyKes.ApplyKesInfo under
 * EFS_PATH/EffectData), de-obfuscated back to PNG; an animation keeps its frame numbers
 * (&lt;title&gt;_000.png, _001.png, ...).
 */
public class EfsParser {
	private Context mContext;

	public EfsParser(Context context) {
		mContext = context;
	}

	/**
	 * Parses filePath as an effect of the given kind (R.id.EFFECT_ANIME, FRAME_BORDER,
	 * FRAME_CARD or FRAME_TALK) with the server's id and name. Returns the name (without
	 * extension) of the image the strips list first for it, or null when the file cannot be
	 * parsed.
	 */
	public String efsParser(String filePath, int type, long id, String name) {
		// ApplyKes keeps the kind and its folder in static fields: one file at a time
		synchronized (EfsParser.class) {
			return parse(filePath, type, id, name);
		}
	}

	private String parse(String filePath, int type, long id, String name) {
		// This must be set before any ApplyKes call, since ApplyKes takes the kind of the effect
		// from this static field.
		Define.type = type;
		ApplyKes applyKes = new ApplyKes();
		KesInfo kesInfo = new KesInfo();
		kesInfo.szKesFileName = filePath;
		// A nonzero result means failure. On success kesInfo.szTempClipImage holds the thumbnail
		// path, whose folder is used below.
		if (applyKes.GetKesInfo(filePath, kesInfo) != 0) {
			Log.w("EfsParser", "not an effect file: " + filePath);
			return null;
		}
		// ApplyKes writes the clip and data files into the folders of their kind, which must exist
		for (String kind : new String[] {"ImageEffect/Frame", "ImageEffect/Ani", "ImageEffect/Shape",
				"TextEffect/News", "TextEffect/Balloon", "TextEffect/Action"}) {
			new File(StorageUtil.EFS_PATH + "/EffectClips/" + kind + "Clips").mkdirs();
			new File(StorageUtil.EFS_PATH + "/EffectData/" + kind + "Data").mkdirs();
		}
		EffectInfo effInfo = new EffectInfo();
		if (applyKes.ApplyKesInfo(filePath, effInfo) != 0
				|| applyKes.getEedPaths().isEmpty()) {
			Log.w("EfsParser", "effect data unreadable: " + filePath);
			return null;
		}

		// the item folder holds the thumbnail; the images go into <name>_<id> beside it
		File imageDir = new File(new File(kesInfo.szTempClipImage).getParentFile(), name + "_" + id);
		imageDir.mkdirs();
		try {
			for (String eedPath : applyKes.getEedPaths()) {
				String eedName = new File(eedPath).getName();
				// Only the extension is swapped, so titles and frame numbers stay the same:
				// title_001.eed becomes title_001.png.
				String pngName = eedName.substring(0, eedName.lastIndexOf('.')) + ".png";
				writePng(eedPath, new File(imageDir, pngName));
			}
		} catch (IOException e) {
			Log.w("EfsParser", "cannot write images of " + filePath, e);
			return null;
		}

		String first = imageDir.listFiles()[0].getName();
		// The extension is dropped, so title_000.png gives title_000.
		return first.substring(0, first.lastIndexOf('.'));
	}

	/**
	 * Writes the .eed data file as the PNG it holds (its first 128 bytes are obfuscated).
	 */
	private void writePng(String eedPath, File png) throws IOException {
		File eed = new File(eedPath);
		// The whole file is held in memory. read() may return fewer bytes than asked for, hence
		// the loop; if the stream ends early, only the bytes read are written.
		byte[] data = new byte[(int) eed.length()];
		FileInputStream in = new FileInputStream(eed);
		int read = 0;
		while (read < data.length) {
			int n = in.read(data, read, data.length - read);
			if (n < 0) {
				break;
			}
			read += n;
		}
		in.close();
		// Only the first 128 bytes are decoded; the rest of the buffer is already plain PNG and is
		// written as read.
		Define.DecryptBuf(data, 128);
		FileOutputStream out = new FileOutputStream(png);
		out.write(data, 0, read);
		out.close();
	}
}
