/*
 * Fetches resource lists and promotion data over HTTP GET and turns the JSON answers into bean
 * objects. Each public fetch builds a query URL from the constants below plus page, width or
 * language parameters, passes it to getRequest, and parses the string that comes back. getRequest
 * returns the CONNECTERROR string on a connect timeout and an empty string on a non-200 status, so
 * callers tell these apart from real bodies by comparing strings. The banner, splash and festival
 * fetches swallow every exception and return null when nothing parsed, getFestivalRes always
 * returns a bean, and the paged list fetches return null, an empty list or the parsed items. The
 * class holds only constants, so its methods can be called in any order.
 */
package com.cysaza.banban.api;

import com.tencent.mm.sdk.platformtools.Log;
import com.cysaza.banban.bean.ActivityInfo;
import com.cysaza.banban.bean.FestivalInfo;
import com.cysaza.banban.bean.FestivalResBean;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.util.CustomerHttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取新动画，边框，贴纸，标签的接口
 */
public class ResAPI {
	/**
	 * Base of the paged list query; the paged methods append a type suffix, a page number and an
	 * optional sort suffix to it, so it already ends inside the query string.
	 */
	private static final String BASE_URL = "http://www.resource-host.example/banbanfodder1.php?act=info&language=2";
	/**
	 * Ends with an open width parameter, and getActivityInfo appends the screen width digits
	 * directly, e.g. a width of 720 makes the URL end in width=720.
	 */
	public static final String ACTIVITY_URL = "http://www.resource-host.example/active.php?act=propellingcn&width=";
	public static final String SPLASH_URL = "http://www.resource-host.example/active.php?act=360&author=YOUR_AUTHOR_KEY&language=1";
	/**
	 * getFestivalInfo appends width and language parameters to this base, while the splash URL
	 * above is requested exactly as written.
	 */
	public static final String FESTIVAL_URL = "http://www.resource-host.example/active.php?act=Spring_Festival&author=YOUR_AUTHOR_KEY";
	// 不同的资源类型
	private static final String ANIM = "&fodder=19";
	private static final String WORD = "&fodder=94";
	private static final String STICKER = "&fodder=27";
	private static final String BORDER = "&fodder=18";
	/** 最新点击与最热点击 **/
	private static final String LATEST = "&newst=1";
	/**
	 * At most one of these two suffixes is added per request: the paged methods add LATEST for
	 * sort 1 and HOTEST for sort 2, and any other sort value adds neither.
	 */
	private static final String HOTEST = "&ren=1";

	/**
	 * Sentinel that getRequest returns on a connect timeout; the paged methods compare against it
	 * to return null, while the JSON fetches simply fail to parse it.
	 */
	public static final String CONNECTERROR = "connectError";
	public static final String JSONEXCEPTION = "jsonException";

