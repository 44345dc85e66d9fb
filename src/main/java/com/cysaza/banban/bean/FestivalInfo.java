/*
 * Serializable festival record holding image and interface URLs, an integer time and a list of
 * activity entries.
 */
package com.cysaza.banban.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;

public class FestivalInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	public String img_url;
	public String festival_interface;
	public int time;
	/**
	 * Starts as an empty list, so callers can add entries without a null check.
	 */
	public ArrayList<ActivityInfo> activityInfo = new ArrayList<ActivityInfo>();

	public Bitmap image;

}
