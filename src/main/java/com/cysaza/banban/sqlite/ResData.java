/*
 * Holds the table and column names shared by DBHelper's schema and DBService's queries, one nested
 * class per table. BaseColumns only adds inherited constant names.
 */
package com.cysaza.banban.sqlite;

import android.provider.BaseColumns;

public class ResData
{
	private ResData(){}
	
	public static final class GifData implements BaseColumns
	{
		public static final String TABLE_NAME = "gif_resource";
		/**
		 * Every table reuses the column names id and name; they need to be unique only within a
		 * table.
		 */
		public static final String GIF_ID = "id";
		public static final String GIF_NAME = "name";
		public static final String GIF_PATH = "gif";
	}
	
	public static final class PictureData implements BaseColumns
	{
		public static final String TABLE_NAME = "picture_resource";
		public static final String PICTURE_ID = "id";
		public static final String PICTURE_NAME = "name";
		public static final String PICTURE_PATH = "picture";
	}
	
	public static final class AnimData implements BaseColumns
	{
		public static final String TABLE_NAME = "anim_resource";
		public static final String ANIM_ID = "id";
		public static final String ANIM_NAME = "name";
		
	}
	
	public static final class OtherResData implements BaseColumns
	{
		public static final String TABLE_NAME = "other_resources";
		public static final String RES_ID = "id";
		public static final String RES_NAME = "name";
	}
}
