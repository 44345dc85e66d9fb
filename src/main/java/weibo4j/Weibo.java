/*
 * Holds static settings for the remote API's OAuth endpoints and app credentials, plus one shared
 * HttpClient and user id. Both are static, so calling setToken or setUserId on any instance
 * changes them for every caller in the process.
 */
package weibo4j;

import java.io.Serializable;

import weibo4j.http.HttpClient;

public class Weibo implements Serializable {

	private static final long serialVersionUID = 4282616848978535016L;

	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String APP_SECRET = "YOUR_APP_SECRET";
	public final static String REDIRECT_URI = "https://api.weibo.com/oauth2/default.html";

	public static final String AUTHORIZEURL = "https://api.weibo.com/2/oauth2/authorize";
	public static final String ACCESSTOKENURL = "https://api.weibo.com/2/oauth2/access_token";
	public static final String AUTHORIZEPREFIX = "https://api.weibo.com/oauth2/default.html?code=";
	public static final String BASEURL = "https://api.weibo.com/2/";

	public static String uid = null;
	public static HttpClient client = new HttpClient();

	public void setToken(String token) {
		client.setToken(token);
	}
	public static void setUserId(String uID){
		uid = uID;
	}

}
