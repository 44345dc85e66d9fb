/*
 * Creates the app's SQLite file with four tables, each keyed by an integer id and holding a name;
 * the gif and picture tables also hold a path. Column names come from ResData, and the literal
 * table names match the TABLE_NAME constants that DBService queries.
 */
package com.cysaza.banban.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * SQLiteOpenHelper compares DATABASE_VERSION with the version stored in the file to choose
	 * between onCreate and onUpgrade.
	 */
	private static final String DATABASE_NAME = "resource.db";
	private static final int DATABASE_VERSION = 1;
	
	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{		
		// onCreate runs only for a new file. Each id is an INTEGER PRIMARY KEY, so SQLite uses it
		// as the rowid and rejects a second row with the same id.
		String SQL = "create table if not exists gif_resource("
			+ ResData.GifData.GIF_ID + " integer  primary key,"
			+ ResData.GifData.GIF_NAME + " text,"
			+ ResData.GifData.GIF_PATH + " " + "text"
			+ ");";
		db.execSQL(SQL);
		
		SQL = "create table if not exists picture_resource("
			+ ResData.PictureData.PICTURE_ID + " integer  primary key,"
			+ ResData.PictureData.PICTURE_NAME + " " + "text,"
			+ ResData.PictureData.PICTURE_PATH + " " + "text"
			+ ");";
		db.execSQL(SQL);
		
		SQL = "create table if not exists anim_resource("
			+ ResData.AnimData.ANIM_ID + " integer  primary key,"
			+ ResData.AnimData.ANIM_NAME + " " + "text"
			+ ");";
		db.execSQL(SQL);
		
		SQL = "create table if not exists other_resources("
				+ ResData.OtherResData.RES_ID + " integer  primary key,"
				+ ResData.OtherResData.RES_NAME + " " + "text"
				+ ");";
		db.execSQL(SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}
}
