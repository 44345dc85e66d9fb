/*
 * Uploads a local video to an online video service after an OAuth login shown in a WebView, then
 * opens the share screen with the new video id. The WebView loads the authorize page. When a page
 * on the redirect host finishes with a code in its URL, a background YoukuUploadThread exchanges
 * that code for an access token and creates the upload. It then follows the server's slice
 * protocol: newSlice first, then uploadSlice and getUploadState call each other until the server
 * reports finished, and then commit runs. The worker reports to the UI thread through mHandler
 * messages. Back navigation sets the thread's cancelFlag, which is checked between steps and leads
 * to a cancel request.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.api.InfoCollectionApi;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.CustomerHttpClient;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.MD5FileUtil;
import com.cysaza.banban.util.UploadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class UploadToYouku extends Activity implements View.OnClickListener {
	public static final String Tag = "youku";
	private WebView web;
	ProgressDialog pd;
	String filePath, fileName;
	File videoFile;
	String upload_token;
	String upload_server_uri;
	String upload_server_ip;
	String taskId;
	/**
	 * offset and length describe the slice the server asked for next. totalFileLen is the size
	 * read in upload(), and uploadLen counts the bytes sent so far; uploadProgress turns both into
	 * a percentage.
	 */
	int offset, length, totalFileLen,uploadLen;
	String boundary = "*****";
	String md5;
	String code;
	/**
	 * Filled by commit() from the server response and passed to ShareActivity as videoItemCode.
	 */
	String video_id = "";
	String access_token;
	/**
	 * Holds the upload_server_ip value from the check response (not the DNS result in
	 * upload_server_ip); commit and cancelUpload send it back.
	 */
	String upload_server_id = "";
	/**
	 * Message codes sent from the upload thread to mHandler; UPDATE_PROCESS below belongs to the
	 * same set.
	 */
	public static final int SHARE_VIDEO = 1;
	public static final int DUPLICATED = 2;
	public static final int OOM_ERROR = 3;
	private long startSec, endSec;
	private SharedPreferences sp;
	/**
	 * Lets onPageFinished skip restoring the WebView on the very first page load; later loads
	 * without a code make it visible again.
	 */
	boolean isFirst = true;
	String projectName;
	/**
	 * Stays null until an authorization code arrives. mHandler, newSlice, uploadSlice,
	 * getUploadState and commit read its cancelFlag, so they must only run after uploadnew().
	 */
	YoukuUploadThread uploadThread = null;
	ProgressBar pProgress;
	TextView textProgress;
	View layoutProgress;
	public static final int UPDATE_PROCESS = 4;
	ImageButton backButton;
	
	public Handler mHandler = new Handler() {
		// Runs on the main thread. Every sender in this class is the upload thread, so
		// uploadThread is set whenever a message arrives. If the user has already cancelled, the
		// message is dropped after a server-side cancel, so no toast or navigation follows a back
		// press.
		@Override
		public void handleMessage(Message msg) {
			synchronized (uploadThread.cancelFlag) {
				if (uploadThread.cancelFlag) {
					cancelUpload();
					return;
				}
			}
			
			switch (msg.what) {
			case SHARE_VIDEO:
				if (pd != null)
					pd.dismiss();
				shareVideo();
				break;
			case DUPLICATED:
				if (pd != null)
					pd.dismiss();
				Toast.makeText(UploadToYouku.this, R.string.duplicated_uploade,
						Toast.LENGTH_LONG).show();
				// CLEAR_TOP returns to an existing FiveEditActivity and removes the activities
				// stacked above it.
				startActivity(new Intent(UploadToYouku.this,
						FiveEditActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				break;
			case OOM_ERROR:
				if (pd != null)
					pd.dismiss();
				Toast.makeText(UploadToYouku.this, R.string.upload_file_big,
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case UPDATE_PROCESS:
				uploadProgress();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * The videoName extra is required and holds the full path. fileName keeps only the part after
	 * the last slash, so /sdcard/a/b.mp4 gives b.mp4.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_to_youku);
		sp = getSharedPreferences("banban", Context.MODE_PRIVATE);
		Intent intent = getIntent();
		filePath = intent.getStringExtra("videoName"); // 视频完整路径
		projectName = intent.getStringExtra("projectName");
		fileName = filePath.substring(filePath.lastIndexOf("/") + 1,
				filePath.length());
		web = (WebView) findViewById(R.id.webview);
		pProgress = (ProgressBar) findViewById(R.id.progress);
		layoutProgress = findViewById(R.id.progressLayout);
		textProgress = (TextView) findViewById(R.id.progressText);
		findViewById(R.id.top_back).setOnClickListener(this);
		loadWebview();
	}
	
	/**
	 * Marks the start of the visible period that onStop adds to the stored total.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startSec = System.currentTimeMillis();
	}
	
	/**
	 * Adds the time since the last onResume to the "duration" preference. When no value is stored
	 * yet, the default -1 is used as the base.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		endSec = System.currentTimeMillis();
		long duration = sp.getLong("duration", -1);
		sp.edit()
				.putLong("duration", duration + (endSec - startSec))
				.commit();
		InfoCollectionApi.statisIncrement(this, "youku");
	}
	
	/**
	 * Builds the authorize URL from the client id with response_type=code. Its redirect_uri must
	 * match the one getAccessToken sends, or the token exchange will not match the code.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebview() {
		String url = "https://openapi.youku.com/v2/oauth2/authorize?client_id="
				+ UploadUtil.Youku_clientId
				+ "&response_type=code&redirect_uri=http://www.videoshare.example";
		
		web.getSettings().setJavaScriptEnabled(true);
		web.requestFocus();
		web.loadUrl(url);
		web.setWebViewClient(new WebViewClient() {
			
			// The first page start opens the progress dialog. A page that starts while the dialog
			// is still up hides the WebView behind the blank view, so the redirect page is never
			// shown during the upload.
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				if (pd != null && pd.isShowing()) {
					web.setVisibility(View.GONE);
					findViewById(R.id.blank).setVisibility(View.VISIBLE);
				}
				else{
					pd = ProgressDialog.show(
							UploadToYouku.this,
							getString(R.string.wait_title_toast),
							getString(R.string.uploading), true, false);
				}
			}
			
			// A non-empty code means the login redirect arrived. The upload thread starts and the
			// dialog stays open until the first progress message or a result. Otherwise the dialog
			// closes and the login page stays usable.
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				code = getCode(url);
				if (!"".equals(code)) {
					uploadnew();
				} else {
					if (!isFirst){
						findViewById(R.id.blank).setVisibility(View.GONE);
						web.setVisibility(View.VISIBLE);
					}
					isFirst = false;
					if (pd != null)
						pd.dismiss();
				}
			}
		});
	}
	
	/**
	 * Every call creates and starts a new worker, which then replaces the one cancelFlag refers
	 * to.
	 */
	private void uploadnew() {
		uploadThread = new YoukuUploadThread();
		uploadThread.start();
	}
	
	/**
	 * cancelFlag is written from the UI thread in onClick and onBackPressed and read here and in
	 * the network methods between requests.
	 */
	private class YoukuUploadThread extends Thread {
		public Boolean cancelFlag = false;
		
		/**
		 * Runs the whole protocol on this thread: token, create, create_file, then the slice loop.
		 * Slice calls recurse through newSlice, uploadSlice, getUploadState and commit.
		 */
		@Override
		public void run() {
			try {
				uploadLen = 0;
				// Failures are caught inside getAccessToken, so a failed exchange does not stop
				// the flow here. access_token keeps its earlier value, null on the first run.
				getAccessToken();
				
				synchronized (cancelFlag) {
					if (cancelFlag) {
						return;
					}
				}
				
				getUploadInfo();
				
				synchronized (cancelFlag) {
					if (cancelFlag) {
						cancelUpload();
						return;
					}
				}
				// getUploadInfo leaves upload_token unset when it posts DUPLICATED, so the thread
				// ends here without sending data.
				if (upload_token == null) {
					return; // duplicate file: nothing to upload
				}
				upload();
				
				synchronized (cancelFlag) {
					if (cancelFlag) {
						cancelUpload();
						return;
					}
				}
				newSlice();
			} catch (OutOfMemoryError oom) {
				oom.printStackTrace();
				Log.e("exception", "oom occur");
				cancelUpload();
				synchronized (cancelFlag) {
					if (!cancelFlag) {
						mHandler.sendEmptyMessage(OOM_ERROR);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("filepath", "exception " + e.toString());
				synchronized (cancelFlag) {
					if (cancelFlag) {
						cancelUpload();
						return;
					}
				}
				// Matches on the exception text, so any exception whose description names
				// FileNotFoundException gets one retry from newSlice. A second failure cancels and
				// closes the screen.
				if (e.toString().contains("FileNotFoundException")) {
					try {
						newSlice();
					} catch (Exception e1) {
						e1.printStackTrace();
						cancelUpload();
						back();
					}
				} else {
					cancelUpload();
					back();
				}
			}
		}
	}
	
	/**
	 * Relies on pd having been created by onPageStarted, which always runs before the thread is
	 * started.
	 */
	private void back() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(UploadToYouku.this, R.string.upload_fail,
						Toast.LENGTH_LONG).show();
				if (pd.isShowing())
					pd.dismiss();
				finish();
			}
		});
	}
	
	/**
	 * The file size comes from available() on a fresh stream and is also stored for the progress
	 * math. create_file gets the token, size, extension mp4 and slice length 2048, and its
	 * response is only logged.
	 */
	private void upload() throws Exception {
		FileInputStream fis = new FileInputStream(videoFile);
		int fileLen = fis.available();
		fis.close();
		
		totalFileLen = fileLen;
		
		// upload_server_ip is the resolved address of upload_server_uri, so the gupload calls go
		// to the IP over plain HTTP.
		String url = "http://" + upload_server_ip + "/gupload/create_file";
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost(url);
		HttpParams httpParams = httpClient.getParams();
		String strResult = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("upload_token", upload_token));
		params.add(new BasicNameValuePair("file_size", "" + fileLen));
		params.add(new BasicNameValuePair("ext", "mp4"));
		params.add(new BasicNameValuePair("slice_length", "2048"));
		UrlEncodedFormEntity form = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		httpPost.setEntity(form);
		httpPost.setParams(httpParams);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		Log.i("filepath", "upload response " + strResult);
	}
	
	/**
	 * Asks the server for the first slice task, which returns a task id, offset, length and a
	 * finished flag. If finished is true or length is 0 or less, nothing more is sent from here;
	 * otherwise the slice loop starts.
	 */
	private void newSlice() throws Exception {
		String url = "http://" + upload_server_ip + "/gupload/new_slice";
		url += "?upload_token=" + upload_token;
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpGet httpGet = new HttpGet(url);
		String strResult = null;
		
		Log.i("url", "http://" + upload_server_ip + "/gupload/new_slice");
		HttpResponse httpResponse = httpClient.execute(httpGet);
		strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		JSONObject jObj = new JSONObject(strResult);
		
		taskId = jObj.getString("slice_task_id");
		offset = jObj.getInt("offset");
		length = jObj.getInt("length");
		boolean isfinish = jObj.getBoolean("finished");
		
		synchronized (uploadThread.cancelFlag) {
			if (uploadThread.cancelFlag) {
				cancelUpload();
				return;
			}
		}
		
		if (isfinish || length <= 0) {
			return;
		} else {
			uploadSlice();
		}
	}
	
	/**
	 * Streams the bytes from offset to offset+length as the raw request body. For example, offset
	 * 4096 and length 10000 skips 4096 bytes, then writes reads of 4096, 4096 and 1808. Once
	 * totalread equals length, readsize becomes 0, read returns 0 and the loop ends; end of file
	 * (-1) also ends it.
	 */
	private void uploadSlice() throws Exception {
		String url = "http://" + upload_server_ip + "/gupload/upload_slice";
		url += "?upload_token=" + upload_token + "&slice_task_id=" + taskId
				+ "&offset=" + offset + "&length=" + length;
		Log.i("filepath", "upload_slice task " + taskId + " offset " + offset + " length " + length);
		URL u = null;
		u = new URL(url);
		HttpURLConnection con = null;
		con = (HttpURLConnection) u.openConnection();
		con.setConnectTimeout(60000);
		con.setReadTimeout(60000);
		con.setRequestMethod("POST");
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data");
		// 设置固定长度模式
		con.setFixedLengthStreamingMode(length);
		con.setRequestProperty("Content-Length", "" + length);
		con.setUseCaches(false);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.connect();
		OutputStream out = con.getOutputStream();
		FileInputStream is = new FileInputStream(videoFile);
		int bufsize = 4096;
		int totalread = 0;
		byte buf[] = new byte[bufsize];
		is.skip(offset);
		while (true) {
			int readsize;
			if (bufsize > (length - totalread))
				readsize = length - totalread;
			else
				readsize = bufsize;
			
			int readlen = is.read(buf, 0, readsize);
			if (readlen > 0) {
				out.write(buf, 0, readlen);
				totalread += readlen;
				
				// Shared with the UI thread, which reads it in uploadProgress; it is reset to 0 at
				// the start of run().
				uploadLen += readlen;
				
				synchronized (uploadThread.cancelFlag) {
					if (uploadThread.cancelFlag) {
						cancelUpload();
						return;
					}
				}
				// Sends one progress message for each buffer of up to 4096 bytes written.
				mHandler.sendEmptyMessage(UPDATE_PROCESS);
			} else {
				break;
			}
		}
		if (out != null) {
			out.flush();
			out.close();
		}
		if (is != null) {
			is.close();
		}
		
		InputStream in;
		// Both 2xx and error bodies are parsed as JSON for the next task id, offset and length.
		if (con.getResponseCode() / 100 == 2) {
			in = new BufferedInputStream(con.getInputStream());
		} else {
			in = con.getErrorStream();
		}
		InputStreamReader inStream = new InputStreamReader(in);
		BufferedReader buffer = new BufferedReader(inStream);
		StringBuilder sb = new StringBuilder();
		String strLine = "";
		while ((strLine = buffer.readLine()) != null) {
			sb.append(strLine);
		}
		
		JSONObject jObj = new JSONObject(sb.toString());
		taskId = jObj.getString("slice_task_id");
		offset = jObj.getInt("offset");
		length = jObj.getInt("length");
		in.close();
		con.disconnect();
		
		synchronized (uploadThread.cancelFlag) {
			if (uploadThread.cancelFlag) {
				cancelUpload();
				return;
			}
		}
		
		// getUploadState decides whether to send another slice or to commit, so every slice adds
		// another pair of nested calls.
		getUploadState();
	}
	
	/**
	 * The first progress message swaps the dialog for the inline bar. The float division gives 25
	 * for 1048576 of 4194304 bytes, and the result is capped at 100.
	 */
	private void uploadProgress() {
		if (layoutProgress.getVisibility() == View.GONE) {
			if (pd.isShowing()) {
				pd.dismiss();
			}
			layoutProgress.setVisibility(View.VISIBLE);
		}
		int progress = (int) ((uploadLen * 100L) / Float.valueOf(totalFileLen));
		if (progress > 100) {
			progress = 100;
		}
		pProgress.setProgress(progress);
		textProgress.setText(String.valueOf(progress) + "%");
	}
	
	/**
	 * Polls /gupload/check. It stores the reported server ip for commit and cancel, then either
	 * commits or sends the next slice.
	 */
	private void getUploadState() throws Exception {
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		String url = "http://" + upload_server_ip + "/gupload/check";
		url += "?upload_token=" + upload_token;
		HttpGet httpGet = new HttpGet(url);
		String strResult = null;
		
		HttpResponse response = httpClient.execute(httpGet);
		strResult = EntityUtils.toString(response.getEntity(), "utf-8");
		Log.i("filepath", "getUploadState response " + strResult);
		JSONObject jObj = new JSONObject(strResult);
		upload_server_id = jObj.getString("upload_server_ip");
		boolean isFinished = jObj.getBoolean("finished");
		
		synchronized (uploadThread.cancelFlag) {
			if (uploadThread.cancelFlag) {
				cancelUpload();
				return;
			}
		}
		
		if (isFinished) {
			commit();
		} else {
			uploadSlice();
		}
	}
	
	/**
	 * Posts the commit with the access token, client id, upload token and server ip. It reads
	 * video_id from the response and saves it through FileUtil.put under key youku_itemcode in the
	 * project's .info file. The save happens before the cancel check, so the id is kept even if
	 * the user already left.
	 */
	private void commit() throws Exception {
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpPost httpPost = new HttpPost("https://openapi.youku.com/v2/uploads/commit.json");
		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		String strResult = null;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("access_token", access_token));
		params.add(new BasicNameValuePair("client_id", UploadUtil.Youku_clientId));
		params.add(new BasicNameValuePair("upload_token", upload_token));
		params.add(new BasicNameValuePair("upload_server_ip", upload_server_id));
		UrlEncodedFormEntity form = new UrlEncodedFormEntity(params, HTTP.UTF_8);
		httpPost.setEntity(form);
		httpPost.setParams(httpParams);
		HttpResponse httpResponse = httpClient.execute(httpPost);
		strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		video_id = new JSONObject(strResult).getString("video_id");
		// 将优酷视频id保存至info文件
		FileUtil.put(projectName + ".info", "youku_itemcode", video_id);
		synchronized (uploadThread.cancelFlag) {
			if (uploadThread.cancelFlag) {
				cancelUpload();
				return;
			}
		}
		
		mHandler.sendEmptyMessage(SHARE_VIDEO);
	}
	
	/**
	 * Sends a cancel request with the current tokens. Errors are only printed, so callers always
	 * continue to their own return or back() call.
	 */
	private void cancelUpload() {
		try {
			Log.i("filepath", "cancelUpload");
			HttpClient httpClient = CustomerHttpClient.getHttpClient();
			String url = "https://openapi.youku.com/v2/uploads/cancel.json";
			url += "?access_token=" + access_token;
			url += "&client_id=" + UploadUtil.Youku_clientId;
			url += "&upload_token=" + upload_token;
			url += "&upload_server_ip=" + upload_server_id;
			HttpGet httpGet = new HttpGet(url);
			String strResult = null;
			
			HttpResponse response = httpClient.execute(httpGet);
			strResult = EntityUtils.toString(response.getEntity(), "utf-8");
			Log.i("filepath", "cancelUpload response " + strResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes the video id, file name, upload type "youku" and project name to ShareActivity, then
	 * closes this screen.
	 */
	private void shareVideo() {
		// 跳转到分享列表
		Intent intent = new Intent();
		intent.putExtra("videoItemCode", video_id);
		intent.putExtra("fileName", fileName);
		intent.putExtra("uploadType", "youku");
		intent.putExtra("projectName", projectName);
		intent.setClass(this, ShareActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 获取上传地址和参数
	 */
	public void getUploadInfo() throws Exception {
		// Computes the file's MD5 and size and sends them to create.json, with the URI-encoded
		// file name as title and file name. A response containing the marker code is reported as
		// DUPLICATED and upload_token stays unset. Otherwise the upload host from the response is
		// resolved through DNS into upload_server_ip.
		Log.i("filepath", filePath + " filename " + fileName);
		videoFile = new File(filePath);
		md5 = MD5FileUtil.getFileMD5String(videoFile);
		FileInputStream fis = new FileInputStream(videoFile);
		int fileLen = fis.available();
		
		String strResult = null;
		String url = "https://openapi.youku.com/v2/uploads/create.json?client_id="
				+ UploadUtil.Youku_clientId
				+ "&access_token="
				+ access_token
				+ "&title=" + Uri.encode(fileName) + "&tags=video&file_md5=" + md5 + "&file_name=" + Uri.encode(fileName) + "&file_size=" + fileLen;
		
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse = httpClient.execute(httpGet);
		strResult = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
		fis.close();
		if (strResult.contains("120010111")) {
			mHandler.sendEmptyMessage(DUPLICATED);
		} else {
			JSONObject json = new JSONObject(strResult);
			upload_token = json.getString("upload_token");
			upload_server_uri = json.getString("upload_server_uri");
			InetAddress serverAddress = InetAddress.getByName(upload_server_uri
					.trim());
			upload_server_ip = serverAddress.getHostAddress();
		}
	}
	
	/**
	 * Exchanges the authorization code using the client id and secret, with the same redirect_uri
	 * as the authorize URL. Any failure is only printed, so callers cannot tell whether
	 * access_token was updated.
	 */
	public void getAccessToken() {
		try {
			HttpClient httpClient = CustomerHttpClient.getHttpClient();
			HttpPost httpPost = new HttpPost("https://openapi.youku.com/v2/oauth2/token");
			HttpParams httpParams = httpClient.getParams();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("client_id",
					UploadUtil.Youku_clientId));
			params.add(new BasicNameValuePair("client_secret",
					UploadUtil.Youku_clientSecret));
			params.add(new BasicNameValuePair("grant_type",
					"authorization_code"));
			params.add(new BasicNameValuePair("code", code));
			params.add(new BasicNameValuePair("redirect_uri",
					"http://www.videoshare.example"));
			UrlEncodedFormEntity form = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			httpPost.setEntity(form);
			httpPost.setParams(httpParams);
			HttpConnectionParams.setSoTimeout(httpParams, 60000);
			HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			String strResult = EntityUtils.toString(httpResponse.getEntity(),
					"utf-8");
			access_token = new JSONObject(strResult).getString("access_token");
		} catch (Exception err) {
			System.out.println(err.toString());
		}
	}
	
	private String getCode(String url) {
		String result = "";
		Uri uri = Uri.parse(url);
		if ("www.videoshare.example".equalsIgnoreCase(uri.getHost())
				&& url.contains("code=") && url.contains("&state=")) {
			result = url.substring(url.indexOf("code=") + 5,
					url.indexOf("&state="));
		} else {
			result = "";
		}
		return result;
	}
	
	/**
	 * Leaves the first path segment as it is and encodes each later segment as GB2312, then
	 * replaces + with %20 so spaces survive. For example, /sdcard/my file.mp4 splits into "",
	 * "sdcard" and "my file.mp4", and becomes /sdcard/my%20file.mp4.
	 */
	public String encodeGB(String string) {
		// 转换中文编码
		String split[] = string.split("/");
		for (int i = 1; i < split.length; i++) {
			try {
				split[i] = URLEncoder.encode(split[i], "GB2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			split[0] = split[0] + "/" + split[i];
		}
		split[0] = split[0].replaceAll("\\+", "%20");// 处理空格
		return split[0];
	}
	
	/**
	 * Sets the cancel flag and finishes at once. The upload thread stops at its next check and
	 * sends the server-side cancel itself.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_back) {
			if (uploadThread != null) {
				synchronized (uploadThread.cancelFlag) {
					uploadThread.cancelFlag = true;
				}
			}
			finish();
		}
	}
	
	/**
	 * Same cancellation as the top back button, before the default back behaviour finishes the
	 * activity.
	 */
	@Override
	public void onBackPressed() {
		if (uploadThread != null) {
			synchronized (uploadThread.cancelFlag) {
				uploadThread.cancelFlag = true;
			}
		}
		
		super.onBackPressed();
	}
}
