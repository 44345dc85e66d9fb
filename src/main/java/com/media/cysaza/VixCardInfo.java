/*
 * Position, rotation, pivot and size of a card with an optional background image, saved to and
 * loaded from a JSON object under short keys.
 */
package com.media.cysaza;

import org.json.JSONException;
import org.json.JSONObject;

public class VixCardInfo {
	public String mBgImage;
	public int mRelativeLeft;
	public int mRelativeTop;
	public float mRotation;
	public int mPivotX;
	public int mPivotY;
	public int mNewWidth;
	public int mNewHeight;

	void saveProject(JSONObject project) throws JSONException {
		project.put("bg", mBgImage);
		project.put("x", mRelativeLeft);
		project.put("y", mRelativeTop);
		project.put("rot", mRotation);
		project.put("pvx", mPivotX);
		project.put("pvy", mPivotY);
		project.put("nw", mNewWidth);
		project.put("nh", mNewHeight);
	}

	/**
	 * "bg" is optional and becomes null when absent. Every other key is required, and a missing
	 * one throws after earlier fields are already set.
	 */
	void openProject(JSONObject project) throws JSONException {
		try {
			mBgImage = project.getString("bg");
		} catch (JSONException e) {
			mBgImage = null;
		}
		
		mRelativeLeft = project.getInt("x");
		mRelativeTop = project.getInt("y");
		mRotation = (float)project.getDouble("rot");
		mPivotX = project.getInt("pvx");
		mPivotY = project.getInt("pvy");
		mNewWidth = project.getInt("nw");
		mNewHeight = project.getInt("nh");
	}
}
