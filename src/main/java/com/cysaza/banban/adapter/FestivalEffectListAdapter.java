/*
 * Fills the festival page's effect grid the same way as the general effect list, but with festival
 * layouts and button drawables and a FestivalItemProgressButton. It declares two view types, one
 * for animation rows and one for all others, so a recycled row always has the layout its holder
 * expects. Button state comes from the local database first, then from downloadProgress and the
 * isUnenabled flag set by setIsUnenabled. Clicks start a DownloadFestivalEfsTask. Missing GIF
 * previews are fetched on CustomAsyncTask.DUAL_THREAD_EXECUTOR rather than with plain execute().
 */
package com.cysaza.banban.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.FestivalActivity;
import com.cysaza.banban.asynctask.AsyncResThumbLoader;
import com.cysaza.banban.asynctask.CustomAsyncTask;
import com.cysaza.banban.asynctask.DownloadFestivalEfsTask;
import com.cysaza.banban.asynctask.DownloadGifTask;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.ui.FestivalItemProgressButton;
import com.cysaza.banban.ui.MyGifView;
import com.cysaza.banban.ui.ProgressButton;
import com.cysaza.banban.util.NetworkUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.util.List;

/**
 * @description 节日页面效果列表Adapter
 */
public class FestivalEffectListAdapter extends BaseAdapter {
	FestivalActivity festivalActivity;
	List<ResInfo> listRes;
	AsyncResThumbLoader resThumbLoader;
	/**
	 * When true, every item not yet stored locally is drawn as downloaded and disabled; it is read
	 * only in getView, so it takes effect on the next rebind.
	 */
	private boolean isUnenabled;

	public FestivalEffectListAdapter(FestivalActivity context, List<ResInfo> listRes) {
		this.festivalActivity = context;
		this.listRes = listRes;
		resThumbLoader = new AsyncResThumbLoader(festivalActivity);
	}

	@Override
	public int getCount() {

		// A null list reports zero items instead of failing.
		return listRes == null ? 0 : listRes.size();
	}

	@Override
	public Object getItem(int position) {

		return listRes.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Anime rows (type 1) and the others use different layouts, so each is recycled only as its own.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Animation resources map to view type 1 and all others to 0, both below the count of 2
		// returned above.
		return listRes.get(position).type == ResInfo.ANIM ? 1 : 0;
	}

	public void setPauseWork(boolean pauseWork) {
		resThumbLoader.setPauseWork(pauseWork);
	}

	/**
	 * @description 判断特效资源是否已经存在于本地
	 * @param resType
	 * @param id
	 * @return
	 */
	private boolean isResExistLocal(int resType, long id) {
		boolean isExist = false;
		// A new DBService is opened and closed on each call, once for every bound row.
		DBService db = new DBService(festivalActivity);
		if (resType == ResInfo.ANIM) {
			// anime
			isExist = db.isAnimeExistById(id);
		} else {
			// border, card and talk
			isExist = db.isPictureExistById(id);
		}
		db.close();
		return isExist;
	}

	/**
	 * @description 获取资源保存路径
	 * @param res
	 * @return
	 */
	private String getSavePath(ResInfo res) {
		// A type that matches no case returns this empty string.
		String savePath = "";
		int type = res.type;
		switch (type) {
		case ResInfo.ANIM:
			savePath = StorageUtil.DOWNLOAD_ANIME;
			break;
		case ResInfo.BORDER:
			savePath = StorageUtil.DOWNLOAD_BORDER;
			break;
		case ResInfo.STICKER:
			savePath = StorageUtil.DOWNLOAD_CARD;
			break;
		case ResInfo.WORD:
			savePath = StorageUtil.DOWNLOAD_TALK;
			break;
		}
		return savePath;
	}

