/*
 * Loads thumbnails for pictures, videos and two work types into list-row ImageViews off the UI
 * thread, backed by a two-level cache. A load first checks an LruCache whose capacity is one
 * eighth of the heap, counted in kilobytes. It then checks a static soft-reference map that
 * receives every entry leaving the LruCache, and only when both miss does it start an
 * ImageFetcher. While that runs, the view shows an AsyncDrawable that holds a placeholder and a
 * weak link to its fetcher, so a later request for the same view can find that fetch and cancel it
 * if it is for another path. setPauseWork(true) holds fetchers at the start of doInBackground
 * until it is cleared or they are cancelled.
 */
package com.cysaza.banban.asynctask;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cysaza.banban.R;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.FileUtil;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 异步加载图片
 * 
 */
public class AsyncBitmapLoader {
	/**
	 * 异步加载图片的类
	 */
	class ImageFetcher extends CustomAsyncTask<Void, Void, BitmapDrawable> {
		/**
		 * The path is both the thumbnail source and the cache key, and type is the FileUtil code
		 * that picks the decoder. view is the row whose fileIndex tag is checked on completion,
		 * and pos is the position that tag must still equal.
		 */
		ImageView iv;
		String picPath;// Pic path
		int type;
		View view;
		int pos;

		public ImageFetcher(ImageView iv, String picPath, int type, View v,
				int pos) {
			this.iv = iv;
			this.picPath = picPath;
			this.type = type;
			view = v;
			this.pos = pos;
		}