	/**
	 * 根据屏幕宽度获取活动横幅信息
	 */
	public static FestivalInfo getActivityInfo(int screenWidth) {
		// Stays null unless the answer's result code is 0; exceptions from getRequest and from the
		// JSON calls are caught below, and the method then returns whatever festival holds at that
		// moment.
		FestivalInfo festival = null;
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(ACTIVITY_URL);
			urlBuilder.append(screenWidth);

			String requestURL = urlBuilder.toString();
			String result = ResAPI.getRequest(requestURL);
			Log.i("festival", result);
			JSONObject jObj = new JSONObject(result);
			// A missing result key, or a body that is not JSON such as the CONNECTERROR string,
			// throws here, so the method returns null.
			int code = jObj.getInt("result");
			if (code == 0) {
				// festival is assigned before the loop, so an exception on a later banner returns
				// the banners already added rather than null.
				festival = new FestivalInfo();
				JSONArray jArray = jObj.getJSONArray("banner");
				for (int i = 0; i < jArray.length(); i++) {
					ActivityInfo info = new ActivityInfo();
					info.img_url = jArray.getJSONObject(i).getString("img");
					info.interface_url = jArray.getJSONObject(i).getString(
							"url");
					festival.activityInfo.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return festival;
	}

	/**
	 * Uses the fixed splash URL with no parameters and, unlike getFestivalInfo, also reads a time
	 * value from the answer.
	 */
	public static FestivalInfo getSplashInfo() {
		FestivalInfo festival = null;
		try {
			String requestURL = SPLASH_URL;
			String result = ResAPI.getRequest(requestURL);
			Log.i("festival", result);
			JSONObject jObj = new JSONObject(result);
			int code = jObj.getInt("result");
			if (code == 0) {
				// Created before its three fields are read, so a missing time key still returns
				// this partially filled object instead of null.
				festival = new FestivalInfo();
				festival.img_url = jObj.getString("img");
				festival.festival_interface = jObj.getString("url");
				festival.time = jObj.getInt("time");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return festival;
	}

	/**
	 * Reads only img and url, and returns null when result is not 0 or when any step throws before
	 * the object is created.
	 */
	public static FestivalInfo getFestivalInfo(int screenWidth) {
		FestivalInfo festival = null;
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(FESTIVAL_URL);
			// Width and then language are appended, e.g. a width of 1080 adds
			// &width=1080&language=2 after the base query.
			urlBuilder.append("&width=" + screenWidth);
			urlBuilder.append("&language=2");
			String requestURL = urlBuilder.toString();
			String result = ResAPI.getRequest(requestURL);
			Log.i("festival", result);
			JSONObject jObj = new JSONObject(result);
			int code = jObj.getInt("result");
			if (code == 0) {
				festival = new FestivalInfo();
				festival.img_url = jObj.getString("img");
				festival.festival_interface = jObj.getString("url");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return festival;
	}

	/**
	 * 获取节日资源（动画、边框、贴纸、标签及其打包下载信息）
	 */
	public static FestivalResBean getFestivalRes(String url, int language) {
		// Created before the request, so the method never returns null; on any failure the catch
		// swaps in a fresh, empty bean.
		FestivalResBean festivalRes = new FestivalResBean();
		try {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(url);
			// The language value is joined with an ampersand, so the url passed in must already
			// contain a query string.
			urlBuilder.append("&language=" + language);
			String requestURL = urlBuilder.toString();
			String result = ResAPI.getRequest(requestURL);
			Log.i("festival", result + " url " + url + "&language=" + language);
			JSONObject jObjResult = new JSONObject(result);

			// The four item arrays are read in turn, and each entry is mapped to a ResInfo tagged
			// with its type constant; a missing array or field aborts the whole parse.
			JSONArray jAnimArray = jObjResult.getJSONArray("Animation");
			ArrayList<ResInfo> animList = new ArrayList<ResInfo>();
			for (int i = 0; i < jAnimArray.length(); i++) {
				ResInfo resInfo = new ResInfo();
				JSONObject jObj = jAnimArray.getJSONObject(i);
				resInfo.type = ResInfo.ANIM;// 表示是动画
				resInfo.id = jObj.getInt("goods_id");
				resInfo.name = jObj.getString("goods_name");
				resInfo.resThumb = jObj.getString("phone_img");
				resInfo.downloadUrl = jObj.getString("phone_url");
				animList.add(resInfo);
			}
			festivalRes.animList = animList;

			JSONArray jBorderArray = jObjResult.getJSONArray("Princess");
			ArrayList<ResInfo> borderList = new ArrayList<ResInfo>();
			for (int i = 0; i < jBorderArray.length(); i++) {
				ResInfo resInfo = new ResInfo();
				JSONObject jObj = jBorderArray.getJSONObject(i);
				resInfo.type = ResInfo.BORDER;// 表示是边框
				resInfo.id = jObj.getInt("goods_id");
				resInfo.name = jObj.getString("goods_name");
				resInfo.resThumb = jObj.getString("phone_img");
				resInfo.downloadUrl = jObj.getString("phone_url");
				borderList.add(resInfo);
			}
			festivalRes.borderList = borderList;

			JSONArray jStickerArray = jObjResult.getJSONArray("Paster");
			ArrayList<ResInfo> stickerList = new ArrayList<ResInfo>();
			for (int i = 0; i < jStickerArray.length(); i++) {
				ResInfo resInfo = new ResInfo();
				JSONObject jObj = jStickerArray.getJSONObject(i);
				resInfo.type = ResInfo.STICKER;// 表示是贴纸
				resInfo.id = jObj.getInt("goods_id");
				resInfo.name = jObj.getString("goods_name");
				resInfo.resThumb = jObj.getString("phone_img");
				resInfo.downloadUrl = jObj.getString("phone_url");
				stickerList.add(resInfo);
			}
			festivalRes.stickerList = stickerList;

			JSONArray jWordArray = jObjResult.getJSONArray("Label");
			ArrayList<ResInfo> wordList = new ArrayList<ResInfo>();
			for (int i = 0; i < jWordArray.length(); i++) {
				ResInfo resInfo = new ResInfo();
				JSONObject jObj = jWordArray.getJSONObject(i);
				resInfo.type = ResInfo.WORD;// 表示是标签
				resInfo.id = jObj.getInt("goods_id");
				resInfo.name = jObj.getString("goods_name");
				resInfo.resThumb = jObj.getString("phone_img");
				resInfo.downloadUrl = jObj.getString("phone_url");
				wordList.add(resInfo);
			}
			festivalRes.wordList = wordList;

			// Each per-type pack object gives a zip URL and a comma-separated id list, e.g.
			// "3,7,12" becomes {3, 7, 12}; an empty ids string splits into one empty token,
			// Integer.valueOf throws, and the catch empties the whole result.
			JSONObject jObjAnim = jObjResult.getJSONObject("Animationbao");
			festivalRes.animZipUrl = jObjAnim.getString("url");
			String idsStr = jObjAnim.getString("ids");
			String[] idsStrArray = idsStr.split(",");
			int[] animIds = new int[idsStrArray.length];
			for (int i = 0; i < idsStrArray.length; i++) {
				animIds[i] = Integer.valueOf(idsStrArray[i]);
			}
			festivalRes.animIds = animIds;

			JSONObject jObjBorder = jObjResult.getJSONObject("Princessbao");
			festivalRes.borderZipUrl = jObjBorder.getString("url");
			String[] idsBorderArray = jObjBorder.getString("ids").split(",");
			int[] borderIds = new int[idsBorderArray.length];
			for (int i = 0; i < idsBorderArray.length; i++) {
				borderIds[i] = Integer.valueOf(idsBorderArray[i]);
			}
			festivalRes.borderIds = borderIds;

			JSONObject jObjSticker = jObjResult.getJSONObject("Pasterbao");
			festivalRes.stickerZipUrl = jObjSticker.getString("url");
			String[] idsStickerArray = jObjSticker.getString("ids").split(",");
			int[] stickerIds = new int[idsStickerArray.length];
			for (int i = 0; i < idsStickerArray.length; i++) {
				stickerIds[i] = Integer.valueOf(idsStickerArray[i]);
			}
			festivalRes.stickerIds = stickerIds;

			JSONObject jObjWord = jObjResult.getJSONObject("Labelbao");
			festivalRes.wordZipUrl = jObjWord.getString("url");
			String[] idsWordArray = jObjWord.getString("ids").split(",");
			int[] wordIds = new int[idsWordArray.length];
			for (int i = 0; i < idsWordArray.length; i++) {
				wordIds[i] = Integer.valueOf(idsWordArray[i]);
			}
			festivalRes.wordIds = wordIds;

			// The all-in-one pack stores its id lists in allIds, keyed by the same ResInfo type
			// constants used to tag the item lists, so lookups use ANIM, BORDER, STICKER or WORD.
			JSONObject jObjAll = jObjResult.getJSONObject("Allbao");
			festivalRes.allZipUrl = jObjAll.getString("url");
			String[] allAnimIdStrs = jObjAll.getString("animid").split(",");
			ArrayList<Integer> allAnimIds = new ArrayList<Integer>();
			for (int i = 0; i < allAnimIdStrs.length; i++) {
				allAnimIds.add(Integer.valueOf(allAnimIdStrs[i]));
			}
			festivalRes.allIds.put(ResInfo.ANIM, allAnimIds);
			String[] allBorderIdStrs = jObjAll.getString("borderid").split(",");
			ArrayList<Integer> allBorderIds = new ArrayList<Integer>();
			for (int i = 0; i < allBorderIdStrs.length; i++) {
				allBorderIds.add(Integer.valueOf(allBorderIdStrs[i]));
			}
			festivalRes.allIds.put(ResInfo.BORDER, allBorderIds);
			String[] allStickIdStrs = jObjAll.getString("stickerid").split(",");
			ArrayList<Integer> allStickIds = new ArrayList<Integer>();
			for (int i = 0; i < allStickIdStrs.length; i++) {
				allStickIds.add(Integer.valueOf(allStickIdStrs[i]));
			}
			festivalRes.allIds.put(ResInfo.STICKER, allStickIds);
			String[] allWordIdStrs = jObjAll.getString("wordid").split(",");
			ArrayList<Integer> allWordIds = new ArrayList<Integer>();
			for (int i = 0; i < allWordIdStrs.length; i++) {
				allWordIds.add(Integer.valueOf(allWordIdStrs[i]));
			}
			festivalRes.allIds.put(ResInfo.WORD, allWordIds);
		} catch (Exception e) {
			e.printStackTrace();
			// nothing half read: an answer that does not parse in full lists nothing
			festivalRes = new FestivalResBean();
		}
		return festivalRes;
	}

	/**
	 * 根据页码获取动画列表 sort指最新点击还是最热点击
	 */
	public static List<ResInfo> getAnimListByPage(int sort, int page)
			throws Exception {
		// For example, sort 2 with page 3 builds BASE_URL + ANIM + "&page=3&ren=1", and sort 1
		// would add "&newst=1" instead.
		String request = BASE_URL + ANIM + "&page=" + page;
		if (sort == 1)
			request += LATEST;
		if (sort == 2)
			request += HOTEST;
		Log.i("resList", request);
		// Exceptions from getRequest other than a connect timeout are not caught and reach the
		// caller through the throws clause.
		String result = ResAPI.getRequest(request);
		// null means a connect timeout or unparsable JSON; the empty list means an empty body,
		// which getRequest also returns for any non-200 status, and callers read it as the last
		// page.
		if (result.equals(CONNECTERROR))
			return null;

		if (result.equals("") || result == null) {
			return Collections.emptyList(); // 表示最后一页
		} else {
			List<ResInfo> resList = new ArrayList<ResInfo>();
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					ResInfo resInfo = new ResInfo();
					resInfo.type = ResInfo.ANIM;// 表示是动画
					resInfo.id = jObj.getInt("goods_id");
					resInfo.name = jObj.getString("goods_name");
					resInfo.resThumb = jObj.getString("goods_thumb");
					resInfo.downloadUrl = jObj.getString("goods_down_url");
					// The server sends shu with every item, and it is stored as totalPageNum on
					// each ResInfo; fileSize is kept as the server's string.
					resInfo.totalPageNum = jObj.getInt("shu");
					resInfo.fileSize = jObj.getString("fileSize");

					resList.add(resInfo);
				}
			} catch (JSONException e) {
				return null;
			}
			return resList;
		}
	}

	/**
	 * 根据页码获取列表 sort指最新点击还是最热点击
	 */
	public static List<ResInfo> getBorderListByPage(int sort, int page)
			throws Exception {
		// Same flow as getAnimListByPage with the border suffix and type; null and empty-list
		// results mean the same things.
		String request = BASE_URL + BORDER + "&page=" + page;
		if (sort == 1)
			request += LATEST;
		if (sort == 2)
			request += HOTEST;

		String result = ResAPI.getRequest(request);
		if (result.equals(CONNECTERROR))
			return null;

		if (result.equals("") || result == null) {
			return Collections.emptyList(); // 表示最后一页
		} else {
			List<ResInfo> resList = new ArrayList<ResInfo>();
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					ResInfo resInfo = new ResInfo();
					resInfo.type = ResInfo.BORDER;// 表示是边框
					resInfo.id = jObj.getInt("goods_id");
					resInfo.name = jObj.getString("goods_name");
					resInfo.resThumb = jObj.getString("goods_thumb");
					resInfo.downloadUrl = jObj.getString("goods_down_url");
					resInfo.totalPageNum = jObj.getInt("shu");
					resInfo.fileSize = jObj.getString("fileSize");

					resList.add(resInfo);
				}
			} catch (JSONException e) {
				return null;
			}
			return resList;
		}
	}

	/**
	 * 根据页码获取贴纸列表 sort指最新点击还是最热点击
	 */
	public static List<ResInfo> getStickerListByPage(int sort, int page)
			throws Exception {
		// Same flow as getAnimListByPage with the sticker suffix and type.
		String request = BASE_URL + STICKER + "&page=" + page;
		if (sort == 1)
			request += LATEST;
		if (sort == 2)
			request += HOTEST;
		String result = ResAPI.getRequest(request);
		if (result.equals(CONNECTERROR))
			return null;

		if (result.equals("") || result == null) {
			return Collections.emptyList(); // 表示最后一页
		} else {
			List<ResInfo> resList = new ArrayList<ResInfo>();
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					ResInfo resInfo = new ResInfo();
					resInfo.type = ResInfo.STICKER;// 表示是贴纸
					resInfo.id = jObj.getInt("goods_id");
					resInfo.name = jObj.getString("goods_name");
					resInfo.resThumb = jObj.getString("goods_thumb");
					resInfo.downloadUrl = jObj.getString("goods_down_url");
					resInfo.totalPageNum = jObj.getInt("shu");
					resInfo.fileSize = jObj.getString("fileSize");

					resList.add(resInfo);
				}
			} catch (JSONException e) {
				return null;
			}
			return resList;
		}
	}

	/**
	 * 根据页码获取标签列表 sort指最新点击还是最热点击
	 */
	public static List<ResInfo> getWordListByPage(int sort, int page)
			throws Exception {
		// Same flow as getAnimListByPage with the word suffix and type.
		String request = BASE_URL + WORD + "&page=" + page;
		if (sort == 1)
			request += LATEST;
		if (sort == 2)
			request += HOTEST;

		String result = ResAPI.getRequest(request);
		if (result.equals(CONNECTERROR))
			return null;

		if (result.equals("") || result == null) {
			return Collections.emptyList(); // 表示最后一页
		} else {
			List<ResInfo> resList = new ArrayList<ResInfo>();
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					ResInfo resInfo = new ResInfo();
					resInfo.type = ResInfo.WORD;// 表示是标签
					resInfo.id = jObj.getInt("goods_id");
					resInfo.name = jObj.getString("goods_name");
					resInfo.resThumb = jObj.getString("goods_thumb");
					resInfo.downloadUrl = jObj.getString("goods_down_url");
					resInfo.totalPageNum = jObj.getInt("shu");
					resInfo.fileSize = jObj.getString("fileSize");

					resList.add(resInfo);
				}
			} catch (JSONException e) {
				return null;
			}
			return resList;
		}
	}

	/**
	 * 通用请求的方法
	 */
	public static String getRequest(String url) throws Exception {

		String result = "";

		// The shared client supplies only its params object; the two timeouts are written into it
		// and then attached to the request.
		HttpClient httpClient = CustomerHttpClient.getHttpClient();
		HttpGet request = new HttpGet(url);
		HttpParams httpParams = httpClient.getParams();
		// 设置超时
		httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, 10 * 1000);
		httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				10 * 1000);
		request.setParams(httpParams);

		try {
			// The request is sent through a new DefaultHttpClient, so the ten-second timeouts
			// reach it only through the request.setParams call above.
			DefaultHttpClient clientWithoutProxy = new DefaultHttpClient();
			HttpResponse httpResponse = clientWithoutProxy.execute(request);
			// Any status other than 200 leaves result as the empty string, which the paged methods
			// treat as a last page.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.v("eeee", "result" + result);
			}
		} catch (ConnectTimeoutException e) {
			// Only a connect timeout becomes the sentinel; a read timeout or any other IO error is
			// thrown to the caller.
			result = CONNECTERROR;
		}
		return result;
	}

	/**
	 * 根据页码获取某资源类的某类型动画列表 sort指最新点击还是最热点击
	 */
	public static List<ResInfo> getSmallTypeListByPage(int sort, int page,
			String url, int type) throws Exception {
		// No ampersand is inserted before page, so url must end with a question mark or an
		// ampersand, e.g. a url ending in & with page 2 ends in &page=2.
		String request = url + "page=" + page;
		if (sort == 1)
			request += LATEST;
		if (sort == 2)
			request += HOTEST;
		String result = ResAPI.getRequest(request);
		if (result.equals(CONNECTERROR))
			return null;

		if (result.equals("") || result == null) {
			// 表示最后一页
			return Collections.emptyList();
		} else {
			List<ResInfo> resList = new ArrayList<ResInfo>();
			try {
				JSONArray jArray = new JSONArray(result);
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jObj = jArray.getJSONObject(i);
					ResInfo resInfo = new ResInfo();
					// 1表示动画，2表示边框，3表示贴纸，4表示标签
					resInfo.type = type;
					// The type argument above is stored without a range check, so every item in
					// the page carries whatever value the caller passed.
					resInfo.id = jObj.getInt("goods_id");
					resInfo.name = jObj.getString("goods_name");
					resInfo.resThumb = jObj.getString("goods_thumb");
					resInfo.downloadUrl = jObj.getString("goods_down_url");
					resInfo.totalPageNum = jObj.getInt("shu");
					resInfo.fileSize = jObj.getString("fileSize");
					resList.add(resInfo);
				}
			} catch (JSONException e) {
				return null;
			}
			return resList;
		}
	}
}
