/*
 * Screen listing one festival's downloadable materials in four grids (animation, border, card,
 * chat box), with one download button per category and one for everything. onCreate reads the
 * festival from the intent and starts a background fetch through ResAPI. When the fetch returns,
 * the UI thread fills the grid adapters and disables any button whose items are all already in the
 * local database. Clicks start a DownloadFestivalEfsCategeryTask with a zip URL and a type number.
 * The numbers 1 to 4 (animation, border, card, chat) plus 5 (all) are shared by the allIds keys,
 * the task argument, unEnabledAdapter's tag and ResInfo.type.
 */
package com.cysaza.banban.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.adapter.FestivalEffectListAdapter;
import com.cysaza.banban.api.ResAPI;
import com.cysaza.banban.asynctask.DownloadFestivalEfsCategeryTask;
import com.cysaza.banban.bean.FestivalInfo;
import com.cysaza.banban.bean.FestivalResBean;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.efsparse.EfsParser;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.ui.FestivalAllProgressButton;
import com.cysaza.banban.ui.FestivalCategoryProgressButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 节点素材界面
 */
@SuppressLint("ShowToast")
public class FestivalActivity extends Activity implements View.OnClickListener {
	// 节日实体类
	FestivalInfo festival;
	// 装载从服务器拉取素材信息的实体类
	FestivalResBean festivalResBean;
	// 各版块素材适配器
	FestivalEffectListAdapter animAdapter;
	FestivalEffectListAdapter borderAdapter;
	FestivalEffectListAdapter stickerAdapter;
	FestivalEffectListAdapter wordAdapter;
	// 各版块素材Grid
	GridView animGrid;
	GridView borderGrid;
	GridView cardGrid;
	GridView talkGrid;
	// 自定义组合控键
	FestivalAllProgressButton pbAll;// 下载所有素材

	FestivalCategoryProgressButton pbAnim;// 动画效果
	FestivalCategoryProgressButton pbBorder;// 边框
	FestivalCategoryProgressButton pbCard;// 明信片
	FestivalCategoryProgressButton pbTalk;// 聊天框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_festival);
		// If the extra is missing, festival is null. loadFestivalRes then does nothing,
		// festivalResBean stays null, and every click except back only shows the loading toast.
		festival = (FestivalInfo) getIntent().getSerializableExtra("festival");
		// 拉取节日资源
		loadFestivalRes();

		findViewById(R.id.back).setOnClickListener(this);
		pbAnim = (FestivalCategoryProgressButton) findViewById(R.id.anim_all_download);
		pbAnim.setOnClickListener(this);
		pbBorder = (FestivalCategoryProgressButton) findViewById(R.id.border_all_download);
		pbBorder.setOnClickListener(this);
		pbCard = (FestivalCategoryProgressButton) findViewById(R.id.card_all_download);
		pbCard.setOnClickListener(this);
		pbTalk = (FestivalCategoryProgressButton) findViewById(R.id.talk_all_download);
		pbTalk.setOnClickListener(this);
		pbAll = (FestivalAllProgressButton) findViewById(R.id.download_all);
		pbAll.setOnClickListener(this);

