/*
 * Defines the app's storage layout as static path constants, built once at class load from the
 * external storage root and its public media folders. It also gives time-stamped names for new
 * picture, video, sound and project files. App data lives under ROOT_PATH, and output folders sit
 * in a VIX_WORK folder inside DCIM. Picture, video and sound names come from newFileStamp, which
 * keeps a shared last-issued time, so within the process they are unique and sort by time. Project
 * names read the clock directly.
 */
package com.cysaza.banban.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StorageUtil {

	public static final String VIX_WORK = "banban_cn_2.0";
	public static final String WORK_VERSION = "2.0";
	/**
	 * Paths are plain string concatenations, so this is the external storage root followed by data
	 * and VIX_WORK. FileUtil.isPicture rejects any path that contains it.
	 */
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator +"data" + File.separator
			+ VIX_WORK;

	/**
	 * DOWNLOAD_LOCALE and DOWNLOAD_DEFAULT resolve to the same public Downloads path.
	 */
	public static final String DOWNLOAD_LOCALE = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
	public static final String MOVIE_DEFAULT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath();
	public static final String PICTURE_DEFAULT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
	public static final String MUSIC_DEFAULT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
	public static final String DCIM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
	public static final String DOWNLOAD_DEFAULT = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
	public static final String DCIM_BANBAN_PATH = DCIM_PATH+File.separator+VIX_WORK; //DCIM目录下以VIX_WORK命名的输出文件夹
	public static final String VIDEO_PATH = DCIM_BANBAN_PATH+File.separator+"Videos";//默认视频目录
	public static final String PIC_PATH = DCIM_BANBAN_PATH+File.separator+"Pics";//默认的图片路径
	/**
	 * FileUtil.isVideo skips any path containing this folder or SOUND_PATH.
	 */
	public static final String SAVE_VIDEO_PATH = DCIM_BANBAN_PATH+File.separator+"Video Output";//视频输出目录
	public static final String SOUND_PATH = DCIM_BANBAN_PATH+File.separator+"Sounds";//音频输出目录
	/**
	 * Folder for project JSON files. FileUtil's put, read and lookup helpers resolve bare project
	 * names against it.
	 */
	public static final String PROJECT_PATH = ROOT_PATH + File.separator
			+ "Projects";
	public static final String TEMP_PATH = ROOT_PATH + File.separator + "Temp";

	public static final String CAVAR_PATH = ROOT_PATH + File.separator
			+ "caverPic";
	/**
	 * A fixed file path inside CAVAR_PATH, not a folder.
	 */
	public static final String FIVEEDIT_PATH = CAVAR_PATH + File.separator
			+ "fiveedit.png";

	public static final String FRAME_ROOT_PATH = ROOT_PATH + File.separator
			+ ".frames"; // 边框 框架文件存储路径

	public static final String ANIME_ROOT_PATH = ROOT_PATH + File.separator
			+ ".animes"; // 动画文件存储路径

	public static final String TALK_ROOT_PATH = ROOT_PATH + File.separator
			+ ".talks"; // talks 文件存储路径

	public static final String PICTURE_ROOT_PATH = ROOT_PATH + File.separator
			+ ".pictures"; // pictures 文件存储路径

	public static final String MUSIC_ROOT_PATH = ROOT_PATH + File.separator
			+ ".musics"; // musics 文件存储路径

	/**
	 * Built with literal slashes and a trailing one, unlike the File.separator paths, so a file
	 * name can be appended directly.
	 */
	public static final String MUSIC_MIUI_PATH = Environment
			.getExternalStorageDirectory() + "/MIUI/music/"; // MIUI 音乐存储路径

	// efs
	public static final String EFS_PATH = ROOT_PATH + File.separator + ".efs"; // efs
																				// 文件存储路径

	// 下载文件
	public static final String DOWNLOAD_PATH = ROOT_PATH + File.separator
			+ "download"; // 下载
	/**
	 * The EFS_* folders cover the same six categories as the DOWNLOAD_* folders below, with
	 * dot-prefixed names. DOWNLOAD_ZIP_PATH has no EFS counterpart.
	 */
	public static final String EFS_LVJING = EFS_PATH + File.separator
			+ ".lvjing";
	public static final String EFS_FX = EFS_PATH + File.separator + ".fx";
	public static final String EFS_ANIME = EFS_PATH + File.separator + ".anime";
	public static final String EFS_BORDER = EFS_PATH + File.separator
			+ ".border";
	public static final String EFS_CARD = EFS_PATH + File.separator + ".card";
	public static final String EFS_TALK = EFS_PATH + File.separator + ".talk";

	public static final String DOWNLOAD_LVJING = DOWNLOAD_PATH + File.separator
			+ "lvjing";
	public static final String DOWNLOAD_FX = DOWNLOAD_PATH + File.separator
			+ "fx";
	public static final String DOWNLOAD_ANIME = DOWNLOAD_PATH + File.separator
			+ "anime";
	public static final String DOWNLOAD_BORDER = DOWNLOAD_PATH + File.separator
			+ "border";
	public static final String DOWNLOAD_CARD = DOWNLOAD_PATH + File.separator
			+ "card";
	public static final String DOWNLOAD_TALK = DOWNLOAD_PATH + File.separator
			+ "talk";
	public static final String DOWNLOAD_ZIP_PATH = DOWNLOAD_PATH
			+ File.separator + "zip";

	// 下载文件临时存储文件夹

	public static final String GIF_DOWNLOAD = DOWNLOAD_PATH + File.separator
			+ ".gifs"; // 下载的GIF文件的临时存放位置
	public static final String PICTURE_DOWNLOAD = DOWNLOAD_PATH + File.separator
			+ ".pictures"; // 下载好的图片文件临时存放位置
	/**
	 * 判断是否存在sd卡设备
	 */
	public static boolean hasSdcard() {
		// True only when the state is exactly MEDIA_MOUNTED. A read-only mount reports a different
		// state and gives false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The last millisecond value handed out by newFileStamp. It starts at 0, so the first call
	 * takes the clock time.
	 */
	private static long lastStamp;

	/**
	 * The time to the millisecond, later than any stamp given before, so that no two new photo,
	 * video or sound files get the same name; names still sort by time.
	 */
	@SuppressLint("SimpleDateFormat")
	private static synchronized String newFileStamp() {
		// Two calls in the same millisecond T give T and then T+1, so the second name ends one
		// millisecond later. If the clock goes backwards, stamps keep counting up from the last
		// one. synchronized stops two threads from reading the same lastStamp.
		lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
		// The pattern gives 17 digits, from year down to milliseconds, in the default time zone.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(lastStamp));
	}

	/**
	 * 生成一个以当前时间命名的图片文件
	 */
	@SuppressLint("SimpleDateFormat")
	public static File generatePicFile() {

		String timeStamp = newFileStamp();

		String imageFileName = "IMG_" + timeStamp + ".png";

		File dir = new File(PIC_PATH);

		// mkdirs creates the DCIM subfolders as needed, and its result is ignored.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		// Only the File object is returned. The image file itself is not created here.
		File imageFile = new File(PIC_PATH, imageFileName);

		return imageFile;
	}

	@SuppressLint("SimpleDateFormat")
	public static String constructVideoName() {
		// Returns a bare file name with no folder.
		String formatDate = newFileStamp();
		StringBuilder tempFileName = new StringBuilder();
		// Gives, for example, "Video_20240101120000000.3gp" with the .3gp extension.
		tempFileName.append("Video_").append(formatDate).append(".3gp");

		String strTempFile = tempFileName.toString();
		return strTempFile;

	}

	
	@SuppressLint("SimpleDateFormat")
	public static String constructProjectDefaultName() {
		// Uses second precision and does not go through newFileStamp, so two calls within the same
		// second return the same 14-digit name.
		DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		String formatDate = df.format(new Date());
		return formatDate;

	}

	
	@SuppressLint("SimpleDateFormat")
	public static String constructSoundName() {
		String formatDate = newFileStamp();
		StringBuilder tempFileName = new StringBuilder();
		// Same scheme as constructVideoName with a different prefix. Because both share
		// newFileStamp, sound and video names never get the same stamp.
		tempFileName.append("Sound_").append(formatDate).append(".3gp");

		String strTempFile = tempFileName.toString();
		return strTempFile;

	}

}
