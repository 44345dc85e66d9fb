/*
 * Fills a grid of downloadable effect resources, such as animations, borders, stickers and word
 * images. Each row shows a name, a preview and a download button. getView first picks a layout by
 * resource type and fills a holder. It then sets the button from the local database and the item's
 * downloadProgress. A click starts a DownloadEfsTask that writes to the type's storage folder.
 * Animation previews come from a GIF file already recorded in the database, or else from a
 * DownloadGifTask. Other previews go through the shared thumbnail loader, which setPauseWork can
 * hold back while the grid scrolls.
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
import com.cysaza.banban.activity.EffectListActivity;
import com.cysaza.banban.asynctask.AsyncResThumbLoader;
import com.cysaza.banban.asynctask.DownloadEfsTask;
import com.cysaza.banban.asynctask.DownloadGifTask;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.ui.MyGifView;
import com.cysaza.banban.ui.ProgressButton;
import com.cysaza.banban.util.NetworkUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.util.List;

public class EffectListGridViewAdapter extends BaseAdapter {

	/**
	 * Used as the Context for inflation, database access, toasts and the download tasks.
	 */
	EffectListActivity mContext;
	List<ResInfo> listRes;
	/**
	 * One loader is shared by all rows, so pausing it affects every pending thumbnail.
	 */
	AsyncResThumbLoader resThumbLoader;

	public EffectListGridViewAdapter(EffectListActivity context, List<ResInfo> listRes) {
		this.mContext = context;
		this.listRes = listRes;
		// Logs each resource name once when the adapter is built; an empty list logs nothing.
		for (int i = 0; i < listRes.size(); i++) {
			System.out.println("--name->>" + listRes.get(i).name);
		}
		resThumbLoader = new AsyncResThumbLoader(mContext);
	}

	@Override
	public int getCount() {

		return listRes.size();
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
	 * Forwards the flag to the thumbnail loader only; GIF and resource downloads are not paused.
	 */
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
		// A new DBService is opened and closed on each call, and getView calls this once for every
		// row it binds.
		DBService db = new DBService(mContext);
		// Animations are looked up in the anime records and every other type in the picture
		// records.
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

	private String getSavePath(ResInfo res) {
		// A type that matches no case returns this empty string as the save path.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ResInfo resInfo = listRes.get(position);
		System.out.println("--listRes->>" + listRes.size() );
		GridHolder gridHolder;

		// Non-animation rows get the image layout with an ImageView; animation rows get the GIF
		// layout, so only one of downloadImage and gifView is set in a holder.
		if (resInfo.type != ResInfo.ANIM) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.more_effect_gridview_item, null);
				gridHolder = new GridHolder();
				gridHolder.downloadImage = (ImageView) convertView.findViewById(R.id.download_image);
				gridHolder.downloadName = (TextView) convertView.findViewById(R.id.download_name);
				gridHolder.downloadBtn = (ProgressButton) convertView.findViewById(R.id.download_res);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (GridHolder) convertView.getTag();
			}

		} else {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.anime_gridview_item, null);
				gridHolder = new GridHolder();
				gridHolder.gifView = (MyGifView) convertView.findViewById(R.id.download_anime);
				gridHolder.downloadName = (TextView) convertView.findViewById(R.id.download_name);
				gridHolder.downloadBtn = (ProgressButton) convertView.findViewById(R.id.download_res);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (GridHolder) convertView.getTag();
			}
			// Clears any GIF left from the row's previous item before the new one is bound.
			gridHolder.gifView.clearMovie();
			gridHolder.gifView.setTag(R.string.fileIndex, resInfo.id);
		}
		// Stamps the button with this row's resource id; the click handler reads it back.
		gridHolder.downloadBtn.setTag(R.string.fileIndex, resInfo.id);

		// A resource already stored locally always shows as downloaded, whatever its progress
		// value.
		if (isResExistLocal(resInfo.type, resInfo.id)) {
			gridHolder.downloadBtn.setBackgroundResource(R.drawable.download_disable_normal);
			gridHolder.downloadBtn.setText(R.string.has_download);
			gridHolder.downloadBtn.setEnabled(false);
		} else if (resInfo.downloadProgress == 1) {
			gridHolder.downloadBtn.setBackgroundResource(R.drawable.download_disable_normal);
			gridHolder.downloadBtn.setText(R.string.has_download);
			gridHolder.downloadBtn.setEnabled(false);
		} else if (resInfo.downloadProgress == 0) {
			gridHolder.downloadBtn.setProgress(0);
			gridHolder.downloadBtn.setBackgroundResource(R.drawable.download_press);
			gridHolder.downloadBtn.setText(R.string.download);
			gridHolder.downloadBtn.setEnabled(true);
		}

		gridHolder.downloadName.setText(resInfo.name);
		// 下载按钮点击事件
		gridHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkConnected(mContext)) {
					// 传过来的普通的资源固定的id == 对应的控件中的id 就去更新进度刷新ui
					long resid = Long.valueOf(v.getTag(R.string.fileIndex).toString());
					if (resInfo.id == resid) {
						// 如果一致 去开始下载
						DownloadEfsTask task = new DownloadEfsTask(mContext, resInfo, getSavePath(resInfo),
								(ProgressButton) v);
						task.execute();

						// Disabled at once so a second tap cannot start another task for the same
						// item.
						v.setEnabled(false);
					} else if (resInfo.downloadProgress == 1) {
						v.setBackgroundResource(R.drawable.download_disable_normal);
						((ProgressButton) v).setText(R.string.has_download);
						v.setEnabled(false);
					} else if (resInfo.downloadProgress == 0) {
						v.setBackgroundResource(R.drawable.download_press);
						((ProgressButton) v).setText(R.string.download);
						v.setEnabled(true);
					}

				} else {
					// With no network, the only result of a click is this toast; button state is
					// unchanged.
					Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_LONG).show();
				}

			}
		});
		if (resInfo.type != ResInfo.ANIM) {
			// Detaches the previous drawable's callback before the loader supplies a new image for
			// this view.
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
			if (!TextUtils.isEmpty(gifPath) && file.exists() ) {
				gridHolder.gifView.setGifPath(gifPath);
			} else {
				// 网络获取
				DownloadGifTask task = new DownloadGifTask(mContext, gridHolder.gifView, resInfo);
				// Started with plain execute(), unlike the executor used by the festival adapter.
				task.execute();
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
		// Like isResExistLocal, this opens and closes its own DBService for each lookup.
		DBService db = new DBService(mContext);
		String gifPath = db.getGifPathById(id);
		db.close();
		return gifPath;
	}

	
	/**
	 * Caches a row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	class GridHolder {
		MyGifView gifView;
		ImageView downloadImage;
		TextView downloadName;
		ProgressButton downloadBtn;

	}

}
