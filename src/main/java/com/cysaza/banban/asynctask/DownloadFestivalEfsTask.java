/*
 * Downloads a single festival resource into a given folder, under a file named after its id. On
 * the UI thread it then records the resource in the database and hands it to the activity's
 * parseEfsFile. doInBackground streams the body to disk, publishes the received fraction and sets
 * errCode on failure. The item button's fileIndex tag decides whether progress and the finished or
 * failed look are drawn. The insert and the parsing happen whenever errCode is 0.
 */
package com.cysaza.banban.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.FestivalActivity;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.ui.FestivalItemProgressButton;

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
 * 节日专区下载异步任务
 * 
 */

public class DownloadFestivalEfsTask extends AsyncTask<Void, Float, String> {

	private FestivalActivity mFestivalAct;
	/** 下载的资源 */
	private ResInfo mResInfo;
	/** 文件保存路径 */
	private String mSavePath;
	/** 按钮 */
	private FestivalItemProgressButton mProgressBtn;

	/** 错误码 */
	private int errCode;

	public DownloadFestivalEfsTask(FestivalActivity refAct, ResInfo resInfo, String savePath, FestivalItemProgressButton progressBtn) {
		mFestivalAct = refAct;
		mResInfo = resInfo;
		mSavePath = savePath;
		mProgressBtn = progressBtn;
	}

	@Override
	protected void onProgressUpdate(Float... values) {
		// Progress is drawn only while the button's tag still holds this resource's id; a fraction
		// of 0.8 becomes setProgress(80).
		if (mResInfo.id == Long.valueOf(mProgressBtn.getTag(R.string.fileIndex).toString())) {
			mProgressBtn.setProgress((int) (values[0] * 100));
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected String doInBackground(Void... params) {
		// Always returned as this empty string; onPostExecute only logs it.
		String resNames = "";
		// Failures map to errCode: 1 bad URL, 2 protocol, 3 file not found, 5 socket, 4 other IO
		// errors.
		try {
			String url = mResInfo.downloadUrl;
			if (url.startsWith("www")) {
				url = "http://" + url;
			}

			File saveDir = new File(mSavePath);
			if (!saveDir.exists()) {
				saveDir.mkdirs();
			}
			// The file is named after the resource id, e.g. id 42 is saved as "42" inside the save
			// folder; parseEfsFile later gets the same resource and folder.
			File file = new File(saveDir.getAbsolutePath() + "/" + mResInfo.id);
			Log.i("download", "file path " + file.getAbsolutePath());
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
			Log.i("festival", "total length " + connectLength);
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
				// Bytes written over the reported length, e.g. 4096 of 16384 gives 0.25, which is
				// published and also kept on the resource.
				publishProgress((float) appendLength / connectLength);
				mResInfo.downloadProgress = (float) appendLength / connectLength;
			}

			is.close();
			fos.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			errCode = 1;
		} catch (ProtocolException e) {
			e.printStackTrace();
			errCode = 2;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			errCode = 3;
		} catch (SocketException e) {
			errCode = 5;
		} catch (IOException e) {
			e.printStackTrace();
			errCode = 4;
		}
		return resNames;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Log.i("efs", "onPost " + result);
		// A finished download is recorded and parsed even when the button now shows another
		// resource; only the button's look waits on the match.
		boolean shown = mResInfo.id == Long.valueOf(mProgressBtn.getTag(R.string.fileIndex).toString());
		// On success the id is inserted and the service closed before parseEfsFile runs, and
		// parsing happens whether or not the button still shows this resource.
		if (errCode == 0) {
			// 下载成功
			DBService service = new DBService(mFestivalAct);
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
				mProgressBtn.setBackgroundResource(R.drawable.festival_download_disable);
				mProgressBtn.setText(R.string.has_download);
				mProgressBtn.setEnabled(false);
			}

			// 解析文件
			mFestivalAct.parseEfsFile(mResInfo, mSavePath);
		} else if (shown) {
			// 下载失败，恢复按钮状态
			mResInfo.downloadProgress = 0;
			// On failure nothing is recorded or parsed; the stored fraction and the button are
			// reset only when the button still shows this resource.
			mProgressBtn.setProgress(0);
			mProgressBtn.setBackgroundResource(R.drawable.download_press);
			mProgressBtn.setText(R.string.download);
			mProgressBtn.setEnabled(true);
			mProgressBtn.invalidate();
		}
	}

}
