/*
 * Mutable project record with plain getters and setters for a name, sound path, splash and ending
 * picture paths, creation time, duration, output video path, two upload item codes and a list of
 * project file paths. No setter checks or copies its argument, so each field holds exactly what
 * was last passed in and is null until then. Creation time and duration are kept as strings; any
 * parsing or formatting happens wherever they are set or read.
 */
package com.cysaza.banban.bean;

import java.util.ArrayList;

public class ProjectInfo {
	private String name;
	private String soundPath;
	//闪屏图片和片尾
	private String shPicPath;
	private String wzPicPath;
	
	private String createTime;
	private String duration;

	private String videoPath;
	
	private String youkuItemCode;//优酷code
	
	private String tudouItemCode;//土豆code
	
	/**
	 * Holds the caller's list by reference, not as a copy.
	 */
	private ArrayList<String> projectFilePaths;
	
	
	
	public String getSoundPath() {
		return soundPath;
	}

	public void setSoundPath(String soundPath) {
		this.soundPath = soundPath;
	}

	public String getShPicPath() {
		return shPicPath;
	}

	public void setShPicPath(String shPicPath) {
		this.shPicPath = shPicPath;
	}

	public String getWzPicPath() {
		return wzPicPath;
	}

	public void setWzPicPath(String wzPicPath) {
		this.wzPicPath = wzPicPath;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getYoukuItemCode() {
		return youkuItemCode;
	}

	public void setYoukuItemCode(String youkuItemCode) {
		this.youkuItemCode = youkuItemCode;
	}

	public String getTudouItemCode() {
		return tudouItemCode;
	}

	public void setTudouItemCode(String tudouItemCode) {
		this.tudouItemCode = tudouItemCode;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this record; it
	 * returns null if never set.
	 */
	public ArrayList<String> getProjectFilePaths() {
		return projectFilePaths;
	}

	/**
	 * Keeps the given list rather than copying it, so later edits by the caller also change this
	 * project.
	 */
	public void setProjectFilePaths(ArrayList<String> projectFilePaths) {
		this.projectFilePaths = projectFilePaths;
	}

	
}
