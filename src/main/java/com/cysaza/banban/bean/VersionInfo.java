package com.cysaza.banban.bean;

/**
 * The newest app version the server offers.
 */
public class VersionInfo
{
	/** compared with the installed versionCode */
	public int versionCode;

	/** shown to the user */
	public String versionName;

	/** full http URL of the APK */
	public String url;
}
