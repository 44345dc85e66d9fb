/*
 * Builds the sticker ("card") picker strip in the edit screen: a row of text labels in card_linear
 * sits above a matching row of radio buttons in card_group, and each sticker button passes an
 * image path to FiveEditActivity.addCardImage. searchDownloadCard scans StorageUtil.EFS_CARD into
 * downloadCardInfo, with one three-string entry (image name, thumbnail path, image path) per
 * complete sticker folder. setCardBottom then lays out a "more" button, the downloaded stickers
 * and the built-in pictures from CommonData, and records each downloaded sticker's id in the
 * database. parseEfsToCardBottom later inserts one newly found sticker just after the "more"
 * entry. Most state is static, so every instance and the static method share it, each construction
 * replaces it, and releaseRes empties the views and lists.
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

public class CardManager
{
  /**
   * Layout shared by every label made here: 75 by 15 dp, with 5 dp margins on the left and right.
   */
  static LinearLayout.LayoutParams ll;
  /**
   * Layout shared by every button made here: 75 by 50 dp with 5 dp margins on all sides, e.g. 150
   * by 100 px at density 2.0.
   */
  static RadioGroup.LayoutParams  rl;
  /**
   * Filled only by searchDownloadCard; each inner list holds the image name, thumbnail path and
   * image path, in that order.
   */
  public static List<ArrayList<String>>  downloadCardInfo;
  /**
   * Names passed to parseEfsToCardBottom that produced a button; only releaseRes clears it.
   */
  static List<String> addNames = new ArrayList<String>();
	private static FiveEditActivity fiveEditActivity;
	private static  RadioGroup card_group;
	static LinearLayout card_linear;
	private float screenDensity;
	
	/**
	 * Converts the fixed dp sizes to pixels with screenDensity and finds the views; it must run
	 * before the static parseEfsToCardBottom, which relies on the activity, layouts and views
	 * stored here.
	 */
	public CardManager(FiveEditActivity fiveEditActivity, float screenDensity)
	{
		this.fiveEditActivity = fiveEditActivity;
		this.screenDensity = screenDensity;
		
	    downloadCardInfo               = new ArrayList<ArrayList<String>>();
	    ll = new LinearLayout.LayoutParams((int)(75 * screenDensity), (int)(15 * screenDensity)); 
	    ll.setMargins((int)(5 * screenDensity), 0, (int)(5 * screenDensity), 0);
	    rl = new RadioGroup.LayoutParams((int)(75 * screenDensity), (int)(50 * screenDensity));  
	    rl.setMargins((int)(5 * screenDensity), (int)(5 * screenDensity), (int)(5 * screenDensity), (int)(5 * screenDensity));
		card_linear = (LinearLayout) fiveEditActivity.findViewById(R.id.card_linear);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 10;
		
		init();
	}
	
	/**
	 * Empties both rows and drops the view references; after this, setCardBottom and
	 * parseEfsToCardBottom need a new CardManager, since only construction looks the views up
	 * again.
	 */
	public void releaseRes()
	{
		if(card_group != null)
		{
			card_group.removeAllViews();
			card_group = null;
		}
		
		if(card_linear != null)
		{
			card_linear.removeAllViews();
			
		    card_linear    = null;
		}
		
		for(int i = 0; i < downloadCardInfo.size(); i++)
		{
			downloadCardInfo.get(i).clear();
		}
		
		downloadCardInfo.clear();
		addNames.clear();
	}
	
	private void init()
	{	
		card_group 		 = (RadioGroup) fiveEditActivity.findViewById(R.id.card_group);
	}
	
	/**
	 * Unchecks every button but leaves all of them in place.
	 */
	public void clear()
	{
		if(card_group != null)
		{
			card_group.clearCheck();
		}
	}
	
	/**
	 * Synchronized on the class, so two calls cannot interleave their rescans of the shared list.
	 * The first scanned entry whose image name occurs inside eedName wins, e.g. a scanned name
	 * "heart" matches an eedName of "my_heart_pack".
	 */
	public synchronized static void parseEfsToCardBottom(String eedName)
	{
		// This lists downloadCardInfo afresh.
		searchDownloadCard();
		
		// Stays empty when nothing matches, so the size test below adds nothing.
		ArrayList<String>  addList = new ArrayList<String>();
		
		{
			for (ArrayList<String> tempList : downloadCardInfo) 
			{
				if(tempList.size() > 0 && eedName.contains(tempList.get(0)))
				{
		        	addList = tempList;
		        	break;
				}
			}  
		}

        // Every scanned entry has exactly three items, so this holds just when a match was found.
        if(addList.size() == 3)
        {
    	    addNames.add(eedName);
        	TextView card_name = new TextView(fiveEditActivity);  
        	card_name.setLayoutParams(ll);
        	card_name.setGravity(Gravity.CENTER);
        	card_name.setText(addList.get(0));
        	card_name.setTextColor(Color.BLACK);
        	card_name.setTextSize(12);
    	    // Position 1 puts the label, and below it the button, just after the first child,
    	    // which setCardBottom makes the "more" entry; both rows use the same position so each
    	    // label stays above its button.
    	    card_linear.addView(card_name, 1);
    		RadioButton rb = new RadioButton(fiveEditActivity);
            rb.setLayoutParams(rl);
            rb.setBackgroundDrawable(Drawable.createFromPath(addList.get(1)));  
            rb.setButtonDrawable(R.drawable.radio_btn_bg);  
            
            final String addImagePath = addList.get(2);
            rb.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		fiveEditActivity.addCardImage(addImagePath);
            	}
              });  									   			
            card_group.addView(rb, 1); 
        }
	}
	
	/**
	 * Fills both rows in order: the "more" entry first, then the downloaded stickers in reverse
	 * scan order, then the built-in pictures. Labels and buttons are added in pairs, so label i in
	 * card_linear names button i in card_group. Each call appends a full set, so it belongs on an
	 * empty strip.
	 */
	public void setCardBottom()
	{
		
		TextView more_name = new TextView(fiveEditActivity);  
	    more_name.setLayoutParams(ll);
	    more_name.setGravity(Gravity.CENTER);
	    more_name.setText(R.string.more_effects);
	    more_name.setTextColor(Color.BLACK);
	    more_name.setTextSize(12);
		card_linear.addView(more_name);
		RadioButton more_radio = new RadioButton(fiveEditActivity);  
		more_radio.setLayoutParams(rl);
		more_radio.setBackgroundResource(R.drawable.more_download);  
		// Replaces the radio indicator with a bitmap the size of the button, in place of the
		// radio_btn_bg drawable the sticker buttons use.
		Bitmap bitmap = BitmapWrapper.createBitmap((int)(75 * screenDensity), (int)(50 * screenDensity), Bitmap.Config.ARGB_4444);
    	more_radio.setButtonDrawable(new BitmapDrawable(bitmap)); 
    	more_radio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Opens the download list only when a network is connected, passing a title, the
				// sticker type and flag 2; otherwise it shows the no_network toast.
				if(NetworkUtil.isNetworkConnected(fiveEditActivity))
				{
  			      Intent intent = new Intent();
				  intent.putExtra("effectTitle", fiveEditActivity.getString(R.string.frame_card));
				  intent.putExtra("type", ResInfo.STICKER);
				  intent.putExtra("flag", 2);
				  intent.setClass(fiveEditActivity, EffectListActivity.class);
				  fiveEditActivity.startActivity(intent);
				}
				else
			    {
					Toast.makeText(fiveEditActivity, R.string.no_network, Toast.LENGTH_LONG).show(); 
			    }
			}
      });  									   	
    	card_group.addView(more_radio);
    	searchDownloadCard();
    	
		// Walks the list backwards, so the last scanned folder ends up first after the "more"
		// entry.
		for (int i = downloadCardInfo.size() - 1; i >= 0; i--) 
		{
			{
				long goods_id = -1;
				String goods_name = "";
				
				// The id comes from the name of the folder that directly holds the image: for
				// ".../a/stars_15/b.png" the first cut leaves ".../a/stars_15" and the second
				// "stars_15", giving the name "stars" and the id 15.
				String goods_id_String = downloadCardInfo.get(i).get(2);
				
				if(goods_id_String.contains("_") && goods_id_String.contains("/"))
				{					
					goods_id_String = goods_id_String.substring(0, goods_id_String.lastIndexOf("/"));

				    if(goods_id_String.contains("/"))
				    {
					    goods_id_String = goods_id_String.substring(goods_id_String.lastIndexOf("/") + 1);
					
					    if(goods_id_String.contains("_"))
					    {
        					goods_name     = goods_id_String.substring(0, goods_id_String.lastIndexOf("_"));
							// A suffix after the last underscore that is not digits gives no id.
							try
							{
								goods_id = Long.parseLong(goods_id_String.substring(goods_id_String.lastIndexOf("_") + 1));
							}
							catch (NumberFormatException e)
							{
							}
                        }
				    }					
				}
				
				// An id of -1, from a path lacking "_" or "/" or from a suffix that does not
				// parse, skips the database write.
				if(goods_id != -1)
				{
				    ResInfo resInfo = new ResInfo();
				    resInfo.id      = goods_id;
				    resInfo.name    = goods_name;
				    
				    // A DBService is opened and closed for each sticker that has an id.
				    DBService dbService = new DBService(fiveEditActivity);
                    dbService.insertPictureId(resInfo);
				    dbService.close();
                }
			}
			
        	// The label is the image name up to its last underscore, e.g. "heart_3" shows as
        	// "heart"; a name with no underscore is shown whole.
        	String temp_name = downloadCardInfo.get(i).get(0);
        	
        	if(temp_name.contains("_"))
        	{
        		temp_name = temp_name.substring(0, temp_name.lastIndexOf("_"));
        	}
        	TextView card_name = new TextView(fiveEditActivity);  
    	    card_name.setLayoutParams(ll);
    	    card_name.setGravity(Gravity.CENTER);
    	    card_name.setText(temp_name);
    	    card_name.setTextColor(Color.BLACK);
    	    card_name.setTextSize(12);
    	    card_linear.addView(card_name);
    		RadioButton rb = new RadioButton(fiveEditActivity);
            rb.setLayoutParams(rl);
            rb.setBackgroundDrawable(Drawable.createFromPath(downloadCardInfo.get(i).get(1)));  
            rb.setButtonDrawable(R.drawable.radio_btn_bg);  
            // The path is copied out now, since a later scan refills the list.
            final String addImagePath = downloadCardInfo.get(i).get(2);
            rb.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		fiveEditActivity.addCardImage(addImagePath);
            	}
              });  									   											
            card_group.addView(rb);             		
        }

		// Built-in pictures come last; CommonData.pictures must have at least as many entries as
		// picture_names, matched by index.
		for (int i = 0; i < CommonData.picture_names.length; i++) 
		{ 
        	TextView card_name = new TextView(fiveEditActivity);  
    	    card_name.setLayoutParams(ll);
    	    card_name.setGravity(Gravity.CENTER);
    	    card_name.setText(CommonData.picture_names[i]);
    	    card_name.setTextColor(Color.BLACK);
    	    card_name.setTextSize(12);
    	    
    	    card_linear.addView(card_name);
    		RadioButton rb = new RadioButton(fiveEditActivity);
            rb.setLayoutParams(rl);
            rb.setBackgroundResource(CommonData.pictures[i]);  
            rb.setButtonDrawable(R.drawable.radio_btn_bg);  
            
            // For a name "sun" this gives PICTURE_ROOT_PATH + "/sun.png".
            final String path = StorageUtil.PICTURE_ROOT_PATH + "/" + CommonData.picture_names[i] + ".png";  
            rb.setOnClickListener(new OnClickListener() {
            	public void onClick(View v) {
            		fiveEditActivity.addCardImage(path);           		
            	}
              });  									   			
        	
            card_group.addView(rb); 
		}  
	}
	/**
	 * Expects each EFS_CARD/<sticker> folder to hold its thumbnail as a plain file and its image
	 * inside a subfolder; plain files directly in EFS_CARD give null from listFiles and are
	 * skipped.
	 */
	private static void searchDownloadCard()
	{
	    // Each scan lists the downloaded stickers afresh.
	    downloadCardInfo.clear();
	    File cardFolder = new File(StorageUtil.EFS_CARD);
	    if(cardFolder.exists())
	    {
	    	File[] cards = cardFolder.listFiles();
	    	if(cards != null && cards.length != 0)
	    	{
	            for (File cardItemFolder : cards) 
	            {
	        	    ArrayList<String> cardItemInfo = new ArrayList<String>();
	        	    String imageName    = "";
	        	    String thumbNailPath = "";
	        	    String imagePath     = "";
	        	    
	        	    File[] cardItemFolderBodys = cardItemFolder.listFiles();
	        	    if(cardItemFolderBodys == null)
	        	    {
	        	    	continue;
	        	    }
	        	    for (File tempBody : cardItemFolderBodys) 
	        	    {
						// With several plain files, the last one listed becomes the thumbnail.
						if(tempBody.isFile())
						{
							thumbNailPath = tempBody.getAbsolutePath();
						}
						else
						{
							File[] imageFile = tempBody.listFiles();
							// Only the first listed entry of a subfolder is examined, and only if
							// it is a file; a later subfolder overwrites imagePath.
							if(imageFile != null && imageFile.length != 0 && imageFile[0].isFile())
							{
								imagePath = imageFile[0].getAbsolutePath();
								
								// The name is set only for .png images, taken between the last "/"
								// and the last ".", e.g. "heart_3" from ".../heart_3.png".
								if(imagePath.endsWith(".png"))
								{
									imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.lastIndexOf("."));
								}
							}
						}
					}

					cardItemInfo.add(imageName);
					cardItemInfo.add(thumbNailPath);
					cardItemInfo.add(imagePath);
					
        	    	// Folders missing any of the three parts are dropped, so every kept entry has
        	    	// three non-empty strings.
        	    	if(!"".equals(imageName) && !"".equals(thumbNailPath) && !"".equals(imagePath))
        	    	{
        	    		downloadCardInfo.add(cardItemInfo);
        	    	}
				}
	        }	    	
	    }
	}
}
