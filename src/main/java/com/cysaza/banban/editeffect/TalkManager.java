/*
 * Builds the speech bubble strip of the edit screen from built-in bubbles in CommonData and
 * bubbles downloaded under StorageUtil.EFS_TALK, and hands the chosen image path to the activity's
 * addTalk. State lives in static fields so the static parseEfsToTalkBottom can add a newly
 * downloaded bubble later; the constructor must run first to set the layout params, the containers
 * and the list. searchDownloadTalk refills downloadTalkInfo, which both setTalkBottom and
 * parseEfsToTalkBottom read.
 */
package com.cysaza.banban.editeffect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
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

public class TalkManager {
	static FiveEditActivity fiveEditActivity;
	private float screenDensity;
	private static RadioGroup talk_group;
	/**
	 * Each inner list holds exactly three strings in this order: image name, thumbnail path, image
	 * path.
	 */
	public static List<ArrayList<String>> downloadTalkInfo;
	static LinearLayout.LayoutParams ll;
	static RadioGroup.LayoutParams rl;
	static LinearLayout talk_linear;
	static List<String> addNames = new ArrayList<String>();
	
	public TalkManager(FiveEditActivity fiveEditActivity,float screenDensity){
		this.fiveEditActivity = fiveEditActivity;
		this.screenDensity = screenDensity;
		downloadTalkInfo = new ArrayList<ArrayList<String>>();
		// Shared by every label and button; at density 2.0 a label is 150x30 px and a button
		// 150x100 px with 10 px margins.
		ll = new LinearLayout.LayoutParams((int)(75*screenDensity),(int)(15*screenDensity));
		ll.setMargins((int)(5*screenDensity), 0, (int)(5*screenDensity), 0);
		rl = new RadioGroup.LayoutParams((int)(75*screenDensity),(int)(50*screenDensity));
		rl.setMargins((int)(5*screenDensity),(int)(5*screenDensity), (int)(5*screenDensity), (int)(5*screenDensity));
		talk_linear = (LinearLayout) fiveEditActivity.findViewById(R.id.talk_linear);
		
		Options options = new Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 10;
		init();
	}
	
