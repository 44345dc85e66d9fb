/*
 * Keeps two one-shot flags in a private preferences file, each reading true until its setter
 * stores false. getInstance creates one shared instance from the first Context it is given.
 */
package com.cysaza.banban.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class AppSetting {
	private static AppSetting instance;
	
	public static AppSetting getInstance(Context context) {
		if (instance == null) {
			// Later calls reuse this instance and ignore their own context.
			instance = new AppSetting(context);
		}
		return instance;
	}
	
	private static final String APP_SETTING = "app_setting";
	private static final String KEY_TUTORIAL1 = "tutorial1";
	private static final String KEY_TUTORIAL2 = "tutorial2";
	
	private SharedPreferences preference;
	
	AppSetting (Context context) {
		preference = context.getSharedPreferences(APP_SETTING, Context.MODE_PRIVATE);
	}

	public boolean isTutorial1() {
		// An absent key reads as true, so a fresh install reports true.
		return preference.getBoolean(KEY_TUTORIAL1, true);
	}

	public void setTutorial1() {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_TUTORIAL1, false);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public boolean isTutorial2() {
		return preference.getBoolean(KEY_TUTORIAL2, true);
	}

	public void setTutorial2() {
		Editor editor = preference.edit();
		editor.putBoolean(KEY_TUTORIAL2, false);
		editor.commit();
	}

}
