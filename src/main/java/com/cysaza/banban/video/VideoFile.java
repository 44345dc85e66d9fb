/*
 * Keeps the ordered list of segment files for one recording, placed in a video directory on the SD
 * card. The constructor creates a first empty file through generateVideoFile, which also sets
 * projectRoot. addNextFileToList then creates further files in that same directory and appends
 * them, so it depends on generateVideoFile having succeeded first.
 */
package com.cysaza.banban.video;

import android.annotation.SuppressLint;
import android.util.Log;

import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VideoFile {
	private final static String TAG = "VideoFile";
	/** 保存缓存文件列表 */
	private ArrayList<File> tempFilesList = new ArrayList<File>();
	
	/**
	 * Absolute path of the video directory; null until generateVideoFile finds an SD card.
	 */
	private String projectRoot;
	
	/**
	 * Without an SD card no file is created and the list stays empty until addTempFile is called.
	 */
	public VideoFile(){
		// 获得視頻保存路径
		File firstFile = generateVideoFile();
		if (firstFile == null) {
			Log.i(TAG, "sd card moved");
		} else {
			addTempFile(firstFile);
		}
	}
	
	public ArrayList<File> getTempFilesList(){
		return this.tempFilesList;
	}
	
	public void clearTempFiles(){
		this.tempFilesList.clear();
	}
	
	public String getProjectPath(){
		return this.projectRoot;
	}
	
	public void addTempFile(File temp){
		if(this.tempFilesList == null){
			this.tempFilesList = new ArrayList<File>();
		}
		this.tempFilesList.add(temp);
	}
	
	/**
	 * 创建本地录制视频的文件
	 * 
	 * @return 新建的文件，sd卡不存在时为null
	 */
	@SuppressLint("SimpleDateFormat")
	public File generateVideoFile() {
		String strTempFile = StorageUtil.constructVideoName();
		File tempFile = null;
		if (!StorageUtil.hasSdcard()) {
			// sd卡不存在，不创建文件
			tempFile = null;
		} else {
			File rootDir = new File(StorageUtil.VIDEO_PATH);
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
			projectRoot = rootDir.getAbsolutePath();

			// An existing file with the same name is deleted and recreated, so the file starts
			// empty. A failed create is only logged, and the File object is still returned.
			tempFile = new File(rootDir.getAbsolutePath(), strTempFile);
			if(tempFile.exists())
				tempFile.delete();
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tempFile;
	}
	
	public File addNextFileToList(){
		String nextFileName = StorageUtil.constructVideoName();
		// If projectRoot is still null, the name is resolved as a relative path.
		File nextFile = new File(projectRoot, nextFileName);
		// Each segment starts at zero length.
		if(nextFile.exists())
			nextFile.delete();
		try {
			nextFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		tempFilesList.add(nextFile);
		
		return nextFile;
	}
}
