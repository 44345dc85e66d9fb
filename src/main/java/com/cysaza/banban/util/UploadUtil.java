/*
 * Holds shared static strings: base page addresses for two video sites and an app key, secret and
 * client id pair for each. None are final, so any code can reassign them.
 */
package com.cysaza.banban.util;

public class UploadUtil {
	public static String TudouBaseUrl = "http://www.tudou.com/programs/view/";
	public static String YoukuBaseUrl = "http://v.youku.com/v_show/id_";
	
	public static String Tudou_appkey = "YOUR_TUDOU_APP_KEY";
	public static String Tudou_appsecret = "YOUR_TUDOU_APP_SECRET";
	
	public static String Youku_clientId = "YOUR_YOUKU_CLIENT_ID";
	public static String Youku_clientSecret = "YOUR_YOUKU_CLIENT_SECRET";
}
