package com.cysaza.banban.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Usage statistics: each call counts one use of a feature on the app's server.
 *
 * POST Api.HOST/api/statis with {"type":<feature>,"sv":<versionName>}; the answer is not used.
 */
public class InfoCollectionApi
{
	private static final String STATIS_URL = Api.HOST + "/api/statis";

	/**
	 * Adds one to the server's count of the feature type (e.g. "youku", "tudou"), on a worker
	 * thread.
	 */
	public static void statisIncrement(Context context, String type)
	{
		final JSONObject json = new JSONObject();
		// If a value cannot be read, the object is sent with what was put in so far, possibly
		// without "sv".
		try
		{
			json.put("type", type);
			json.put("sv", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		}
		catch (JSONException e)
		{
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// The answer and its status are ignored; only an exception is noticed.
					Api.post(STATIS_URL, json);
				}
				catch (Exception e)
				{
					// A failure is only logged; the caller is never told.
					Log.w("InfoCollectionApi", "statistics not sent", e);
				}
			}
		}.start();
	}
}
