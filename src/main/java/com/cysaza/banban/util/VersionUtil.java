package com.cysaza.banban.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.cysaza.banban.bean.VersionInfo;

/**
 * Compares the installed app with the version the server offers.
 */
public class VersionUtil
{
	/**
	 * True when the installed versionCode is at least the offered one, i.e. no update is needed.
	 */
	public static boolean isLatestVersion(Context context, VersionInfo info)
	{
		// Stays 0 when the package lookup fails, so any offered versionCode above 0 then counts as
		// newer.
		int installed = 0;
		try
		{
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("VersionUtil", "Exception", e);
		}
		return installed >= info.versionCode;
	}
}
