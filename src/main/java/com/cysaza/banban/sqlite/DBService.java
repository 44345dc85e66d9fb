/*
 * Wraps DBHelper to store and look up resource rows by id: gif and picture rows carry a file path,
 * and anim and other rows carry only a name. Each method opens the database, runs a single
 * statement (inside a transaction when writing) and closes it before returning, so no call order
 * is needed beyond construction. Exceptions are caught and logged, so a failed write is silent and
 * a failed lookup returns an empty string or false.
 */
package com.cysaza.banban.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.cysaza.banban.bean.ResInfo;

public class DBService
{
	private DBHelper mDbHelper;
	
	public DBService(Context context)
	{
		mDbHelper = new DBHelper(context);
	}
	
	/**
	 * 插入数据——插入gif
	 * @param resInfo
	 * @param path
	 */
	public void insertGifPath(ResInfo resInfo,String path)
	{	
		// A row that already has a non-empty path wins, and the new path is dropped. A row whose
		// path is null or empty reads as absent, so the insert below then fails on the primary key
		// and is only logged.
		String gifPath = getGifPathById(resInfo.id);//查询数据库中gif路径
		if(!TextUtils.isEmpty(gifPath))
		{
			return ;//已经存在此路径
		}
		//为空，则直接插入
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			// Values are bound as arguments, so names and paths need no escaping.
			// setTransactionSuccessful is reached only if execSQL did not throw; otherwise
			// endTransaction rolls the insert back.
			db.execSQL("insert into "+ResData.GifData.TABLE_NAME+"("+ResData.GifData.GIF_ID+","+ResData.GifData.GIF_NAME+","+ResData.GifData.GIF_PATH+")"+" values (?,?,?)", new Object[]{resInfo.id,resInfo.name,path});  
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Log.i("db", "e",e);
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 插入数据——插入图片
	 * @param resInfo
	 * @param path
	 */
	public void insertPicturePath(ResInfo resInfo,String path)
	{
		// Unlike the gif insert, there is no existence check here: a second insert with the same
		// id throws on the primary key, is logged, and the stored path stays unchanged.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			db.execSQL("insert into "+ResData.PictureData.TABLE_NAME+"("+ResData.PictureData.PICTURE_ID+","+ResData.PictureData.PICTURE_NAME+","+ResData.PictureData.PICTURE_PATH+")"+" values (?,?,?)", new Object[]{resInfo.id, resInfo.name, path});  
			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{
			Log.i("db", "e",e);
		}
		finally
		{
			db.endTransaction();
			db.close();
		}
	}
	
	/**
	 * 查询数据——根据id查询gif
	 * @param id
	 * @return
	 */
	public String getGifPathById(long id)
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = null;
		String path = "";
		try
		{
			// Matches the id through a bound argument, and only the first row is read, since the
			// primary key allows at most one match.
			cursor = db.query(ResData.GifData.TABLE_NAME, new String[]{ResData.GifData.GIF_PATH}, ResData.GifData.GIF_ID+"=?", new String[]{String.valueOf(id)}, null, null,null);
			if(cursor.moveToFirst())
			{
				path = cursor.getString(0);
			}
			// Returning here still runs finally, which closes the db and the cursor; the trailing
			// return "" is reached only when the query throws.
			return path;
		}
		catch(Exception e)
		{
			Log.i("db", "e",e);
		}
		finally
		{
			db.close();
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return "";
	}
	
	/**
	 * 查询数据——根据id查询图片(非Gif)
	 * @param id
	 * @return
	 */
	public String getPicturePathById(long id)
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = null;
		String path = "";
		try
		{
			cursor = db.query(ResData.PictureData.TABLE_NAME, new String[]{ResData.PictureData.PICTURE_PATH}, ResData.PictureData.PICTURE_ID+"=?", new String[]{String.valueOf(id)}, null, null,null);
			if(cursor.moveToFirst())
			{
				path = cursor.getString(0);
			}
			return path;
		}
		catch(Exception e)
		{
			Log.i("db", "e",e);
		}
		finally
		{
			db.close();
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return "";
	}
	
	public void insertAnimeId(ResInfo resInfo)
	{
		if(!isAnimeExistById(resInfo.id))
		{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			try
			{
				db.execSQL("insert into "+ResData.AnimData.TABLE_NAME+"("+ResData.AnimData.ANIM_ID+","+ResData.AnimData.ANIM_NAME+")"+" values (?,?)", new Object[]{resInfo.id,resInfo.name});  
				db.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				Log.i("db", "e",e);
			}
			finally
			{
				db.endTransaction();
				db.close();
			}
		}
	}
	
	public void insertPictureId(ResInfo resInfo)
	{
		// Writes to other_resources, the same table that isPictureExistById reads, not to
		// picture_resource.
		if(!isPictureExistById(resInfo.id))
		{
			SQLiteDatabase db = mDbHelper.getWritableDatabase();
			db.beginTransaction();
			try
			{
				db.execSQL("insert into "+ResData.OtherResData.TABLE_NAME+"("+ResData.OtherResData.RES_ID+","+ResData.OtherResData.RES_NAME+")"+" values (?,?)", new Object[]{resInfo.id,resInfo.name});
				db.setTransactionSuccessful();
			}
			catch(Exception e)
			{
				Log.i("db", "e",e);
			}
			finally
			{
				db.endTransaction();
				db.close();
			}
		}
	}
	
	public boolean isPictureExistById(long id)
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.query(ResData.OtherResData.TABLE_NAME, new String[]{ResData.OtherResData.RES_ID}, ResData.OtherResData.RES_ID+"=?", new String[]{String.valueOf(id)}, null, null,null);
			// Any matching row counts as existing; a query failure falls through to false.
			if(cursor.getCount()!=0)
			{
				return true;
			}
		}
		catch(Exception e)
		{
			Log.i("db", "e",e);
		}
		finally
		{
			db.close();
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return false;
	}
	
	public boolean isAnimeExistById(long id)
	{
		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		Cursor cursor = null;
		try
		{
			cursor = db.query(ResData.AnimData.TABLE_NAME, new String[]{ResData.AnimData.ANIM_ID}, ResData.AnimData.ANIM_ID+"=?", new String[]{String.valueOf(id)}, null, null,null);
			if(cursor.getCount()!=0)
			{
				return true;
			}
		}
		catch(Exception e)
		{
			Log.i("db", "e",e);
		}
		finally
		{
			db.close();
			if(cursor != null)
			{
				cursor.close();
			}
		}
		return false;
	}
	
	public void close()
	{
		if(mDbHelper != null)
		{
			mDbHelper.close();
		}
	}
}
