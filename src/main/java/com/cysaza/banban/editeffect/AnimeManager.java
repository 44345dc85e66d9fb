/*
 * Builds the animation picker strip of the edit screen. The strip is a row of text labels in one
 * LinearLayout, each sitting over a thumbnail button in a RadioGroup, and both views are looked up
 * from the FiveEditActivity given to the constructor. The constructor must run first, since it
 * fills the static fields (activity, layout params, download list) that the static methods read.
 * setAnimeBottom builds the strip in this order: a "more" button, the first built-in entry, the
 * downloads found by scanning StorageUtil.EFS_ANIME, then the remaining built-ins.
 * parseEfsToAnimeBottom later inserts one newly found download at position 2, and releaseRes
 * empties the views and lists and drops the view references.
 */
package com.cysaza.banban.editeffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.EffectListActivity;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.util.BitmapWrapper;
import com.cysaza.banban.util.CommonData;
import com.cysaza.banban.util.NetworkUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AnimeManager {
	/**
	 * Scale from dp to pixels; a density of 2.0 gives 150x100 px buttons.
	 */
	private float screenDensity;
	/**
	 * Static so that the static parseEfsToAnimeBottom and the click listeners can reach the
	 * activity; each new AnimeManager replaces it.
	 */
	private static FiveEditActivity fiveEditActivity;
	private static RadioGroup anime_group;
	/**
	 * Children line up with anime_group, so label n sits over button n; both methods that add
	 * items keep the same index for each pair.
	 */
	static LinearLayout anime_linear;
	/**
	 * Each entry is [first frame's file name without extension, thumbnail path, first frame path],
	 * refilled on every scan.
	 */
	public static List<ArrayList<String>> downloadAnimeInfo;
	/**
	 * Label size 75x15 dp with 5 dp left and right margins, shared by every label.
	 */
	static LinearLayout.LayoutParams ll;
	/**
	 * Button size 75x50 dp with 5 dp margins on all sides, shared by every button.
	 */
	static RadioGroup.LayoutParams rl;
	/**
	 * Collects each name passed to parseEfsToAnimeBottom that produced a button.
	 */
	static List<String> addNames = new ArrayList<String>();

	/**
	 * Replaces downloadAnimeInfo, so any list from an earlier instance is dropped. Pixel sizes are
	 * cut by the int cast; at density 1.5, 75 dp becomes 112 px.
	 */
	public AnimeManager(FiveEditActivity fiveEditActivity, float screenDensity) {
		AnimeManager.fiveEditActivity = fiveEditActivity;
		this.screenDensity = screenDensity;
		downloadAnimeInfo = new ArrayList<ArrayList<String>>();
		ll = new LinearLayout.LayoutParams((int) (75 * screenDensity),
				(int) (15 * screenDensity));
		ll.setMargins((int) (5 * screenDensity), 0,
				(int) (5 * screenDensity), 0);

		rl = new RadioGroup.LayoutParams((int) (75 * screenDensity),
				(int) (50 * screenDensity));
		rl.setMargins((int) (5 * screenDensity),
				(int) (5 * screenDensity), (int) (5 * screenDensity),
				(int) (5 * screenDensity));

		anime_linear = (LinearLayout) fiveEditActivity.findViewById(R.id.anime_linear);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 10;
		anime_group = (RadioGroup) fiveEditActivity.findViewById(R.id.anime_group);
	}
	/**
	 * Unchecks the selected button but keeps every button in place.
	 */
	public void clear() {
		if (anime_group != null) {
			anime_group.clearCheck();
		}

	}
	/**
	 * Afterwards both view fields are null, so the build methods need a new AnimeManager to look
	 * the views up again.
	 */
	public void releaseRes() {
		if (anime_group != null) {
			anime_group.removeAllViews();
			anime_group = null;
		}
		if (anime_linear != null) {
			anime_linear.removeAllViews();
			anime_linear = null;
		}
		// Empties each inner list as well as the outer one.
		for (int i = 0; i < downloadAnimeInfo.size(); i++) {
			downloadAnimeInfo.get(i).clear();
		}
		downloadAnimeInfo.clear();
		addNames.clear();
	}
	/**
	 * Rescans the folder, then takes the first entry whose name, cut at its last "_", occurs in
	 * eedName. For example, frame name "rain_001" becomes "rain", which matches eedName "rain_42".
	 * With no match, addList stays the empty new list.
	 */
	public static synchronized void parseEfsToAnimeBottom(String eedName) {
		searchDownloadAnime();
		ArrayList<String> addList = new ArrayList<String>();
		for (ArrayList<String> tempList : downloadAnimeInfo) {
			String temp_name = tempList.get(0);
			if (temp_name.contains("_")) {
				temp_name = temp_name.substring(0, temp_name.lastIndexOf("_"));
			}
			if (eedName.contains(temp_name)) {
				addList = tempList;
				break;
			}
		}
		// Every scanned entry holds exactly three strings, so a size of 3 means a match was found.
		if (addList.size() == 3) {
			addNames.add(eedName);
			TextView anime_name = new TextView(fiveEditActivity);
			anime_name.setLayoutParams(ll);
			anime_name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			String temp = addList.get(0);
			if (temp.contains("_")) {
				temp = temp.substring(0, temp.lastIndexOf("_"));
			}
			anime_name.setText(temp);
			anime_name.setTextColor(Color.BLACK);
			anime_name.setTextSize(12f);
			// Index 2 places the item after the "more" entry and the first built-in, ahead of
			// older downloads. This needs at least two children, which setAnimeBottom adds first.
			anime_linear.addView(anime_name, 2);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundDrawable(Drawable.createFromPath(addList.get(1)));
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			final String addImagePath = addList.get(2);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cuts the first frame path at its last "_" and appends a %03d pattern, so
					// ".../rain_001.png" becomes ".../rain_%03d.png?begin=0".
					String animePath = addImagePath.substring(0, addImagePath.lastIndexOf("_"));
					animePath += "_%03d.png?begin=0";

					fiveEditActivity.addAnime(animePath);
				}
			});
			anime_group.addView(rb, 2);

		}
	}

	/**
	 * Appends to whatever the views already hold, so calling it twice shows every item twice. It
	 * must run before parseEfsToAnimeBottom, whose insert at index 2 relies on these first
	 * entries.
	 */
	public void setAnimeBottom() {
		TextView more_name = new TextView(fiveEditActivity);
		more_name.setLayoutParams(ll);
		more_name.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		more_name.setText(R.string.more_effects);
		more_name.setTextColor(Color.BLACK);
		more_name.setTextSize(12f);
		anime_linear.addView(more_name);
		RadioButton more_radio = new RadioButton(fiveEditActivity);
		more_radio.setLayoutParams(rl);
		more_radio.setBackgroundResource(R.drawable.more_download);
		Bitmap bitmap = BitmapWrapper.createBitmap((int) (75 * screenDensity),
				(int) (50 * screenDensity), Bitmap.Config.ARGB_4444);
		more_radio.setButtonDrawable(new BitmapDrawable(bitmap));
		more_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection, only a toast is shown and no screen opens.
				if (NetworkUtil.isNetworkConnected(fiveEditActivity)) {
					Intent intent = new Intent();
					intent.putExtra("type", ResInfo.ANIM);
					intent.putExtra("flag", 2);
					intent.putExtra("effectTitle",
							fiveEditActivity.getString(R.string.anime));
					intent.setClass(fiveEditActivity, EffectListActivity.class);
					fiveEditActivity.startActivity(intent);
				} else {
					Toast.makeText(fiveEditActivity, R.string.no_network,
							Toast.LENGTH_LONG).show();
				}

			}
		});
		anime_group.addView(more_radio);
		// 添加下载的动画
		searchDownloadAnime();
		// Only built-in index 0 goes before the downloads; its button passes null to addAnime.
		for (int i = 0; i < 1; i++) {
			TextView item_name = new TextView(fiveEditActivity);
			item_name.setLayoutParams(ll);
			item_name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			item_name.setText(CommonData.anime_names[i]);
			item_name.setTextColor(Color.BLACK);
			item_name.setTextSize(12f);

			anime_linear.addView(item_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundResource(CommonData.animes[i]);
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fiveEditActivity.addAnime(null);
				}
			});
			anime_group.addView(rb);
		}
		// 添加下载的动画
		for (int i = downloadAnimeInfo.size() - 1; i >= 0; i--) {
			// The id comes from the first frame's path, not from the thumbnail.
			String goods_id_String = downloadAnimeInfo.get(i).get(2);
			long goods_id = -1;
			String goods_name = "";
			// The id comes from the folder that holds the frame. "/x/item/rain_42/rain_001.png"
			// gives name "rain" and id 42. A part after "_" that is not numeric gives no id.
			if (goods_id_String.contains("_")
					&& goods_id_String.contains("/")) {
				goods_id_String = goods_id_String.substring(0, goods_id_String.lastIndexOf("/"));
				if (goods_id_String.contains("/")) {
					goods_id_String = goods_id_String.substring(goods_id_String.lastIndexOf("/") + 1);
					if (goods_id_String.contains("_")) {
						goods_name = goods_id_String.substring(0, goods_id_String.lastIndexOf("_"));
						try {
							goods_id = Long.parseLong(goods_id_String.substring(goods_id_String.lastIndexOf("_") + 1));
						} catch (NumberFormatException e) {
						}
					}
				}
			}
			// Only an id that parsed is stored through insertAnimeId, with one DBService opened
			// and closed per item.
			if (goods_id != -1) {
				ResInfo resInfo = new ResInfo();
				resInfo.id = goods_id;
				resInfo.name = goods_name;
				DBService dbService = new DBService(fiveEditActivity);
				dbService.insertAnimeId(resInfo);
				dbService.close();
			}
			// The label is the first frame name cut at its last "_", the same trim used when
			// matching in parseEfsToAnimeBottom.
			String temp_name = downloadAnimeInfo.get(i).get(0);
			if (temp_name.contains("_")) {
				temp_name = temp_name.substring(0, temp_name.lastIndexOf("_"));
			}
			TextView anime_name = new TextView(fiveEditActivity);
			anime_name.setLayoutParams(ll);
			anime_name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			anime_name.setText(temp_name);
			anime_name.setTextColor(Color.BLACK);
			anime_name.setTextSize(12f);
			anime_linear.addView(anime_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundDrawable(Drawable.createFromPath(downloadAnimeInfo.get(i).get(1)));
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			final String addImagePath = downloadAnimeInfo.get(i).get(2);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String animePath = addImagePath.substring(0, addImagePath.lastIndexOf("_"));
					animePath += "_%03d.png?begin=0";
					fiveEditActivity.addAnime(animePath);
				}
			});
			anime_group.addView(rb);
		}

		// The remaining built-ins, from index 1, follow the downloads.
		for (int i = 1; i < CommonData.anime_names.length; i++) {
			TextView item_name = new TextView(fiveEditActivity);
			item_name.setLayoutParams(ll);
			item_name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			item_name.setText(CommonData.anime_names[i]);
			item_name.setTextColor(Color.BLACK);
			item_name.setTextSize(12f);

			anime_linear.addView(item_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundResource(CommonData.animes[i]);
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			// Each built-in name maps to a folder under ANIME_ROOT_PATH.
			File animeFolder = new File(StorageUtil.ANIME_ROOT_PATH
					+ "/" + CommonData.anime_names[i]);
			String addImagePath;
			// The folder's first listed entry is resolved now, while the strip is built, and
			// reused on every click.
			addImagePath = animeFolder.listFiles()[0].getAbsolutePath();
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String animePath = addImagePath.substring(0, addImagePath.lastIndexOf("_"));
					animePath += "_%03d.png?begin=0";

					fiveEditActivity.addAnime(animePath);
				}
			});
			anime_group.addView(rb);
		}
	}
	/*
	 * search anime from efs
	 */
	private static void searchDownloadAnime() {
		// Expects EFS_ANIME/<item>/ to hold a thumbnail file and a subfolder of frames. Plain
		// files directly under EFS_ANIME list as null and are skipped. Each scan lists them afresh.
		downloadAnimeInfo.clear();
		// A missing EFS_ANIME folder leaves the list empty.
		File animeFolder = new File(StorageUtil.EFS_ANIME);
		if (animeFolder.exists()) {
			File[] animes = animeFolder.listFiles();
			if (animes != null && animes.length != 0) {
				for (File animeItemFolder : animes) {
					ArrayList<String> animeItemInfo = new ArrayList<String>();
					String imageName = "";
					String thumbNailPath = "";
					String imagePath = "";
					File[] animeItemFolderBodys = animeItemFolder.listFiles();
					// skip plain files lying next to the item folders
					if (animeItemFolderBodys == null) {
						continue;
					}
					for (File tempBody : animeItemFolderBodys) {
						// Any plain file in the item folder becomes the thumbnail; when there are
						// several, the last one listed wins.
						if (tempBody.isFile()) {
							thumbNailPath = tempBody.getAbsolutePath();
						} else {
							// Only the first listed entry of each subfolder is read. The name is
							// set only for a ".png" file, so a frame of another type leaves the
							// name empty and the item is skipped below.
							File[] imageFile = tempBody.listFiles();
							if (imageFile != null && imageFile.length != 0
									&& imageFile[0].isFile()) {
								imagePath = imageFile[0].getAbsolutePath();
								if (imagePath.endsWith(".png")) {
									imageName = imagePath.substring(
											imagePath.lastIndexOf("/") + 1,
											imagePath.lastIndexOf("."));
								}
							}
						}
					}
					// The fixed order name, thumbnail, frame path is what other methods read as
					// indexes 0, 1 and 2.
					animeItemInfo.add(imageName);
					animeItemInfo.add(thumbNailPath);
					animeItemInfo.add(imagePath);
					// An item missing any of the three parts is not listed and gets no button.
					if (!"".equals(imageName) && !"".equals(thumbNailPath)
							&& !"".equals(imagePath)) {
						downloadAnimeInfo.add(animeItemInfo);
					}
				}
			}

		}
	}
}
