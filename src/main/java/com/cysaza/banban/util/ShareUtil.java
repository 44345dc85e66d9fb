/*
 * Holds the app IDs, keys and secrets for each sharing platform as string constants, grouped under
 * the platform named in each comment.
 */
package com.cysaza.banban.util;

public class ShareUtil {
	//分享平台对应ID设置
	//微信对应
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	//腾讯微博对应
	public static final String TENCENTWEIBO_APP_KEY = "YOUR_TENCENTWEIBO_APP_KEY";
	public static final String TENCENTWEIBO_APP_SECRET = "YOUR_TENCENTWEIBO_APP_SECRET";
	//腾讯qzone对应
	public static final String Qzone_APP_ID = "YOUR_QZONE_APP_ID";
	//人人对应
	public static final String Renren_APP_ID = "YOUR_RENREN_APP_ID";
	public static final String Renren_API_KEY = "YOUR_RENREN_API_KEY";
	public static final String Renren_SECRET_KEY = "YOUR_RENREN_SECRET_KEY";
}