		animGrid = (GridView) findViewById(R.id.anim_grid);
		borderGrid = (GridView) findViewById(R.id.border_grid);
		cardGrid = (GridView) findViewById(R.id.card_grid);
		talkGrid = (GridView) findViewById(R.id.talk_grid);
	}

	/**
	 * 开启线程，节日资源路径拉取从服务器拉下的数据并转入bean类中装载
	 */
	private void loadFestivalRes() {
		new Thread() {
			@Override
			public void run() {
				if (festival != null) {
					int language = 2;
					// Written on the worker thread and read on the UI thread. onClick treats null
					// as still loading.
					festivalResBean = ResAPI.getFestivalRes(
							festival.festival_interface, language);
					// 初始化设置下载按钮
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initGridviewAdapter();
							initDownloadButton();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 根据数据库中下载情况改变各分类下载按钮状态
	 */
	private void initDownloadButton() {
		// 所有分类 key：1-动画 2-边框 3-名片 4-聊天框 value：待下载素材ID集合
		HashMap<Integer, ArrayList<Integer>> allids = festivalResBean.allIds;
		// One database connection serves all four category checks and is closed once they finish.
		DBService dbService = new DBService(this);

		// Each check runs in its own statement so every category button gets its state. A single
		// && chain would stop after the first false and leave later buttons unchecked.
		boolean isExistAllAnim = initAnimDownloadButton(dbService, allids);
		boolean isExistAllBorder = initBorderDownloadButton(dbService, allids);
		boolean isExistAllSticker = initStickerDownloadButton(dbService, allids);
		boolean isExistAllWord = initWordDownloadButton(dbService, allids);

		// 若各分类下所有项目都已下载，更改顶部全部下载按钮状态
		if (isExistAllAnim && isExistAllBorder && isExistAllSticker
				&& isExistAllWord) {
			pbAll.setBackgroundResource(R.drawable.festival_download_disable);
			pbAll.setText(R.string.has_download);
			pbAll.setEnabled(false);
		}
		dbService.close();
	}

	/**
	 * 查遍动画各项，数据库中若缺少，则不更改各分类下载状态；待所有项目都在数据库中找到相应id，则屏蔽此按钮
	 */
	private boolean initAnimDownloadButton(DBService dbService,
			HashMap<Integer, ArrayList<Integer>> allids) {
		// key-type 动画分类中
		ArrayList<Integer> animIds = allids.get(1);
		// A null list keeps the button enabled. An empty list skips the loop and disables the
		// button. Example: ids [5, 7] with 7 not stored returns false at 7 and the button stays
		// usable.
		if (animIds != null) {
			for (int animId : animIds) {
				// Animation ids are checked with isAnimeExistById. The other three categories use
				// isPictureExistById.
				boolean isExist = dbService.isAnimeExistById(animId);
				if (!isExist) {
					return false;
				}
			}

			pbAnim.setBackgroundResource(R.drawable.festival_download_disable);
			pbAnim.setText(R.string.has_download);
			pbAnim.setEnabled(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查遍边框各项，数据库中若缺少，则不更改各分类下载状态；待所有项目都在数据库中找到相应id，则屏蔽此按钮
	 */
	private boolean initBorderDownloadButton(DBService dbService,
			HashMap<Integer, ArrayList<Integer>> allids) {
		// key-type 边框分类中
		ArrayList<Integer> borderIds = allids.get(2);
		if (borderIds != null) {
			for (int borderId : borderIds) {
				// Same check as the animation method, but border ids are looked up with
				// isPictureExistById.
				boolean isExist = dbService.isPictureExistById(borderId);
				if (!isExist) {
					return false;
				}
			}

			pbBorder.setBackgroundResource(R.drawable.festival_download_disable);
			pbBorder.setText(R.string.has_download);
			pbBorder.setEnabled(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查遍明信片各项，数据库中若缺少，则不更改各分类下载状态；待所有项目都在数据库中找到相应id，则屏蔽此按钮
	 */
	private boolean initStickerDownloadButton(DBService dbService,
			HashMap<Integer, ArrayList<Integer>> allids) {
		// key-type 名片分类中
		ArrayList<Integer> stickerIds = allids.get(3);
		if (stickerIds != null) {
			for (int stickerId : stickerIds) {
				// Card ids come from allIds key 3 and are shown through pbCard.
				boolean isExist = dbService.isPictureExistById(stickerId);
				if (!isExist) {
					return false;
				}
			}

			pbCard.setBackgroundResource(R.drawable.festival_download_disable);
			pbCard.setText(R.string.has_download);
			pbCard.setEnabled(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 查遍聊天框各项，数据库中若缺少，则不更改各分类下载状态；待所有项目都在数据库中找到相应id，则屏蔽此按钮
	 */
	private boolean initWordDownloadButton(DBService dbService,
			HashMap<Integer, ArrayList<Integer>> allids) {
		// key-type 聊天框分类中
		ArrayList<Integer> wordIds = allids.get(4);
		if (wordIds != null) {
			for (int wordId : wordIds) {
				// Chat box ids come from allIds key 4 and are shown through pbTalk.
				boolean isExist = dbService.isPictureExistById(wordId);
				if (!isExist) {
					return false;
				}
			}

			pbTalk.setBackgroundResource(R.drawable.festival_download_disable);
			pbTalk.setText(R.string.has_download);
			pbTalk.setEnabled(false);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 为gridView添加适配器
	 */
	private void initGridviewAdapter() {
		// Adapters are kept in fields so unEnabledAdapter can switch them later. The sticker list
		// feeds cardGrid and the word list feeds talkGrid.
		animAdapter = new FestivalEffectListAdapter(this, festivalResBean.animList);
		animGrid.setAdapter(animAdapter);
		borderAdapter = new FestivalEffectListAdapter(this,
				festivalResBean.borderList);
		borderGrid.setAdapter(borderAdapter);
		stickerAdapter = new FestivalEffectListAdapter(this,
				festivalResBean.stickerList);
		cardGrid.setAdapter(stickerAdapter);
		wordAdapter = new FestivalEffectListAdapter(this, festivalResBean.wordList);
		talkGrid.setAdapter(wordAdapter);
	}

	/**
	 * 设置适配器为不可点击状态；0 -不设置 ； 1 -动画效果 2 -边框 3-名片 4-聊天框 5-全部
	 * 
	 * @param currentTag
	 */
	public void unEnabledAdapter(int currentTag) {
		// The tag equals the type number passed to the download task in onClick. The null checks
		// cover calls that arrive before loading has created the adapters. Tag 5 also disables all
		// four category buttons but leaves pbAll itself unchanged. Any other value does nothing.
		switch (currentTag) {
		case 1:
			if (animAdapter != null) {
				animAdapter.setIsUnenabled(true);
				animAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			if (borderAdapter != null) {
				borderAdapter.setIsUnenabled(true);
				borderAdapter.notifyDataSetChanged();
			}
			break;
		case 3:
			if (stickerAdapter != null) {
				stickerAdapter.setIsUnenabled(true);
				stickerAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
			if (wordAdapter != null) {
				wordAdapter.setIsUnenabled(true);
				wordAdapter.notifyDataSetChanged();
			}
			break;
		case 5:
			if (animAdapter != null) {
				animAdapter.setIsUnenabled(true);
				animAdapter.notifyDataSetChanged();
			}
			if (borderAdapter != null) {
				borderAdapter.setIsUnenabled(true);
				borderAdapter.notifyDataSetChanged();
			}
			if (stickerAdapter != null) {
				stickerAdapter.setIsUnenabled(true);
				stickerAdapter.notifyDataSetChanged();
			}
			if (wordAdapter != null) {
				wordAdapter.setIsUnenabled(true);
				wordAdapter.notifyDataSetChanged();
			}

			// 改变各项下载按钮为不可用状态
			pbAnim.setBackgroundResource(R.drawable.festival_download_disable);
			pbAnim.setText(R.string.has_download);
			pbAnim.setEnabled(false);
			pbBorder.setBackgroundResource(R.drawable.festival_download_disable);
			pbBorder.setText(R.string.has_download);
			pbBorder.setEnabled(false);
			pbCard.setBackgroundResource(R.drawable.festival_download_disable);
			pbCard.setText(R.string.has_download);
			pbCard.setEnabled(false);
			pbTalk.setBackgroundResource(R.drawable.festival_download_disable);
			pbTalk.setText(R.string.has_download);
			pbTalk.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button always works; any other button is blocked until the fetch has stored
		// festivalResBean.
		if (id != R.id.back && festivalResBean == null) {
			Toast.makeText(this, "请稍后，正在加载素材...", Toast.LENGTH_LONG).show();
		} else {
			if (id == R.id.back) {
				onBackPressed();

			} else if (id == R.id.anim_all_download) {
				// 判断是否有压缩包,若有，下载压缩包并点亮按钮
				if (festivalResBean.animZipUrl != null
						&& !TextUtils.isEmpty(festivalResBean.animZipUrl)) {
					// The clicked view is passed as the progress button, so this cast depends on
					// anim_all_download being a FestivalCategoryProgressButton in the layout. Type
					// 1 marks animation; the trailing null is the all-ids map, which only the
					// download-all task uses.
					DownloadFestivalEfsCategeryTask animCategoryTask = new DownloadFestivalEfsCategeryTask(
							FestivalActivity.this, festivalResBean.animZipUrl,
							festivalResBean.animIds,
							(FestivalCategoryProgressButton) v, 1, null);
					animCategoryTask.execute();
				}
			} else if (id == R.id.border_all_download) {
				// 判断是否有压缩包,若有，下载压缩包并点亮按钮
				if (festivalResBean.borderZipUrl != null
						&& !TextUtils.isEmpty(festivalResBean.borderZipUrl)) {
					DownloadFestivalEfsCategeryTask borderCategeryTask = new DownloadFestivalEfsCategeryTask(
							FestivalActivity.this,
							festivalResBean.borderZipUrl,
							festivalResBean.borderIds,
							(FestivalCategoryProgressButton) v, 2, null);
					borderCategeryTask.execute();
				}
			} else if (id == R.id.card_all_download) {
				// 判断是否有压缩包,若有，下载压缩包并点亮按钮
				if (festivalResBean.stickerZipUrl != null
						&& !TextUtils.isEmpty(festivalResBean.stickerZipUrl)) {
					DownloadFestivalEfsCategeryTask stickerCategoryTask = new DownloadFestivalEfsCategeryTask(
							FestivalActivity.this, festivalResBean.stickerZipUrl,
							festivalResBean.stickerIds,
							(FestivalCategoryProgressButton) v, 3, null);
					stickerCategoryTask.execute();
				}
			} else if (id == R.id.talk_all_download) {
				// 判断是否有压缩包,若有，下载压缩包并点亮按钮
				if (festivalResBean.wordZipUrl != null
						&& !TextUtils.isEmpty(festivalResBean.wordZipUrl)) {
					DownloadFestivalEfsCategeryTask wordCategoryTask = new DownloadFestivalEfsCategeryTask(
							FestivalActivity.this, festivalResBean.wordZipUrl,
							festivalResBean.wordIds,
							(FestivalCategoryProgressButton) v, 4, null);
					wordCategoryTask.execute();
				}
			} else if (id == R.id.download_all) {
				// 判断是否有总压缩包,若有，下载该压缩包并点亮各分类按钮
				if (festivalResBean.allZipUrl != null
						&& !TextUtils.isEmpty(festivalResBean.allZipUrl)) {
					// The download-all task gets no single id list but the whole allIds map, type
					// 5, and the view cast to FestivalAllProgressButton.
					DownloadFestivalEfsCategeryTask allCategoryTask = new DownloadFestivalEfsCategeryTask(
							FestivalActivity.this, festivalResBean.allZipUrl,
							null, (FestivalAllProgressButton) v, 5,
							festivalResBean.allIds);
					allCategoryTask.execute();
				}
			}
		}
	}

	/**
	 * 对各回调素材进行解析
	 */
	public synchronized void parseEfsFile(final ResInfo resInfo,
			final String tempSavePath) {
		// synchronized only guards starting the thread. The method returns at once, parsing runs
		// on a new thread, and each call builds its own EfsParser.
		new Thread() {
			@Override
			public void run() {
				EfsParser efsParser = new EfsParser(FestivalActivity.this);
				// 1-动画 2-边框 3-名片 4-聊天框
				// 解析下载下来的素材,传入id
				switch (resInfo.type) {
				case 1:
					// The file path is the temp folder plus the item id. For example, tempSavePath
					// "/tmp/f" and id 12 give "/tmp/f/12". The type picks the R.id category
					// constant; unknown types are ignored.
					efsParser.efsParser(tempSavePath + File.separator
							+ resInfo.id, R.id.EFFECT_ANIME, resInfo.id, resInfo.name);
					break;
				case 2:
					efsParser.efsParser(tempSavePath + File.separator
							+ resInfo.id, R.id.FRAME_BORDER, resInfo.id, resInfo.name);
					break;
				case 3:
					efsParser.efsParser(tempSavePath + File.separator
							+ resInfo.id, R.id.FRAME_CARD, resInfo.id, resInfo.name);
					break;
				case 4:
					efsParser.efsParser(tempSavePath + File.separator
							+ resInfo.id, R.id.FRAME_TALK, resInfo.id, resInfo.name);
					break;
				default:
					break;
				}
			}
		}.start();
	}
}