		@Override
		protected BitmapDrawable doInBackground(Void... params) {
			// Wait here if work is paused and the task is not cancelled
			synchronized (mPauseWorkLock) {
				// Waits in a loop so that a wakeup while still paused goes back to waiting.
				// Cancellation ends the wait because onCancelled notifies the lock, and interrupts
				// are swallowed so the loop simply rechecks.
				while (mPauseWork && !isCancelled()) {
					try {
						mPauseWorkLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			Bitmap newBitmap = null;
			// The two work types decode at the video_width/video_height size read in the
			// constructor. Any other type code leaves newBitmap null, and the task returns null.
			if (type == FileUtil.PICTURE) {
				newBitmap = BitmapUtil.createPicThumb(mContext, picPath);
			} else if (type == FileUtil.VIDEO) {
				newBitmap = BitmapUtil.createVideoThumb(mContext, picPath);
			} else if (type == FileUtil.MYWORKPROJECT) {
				newBitmap = BitmapUtil.createPicThumb(mContext, picPath,
						firstPicWidth, firstPicHeight);
			} else if (type == FileUtil.MYWORKVIDEO) {
				newBitmap = BitmapUtil.createVideoThumb(mContext, picPath,
						firstPicWidth, firstPicHeight);
			}
			BitmapDrawable drawable = null;
			if (newBitmap == null) {
				drawable = null;
			} else {
				drawable = new BitmapDrawable(mResources, newBitmap);
				// The cache is filled on the background thread, so the result is stored even if
				// the task is later cancelled or its row now shows something else.
				bitmapCache.put(picPath, drawable);
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(BitmapDrawable result) {
			super.onPostExecute(result);
			// The tag holds the position the row currently shows; if the row was reused for
			// another position, pos differs and the result is dropped. The tag must be non-null
			// and parse as an int.
			int viewPos = Integer
					.valueOf(view.getTag(R.string.fileIndex).toString());
			// If cancel was called on this task then we're done
			if (isCancelled()) {
				result = null;
			}
			if (pos == viewPos && result != null) {
				iv.setImageDrawable(result);
			}
		}

		/**
		 * Returns iv only while the view's current drawable still points back to this task,
		 * otherwise null.
		 */
		private ImageView getAttachedImageView() {
			final ImageView imageView = iv;
			final ImageFetcher bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

		@Override
		protected void onCancelled(BitmapDrawable result) {
			// Wakes every paused fetcher; a cancelled one sees isCancelled and leaves, while the
			// others wait again if work is still paused.
			super.onCancelled(result);
			synchronized (mPauseWorkLock) {
				mPauseWorkLock.notifyAll();
			}
		}
	};

	/**
	 * 自定义bitmapDrawable类
	 * 
	 */
	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Held weakly so the drawable on screen does not keep the task reachable.
		 */
		private final WeakReference<ImageFetcher> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				ImageFetcher bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<ImageFetcher>(
					bitmapWorkerTask);
		}

		public ImageFetcher getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * 返回当前imageView对应的线程
	 * 
	 * @param imageView
	 * @return
	 */
	private static ImageFetcher getBitmapWorkerTask(ImageView imageView) {
		// Null for a null view or for any drawable that is not an AsyncDrawable, such as a cached
		// thumbnail already set.
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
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
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
		// Example: a view with a pending fetch for a.jpg asked to load b.jpg cancels that fetch
		// and returns true; asked again for a.jpg it returns false, so no duplicate task starts.
		final ImageFetcher bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.picPath;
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

	private Bitmap mDefaultWorkBitmap;
	/**
	 * Heap limit in kilobytes; a 64 MB heap gives 65536, so cacheSize is 8192 KB.
	 */
	private static int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);
	private static final int cacheSize = maxMemory
			/ 8;// 内存大小
	private static final int SOFT_CACHE_CAPACITY = 40;
	private int firstPicWidth;
	private int firstPicHeight;
	/**
	 * Capacity and sizeOf share the same unit, kilobytes.
	 */
	private LruCache<String, BitmapDrawable> bitmapCache = new LruCache<String, BitmapDrawable>(
			cacheSize) {
		// 条目被移出强引用缓存时，转存到软缓存中
		@Override
		protected void entryRemoved(boolean evicted, String key,
				BitmapDrawable oldValue, BitmapDrawable newValue) {
			// LruCache calls this for eviction and also for remove and replacement, so every entry
			// leaving the strong cache lands in the soft map.
			sSoftBitmapCache
					.put(key, new SoftReference<BitmapDrawable>(oldValue));
		}

		@Override
		protected int sizeOf(String key, BitmapDrawable value) {
			// Example: a 100x100 ARGB_8888 bitmap has 400 row bytes, and 400*100/1024 = 39 KB. A
			// bitmap under 1 KB, or a drawable with no bitmap, counts as 1 so it still uses
			// capacity.
			Bitmap bitValue = value.getBitmap();
			int bitmapSize = 1;
			if (bitValue != null) {
				bitmapSize = bitValue.getRowBytes() * bitValue.getHeight()
						/ 1024;
				// 当bitmap的Size值不足1k时特殊处理
				bitmapSize = bitmapSize == 0 ? 1 : bitmapSize;
			}
			return bitmapSize;
		}
	};
	/**
	 * 软缓存，当某个条目由于没有被引用而被强引用清理掉的时候，就会缓存到这里
	 */
	private static final Map<String, SoftReference<BitmapDrawable>> sSoftBitmapCache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<BitmapDrawable>>(
			SOFT_CACHE_CAPACITY, 0.75f, true) {
		@Override
		public SoftReference<BitmapDrawable> put(String key,
				SoftReference<BitmapDrawable> value) {
			return super.put(key, value);
		}

		// Access order plus this check make the map an LRU of at most 40 entries: each get moves
		// an entry to the end, and the put that brings the size to 41 drops the least recently
		// used one. It is synchronized because fetcher threads reach it through entryRemoved.
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, SoftReference<BitmapDrawable>> eldest) {
			if (size() > SOFT_CACHE_CAPACITY) {
				Log.v("tag", "Soft Reference limit , purge one");
				return true;
			}
			return false;
		}
	});

	/**
	 * The loadBitmap placeholder is decoded on first use and kept until recycled, so the type
	 * passed on the first call decides which placeholder later calls show.
	 */
	private Bitmap defaultBitmap;

	/** Used to pause work */
	private Object mPauseWorkLock = new Object();
	/** If set to true then work stops and waits on mPauseWorklock */
	private Boolean mPauseWork = false;

	/**
	 * Needs an Activity; the two work thumbnail dimensions it reads are used both by the fetcher
	 * and to scale the placeholder.
	 */
	public AsyncBitmapLoader(Activity context) {

		mContext = context;
		mResources = context.getResources();
		Log.i("async", "maxsize " + maxMemory + " cacheSize " + cacheSize);
		firstPicWidth = (int) mContext.getResources().getDimension(
				R.dimen.video_width);
		firstPicHeight = (int) mContext.getResources().getDimension(
				R.dimen.video_height);
		// Decodes the default placeholder once; if memory runs out it stays null and cells show none
		if (mDefaultWorkBitmap == null) {

			try {
				mDefaultWorkBitmap = BitmapFactory.decodeResource(mResources,
						R.drawable.work_default_bg);
				// Center-crops the placeholder to the work thumbnail size.
				mDefaultWorkBitmap = ThumbnailUtils.extractThumbnail(
						mDefaultWorkBitmap, firstPicWidth, firstPicHeight);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				mDefaultWorkBitmap = null;
			}
		}

	}

	/**
	 * 接受L1或者L2的缓存 开始加载图片
	 * 
	 * @param projectUrl
	 *            String 图片地址
	 * @param v
	 *            设置图片的控件，必须是ImageView
	 * @param pos
	 *            对应list中的position
	 * @param type
	 *            int 该图片的类型 图片 视频
	 */
	@SuppressLint("HandlerLeak")
	public void loadWorkBitmap(String projectUrl, View v, int pos, int type) {

		// Lookup order is strong cache, then soft cache, then a background fetch; a recycled
		// bitmap in either cache counts as a miss. v is cast, so it must be an ImageView.
		BitmapDrawable oldBitmapDrawable = bitmapCache.get(projectUrl);
		// 判断Item的缓存层是否还存在，并且不是被回收的bitmap
		if (oldBitmapDrawable != null) {
			Bitmap oldBitmapValue = oldBitmapDrawable.getBitmap();
			if (oldBitmapValue != null && !oldBitmapValue.isRecycled()) {
				((ImageView) v).setImageDrawable(oldBitmapDrawable);
				return;
			}
		}
		// 判断复用层是否已经回收，并且不是被回收的bitmap
		SoftReference<BitmapDrawable> softBitmapRef = sSoftBitmapCache
				.get(projectUrl);
		if (softBitmapRef != null) {
			BitmapDrawable softBitmapDrawable = softBitmapRef.get();
			if (softBitmapDrawable != null) {
				Bitmap softBitmap = softBitmapDrawable.getBitmap();
				if (softBitmap != null && !softBitmap.isRecycled()) {
					((ImageView) v).setImageDrawable(softBitmapDrawable);
					return;
				}
			}
		}

		// Here the same view is both the target and the row whose fileIndex tag onPostExecute
		// compares with pos.
		if (cancelPotentialWork(projectUrl, (ImageView) v)) {
			ImageFetcher iFetcher = new ImageFetcher((ImageView) v,
					projectUrl, type, v, pos);
			AsyncDrawable asyncDrawable = new AsyncDrawable(mResources,
					mDefaultWorkBitmap, iFetcher);
			((ImageView) v).setImageDrawable(asyncDrawable);
			iFetcher.executeOnExecutor(CustomAsyncTask.DUAL_THREAD_EXECUTOR);
		}
	}

	/**
	 * 接受L1或者L2的缓存 开始加载图片
	 * 
	 * @param imageUrl
	 *            String 图片地址
	 * @param type
	 *            int 该图片的类型 图片 视频
	 * @param iv
	 *            设置图片的控件
	 * @param v
	 *            布局View item
	 * @param position
	 *            对应list中的position
	 */
	@SuppressLint({ "HandlerLeak", "NewApi" })
	public void loadBitmap(String imageUrl, int type, ImageView iv, View v,
			int position) {

		// 判断bitmap是否在Item层缓存存在，且是否被回收
		BitmapDrawable oldBitmapDrawable = bitmapCache.get(imageUrl);
		if (oldBitmapDrawable != null) {
			Bitmap oldBitmap = oldBitmapDrawable.getBitmap();
			if (oldBitmap != null && !oldBitmap.isRecycled()) {
				iv.setImageDrawable(oldBitmapDrawable);
				return;
			}
		}

		// 判断bitmap是否在复用缓存层存在，且是否被回收
		SoftReference<BitmapDrawable> softBitmapRef = sSoftBitmapCache
				.get(imageUrl);
		if (softBitmapRef != null) {
			BitmapDrawable softBitmapDrawable = softBitmapRef.get();
			if (softBitmapDrawable != null) {
				Bitmap softBitmap = softBitmapDrawable.getBitmap();
				if (softBitmap != null && !softBitmap.isRecycled()) {
					iv.setImageDrawable(softBitmapDrawable);
					return;
				}
			}
		}

		// Any type other than PICTURE, including the work types, gets the video placeholder.
		if (defaultBitmap == null || defaultBitmap.isRecycled()) {
			int defaultResId;
			if (type == FileUtil.PICTURE) {
				defaultResId = R.drawable.default_photo_bg;
			} else
				defaultResId = R.drawable.default_video_bg;
			defaultBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), defaultResId);
		}
		// iv is the target and v the row whose tag onPostExecute compares with position; nothing
		// starts if iv already has a pending fetch for this URL.
		if (cancelPotentialWork(imageUrl, iv)) {
			ImageFetcher iFetcher = new ImageFetcher(iv, imageUrl, type, v,
					position);
			AsyncDrawable asyncDrawable = new AsyncDrawable(mResources,
					defaultBitmap, iFetcher);
			iv.setImageDrawable(asyncDrawable);
			iFetcher.executeOnExecutor(CustomAsyncTask.DUAL_THREAD_EXECUTOR);
		}
	}

