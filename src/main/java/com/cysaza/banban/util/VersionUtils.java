package com.cysaza.banban.util;

import android.os.Build;

/**
 * Checks of the platform version the app runs on.
 */
public class VersionUtils
{
	/** Android 2.3.3 (API 10) or later */
	public static boolean hasGingerbreadMR1()
	{
		// SDK_INT is the level of the running platform, not the app's target, so these checks can
		// gate calls to newer APIs.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}

	/** Android 3.0 (API 11) or later */
	public static boolean hasHoneycomb()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** Android 4.0 (API 14) or later */
	public static boolean hasIceCreamSandwich()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
