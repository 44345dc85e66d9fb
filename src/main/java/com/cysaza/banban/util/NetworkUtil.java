/*
 * Reports whether the device has a connected network, either any active one or a given transport
 * (Wi-Fi or mobile), asking ConnectivityManager anew on each call.
 */
package com.cysaza.banban.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of the device's network connections.
 */
public class NetworkUtil
{
	/** any network is connected */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(Context context)
	{
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context)
	{
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(type);
		// getNetworkInfo gives null for a transport the device lacks, such as TYPE_MOBILE on a
		// Wi-Fi-only device, which counts as not connected.
		return info != null && info.isConnected();
	}
}
