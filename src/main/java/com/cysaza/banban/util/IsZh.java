/*
 * Chooses a font asset from the device locale. It uses fonts/cn.ttf when the configured language
 * code ends in "zh" and fonts/robotolight.ttf otherwise.
 */
package com.cysaza.banban.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Locale;

public class IsZh {
	private Context mContext;

	public IsZh(Context context) {
		mContext = context;
	}

	private boolean isZh() {
		Locale locale = mContext.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	/**
	 * Each call creates a new Typeface from the assets.
	 */
	public Typeface typeface() {
		Typeface fontFace;
		if (isZh()) {
			fontFace = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/cn.ttf");
		} else {
			fontFace = Typeface.createFromAsset(mContext.getAssets(),
					"fonts/robotolight.ttf");
		}
		return fontFace;

	}
}
