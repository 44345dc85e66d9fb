/*
 * Groups festival resource ids, archive URLs and resource lists by kind (word, sticker, anim and
 * border), plus one archive URL covering all kinds.
 */
package com.cysaza.banban.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class FestivalResBean {
	public HashMap<Integer, ArrayList<Integer>> allIds;
	public int[] wordIds, stickerIds, animIds, borderIds;
	public String animZipUrl, stickerZipUrl, wordZipUrl, borderZipUrl,
			allZipUrl;
	public ArrayList<ResInfo> wordList, stickerList, animList, borderList;

	public FestivalResBean() {
		// Only allIds is created here; the arrays, URLs and lists stay null until something
		// assigns them.
		allIds = new HashMap<Integer, ArrayList<Integer>>();
	}

}
