/*
 * Builds the frame-border picker strip of the edit screen: text labels in border_linear, each
 * sitting over a thumbnail button in border_group. It follows the same flow as the animation
 * strip. The constructor fills the static fields; setFrameBottom lays out a "more" button, the
 * first built-in, the downloads found under StorageUtil.EFS_BORDER, then the other built-ins;
 * parseEfsToFrameBottom inserts one new download at index 2; releaseRes empties everything. Unlike
 * the animation strip, each button hands a single image path to addFrame, and download ids are
 * stored through insertPictureId.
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

public class BorderManager {
	float screenDensity;
	/**
	 * Static so that the static parseEfsToFrameBottom and the click listeners can reach the
	 * activity; each new BorderManager replaces it.
	 */
	static FiveEditActivity fiveEditActivity;
	static RadioGroup border_group;
	/**
	 * Children line up with border_group, so label n sits over button n.
	 */
	static LinearLayout border_linear;
	/**
	 * Each entry is [image file name without extension, thumbnail path, image path], refilled on
	 * every scan.
	 */
	public static List<ArrayList<String>> downloadBorderInfo;
	/**
	 * Label size 75x15 dp with 5 dp left and right margins.
	 */
	static LinearLayout.LayoutParams ll;
	/**
	 * Button size 75x50 dp with 5 dp margins on all sides.
	 */
	static RadioGroup.LayoutParams rl;
	/**
	 * Collects each name passed to parseEfsToFrameBottom that produced a button.
	 */
	static List<String> addNames = new ArrayList<String>();

	/**
	 * Resets the shared download list and looks both views up again, which is needed after
	 * releaseRes has set them to null.
	 */
	public BorderManager(FiveEditActivity fiveEditActivity, float screenDensity) {
		BorderManager.fiveEditActivity = fiveEditActivity;
		this.screenDensity = screenDensity;
		downloadBorderInfo = new ArrayList<ArrayList<String>>();
		ll = new LinearLayout.LayoutParams((int) (75 * screenDensity),
				(int) (15 * screenDensity));
		ll.setMargins((int) (5 * screenDensity), 0,
				(int) (5 * screenDensity), 0);

		rl = new RadioGroup.LayoutParams((int) (75 * screenDensity),
				(int) (50 * screenDensity));
		rl.setMargins((int) (5 * screenDensity), (int) (5 * screenDensity),
				(int) (5 * screenDensity), (int) (5 * screenDensity));

		border_linear = (LinearLayout) fiveEditActivity.findViewById(R.id.border_linear);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 10;

		init();
	}
	/**
	 * Afterwards both view fields are null until a new BorderManager is built.
	 */
	public void releaseRes() {
		if (border_group != null) {
			border_group.removeAllViews();
			border_group = null;
		}
		if (border_linear != null) {
			border_linear.removeAllViews();
			border_linear = null;
		}
		for (int i = 0; i < downloadBorderInfo.size(); i++) {
			downloadBorderInfo.get(i).clear();
		}
		downloadBorderInfo.clear();
		addNames.clear();
	}
	/**
	 * Sets a static field from the instance, so the latest BorderManager decides which group the
	 * static methods use.
	 */
	private void init() {
		border_group = (RadioGroup) fiveEditActivity.findViewById(R.id.border_group);
	}
	/**
	 * Unchecks the selected button without removing any.
	 */
	public void clear() {
		if (border_group != null) {
			border_group.clearCheck();
		}
	}
	/**
	 * Rescans the folder, then takes the first entry whose full stored name occurs in eedName,
	 * with no "_" trimming; the name "wood" matches eedName "wood_7". With no match the list stays
	 * empty and nothing is added.
	 */
	public static synchronized void parseEfsToFrameBottom(String eedName) {
		searchDownloadBorder();
		ArrayList<String> addList = new ArrayList<String>();
		for (ArrayList<String> tempList : downloadBorderInfo) {
			if (eedName.contains(tempList.get(0))) {
				addList = tempList;
				break;
			}
		}
		if (addList.size() == 3) {
			addNames.add(eedName);
			TextView border_name = new TextView(fiveEditActivity);
			border_name.setLayoutParams(ll);
			border_name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			// Shows the name as stored, while setFrameBottom cuts it at its last "_".
			border_name.setText(addList.get(0));
			border_name.setTextColor(Color.BLACK);
			border_name.setTextSize(12f);
			// Index 2 puts the item after the "more" entry and the first built-in; this needs
			// setFrameBottom to have run first.
			border_linear.addView(border_name, 2);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundDrawable(Drawable.createFromPath(addList.get(1)));
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			final String addImagePath = addList.get(2);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The stored image path goes to addFrame unchanged.
					fiveEditActivity.addFrame(addImagePath);
				}
			});
			border_group.addView(rb, 2);
		}
	}

	/**
	 * Appends to whatever the views already hold, so calling it twice shows every item twice.
	 */
	public void setFrameBottom() {
		TextView more_name = new TextView(fiveEditActivity);
		more_name.setLayoutParams(ll);
		more_name.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		more_name.setText(R.string.more_effects);
		more_name.setTextColor(Color.BLACK);
		more_name.setTextSize(12f);
		border_linear.addView(more_name);
		RadioButton more_radio = new RadioButton(fiveEditActivity);
		more_radio.setLayoutParams(rl);
		more_radio.setBackgroundResource(R.drawable.more_download);
		Bitmap bitmap = BitmapWrapper.createBitmap((int) (75 * screenDensity),
				(int) (50 * screenDensity), Bitmap.Config.ARGB_4444);
		more_radio.setButtonDrawable(new BitmapDrawable(bitmap));
		more_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a connection, only a toast is shown.
				if (NetworkUtil.isNetworkConnected(fiveEditActivity)) {
					Intent intent = new Intent();
					intent.putExtra("effectTitle",
							fiveEditActivity.getString(R.string.frame_border));
					intent.putExtra("type", ResInfo.BORDER);
					intent.putExtra("flag", 2);
					intent.setClass(fiveEditActivity, EffectListActivity.class);
					fiveEditActivity.startActivity(intent);

				} else {
					Toast.makeText(fiveEditActivity, R.string.no_network,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		border_group.addView(more_radio);
		// 添加下载的边框
		searchDownloadBorder();
		// Only built-in index 0 goes before the downloads; its button passes null to addFrame.
		for (int i = 0; i < 1; i++) {
			TextView border_name = new TextView(fiveEditActivity);
			border_name.setLayoutParams(ll);
			border_name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			border_name.setText(CommonData.frame_names[i]);
			border_name.setTextColor(Color.BLACK);
			border_name.setTextSize(12f);

			border_linear.addView(border_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundResource(CommonData.frames[i]);
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fiveEditActivity.addFrame(null);
				}
			});
			border_group.addView(rb);
		}
		// Walks the scan results from last to first, so buttons appear in reverse listing order.
		for (int i = downloadBorderInfo.size() - 1; i >= 0; i--) {
			String goods_id_String = downloadBorderInfo.get(i).get(2);
			long goods_id = -1;
			String goods_name = "";
			// The id is the numeric suffix of the image's parent folder. ".../wood_7/wood.png"
			// gives name "wood" and id 7. A non-numeric suffix gives no id.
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
			// Only an id that parsed is stored, through insertPictureId rather than the animation
			// table.
			if (goods_id != -1) {
				ResInfo resInfo = new ResInfo();
				resInfo.id = goods_id;
				resInfo.name = goods_name;
				DBService dbService = new DBService(fiveEditActivity);
				dbService.insertPictureId(resInfo);
				dbService.close();
			}
			// The label is the image name cut at its last "_".
			String temp_name = downloadBorderInfo.get(i).get(0);
			if (temp_name.contains("_")) {
				temp_name = temp_name.substring(0, temp_name.lastIndexOf("_"));
			}
			TextView border_name = new TextView(fiveEditActivity);
			border_name.setLayoutParams(ll);
			border_name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			border_name.setText(temp_name);
			border_name.setTextColor(Color.BLACK);
			border_name.setTextSize(12f);
			border_linear.addView(border_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundDrawable(Drawable.createFromPath(downloadBorderInfo.get(i).get(1)));
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			// The path is copied out now, since a later scan refills the list.
			final String addImagePath = downloadBorderInfo.get(i).get(2);
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fiveEditActivity.addFrame(addImagePath);
				}
			});
			border_group.addView(rb);
		}

		// The remaining built-ins, from index 1, follow the downloads.
		for (int i = 1; i < CommonData.frame_names.length; i++) {
			TextView border_name = new TextView(fiveEditActivity);
			border_name.setLayoutParams(ll);
			border_name.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			border_name.setText(CommonData.frame_names[i]);
			border_name.setTextColor(Color.BLACK);
			border_name.setTextSize(12f);
			border_linear.addView(border_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundResource(CommonData.frames[i]);
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			// The path is built from the name alone; the name "wood" gives
			// FRAME_ROOT_PATH/wood.png, and whether that file exists is not checked here.
			final String path = StorageUtil.FRAME_ROOT_PATH + File.separator
					+ CommonData.frame_names[i] + ".png";
			rb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fiveEditActivity.addFrame(path);
				}
			});
			border_group.addView(rb);
		}

	}
	/*
	 * search border from efs
	 */
	private static void searchDownloadBorder() {
		// Expects EFS_BORDER/<item>/ to hold a thumbnail file and a subfolder with the frame
		// image. Plain files directly under EFS_BORDER are skipped. Each scan lists them afresh.
		downloadBorderInfo.clear();
		// A missing EFS_BORDER folder leaves the list empty.
		File borderFolder = new File(StorageUtil.EFS_BORDER);
		if (borderFolder.exists()) {
			File[] borders = borderFolder.listFiles();
			if (borders != null && borders.length != 0) {
				for (File borderItemFolder : borders) {
					ArrayList<String> borderItemInfo = new ArrayList<String>();
					String imageName = "";
					String thumbNailPath = "";
					String imagePath = "";
					File[] borderItemFolderBodys = borderItemFolder.listFiles();
					// skip plain files lying next to the item folders
					if (borderItemFolderBodys == null) {
						continue;
					}
					for (File tempBody : borderItemFolderBodys) {
						// Any plain file becomes the thumbnail; when there are several, the last
						// one listed wins.
						if (tempBody.isFile()) {
							thumbNailPath = tempBody.getAbsolutePath();
						} else {
							// Only the first listed entry of each subfolder is read, and the name
							// is set only when that entry ends in ".png".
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
					// The fixed order name, thumbnail, image path is what other methods read as
					// indexes 0, 1 and 2.
					borderItemInfo.add(imageName);
					borderItemInfo.add(thumbNailPath);
					borderItemInfo.add(imagePath);
					// An item missing any of the three parts is not listed and gets no button.
					if (!"".equals(imageName) && !"".equals(thumbNailPath)
							&& !"".equals(imagePath)) {
						downloadBorderInfo.add(borderItemInfo);
					}
				}
			}

		}
	}
}
