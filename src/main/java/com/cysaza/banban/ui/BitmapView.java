/*
 * Holds one bitmap decoded from a file path, either the image itself or a video thumbnail from
 * BitmapUtil. It aims at a 500x400 target unless setBmpSize changes it before loading. Each load
 * recycles the previous bitmap and sets mLoad, even when decoding returned null, and finalize
 * recycles the last one.
 */
package com.cysaza.banban.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cysaza.banban.util.BitmapUtil;

public class BitmapView {

	public Bitmap mBmp = null;
	public boolean mLoad = false;
	
	private String mPath;
	private static final int M_WIDTH = 500;
	private static final int M_HEIGHT = 400;
	private int bmpW;
	private int bmpH;

	public BitmapView(String path) {
		mPath = path;
		bmpW = M_WIDTH;
		bmpH = M_HEIGHT;
	}

	public void setBmpSize(int w, int h) {
		bmpW = w;
		bmpH = h;
	}

	@Override
	public void finalize() {
		if (mBmp != null) {
			mBmp.recycle();
			mBmp = null;
		}
		mLoad = false;
	}

	public void loadBitmap() {
		reloadBitmap();
	}

	public void reloadBitmap() {
		if (mBmp != null) {
			mBmp.recycle();
		}
		mBmp = readBmpFromFile(mPath, bmpW, bmpH);
		mLoad = true;
	}

	public void loadVideoThumb() {
		reloadVideoThumb();
	}

	public void reloadVideoThumb() {
		if (mBmp != null) {
			mBmp.recycle();
		}
		mBmp = getVideoThumb(mPath, bmpW, bmpH);
		mLoad = true;
	}

	private Bitmap getVideoThumb(String path, int width, int height) {
		return BitmapUtil.createVideoThumb(null, path, width, height);
	}

	private Bitmap readBmpFromFile(String strFileName, int width, int height) {
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		// The first pass reads only the image dimensions, without allocating pixels.
		bmOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strFileName, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		int scaleFactor = 1;
		if ((photoW > width) || (photoH > height)) {
			if (width == 0 || height == 0) {
				int scaleSize = Math.max(width, height);
				int photoScaleSize = Math.max(photoW, photoH);
				if (photoScaleSize > scaleSize) {
					scaleFactor = photoScaleSize / scaleSize;
				}
			} else {
				scaleFactor = Math.min(photoW / width, photoH / height);
			}
		}

		// Rounds down to an even factor, then back up to at least 1. A 2000x1500 photo with a
		// 500x400 target gives min(4, 3) = 3, then 2. A 1200x300 photo gives min(2, 0) = 0, so 1.
		scaleFactor = scaleFactor >> 1 << 1;
		if (scaleFactor < 1)
			scaleFactor = 1;

		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		return BitmapFactory.decodeFile(strFileName, bmOptions);
	}

}
