/*
 * Sets up the process-wide state for the app before any screen runs. It loads the native media
 * libraries, then in onCreate calls mltInit. mltInit decides through testUpgrade whether the
 * bundled asset trees must be recopied into private storage, initialises the mlt framework against
 * them, and records the copied version. After that the shared Project is built and the screen
 * density is stored. A background thread scans external storage for .ttf files and hands them to
 * mHandler on the main thread, which appends new paths to fonts.txt. The remaining methods are
 * SharedPreferences getters and setters for camera, video and per-project sound settings.
 */
package com.cysaza.banban.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;

import com.media.cysaza.Project;
import com.cysaza.banban.util.StorageUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;
import org.garvavo.Factory;
import org.garvavo.Profile;
import org.garvavo.Repository;
import org.garvavo.mlt;

public class BanbanApp extends Application
{

	/**
	 * Any Throwable from loading, including a missing library, is only printed, so process start
	 * continues regardless.
	 */
	static
	{
		try
		{
			System.loadLibrary("MagickWand");
			System.loadLibrary("mlt");
			System.loadLibrary("mlt++");
			System.loadLibrary("mlt_wrap");
			System.loadLibrary("mltsdl");
		}
		catch (Throwable e)
		{
			e.printStackTrace();

		}
	}

	private Repository mRepository = null;
	private Project mProject;

	private int mVersionCode;
	/**
	 * Starts true and is replaced by testUpgrade; copyAssets and mltInit both read it afterwards.
	 */
	public boolean mUpgrade = true;
	/** Cleared when an asset file fails to copy, so the version is not recorded. */
	private boolean mAssetsCopied = true;

	private SharedPreferences spBanban;

	/**
	 * An empty JSONObject created in onCreate and handed out by reference through getJSONObj, so
	 * callers share and mutate the same instance.
	 */
	private JSONObject jObjAction;
	public boolean isSaveClicked;

	private final String SCREENDENSITY = "SCREEN_DENSITY";

	private final String PHOTOFLASH = "PHOTO_FLASH_MODE";
	private final String VIDEOFLASH = "VIDEO_FLASH_MODE";
	private final String CAMERAROTATE = "CAMERA_ROTATE";

	private final String VIDEOWIDTH = "VIDEO_WIDTH";
	/**
	 * Values already saved are stored under this exact key text, so changing the string would make
	 * getVideoSize return 0 for them.
	 */
	private final String VIDEOHEIGHT = "VIDOE_HEIGHT";

	private final String SOUNDSTART = "SOUND_START";
	private final String SOUNDEND = "SOUND_END";

	private final String LOCALE = "LOCALE";
	
	public boolean isShareEnabled;
	public List<String> fontType;
	public boolean hasNoFonts = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Runs first, so the asset trees are in place and MLT_DATA is set before the Project is
		// constructed below.
		mRepository = mltInit();
		mProject = new Project(this);

		jObjAction = new JSONObject();

		spBanban = getSharedPreferences(this.getPackageName(), MODE_PRIVATE);
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		this.setScreenDensity(metrics.density);
		
		// Converts the scale factor to dots per inch; for example, density 2.0 times
		// DENSITY_DEFAULT 160 gives 320.
		Project.mScreenDensity = metrics.density * DisplayMetrics.DENSITY_DEFAULT;
		
		AppLogHandler appLogHandler = AppLogHandler.getInstance();  
        appLogHandler.init(getApplicationContext());  
        
