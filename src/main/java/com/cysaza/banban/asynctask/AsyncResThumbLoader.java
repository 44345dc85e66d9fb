/*
 * Shows thumbnails of downloadable resources in ImageViews. loadResThumbFromNet first looks up a
 * saved local path in the database and, if the file exists, decodes it on the calling thread.
 * Otherwise it puts a ResAsyncDrawable placeholder in the view and starts a ResFetcher, which
 * downloads the thumbnail, writes it as a PNG under the download directory and records that path,
 * so later calls find the image locally. Resources of type ANIM are not fetched, and their views
 * keep the placeholder. setPauseWork(true) holds fetchers before they download until it is cleared
 * or they are cancelled.
 */
package com.cysaza.banban.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.cysaza.banban.R;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

@SuppressLint("NewApi")
public class AsyncResThumbLoader {
	class ResFetcher extends CustomAsyncTask<Void, Void, BitmapDrawable> {
		ImageView iv;
		ResInfo resInfo;

		public ResFetcher(ImageView iv, ResInfo resInfo) {
			this.iv = iv;
			this.resInfo = resInfo;
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			// Wait here if work is paused and the task is not cancelled
			synchronized (mPauseWorkLock) {
				// Rechecked in a loop; onCancelled notifies the lock, so a cancelled waiter
				// leaves.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			Bitmap newBitmap = null;
			BitmapDrawable drawable = null;
			// ANIM resources skip the download and return null, so the placeholder stays.
			if (resInfo.type != ResInfo.ANIM) {
				// fetch the thumbnail from the network
				newBitmap = BitmapUtil.getBitmapFromUrl(resInfo.resThumb);
				// If the download yields a null bitmap, compress below throws and the catch turns
				// that into a null result.
				drawable = new BitmapDrawable(mResources, newBitmap);
				// 下载的图片存储图片到本地
				File rootDir = new File(
						StorageUtil.PICTURE_DOWNLOAD);
				// Whether the directories were created is not checked here; a failure shows up
				// when the stream is opened and is caught below.
				if (!rootDir.getParentFile().exists()) {
					rootDir.getParentFile().mkdirs();
				}
				if (!rootDir.exists()) {
					rootDir.mkdirs();
				}
				File file = new File(StorageUtil.PICTURE_DOWNLOAD,
						resInfo.name + ".png");
				try {
					// The file name is built from resInfo.name, so separators or dot segments in
					// it could point outside the directory; such a name is rejected before
					// anything is written.
					if (!isInsideDir(rootDir, file)) {
						throw new IOException("Invalid resource name: "
								+ resInfo.name);
					}
					FileOutputStream fos = new FileOutputStream(file);
					try {
						// PNG is lossless, so the quality value of 100 has no effect.
						newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					} finally {
						fos.close();
					}
					// The path is recorded only after the write succeeds, so a failed write leaves
					// no database entry.
					DBService service = new DBService(mContext);
					service.insertPicturePath(resInfo, file.getAbsolutePath());
					service.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including a rejected name, discards the downloaded image
					// instead of showing it unsaved.
					drawable = null;
				}
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			super.onPostExecute(result);

			// If cancel was called on this task then we're done
			if (isCancelled()) {
				result = null;
			}
			// Applied only while the view still shows this task's placeholder; a view reused for
			// another resource belongs to a different task.
			ImageView imageView = getAttachedResImageView();

			if (result != null && imageView != null) {
				imageView.setImageDrawable(result);
			}
		}

		@Override
		protected void onCancelled(BitmapDrawable result) {
			super.onCancelled(result);
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}

		private ImageView getAttachedResImageView() {
			final ImageView imageView = iv;
			final ResFetcher bitmapWorkerTask = getResBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}
	};

	/**
	 * 自定义bitmapDrawable类
	 */
	private static class ResAsyncDrawable extends BitmapDrawable {
		/**
		 * Held weakly so the drawable on screen does not keep the task reachable.
		 */
		private final WeakReference<ResFetcher> bitmapWorkerTaskReference;

		public ResAsyncDrawable(Resources res, Bitmap bitmap,
				ResFetcher bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<ResFetcher>(
					bitmapWorkerTask);
		}

		public ResFetcher getResBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * 返回当前imageView对应的线程
	 * 
	 * @param imageView
	 * @return
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		// Compares canonical paths, which resolve dot segments and links, and the added separator
		// stops a sibling such as pics2 from matching pics. Example: dir /x/pics and name ../a
		// give /x/a.png, which does not start with /x/pics/ and is rejected.
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	private static ResFetcher getResBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof ResAsyncDrawable) {
				final ResAsyncDrawable asyncDrawable = (ResAsyncDrawable) drawable;
				return asyncDrawable.getResBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * 描述 该图片是否要加载 如果原来已经在加载同一个资源 就不要重新加载
	 * 
	 * @param url
	 *            图片路径
	 * @param imageView
	 *            需要被设置图片的ImageView
	 * @return 需要重新加载这张图片为true 不需要加载为false
	 */
	public static boolean cancelResPotentialWork(String url, ImageView imageView) {
		final ResFetcher bitmapWorkerTask = getResBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			// A pending task counts as the same work when its thumbnail URL matches, whatever its
			// id or name.
			final String bitmapData = bitmapWorkerTask.resInfo.resThumb;
			// If bitmapData is not yet set or it differs from the new data
			if (bitmapData == null || !bitmapData.equals(url)) {
				// Cancel previous task
				bitmapWorkerTask.cancel(true);

			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	private Context mContext;
	private Resources mResources;
	private Bitmap defaultBitmap;

	/** Used to pause work */
	private Object mPauseWorkLock = new Object();
	/** If set to true then work stops and waits on mPauseWorklock */
	private Boolean mPauseWork = false;

	/**
	 * Decodes the photo placeholder once per loader; every fetch from this loader shows it.
	 */
	public AsyncResThumbLoader(Context activity) {

		mContext = activity;
		mResources = activity.getResources();
		if (defaultBitmap == null || defaultBitmap.isRecycled()) {
			int defaultResId;
			defaultResId = R.drawable.default_photo_bg;
			defaultBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), defaultResId);
		}

	}

	/**
	 * 从数据库中查询已下载的本地图片路径
	 * 
	 * @param id
	 * @return
	 */
	private String getPicturePathFromDB(long id) {
		// Opens and closes a database connection on each lookup.
		DBService service = new DBService(mContext);
		String picturePath = service.getPicturePathById(id);
		service.close();
		return picturePath;
	}

	public void loadResThumbFromNet(ResInfo resInfo, ImageView iv) {
		// 首先到本地搜寻
		String picturePath = getPicturePathFromDB(resInfo.id);
		// check if available
		File file = new File(picturePath);
		// 本地的图片地址有，并且文件存在，加载本地的图片
		if (TextUtils.isEmpty(picturePath) || !file.exists()) {
			if (cancelResPotentialWork(resInfo.resThumb, iv)) {
				ResFetcher iFetcher = new ResFetcher(iv, resInfo);
				ResAsyncDrawable asyncDrawable = new ResAsyncDrawable(
						mResources, defaultBitmap, iFetcher);
				iv.setImageDrawable(asyncDrawable);
				iFetcher.executeOnExecutor(CustomAsyncTask.DUAL_THREAD_EXECUTOR);
			}

		} else {
			// Decodes on the calling thread at full size; an unreadable file gives a null bitmap
			// and an empty drawable.
			Bitmap bitmapLocal = BitmapFactory.decodeFile(picturePath);
			iv.setImageDrawable(new BitmapDrawable(mResources, bitmapLocal));
		}

	}

	/**
	 * false wakes every fetcher waiting on the lock.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}

	}

}
