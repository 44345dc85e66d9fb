/*
 * Holds the content, style and placement of one text item and copies it to and from a JSON object
 * with short keys.
 */
package com.media.cysaza;

import org.json.JSONException;
import org.json.JSONObject;

public class VixTextInfo {
	public String mFont, mText, mBgImage;
	public int mColor;
	public int mRelativeLeft, mRelativeTop;
	public float mRotation;
	public int mPivotX, mPivotY;
	public float mTextSize;
	public int mTextWidth;
	public int mNewWidth, mNewHeight;
	
	/**
	 * Android's JSONObject.put drops a key whose value is null, so a null text, font or background
	 * is absent here and openProject reads it back as null.
	 */
	void saveProject(JSONObject info) throws JSONException {
		info.put("text", mText);
		info.put("font", mFont);
		info.put("color", mColor);
		info.put("bg", mBgImage);
		info.put("x", mRelativeLeft);
		info.put("y", mRelativeTop);
		info.put("rot", mRotation);
		info.put("pvx", mPivotX);
		info.put("pvy", mPivotY);
		info.put("tsz", mTextSize);
		info.put("tw", mTextWidth);
		info.put("nw", mNewWidth);
		info.put("nh", mNewHeight);
	}

	/**
	 * Text, font and background are optional and become null when absent; every numeric key is
	 * required, and a missing one throws JSONException to the caller.
	 */
	void openProject(JSONObject info) throws JSONException {
		try {
			mText = info.getString("text");
		} catch(JSONException e) {
			mText = null;
		}
		try {
			mFont = info.getString("font");
		} catch(JSONException e) {
			mFont = null;
		}
		mColor = info.getInt("color");
		try {
			mBgImage = info.getString("bg");
		} catch(JSONException e) {
			mBgImage = null;
		}
		mRelativeLeft = info.getInt("x");
		mRelativeTop = info.getInt("y");
		mRotation = (float) info.getDouble("rot");
		mPivotX = info.getInt("pvx");
		mPivotY = info.getInt("pvy");
		mTextSize = (float) info.getDouble("tsz");
		mTextWidth = info.getInt("tw");
		mNewWidth = info.getInt("nw");
		mNewHeight = info.getInt("nh");
	}
}
