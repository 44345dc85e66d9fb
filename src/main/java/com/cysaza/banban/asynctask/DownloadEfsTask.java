/*
 * Downloads one resource file in the background into a given folder, streaming it to disk and
 * reporting the fraction received. doInBackground fetches and writes the file and leaves a code in
 * errcode when something fails. onProgressUpdate and onPostExecute then run on the UI thread,
 * reading errcode and the button's fileIndex tag, so the button reflects this download only while
 * its tag still holds this resource's id. On success the id is recorded in the anime or picture
 * table, and a "download_finish" broadcast carries the save path and the resource.
 */
package com.cysaza.banban.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.ui.ProgressButton;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;

/**
 * efs异步下载
 * 
 */

public class DownloadEfsTask extends AsyncTask<Void, Float, Void> {

	private Context mContext;
	/** 下载的资源 */
	private ResInfo mResInfo;
	/** 文件保存路径 */
	private String mSavePath;
	/** 按钮 */
	private ProgressButton mProgressBtn;

	/** 错误码 */
	private int errcode;

	public DownloadEfsTask(Context context, ResInfo resInfo, String savePath, ProgressButton progressBtn) {
		mContext = context;
		mResInfo = resInfo;
		mSavePath = savePath;
		mProgressBtn = progressBtn;
	}

	@Override
	protected void onProgressUpdate(Float... values) {
		// The button's fileIndex tag holds the id of the resource it currently shows; progress is
		// drawn only when that id matches this task's resource, e.g. a fraction of 0.37 becomes
		// setProgress(37).
		if (mResInfo.id == Long.valueOf(mProgressBtn.getTag(R.string.fileIndex).toString())) {
			mProgressBtn.setProgress((int) (values[0] * 100));
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected Void doInBackground(Void... params) {
		// errcode stays 0 only when the whole stream was written; otherwise it is 1 for a bad URL,
		// 2 for a protocol error, 3 for file not found, 5 for a socket error and 4 for any other
		// IO error, the narrower exceptions being caught ahead of IOException.
		try {
			String url = mResInfo.downloadUrl;
			if (url.startsWith("www")) {
				url = "http://" + url;
			}

			File saveDir = new File(mSavePath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			File file = new File(saveDir.getAbsolutePath() + "/" + mResInfo.name);
			// The target's canonical path must lie under the canonical save folder plus a
			// separator; a name such as "../x" resolves outside it, and the IOException sets
			// errcode 4 before any connection is opened.
			String basePath = saveDir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid file name: " + mResInfo.name);
			}

			if (file.exists()) {
				file.delete();
			}

			URL downloadUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestProperty("Connection", "Keep-Alive");// 设置webService
																// 连接方式为持续连接
			conn.setRequestMethod("POST");
			InputStream is = conn.getInputStream();
			int length = 0;
			int connectLength = conn.getContentLength();
			OutputStream fos = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			/** 当前写入到下载文件中的长度 */
			int appendLength = 0;
			while (true) {
				length = is.read(buffer);
				if (length == -1) {
					break;
				}
				fos.write(buffer, 0, length);
				appendLength += length;
				Log.i("totalLength", connectLength + "  appendLength " + appendLength);
				// The fraction is bytes written over the reported length, e.g. 2048 of 8192 gives
				// 0.25; the same value is kept in mResInfo.downloadProgress, where it outlives
				// this task.
				publishProgress((float) appendLength / connectLength);
				mResInfo.downloadProgress = (float) appendLength / connectLength;
			}
			is.close();
			fos.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			errcode = 1;
		} catch (ProtocolException e) {
			e.printStackTrace();
			errcode = 2;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errcode = 3;
		} catch (SocketException e) {
			errcode = 5;
		} catch (IOException e) {
			e.printStackTrace();
			errcode = 4;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.i("efs", "onPost");
		// A finished download is recorded and announced even when the button now shows another
		// resource; only the button's look waits on the match.
		boolean shown = mResInfo.id == Long.valueOf(mProgressBtn.getTag(R.string.fileIndex).toString());
		// Everything below depends on errcode staying 0 through doInBackground.
		if (errcode == 0) {
			// 下载成功，更新数据库
			DBService service = new DBService(mContext);
			if (mResInfo.type == ResInfo.ANIM) {
				// 插入动画
				service.insertAnimeId(mResInfo);
			} else {
				// 插入画册
				service.insertPictureId(mResInfo);
			}
			service.close();

			if (shown) {
				// 是当前需要显示的则更新: 修改资源按钮的样式
				mProgressBtn.setBackgroundResource(R.drawable.download_disable_normal);
				mProgressBtn.setText(R.string.has_download);
				mProgressBtn.setEnabled(false);
			}

			// 发送下载完的广播
			Intent finishDownload = new Intent("download_finish");
			finishDownload.putExtra("savePath", mSavePath);
			finishDownload.putExtra("resInfo", mResInfo);
			mContext.sendBroadcast(finishDownload);
		} else if (shown) {
			// 下载失败，恢复按钮状态
			Toast.makeText(mContext, R.string.download_fail, Toast.LENGTH_SHORT).show();
			// The stored fraction is reset together with the bar, and only when the button still
			// shows this resource.
			mResInfo.downloadProgress = 0;
			mProgressBtn.setProgress(0);
			mProgressBtn.setBackgroundResource(R.drawable.download_press);
			mProgressBtn.setText(R.string.download);
			mProgressBtn.setEnabled(true);
			mProgressBtn.invalidate();
		}
	}

}