	/**
	 * Changing the flag does not redraw rows by itself; the adapter must be rebound for rows
	 * already on screen to update.
	 */
	public void setIsUnenabled(boolean unenabled) {
		this.isUnenabled = unenabled;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResInfo resInfo = listRes.get(position);
		GridHolder gridHolder;

		// Type 1 rows use the festival anime layout and all others the festival image layout; the
		// view types hand back a recycled view of the same layout.
		if (resInfo.type != ResInfo.ANIM) {
			if (convertView == null) {
				convertView = View.inflate(festivalActivity, R.layout.festival_more_effect_gridview_item, null);
				gridHolder = new GridHolder();
				gridHolder.downloadImage = (ImageView) convertView.findViewById(R.id.download_image);
				gridHolder.downloadName = (TextView) convertView.findViewById(R.id.download_name);
				gridHolder.downloadBtn = (FestivalItemProgressButton) convertView.findViewById(R.id.download_res);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (GridHolder) convertView.getTag();
			}

		} else {
			if (convertView == null) {
				convertView = View.inflate(festivalActivity, R.layout.festival_anime_gridview_item, null);
				gridHolder = new GridHolder();
				gridHolder.gifView = (MyGifView) convertView.findViewById(R.id.download_anime);
				gridHolder.downloadName = (TextView) convertView.findViewById(R.id.download_name);
				gridHolder.downloadBtn = (FestivalItemProgressButton) convertView.findViewById(R.id.download_res);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (GridHolder) convertView.getTag();
			}
			// Clears the GIF left from the row's previous item before binding this one.
			gridHolder.gifView.clearMovie();
			gridHolder.gifView.setTag(R.string.fileIndex, resInfo.id);
		}
		// Stamps the button with this row's resource id for the click handler to read back.
		gridHolder.downloadBtn.setTag(R.string.fileIndex, resInfo.id);

		if (isResExistLocal(resInfo.type, resInfo.id)) {
			gridHolder.downloadBtn.setBackgroundResource(R.drawable.festival_download_disable);
			gridHolder.downloadBtn.setText(R.string.has_download);
			gridHolder.downloadBtn.setEnabled(false);

		} else{
			// For example, progress 0 with the flag off gives an enabled download button. Progress
			// 1, or the flag on, gives the disabled downloaded look. Any other progress with the
			// flag off leaves the button untouched, so an in-flight progress display survives a
			// rebind.
			if (resInfo.downloadProgress != 1 && !isUnenabled) {
				if (resInfo.downloadProgress == 0) {
					gridHolder.downloadBtn.setProgress(0);
					gridHolder.downloadBtn.setBackgroundResource(R.drawable.festival_download_btn);
					gridHolder.downloadBtn.setText(R.string.download);
					gridHolder.downloadBtn.setEnabled(true);
				}
			} else {
				gridHolder.downloadBtn.setBackgroundResource(R.drawable.festival_download_disable);
				gridHolder.downloadBtn.setText(R.string.has_download);
				gridHolder.downloadBtn.setEnabled(false);
			}
		}

		gridHolder.downloadName.setText(resInfo.name);
		// 下载按钮点击事件
		gridHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkConnected(festivalActivity)) {
					// 传过来的普通的资源固定的id == 对应的控件中的id 就去更新进度刷新ui
					long resid = Long.valueOf(v.getTag(R.string.fileIndex).toString());
					if (resInfo.id == resid) {
						// 如果一致 去开始下载
						DownloadFestivalEfsTask task = new DownloadFestivalEfsTask(festivalActivity, resInfo, getSavePath(resInfo),
								(FestivalItemProgressButton) v);
						task.execute();

						// Disabled at once so repeated taps cannot queue more downloads of the
						// same item.
						v.setEnabled(false);
					} else if (resInfo.downloadProgress == 1) {
						v.setBackgroundResource(R.drawable.festival_download_disable);
						((ProgressButton) v).setText(R.string.has_download);
						v.setEnabled(false);
					} else if (resInfo.downloadProgress == 0) {
						v.setBackgroundResource(R.drawable.festival_download_btn);
						((ProgressButton) v).setText(R.string.download);
						v.setEnabled(true);
					}

				} else {
					Toast.makeText(festivalActivity, R.string.no_network, Toast.LENGTH_LONG).show();
				}

			}
		});
		if (resInfo.type != ResInfo.ANIM) {
			// Detaches the old drawable's callback before the loader sets a new thumbnail.
			Drawable downloadImage = gridHolder.downloadImage.getDrawable();
			if (downloadImage != null) {
				downloadImage.setCallback(null);
			}
			resThumbLoader.loadResThumbFromNet(resInfo, gridHolder.downloadImage);
		} else {
			gridHolder.gifView.invalidate();
			// 设置GIF路径
			String gifPath = getGifPathFromDB(resInfo.id);
			File file = new File(gifPath);
			// The stored path is used only when it is non-empty and the file exists; otherwise the
			// GIF is downloaded.
			if (!TextUtils.isEmpty(gifPath) && file.exists()) {
				gridHolder.gifView.setGifPath(gifPath);
			} else {
				// 网络获取
				DownloadGifTask task = new DownloadGifTask(festivalActivity, gridHolder.gifView, resInfo);
				// Runs on the dual-thread executor defined by CustomAsyncTask instead of the
				// default one used by execute().
				task.executeOnExecutor(CustomAsyncTask.DUAL_THREAD_EXECUTOR);
			}

		}
		return convertView;
	}

	/**
	 * @description 从数据库获取Gif路径
	 * @param id
	 * @return 返回Gif路径
	 */
	private String getGifPathFromDB(long id) {
		DBService db = new DBService(festivalActivity);
		String gifPath = db.getGifPathById(id);
		db.close();
		return gifPath;
	}

	/**
	 * Row view cache; only one of downloadImage and gifView is set, depending on the row's layout.
	 */
	class GridHolder {
		MyGifView gifView;
		ImageView downloadImage;
		TextView downloadName;
		FestivalItemProgressButton downloadBtn;
	}

}
