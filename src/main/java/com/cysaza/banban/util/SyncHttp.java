package com.cysaza.banban.util;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Blocking HTTP requests, for use on worker threads.
 */
public class SyncHttp
{
	/**
	 * Ten seconds, used both for connecting and for the wait between reads, so a silent server
	 * ends the request instead of holding the worker thread.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * The body of url's answer, requested with method "get" or "post" (without a body); "" when
	 * the request fails or the status is not 200.
	 */
	public static String getJson(String url, String method)
	{
		// Any method other than "post", including null, makes a GET.
		HttpUriRequest request = "post".equalsIgnoreCase(method) ? new HttpPost(url) : new HttpGet(url);
		HttpConnectionParams.setConnectionTimeout(request.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(request.getParams(), TIMEOUT);
		try
		{
			HttpResponse response = CustomerHttpClient.getHttpClient().execute(request);
			// The body is read before the status check, so the entity is consumed for a non-200
			// answer as well.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() == 200)
			{
				return body;
			}
		}
		catch (Exception e)
		{
			Log.w("SyncHttp", "request failed: " + url, e);
		}
		return "";
	}
}