        fontType = new ArrayList<String>();
        // The storage scan runs off the main thread; message 1 hands the results to mHandler once
        // fontType is complete.
        new Thread()
        {
        	@Override
        	public void run() 
        	{
        		File root = Environment.getExternalStorageDirectory();  
        		searchFonts(root);
        		// Sent only after the whole recursive scan returns, so the handler sees the
        		// complete fontType list.
        		mHandler.sendEmptyMessage(1);
        		super.run();
        	}
        }.start();
    
	}

	public JSONObject getJSONObj()
	{
		return jObjAction;
	}
	/**
	 * Created with no Looper argument during Application construction, so it processes messages on
	 * the main thread.
	 */
	Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what)
			{
			case 1:
				// With no fonts found, only the flag is set and fonts.txt is neither created nor
				// read.
				if(fontType.size() == 0)
				{
					hasNoFonts = true;
					break;
				}
				BufferedReader br = null;
                BufferedWriter bw = null;
				try 
                {
					StringBuffer readFonts = new StringBuffer();  
	                StringBuffer writeFonts = new StringBuffer();  
	                
	                File file = new File(StorageUtil.DCIM_BANBAN_PATH);
	                if(!file.exists())
	                {
	                	file.mkdirs();
	                }
	                File fontsFile = new File(StorageUtil.DCIM_BANBAN_PATH, "fonts.txt");
	                if(!fontsFile.exists())
	                {
	                	fontsFile.createNewFile();
	                }
	                FileReader fr = new FileReader(fontsFile);
                    br = new BufferedReader(fr);
                    // Lines are joined with no separator, which matches how entries are written
                    // below, each ending in ",;" with no newline.
                    String temp = br.readLine();
                    while (temp != null)
                    {
                        readFonts.append(temp);
                        temp = br.readLine();
                    }
                    for(String font:fontType)
	    			{
	    				// A substring test on the whole stored text: a path already recorded is
	    				// skipped, and so is one that occurs inside a longer stored path.
	    				if(!readFonts.toString().contains(font))
	    				{
	    					writeFonts.append(font + ",;");
	    				}
	    			}
                	
                	// Opens in append mode, so only the paths not yet present are added after the
                	// existing content, encoded as UTF-8.
                	bw = new BufferedWriter(new OutputStreamWriter(
                			new FileOutputStream(fontsFile, true), "UTF-8"));  
                			bw.write(writeFonts.toString());  
					
                } catch (Exception e) 
				{
				} finally 
				{
				      try
				      {
				       if (br != null) 
				       {
				         br.close();
				       }
				
				       if (bw != null)
				       {
				         bw.close();
				       }
				      } catch (Exception e2) 
				      {
				      }
               }
	    
				break;
				default:
					break;
				
			}
		}
			
	};

	/**
	 * Walks the tree depth-first and adds the absolute path of every regular file ending in
	 * ".ttf"; directories whose listFiles returns null, such as unreadable ones, are skipped.
	 */
	private void searchFonts(File fileName)  
	{  
	    if (fileName != null)   
	    {  
	       File files[] = fileName.listFiles();  
	       if (files != null)   
	       {  
		      for (File file : files) 
		      {  
		    	  if (file.isFile() && file.getName().endsWith(".ttf"))   
		          {  
			             fontType.add(file.getAbsolutePath());  
		          }  
		    	  if(file.isDirectory())
		    	  {
		    		  searchFonts(file);
		    	  }
		       }  
	       }  
	     }  	
	 } 
	public Profile getmProfile()
	{
		return mProject.profile();
	}

	public Project getmProject()
	{
		return mProject;
	}

	/**
	 * For example, versionCode 5 with a recorded 4 sets mUpgrade to true. A missing or unparsable
	 * .assets file reads as 0, so any versionCode of 1 or more forces a copy.
	 */
	void testUpgrade()
	{
		mVersionCode = getAppVersionCode();
		int assetsVersion = readAssetsVersion();
		mUpgrade = mVersionCode > assetsVersion;
	}

	/**
	 * Falls back to 1 if the package lookup throws.
	 */
	int getAppVersionCode()
	{
		int versionCode = 1;
		try
		{
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		}
		catch (Exception e)
		{
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}

	/**
	 * Reads the whole .assets file as UTF-8 text and parses it as an integer; any failure leaves
	 * 0.
	 */
	int readAssetsVersion()
	{
		int versionCode = 0;
		try
		{
			String filesPath = getFilesDir().getPath();
			String fileName = filesPath + "/.assets";
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			String res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
			versionCode = Integer.valueOf(res);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return versionCode;
	}

	/**
	 * Overwrites .assets with the given text, using the platform default charset.
	 */
	void writeAssetsVersion(String content)
	{
		String filesPath = getFilesDir().getPath();
		String fileName = filesPath + "/.assets";
		try
		{
			FileOutputStream fout = new FileOutputStream(fileName);
			byte[] bytes = content.getBytes();
			fout.write(bytes);
			fout.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Repository mltInit()
	{
		testUpgrade();

		String filesPath = getFilesDir().getPath();

		copyAssets("core", filesPath + "/core");
		copyAssets("profiles", filesPath + "/profiles");
		copyAssets("filter-effects", filesPath + "/filter-effects");

		// The native library directory is taken as the "lib" sibling of the files directory, under
		// the app's data directory.
		String mltLibPath = getFilesDir().getParent().concat("/lib");

		Repository r = Factory.init(mltLibPath);
		mlt.mlt_log_set_level(0);
		mlt.mlt_environment_set("MLT_DATA", filesPath);

		// The version is written only after all three trees are copied in full, so the next launch
		// with the same versionCode skips copying, and one after a failed copy copies again.
		if (mUpgrade && mAssetsCopied)
		{
			// record the version of the copied assets
			writeAssetsVersion(String.valueOf(mVersionCode));
		}
		return r;
	}

	/**
	 * Copies each entry listed under assetDir into dir. If the asset listing throws, it returns at
	 * once without clearing mAssetsCopied.
	 */
	private void copyAssets(String assetDir, String dir)
	{
		String[] files;
		try
		{
			files = this.getResources().getAssets().list(assetDir);
		}
		catch (IOException e1)
		{
			return;
		}

		File curPath = new File(dir);
		// Copying is skipped only when the target directory already exists and no upgrade is due;
		// a file that failed to copy leaves the version unwritten, so the next launch copies again.
		if (!curPath.exists() || mUpgrade)
		{
			curPath.mkdirs();
		}
		else
		{
			// don't need to copy, the tree existed.
			return;
		}

		for (int i = 0; i < files.length; i++)
		{
			try
			{
				String fileName = files[i];
				File outFile = new File(curPath, fileName);
				// Deletes an existing file first, so stale content from an older version is
				// replaced rather than kept.
				if (outFile.exists())
				{
					outFile.delete();
				}
				InputStream in;
				// An empty assetDir means the asset root, so no "/" prefix is added.
				if (0 != assetDir.length())
				{
					in = getAssets().open(assetDir + "/" + fileName);
				}
				else
				{
					in = getAssets().open(fileName);
				}
				
				OutputStream out = new FileOutputStream(outFile);

				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read returns 0 or -1.
				while ((len = in.read(buf)) > 0)
				{
					out.write(buf, 0, len);
				}
				in.close();
				out.close();
			}
			catch (FileNotFoundException fnfe1)
			{
				fnfe1.printStackTrace();
				// Clearing this flag stops mltInit from recording the version, so the next launch
				// copies again.
				mAssetsCopied = false;
			}
			catch (IOException ioe)
			{
				ioe.printStackTrace();
				mAssetsCopied = false;
			}
		}
	}

	private void setScreenDensity(float screenDensity)
	{
		Editor editor = spBanban.edit();
		editor.putFloat(SCREENDENSITY, screenDensity);
		editor.commit();
	}

	public float getScreenDensity()
	{
		// Returns -1 only if nothing was stored, which onCreate prevents by writing the value on
		// every start.
		return spBanban.getFloat(SCREENDENSITY, -1f);

	}

	public void setPhotoFlashMode(boolean isphotoFlashMode)
	{
		Editor editor = spBanban.edit();
		editor.putBoolean(PHOTOFLASH, isphotoFlashMode);
		editor.commit();
	}

	public boolean getPhotoFlashMode()
	{
		return spBanban.getBoolean(PHOTOFLASH, false);
	}

	public void setVideoFlashMode(boolean isvideoFlashMode)
	{
		Editor editor = spBanban.edit();
		editor.putBoolean(VIDEOFLASH, isvideoFlashMode);
		editor.commit();
	}

	public boolean getVideoFlashMode()
	{
		return spBanban.getBoolean(VIDEOFLASH, false);
	}

	public void setCameraRotate(int rotate)
	{
		Editor editor = spBanban.edit();
		editor.putInt(CAMERAROTATE, rotate);
		editor.commit();
	}

	public int getCameraRotate()
	{
		// Returns -1 when no rotation has been saved.
		return spBanban.getInt(CAMERAROTATE, -1);
	}

	public void setVideoSize(int width, int height)
	{
		Editor editor = spBanban.edit();
		editor.putInt(VIDEOWIDTH, width);
		editor.putInt(VIDEOHEIGHT, height);
		editor.commit();
	}

	public int[] getVideoSize()
	{
		// Returns {0, 0} when no size has been saved.
		int[] videoSize =
		{
				spBanban.getInt(VIDEOWIDTH, 0), spBanban.getInt(VIDEOHEIGHT, 0)
		};
		return videoSize;
	}

	public void setSoundStartPoint(String projectName, double startpoint)
	{
		Editor editor = spBanban.edit();
		// Stored as a string because SharedPreferences has no double type. The key is the project
		// name plus the suffix, so project "trip" uses "tripSOUND_START".
		editor.putString(projectName + SOUNDSTART, new Double(startpoint).toString());
		editor.commit();
	}

	public double getSoundStartPoint(String projectName)
	{

		// The default "-1" parses to -1.0, which callers receive when no start point is stored for
		// the project.
		String strStartPoint = spBanban.getString(projectName + SOUNDSTART, "-1");
		double startPoint = Double.parseDouble(strStartPoint);
		return startPoint;
	}

	public void setSoundEndPoint(String projectName, double endpoint)
	{
		Editor editor = spBanban.edit();
		editor.putString(projectName + SOUNDEND, new Double(endpoint).toString());
		editor.commit();
	}

	public double getSoundEndPoint(String projectName)
	{
		// Same scheme as the start point: the key is projectName plus SOUND_END, and an unset
		// value yields -1.0.
		String strEndpoint = spBanban.getString(projectName + SOUNDEND, "-1");
		double endPoint = Double.parseDouble(strEndpoint);
		return endPoint;
	}

	/**
	 * Ends this app's own process immediately, so no further lifecycle callbacks run after the
	 * call.
	 */
	public synchronized void killApp()
	{
		/* destroy the java vm running */

		Process.killProcess(Process.myPid());
	}
}
