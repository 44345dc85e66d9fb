package com.cysaza.banban.api;

import android.os.Handler;
import android.os.Looper;

import com.cysaza.banban.bean.VersionInfo;
import com.cysaza.banban.util.CustomerHttpClient;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own server calls: register and login reports and the version check. Requests run on
 * a worker thread; the listeners are called on the UI thread.
 *
 * register/login: POST of the caller's JSON object as the body (application/json); the answer
 * is a status text, "0" for success. version: GET, answered with
 * {"versionCode":int,"versionName":string,"url":string}.
 */
public class Api
{
	/** host of all the app's own calls, InfoCollectionApi's too */
	public static final String HOST = "http://www.resource-host.example";

	private static final String REGISTER_URL = HOST + "/api/register";
	private static final String LOGIN_URL = HOST + "/api/login";
	private static final String VERSION_URL = HOST + "/api/version?pv=android";

	/**
	 * 10 seconds, for connecting and again for waiting on data.
	 */
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * Bound to the main looper, so listeners run on the UI thread whatever thread started the
	 * call.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private DataListener<String> mUploadListener;
	private DataListener<VersionInfo> mCheckVersionListener;

	public void setOnUploadListener(DataListener<String> listener)
	{
		mUploadListener = listener;
	}

	public void setOnCheckVersionListener(DataListener<VersionInfo> listener)
	{
		mCheckVersionListener = listener;
	}

	/** reports the first start of the app on this device */
	public void uploadRegister(JSONObject json)
	{
		upload(REGISTER_URL, json);
	}

	/** reports a start of the app (at most once a day, the caller decides) */
	public void uploadLogin(JSONObject json)
	{
		upload(LOGIN_URL, json);
	}

	public void checkVersion()
	{
		// The listener in place now gets this answer; setting another one later does not redirect
		// it.
		final DataListener<VersionInfo> listener = mCheckVersionListener;
		new Thread()
		{
			@Override
			public void run()
			{
				String body;
				try
				{
					body = execute(new HttpGet(VERSION_URL));
				}
				catch (IOException e)
				{
					// Timeouts are IOExceptions too and so count as NETWORK_ERROR.
					postError(listener, ErrorCode.NETWORK_ERROR);
					return;
				}
				// null means a status other than 200.
				if (body == null)
				{
					postError(listener, ErrorCode.SERVER_ERROR);
					return;
				}
				try
				{
					JSONObject json = new JSONObject(body);
					VersionInfo info = new VersionInfo();
					// A missing key or a value of the wrong type throws, so no half-filled
					// VersionInfo is ever delivered.
					info.versionCode = json.getInt("versionCode");
					info.versionName = json.getString("versionName");
					info.url = json.getString("url");
					postData(listener, info);
				}
				catch (JSONException e)
				{
					postError(listener, ErrorCode.PARSE_ERROR);
				}
			}
		}.start();
	}

	private void upload(final String url, final JSONObject json)
	{
		final DataListener<String> listener = mUploadListener;
		new Thread()
		{
			@Override
			public void run()
			{
				String body;
				try
				{
					body = post(url, json);
				}
				catch (IOException e)
				{
					postError(listener, ErrorCode.NETWORK_ERROR);
					return;
				}
				if (body == null)
				{
					postError(listener, ErrorCode.SERVER_ERROR);
				}
				else
				{
					// Trimmed, so an answer of "0" followed by a line break still reads as "0".
					postData(listener, body.trim());
				}
			}
		}.start();
	}

	/**
	 * POSTs the JSON text to url; the body of a 200 answer, or null for another status.
	 */
	static String post(String url, JSONObject json) throws IOException
	{
		HttpPost request = new HttpPost(url);
		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		entity.setContentType("application/json");
		request.setEntity(entity);
		return execute(request);
	}

	/**
	 * Runs the request on the shared client (timeouts set on the request only); the body of a
	 * 200 answer, or null for another status.
	 */
	private static String execute(HttpUriRequest request) throws IOException
	{
		HttpConnectionParams.setConnectionTimeout(request.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(request.getParams(), TIMEOUT);
		HttpResponse response = CustomerHttpClient.getHttpClient().execute(request);
		// The body is read before the status test, so the entity is consumed and the connection
		// can be reused even after a non-200 answer.
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (response.getStatusLine().getStatusCode() != 200)
		{
			return null;
		}
		return body;
	}

	private <T> void postData(final DataListener<T> listener, final T data)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onData(data);
			}
		});
	}

	private void postError(final DataListener<?> listener, final ErrorCode code)
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onError(code);
			}
		});
	}
}
