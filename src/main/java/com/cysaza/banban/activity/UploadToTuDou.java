/*
 * Lets the user sign in to a video service on an OAuth page in a WebView, then uploads a local
 * video and passes its item code to ShareActivity. The redirect URL seen in onPageFinished yields
 * an authorization code. A background thread trades that code, with the app key and secret, for an
 * access token, asks for an upload URL and item code, and posts the file there as multipart data.
 * Results return to the main thread as myHandler messages: SHARE_VIDEO opens the share screen and
 * UPLOAD_FAIL shows a toast and closes. The fields code, access_token and itemCode are filled in
 * that order and read by the later steps.
 */
package com.cysaza.banban.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.api.InfoCollectionApi;
import com.cysaza.banban.util.CustomTudouHttpClient;
import com.cysaza.banban.util.CustomerHttpClient;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.UploadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadToTuDou extends Activity {

	String appKey = UploadUtil.Tudou_appkey;
	String appSecret = UploadUtil.Tudou_appsecret;
	String authorization = "https://api.tudou.com/oauth2/authorize";
	String access_token_url = "https://api.tudou.com/oauth2/access_token";
	String upload_url = "https://api.tudou.com/v6/video/upload_url";
	String redirect_uri = "http://www.videomaker.example";
	public static final String ENCODING = "UTF-8";
	WebView web;
	WebView wv;
	String code;
	String filePath;
	String itemCode;
	ProgressDialog pd;
	boolean flag = true;
	
	String access_token;
	
	String fileName;
	String projectName;
	SharedPreferences sp;
	
	long startSec;
	long endSec;

	public static final int UPLOAD_VIDEO = 1;
	public static final int SHARE_VIDEO = 2;
	public static final int DUPLICATED = 3;
	public static final int UPLOAD_FAIL = 4;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there. The worker thread
	 * posts SHARE_VIDEO or UPLOAD_FAIL here because toasts and starting activities need the UI
	 * thread. DUPLICATED is accepted and ignored.
	 */
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_VIDEO:
				try {
					uploadVideo();
				} catch (Exception e) {
					uploadFail();
				}
				break;
			case DUPLICATED:
				break;
			case SHARE_VIDEO:
				share();
				break;
			case UPLOAD_FAIL:
				uploadFail();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_to_tudou);

		sp = getSharedPreferences("banban", Context.MODE_PRIVATE);
		
		Intent intent = getIntent();
		filePath = intent.getStringExtra("videoName");
		projectName = intent.getStringExtra("projectName");

		// Keeps only the part after the last slash, e.g. /sdcard/v/clip.mp4 gives clip.mp4. With
		// no slash, lastIndexOf is -1, so the whole path is kept. The result becomes the upload
		// title and is also passed to the share screen.
		fileName = filePath.substring(filePath.lastIndexOf("/") + 1,
				filePath.length());
		web = (WebView) findViewById(R.id.webview);
		loadWebview();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onStop to measure the time spent on this screen in milliseconds.
		startSec = System.currentTimeMillis();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		endSec = System.currentTimeMillis();
		// Adds this visit to the stored running total, e.g. resumed at 1000 and stopped at 4000
		// adds 3000.
		long oldDuration = sp.getLong("duration", -1);
		sp.edit().putLong("duration", oldDuration + endSec - startSec)
				.commit();

		InfoCollectionApi.statisIncrement(this, "tudou");
	}

	private void loadWebview() {
		// The authorize page redirects to redirect_uri with the code in its query, and
		// onPageFinished picks it up from there.
		String url = authorization + "?client_id=" + appKey + "&redirect_uri="
				+ redirect_uri;
		web.getSettings().setJavaScriptEnabled(true);
		web.requestFocus();
		web.loadUrl(url);
		web.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The first page start opens the progress dialog. A later start while the dialog
				// still shows hides the WebView behind the blank view, so the redirect page is not
				// displayed during the upload.
				if (pd != null && pd.isShowing()) {
					web.setVisibility(View.GONE);
					findViewById(R.id.blank).setVisibility(View.VISIBLE);
				} else {
					pd = ProgressDialog.show(UploadToTuDou.this,
							getString(R.string.wait_title_toast),
							getString(R.string.uploading), true, false);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				code = getCode(url);
				// A page without a code, such as the login form, closes the dialog so the user can
				// see and use the page.
				if (!"".equals(code)) {
					// The token request and the upload run on a plain thread, since HTTP calls
					// must stay off the main thread; a failure there is logged and ends the
					// screen through UPLOAD_FAIL.
					new Thread() {
						@Override
						public void run() {
							try {
								getAccessToken();
							} catch (Exception e) {
								Log.v("tudou", e.toString());
								myHandler.sendEmptyMessage(UPLOAD_FAIL);
							}
						}
					}.start();
				} else {
					if (pd != null) {
						pd.dismiss();
					}
				}
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Pages with certificate errors are not loaded.
				handler.cancel();
			}
		});
	}

	private void share() {
		Intent intent = new Intent();
		// uploadVideo sets itemCode before the file is posted, so it is filled in by the time
		// SHARE_VIDEO arrives.
		intent.putExtra("videoItemCode", itemCode);
		intent.putExtra("fileName", fileName);
		intent.putExtra("uploadType", "tudou");
		intent.putExtra("projectName", projectName);
		intent.setClass(UploadToTuDou.this, ShareActivity.class);
		startActivity(intent);
		finish();
	}

	public void postFile(File file, String postUrl) throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(postUrl);

		MultipartEntity reqEntity = new MultipartEntity();

		if (file != null) {
			FileBody bin = new FileBody(file);
			reqEntity.addPart("data", bin);
		}
		httppost.setEntity(reqEntity);
		HttpResponse response = httpclient.execute(httppost);
		Log.v("tudou", "response = " + response.getStatusLine().getStatusCode());
		// Only a 200 status can bring the share screen; any other status is a failure.
		if (response.getStatusLine().getStatusCode() == 200) {
			pd.dismiss();
			String result = EntityUtils.toString(response.getEntity());
			Log.v("tudou", "result = " + result);
			JSONObject json = new JSONObject(result);
			// The body is JSON with a result field, and only "ok" leads to sharing. In that case
			// the item code is also saved in the project's .info file under tudou_itemcode.
			if (json.getString("result").equals("ok")) {
				myHandler.sendEmptyMessage(SHARE_VIDEO);
				FileUtil.put(projectName + ".info", "tudou_itemcode",itemCode);
			} else {
				myHandler.sendEmptyMessage(UPLOAD_FAIL);
			}
		} else {
			myHandler.sendEmptyMessage(UPLOAD_FAIL);
		}
	}

	private void uploadVideo() throws Exception {
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(upload_url);
		HttpParams httpParams = httpClient.getParams();
		// Both timeouts are 10000 ms. They are set on the shared client's params and also attached
		// to this request.
		httpParams.setParameter("http.socket.timeout", 10000);
		httpParams.setParameter("http.connection.timeout", 10000);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_key", appKey));
		params.add(new BasicNameValuePair("access_token", access_token));
		params.add(new BasicNameValuePair("title", fileName));
		params.add(new BasicNameValuePair("tags", "video editor"));
		params.add(new BasicNameValuePair("channelId", "1"));
		HttpEntity httpentity = new UrlEncodedFormEntity(params, ENCODING);
		httpPost.setEntity(httpentity);
		httpPost.setParams(httpParams);

		HttpResponse httpResponse = httpClient.execute(httpPost);
		String strResult = EntityUtils.toString(httpResponse.getEntity(),
				"utf-8");
		JSONObject json = new JSONObject(strResult);
		Log.v("tudou", json.toString());
		// uploadUrl is where the file is posted next, and itemCode identifies the video for
		// sharing. A missing key makes getString throw, which the worker thread turns into
		// UPLOAD_FAIL.
		String uploadUrl = json.getString("uploadUrl");
		itemCode = json.getString("itemCode");
		File videoFile = new File(filePath);
		postFile(videoFile, uploadUrl);
	}

	/**
	 * Exchanges the authorization code, with the app key and secret, for an access token. With a
	 * token it goes straight on to uploadVideo on the same thread; without one it sends
	 * UPLOAD_FAIL.
	 */
	private void getAccessToken() throws Exception {
		HttpClient httpClient = CustomTudouHttpClient.getTudouHttpClient();
		HttpPost httpPost = new HttpPost(access_token_url);

		HttpParams httpParams = httpClient.getParams();
		httpParams.setParameter("http.socket.timeout", 10000);
		httpParams.setParameter("http.connection.timeout", 10000);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("client_id", appKey));
		params.add(new BasicNameValuePair("client_secret", appSecret));

		HttpEntity httpentity = new UrlEncodedFormEntity(params, ENCODING);
		httpPost.setEntity(httpentity);
		httpPost.setParams(httpParams);

		HttpResponse httpResponse = httpClient.execute(httpPost);
		String strResult = EntityUtils.toString(httpResponse.getEntity(),
				"utf-8");
		JSONObject json = new JSONObject(strResult);
		Log.v("tudou", "json has access_token = " + json.has("access_token"));
		if (json.has("access_token")) {
			access_token = json.getString("access_token");
			uploadVideo();
		} else {
			myHandler.sendEmptyMessage(UPLOAD_FAIL);
		}
	}

	// Extracts the OAuth authorization code from the redirect URL
	private String getCode(String url) {
		String code = "";
		// Both markers are needed. For example, ...?code=abc&state=x gives abc, where the 5 skips
		// the length of "code=". Otherwise the empty string is returned.
		if (url.contains("code=") && url.contains("&state=")) {
			code = url.substring(url.indexOf("code=") + 5,
					url.indexOf("&state="));
		}
		return code;
	}
	
	/**
	 * Shows the failure toast, closes the progress dialog if it is still open, and ends the
	 * activity.
	 */
	private void uploadFail() {
		Toast.makeText(this, R.string.upload_fail, Toast.LENGTH_LONG)
				.show();
		if (pd.isShowing()) {
			pd.dismiss();
		}
		finish();
	}
}