	/**
	 * Tasks already past the wait are not affected, and false wakes every waiting fetcher.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseWorkLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseWorkLock.notifyAll();
			}
		}

	}

	/**
	 * 清除文件路径为filePaths中的图片信息
	 * 
	 * @param filePaths
	 */
	public void clearAll(List<String> filePaths) {

		// For each path, recycles the bitmap in both caches and drops the entries, so the next
		// load for that path fetches again.
		for (String s : filePaths) {
			BitmapDrawable recycleBitmap = bitmapCache.get(s);
			if (recycleBitmap != null) {
				Bitmap recycleValue = recycleBitmap.getBitmap();
				recycleValue.recycle();
				// remove triggers entryRemoved, which copies the entry into the soft map. The
				// block below then finds it with its bitmap already recycled, skips the recycle
				// and removes it.
				bitmapCache.remove(s);
			}

			SoftReference<BitmapDrawable> softDrawable = sSoftBitmapCache
					.get(s);
			if (softDrawable != null) {
				BitmapDrawable softDrawableRecy = softDrawable.get();
				if (softDrawableRecy != null) {
					Bitmap softBitmap = softDrawableRecy.getBitmap();
					if (softBitmap != null && !softBitmap.isRecycled()) {
						softBitmap.recycle();
					}
					// Removed only while the referent is still alive; a cleared reference stays in
					// the map until the LRU drops it.
					sSoftBitmapCache.remove(s);
				}

			}
		}

	}

}
