/*
 * Downloads a festival pack as one zip, unpacks it, files each .efs member into a border, anime,
 * sticker or talk folder, and records the ids in the database. doInBackground writes the zip into
 * DOWNLOAD_ZIP_PATH, unzips it into its "temp" subfolder and returns a map of the pack's ids,
 * which is empty for the ALL type. errCode carries any failure on to onPostExecute. On the UI
 * thread onPostExecute disables the button, copies each new member and has the activity parse it,
 * inserts the ids and then empties the zip folder. The button's runtime class decides how progress
 * and failure are shown.
 */
package com.cysaza.banban.asynctask;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.FestivalActivity;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.ui.FestivalAllProgressButton;
import com.cysaza.banban.ui.FestivalCategoryProgressButton;
import com.cysaza.banban.util.StorageUtil;
import com.cysaza.banban.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 节日专区下载异步任务
 * 
 */

public class DownloadFestivalEfsCategeryTask extends AsyncTask<Void, Float, HashMap<Integer, String>> {

	private FestivalActivity mFestivalAct;
	/** 下载的连接 */
	private String mUrl;
	/** 按钮 */
	private Button mProgressBtn;

	/** 错误码 */
	private int errCode;

	/** 所有的需要下载的id */
	private int[] mIds;

	/**
	 * Per-type id lists for the ALL type, keyed by ResInfo.ANIM, BORDER, STICKER and WORD.
	 */
	private HashMap<Integer, ArrayList<Integer>> mAllIds;

	private int mType;

	/**
	 * Built in doInBackground and returned as the task's result; keys are the pack's ids and every
	 * value is an empty string.
	 */
	private HashMap<Integer, String> resNames;

	/**
	 * 下载专辑
	 *
	 * 
	 * @param url
	 *            下载路径
	 * @param ids
	 *            id数组
	 * @param progressBtn
	 *            进度按钮
	 * @param type
	 *            类型
	 * @param allIds
	 *            所有资源（下载全部）
	 */
	public DownloadFestivalEfsCategeryTask(FestivalActivity refAct, String url, int[] ids, Button progressBtn, int type, HashMap<Integer, ArrayList<Integer>> allIds) {
		mFestivalAct = refAct;
		this.mUrl = url;
		this.mProgressBtn = progressBtn;
		this.mType = type;
		// Only one id source is kept, chosen by type: mAllIds for ALL and mIds for any other type,
		// so later code tests mType before reading either.
		if (mType == ResInfo.ALL) {
			mAllIds = allIds;
		} else {
			this.mIds = ids;
		}
	}

