package com.cysaza.banban.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TransformTimeUtil
{
	/**
	 * A duration as "mm:ss"; the value is in milliseconds when isMillis is set, else in seconds.
	 */
	public static String transformSecond2Minute(int value, boolean isMillis)
	{
		// Integer division drops the rest: 90500 ms gives 90 s, "01:30".
		int seconds = isMillis ? value / 1000 : value;
		// Minutes are not capped at 59: 3725 s gives "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * The duration text of a .info file (seconds, possibly with a fraction or a trailing space) as
	 * "mm:ss"; an empty or unreadable text gives "00:00".
	 */
	public static String transformSecond2Str(String seconds)
	{
		try
		{
			// The cast truncates: "75.9 " gives 75 s, "01:15". A null text fails at trim and also
			// gives "00:00".
			return transformSecond2Minute((int) Double.parseDouble(seconds.trim()), false);
		}
		catch (Exception e)
		{
			return "00:00";
		}
	}

	/**
	 * The current time as "yyyy/MM/dd HH:mm:ss", the create_time of a project or video.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String transformDate2String()
	{
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
	}
}