	/**
	 * The containers are nulled here, and parseEfsToTalkBottom uses them, so it needs a fresh
	 * manager after this.
	 */
	public void releaseRes(){
		if(talk_group != null){
			talk_group.removeAllViews();
			talk_group = null;
		}
		if(talk_linear != null){
			talk_linear.removeAllViews();
			talk_linear = null;
		}
		for(int i = 0;i< downloadTalkInfo.size();i++){
			downloadTalkInfo.get(i).clear();
		}
		downloadTalkInfo.clear();
		addNames.clear();
	}
	/**
	 * Adds one downloaded bubble whose name is contained in eedName at index 2 of both containers,
	 * right after the More button and built-in bubble 0 that setTalkBottom put at 0 and 1;
	 * setTalkBottom must already have run.
	 */
	public synchronized static void parseEfsToTalkBottom(final String eedName){
		// Lists downloadTalkInfo afresh; the first match wins.
		searchDownloadTalk();
		ArrayList<String> addList = new ArrayList<String>();
		for(ArrayList<String> tempList:downloadTalkInfo){
			if(eedName.contains(tempList.get(0))){
				addList = tempList;
				break;
			}
		}
		// addList starts empty, so with no match the size check fails and nothing is added.
		if(addList.size()==3){
			addNames.add(eedName);
		TextView talk_name = new TextView(fiveEditActivity);
		talk_name.setLayoutParams(ll);
		talk_name.setGravity(Gravity.CENTER);
		talk_name.setText(addList.get(0));
		talk_name.setTextColor(Color.BLACK);
		talk_name.setTextSize(12);
		talk_linear.addView(talk_name,2);                 
		RadioButton rb = new RadioButton(fiveEditActivity);
		rb.setLayoutParams(rl);
		rb.setBackgroundDrawable(Drawable.createFromPath(addList.get(1)));
		rb.setButtonDrawable(R.drawable.radio_btn_bg);
		final String addImagePath = addList.get(2);
		rb.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fiveEditActivity.addTalk(addImagePath);
			}
		});
		talk_group.addView(rb,2);
	}
	}
	
	private void init(){
		talk_group = (RadioGroup)fiveEditActivity.findViewById(R.id.talk_group);
	}

	public void clear(){
		if(talk_group != null){
			talk_group.clearCheck();
		}
	}
	
	/**
	 * Fills both containers in a fixed order: the More button, built-in bubble 0, every downloaded
	 * bubble, then built-in bubbles 1 onward. Labels and buttons are added in step, so label k in
	 * talk_linear names button k in talk_group.
	 */
	public void setTalkBottom(){
		TextView more_name = new TextView(fiveEditActivity);
		more_name.setLayoutParams(ll);
		more_name.setGravity(Gravity.CENTER);
		more_name.setText(R.string.more_effects);
		more_name.setTextColor(Color.BLACK);
		more_name.setTextSize(12);
		talk_linear.addView(more_name);
		RadioButton more_radio = new RadioButton(fiveEditActivity);
		more_radio.setLayoutParams(rl);
		more_radio.setBackgroundResource(R.drawable.more_download);
		// The button drawable is a bitmap the size of the button, 75x50 dp, in place of the radio
		// indicator the other buttons use.
		Bitmap bitmap = BitmapWrapper.createBitmap((int)(75*screenDensity), (int)(50*screenDensity), Config.ARGB_4444);
		more_radio.setButtonDrawable(new BitmapDrawable(bitmap));
		more_radio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the download list for word resources with flag 2 only when a network is
				// connected; otherwise a long toast is shown.
				if(NetworkUtil.isNetworkConnected(fiveEditActivity)){
					Intent intent = new Intent();
					intent.putExtra("effectTitle", fiveEditActivity.getString(R.string.frame_talk));
					intent.putExtra("type", ResInfo.WORD);
					intent.putExtra("flag", 2);
					intent.setClass(fiveEditActivity, EffectListActivity.class);
					fiveEditActivity.startActivity(intent);
				}else{
					Toast.makeText(fiveEditActivity, R.string.no_network, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		talk_group.addView(more_radio);	
		searchDownloadTalk();
		// j splits the built-ins: indices below j go before the downloads and the rest after, so
		// with j = 1 only built-in 0 comes first.
		int j = 1;
		for(int i = 0;i<j;i++){
			TextView talk_name = new TextView(fiveEditActivity);
			talk_name.setLayoutParams(ll);
			talk_name.setGravity(Gravity.CENTER);
			talk_name.setText(CommonData.talk_names[i]);
			talk_name.setTextColor(Color.BLACK);
			talk_name.setTextSize(12);
			talk_linear.addView(talk_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundResource(CommonData.talks[i]);
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			rb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Built-in bubble 0 passes null instead of a path.
					fiveEditActivity.addTalk(null);
				}
			});
			talk_group.addView(rb);		
		}

		// Counting down puts the last scanned folder first.
		for(int i= downloadTalkInfo.size()-1;i>=0;i--){
			/*
			 * 从素材目录名（名称_id）解析出名称和id并写入数据库
			 */
			long goods_id = -1;
			String goods_id_String =  downloadTalkInfo.get(i).get(2);
			String goods_name ="";
			// The image path is expected as .../name_id/file; e.g. ".../hello_42/x.png" gives name
			// "hello" and id 42. A non-numeric id gives no id.
			if(goods_id_String.contains("_")&&goods_id_String.contains("/")){
				goods_id_String = goods_id_String.substring(0,goods_id_String.lastIndexOf("/"));
				if(goods_id_String.contains("/")){
					goods_id_String = goods_id_String.substring(goods_id_String.lastIndexOf("/")+1);
					if(goods_id_String.contains("_")){
						goods_name = goods_id_String.substring(0, goods_id_String.lastIndexOf("_"));
						goods_id_String = goods_id_String.substring(goods_id_String.lastIndexOf("_")+1);
						try {
							goods_id = Long.parseLong(goods_id_String);
						} catch (NumberFormatException e) {
						}
					}
				}
			}
			// Only an entry whose id parsed is written, with a database service opened and closed
			// for each entry.
			if(goods_id != -1){
				ResInfo resInfo = new ResInfo();
				resInfo.id = goods_id;
				resInfo.name = goods_name;
				DBService dbService = new DBService(fiveEditActivity);
				dbService.insertPictureId(resInfo);
				dbService.close();
			}
			// The label drops the last underscore and what follows, e.g. "hello_42" becomes
			// "hello"; a name with no underscore is kept whole.
			String temp_name = downloadTalkInfo.get(i).get(0);
			if(temp_name.contains("_")){
				temp_name = temp_name.substring(0,temp_name.lastIndexOf("_"));
			}
			TextView talk_name = new TextView(fiveEditActivity);
			talk_name.setLayoutParams(ll);
			talk_name.setGravity(Gravity.CENTER);
			talk_name.setText(temp_name);
			talk_name.setTextColor(Color.BLACK);
			talk_name.setTextSize(12);
			talk_linear.addView(talk_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundDrawable(Drawable.createFromPath(downloadTalkInfo.get(i).get(1)));
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			// The path is copied out now, since a later scan refills the list.
			final String addImagePath = downloadTalkInfo.get(i).get(2);
			rb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fiveEditActivity.addTalk(addImagePath);
				}
			});
			talk_group.addView(rb);	
		}
		for(int i = j;i<CommonData.talk_names.length;i++){
			TextView talk_name = new TextView(fiveEditActivity);
			talk_name.setLayoutParams(ll);
			talk_name.setGravity(Gravity.CENTER);
			talk_name.setText(CommonData.talk_names[i]);
			talk_name.setTextColor(Color.BLACK);
			talk_name.setTextSize(12);
			talk_linear.addView(talk_name);
			RadioButton rb = new RadioButton(fiveEditActivity);
			rb.setLayoutParams(rl);
			rb.setBackgroundResource(CommonData.talks[i]);
			rb.setButtonDrawable(R.drawable.radio_btn_bg);
			// Built-ins from index j on point at a PNG named after the entry, e.g. "abc" gives
			// TALK_ROOT_PATH/abc.png; talks must be as long as talk_names.
			final String path = StorageUtil.TALK_ROOT_PATH+File.separator+CommonData.talk_names[i]+".png";
			rb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					fiveEditActivity.addTalk(path);
				}
			});
			talk_group.addView(rb);		
		}

	}
	
	/**
	 * Each child folder of EFS_TALK is one bubble: a plain file in it becomes the thumbnail, the
	 * last listed one winning, and a subfolder gives the image from its first listed entry if that
	 * is a file. The name is the file name without extension, taken only for .png files. An entry
	 * is kept only when name, thumbnail and image are all non-empty; listFiles order is not
	 * defined, so with several files or subfolders the pick may vary.
	 */
	private static void searchDownloadTalk(){
		// Each scan lists the downloaded bubbles afresh.
		downloadTalkInfo.clear();
		File talkFolder = new File(StorageUtil.EFS_TALK);
		if(talkFolder.exists()){
			File[] talks = talkFolder.listFiles();
			// A missing or empty folder leaves the list empty, since it was cleared above.
			if(talks == null||talks.length==0)
				return;
			for(File talkItemFolder:talks){
				ArrayList<String> talkItemInfo = new ArrayList<String>();
				String imageName = "";
				String thumbNailPath = "";
				String imagePath = "";
				File[] talkItemFolderBodys = talkItemFolder.listFiles();
				if(talkItemFolderBodys == null)
					continue;
				for(File tempBody : talkItemFolderBodys){
					if(tempBody.isFile())
						thumbNailPath = tempBody.getAbsolutePath();
					else{
						File[] imageFile = tempBody.listFiles();
						if(imageFile == null||imageFile.length==0)
							continue;
						if(imageFile[0].isFile()){
							imagePath = imageFile[0].getAbsolutePath();
							if(imagePath.endsWith(".png")){
								imageName = imagePath.substring(imagePath.lastIndexOf("/")+1, imagePath.lastIndexOf("."));
							}
						}
					}
				}
				talkItemInfo.add(imageName);
				talkItemInfo.add(thumbNailPath);
				talkItemInfo.add(imagePath);
				if(!"".equals(imageName)&&!"".equals(thumbNailPath)&&!"".equals(imagePath))
					downloadTalkInfo.add(talkItemInfo);
			}
		}
	}
}