	@Override
	protected void onProgressUpdate(Float... values) {
		// Progress is drawn only for the two festival button classes; any other Button ignores it.
		// A fraction of 0.5 becomes setProgress(50).
		if (mProgressBtn instanceof FestivalAllProgressButton) {
			((FestivalAllProgressButton) mProgressBtn).setProgress((int) (values[0] * 100));
		} else if (mProgressBtn instanceof FestivalCategoryProgressButton) {
			((FestivalCategoryProgressButton) mProgressBtn).setProgress((int) (values[0] * 100));
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected HashMap<Integer, String> doInBackground(Void... params) {
		resNames = new HashMap<Integer, String>();
		// Failures map to errCode as in the other download tasks: 1 bad URL, 2 protocol, 3 file
		// not found, 5 socket, 4 other IO errors.
		try {
			String url = mUrl;

			if (url.startsWith("www")) {
				url = "http://" + url;
			}

			File zipDir = new File(StorageUtil.DOWNLOAD_ZIP_PATH);
			if (!zipDir.exists()) {
				zipDir.mkdirs();
			}
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			File file = new File(zipDir.getAbsolutePath() + "/" + fileName);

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
				// The fraction is only published; no resource object keeps it.
				publishProgress((float) appendLength / connectLength);
			}
			is.close();
			// The zip is unpacked into "temp" under the zip folder, and onPostExecute lists
			// exactly that folder, so the two paths must stay in step.
			fos.close();

			// 解压下载的压缩包到temp目录
			ZipUtil.upZipFile(file, zipDir.getAbsolutePath() + "/temp");
			// the pack's ids, recorded as downloaded in onPostExecute
			if (mType != ResInfo.ALL) {
				// The ids are added only after both the download and the unzip succeed, so a
				// failed run returns an empty map.
				for (int id : mIds) {
					resNames.put(id, "");
				}
			}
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
	protected void onPostExecute(HashMap<Integer, String> result) {
		// The try covers the whole post step. A member whose id part is not a number makes
		// Integer.valueOf throw NumberFormatException, and every later step is then skipped,
		// including the inserts, closing the service and clearing the zip folder.
		try {
			super.onPostExecute(result);
			Log.i("efs", "onPost " + result);
			if (errCode == 0) {
				// 修改资源按钮的样式
				mProgressBtn.setBackgroundResource(R.drawable.festival_download_disable);
				mProgressBtn.setText(R.string.has_download);
				mProgressBtn.setEnabled(false);

				mFestivalAct.unEnabledAdapter(mType);
				// 下载成功，更新数据库
				DBService service = new DBService(mFestivalAct);
				// Only direct children of temp ending in ".efs" are handled. The name prefix picks
				// the target: Princess goes to the border folder, Paster to the card folder and
				// Label to the talk folder, each checked against the picture table, while
				// Animation goes to the anime folder and is checked against the anime table.
				File[] childFiles = new File(StorageUtil.DOWNLOAD_ZIP_PATH + "/temp").listFiles();
				for (File child : childFiles) {
					String childStr = child.getName();
					// 查看子文件类型
					if (child.isFile() && childStr.endsWith(".efs")) {
						// 边框
						if (childStr.startsWith("Princess")) {
							// 复制到指定目录，边框类型
							String idStr = childStr.substring(childStr.lastIndexOf("-") + 1, childStr.lastIndexOf("."));
							// The id is the text between the last '-' and the last '.', e.g.
							// "Princess-27.efs" gives "27", which is also the copied file's name.
							int id = Integer.valueOf(idStr);
							// A member is copied and parsed only when its id is not yet stored.
							// The inserts run after this loop, so this check sees the database as
							// it was before the pack was recorded.
							if (!service.isPictureExistById(id)) {
								File borderFile = new File(StorageUtil.DOWNLOAD_BORDER + File.separator + idStr);
								if (!borderFile.getParentFile().exists()) {
									borderFile.getParentFile().mkdirs();
								}
								if (!borderFile.exists()) {
									borderFile.createNewFile();
								}
								InputStream inStream = new FileInputStream(child); // 读入原文件
								FileOutputStream fs = new FileOutputStream(borderFile.getAbsolutePath());
								int byteread = 0; // 读取的字节数
								// The member is copied byte for byte to the target, and
								// parseEfsFile then reads it from that folder using a ResInfo that
								// holds only a type, the id and an empty name.
								byte[] buffer = new byte[1444];
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
								inStream.close();
								fs.close();
								ResInfo resInfo = new ResInfo();
								resInfo.type = ResInfo.BORDER;
								resInfo.id = id;
								resInfo.name = "";
								mFestivalAct.parseEfsFile(resInfo, StorageUtil.DOWNLOAD_BORDER);
							}
						}
						// 动画
						if (childStr.startsWith("Animation")) {
							// 复制到指定目录，动画类型
							String idStr = childStr.substring(childStr.lastIndexOf("-") + 1, childStr.lastIndexOf("."));
							int id = Integer.valueOf(idStr);
							// Animation members alone are checked against the anime table.
							if (!service.isAnimeExistById(id)) {
								File animFile = new File(StorageUtil.DOWNLOAD_ANIME + File.separator + idStr);
								if (!animFile.getParentFile().exists()) {
									animFile.getParentFile().mkdirs();
								}
								if (!animFile.exists()) {
									animFile.createNewFile();
								}
								Log.i("file", "animFile " + animFile.getAbsolutePath());
								InputStream inStream = new FileInputStream(child); // 读入原文件
								FileOutputStream fs = new FileOutputStream(animFile.getAbsolutePath());
								int byteread = 0; // 读取的字节数
								byte[] buffer = new byte[1444];
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
								inStream.close();
								fs.close();
								ResInfo resInfo = new ResInfo();
								resInfo.type = ResInfo.ANIM;
								resInfo.id = id;
								resInfo.name = "";
								mFestivalAct.parseEfsFile(resInfo, StorageUtil.DOWNLOAD_ANIME);
							}
						}
						// 图片
						if (childStr.startsWith("Paster")) {
							// 复制到指定目录，贴纸类型
							String idStr = childStr.substring(childStr.lastIndexOf("-") + 1, childStr.lastIndexOf("."));
							int id = Integer.valueOf(idStr);
							if (!service.isPictureExistById(id)) {
								File stickerFile = new File(StorageUtil.DOWNLOAD_CARD + File.separator + idStr);
								if (!stickerFile.getParentFile().exists()) {
									stickerFile.getParentFile().mkdirs();
								}
								if (!stickerFile.exists()) {
									stickerFile.createNewFile();
								}
								InputStream inStream = new FileInputStream(child); // 读入原文件
								FileOutputStream fs = new FileOutputStream(stickerFile.getAbsolutePath());
								int byteread = 0; // 读取的字节数
								byte[] buffer = new byte[1444];
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
								inStream.close();
								fs.close();
								ResInfo resInfo = new ResInfo();
								resInfo.type = ResInfo.STICKER;
								resInfo.id = id;
								resInfo.name = "";
								mFestivalAct.parseEfsFile(resInfo, StorageUtil.DOWNLOAD_CARD);
							}
						}
						// 文字
						if (childStr.startsWith("Label")) {
							// 复制到指定目录，对话类型
							String idStr = childStr.substring(childStr.lastIndexOf("-") + 1, childStr.lastIndexOf("."));
							int id = Integer.valueOf(idStr);
							if (!service.isPictureExistById(id)) {
								File wordFile = new File(StorageUtil.DOWNLOAD_TALK + File.separator + idStr);
								if (!wordFile.getParentFile().exists()) {
									wordFile.getParentFile().mkdirs();
								}
								if (!wordFile.exists()) {
									wordFile.createNewFile();
								}
								InputStream inStream = new FileInputStream(child); // 读入原文件
								FileOutputStream fs = new FileOutputStream(wordFile.getAbsolutePath());
								int byteread = 0; // 读取的字节数
								byte[] buffer = new byte[1444];
								while ((byteread = inStream.read(buffer)) != -1) {
									fs.write(buffer, 0, byteread);
								}
								inStream.close();
								fs.close();
								ResInfo resInfo = new ResInfo();
								resInfo.type = ResInfo.WORD;
								resInfo.id = id;
								resInfo.name = "";
								mFestivalAct.parseEfsFile(resInfo, StorageUtil.DOWNLOAD_TALK);
							}
						}

					}

				}

				// 插入已下载数据库
				Iterator<Map.Entry<Integer, String>> iter = result.entrySet().iterator();
				// For a single-type pack, each id is inserted into the anime table when the type
				// is ANIM and into the picture table otherwise, skipping ids already present. For
				// ALL the map is empty, so this loop inserts nothing.
				while (iter.hasNext()) {
					Map.Entry<Integer, String> entry = iter.next();
					Integer key = entry.getKey();
					String value = entry.getValue();

					if (mType != ResInfo.ALL) {
						ResInfo resInfo = new ResInfo();
						resInfo.id = key;
						resInfo.name = "";

						if (mType == ResInfo.ANIM) {
							// 动画
							if (!service.isAnimeExistById(key)) {
								// 没有插入过才插入
								service.insertAnimeId(resInfo);
							}

						} else {
							// 画册
							if (!service.isPictureExistById(key)) {
								service.insertPictureId(resInfo);
							}

						}
					}

				}
				// 支持下载所有
				if (mType == ResInfo.ALL) {
					// For ALL, the four lists are recorded instead: anime ids go to the anime
					// table, and border, sticker and word ids go to the picture table, each with
					// its type set and only when not yet present.
					for (int id : mAllIds.get(ResInfo.ANIM)) {
						// 动画reinsert
						if (!service.isAnimeExistById(id)) {
							ResInfo resInfo = new ResInfo();
							resInfo.type = ResInfo.ANIM;
							resInfo.id = id;
							resInfo.name = "";
							service.insertAnimeId(resInfo);
						}
					}
					for (int id : mAllIds.get(ResInfo.BORDER)) {
						// 边框reinsert
						if (!service.isPictureExistById(id)) {
							ResInfo resInfo = new ResInfo();
							resInfo.type = ResInfo.BORDER;
							resInfo.id = id;
							resInfo.name = "";
							service.insertPictureId(resInfo);
						}
					}
					for (int id : mAllIds.get(ResInfo.STICKER)) {
						// 贴纸reinsert
						if (!service.isPictureExistById(id)) {
							ResInfo resInfo = new ResInfo();
							resInfo.type = ResInfo.STICKER;
							resInfo.id = id;
							resInfo.name = "";
							service.insertPictureId(resInfo);
						}
					}
					for (int id : mAllIds.get(ResInfo.WORD)) {
						// 对话reinsert
						if (!service.isPictureExistById(id)) {
							ResInfo resInfo = new ResInfo();
							resInfo.type = ResInfo.WORD;
							resInfo.id = id;
							resInfo.name = "";
							service.insertPictureId(resInfo);
						}
					}
				}

				service.close();

				// Removes everything under the zip folder, including the zip and temp. A
				// directory's direct children are deleted first, since File.delete only removes an
				// empty directory.
				File[] files = new File(StorageUtil.DOWNLOAD_ZIP_PATH).listFiles();
				for (File f : files) {
					if (f.isDirectory()) {
						File[] filechildren = f.listFiles();
						for (File file : filechildren) {
							file.delete();
						}
					}
					f.delete();
				}

			} else {
				// On failure the button returns to its starting look according to its runtime
				// class, with progress reset to 0 and the button re-enabled; a plain Button keeps
				// its state.
				if (mProgressBtn instanceof FestivalCategoryProgressButton) {
					((FestivalCategoryProgressButton) mProgressBtn).setProgress(0);
					mProgressBtn.setBackgroundResource(R.drawable.festival_categery_download_btn);
					mProgressBtn.setText(R.string.festival_download_category);
					mProgressBtn.setEnabled(true);
					mProgressBtn.invalidate();
				} else if (mProgressBtn instanceof FestivalAllProgressButton) {
					((FestivalAllProgressButton) mProgressBtn).setProgress(0);
					mProgressBtn.setBackgroundResource(R.drawable.festival_downloadall_btn);
					mProgressBtn.setText(R.string.festival_download_all);
					mProgressBtn.setEnabled(true);
					mProgressBtn.invalidate();
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
