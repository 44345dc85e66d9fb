package com.cysaza.banban;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaza.banban.activity.MainActivity;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Projects and exported videos on disk, in the folders and forms the editor and the export
 * screen save them; and the main screen's lists that show them.
 */
public class Saved
{
	/**
	 * Empties the projects and video folders (StorageUtil keeps the first test's paths for the
	 * whole run).
	 */
	public static void clear()
	{
		for (String folder : new String[] {StorageUtil.PROJECT_PATH, StorageUtil.SAVE_VIDEO_PATH})
		{
			File[] files = new File(folder).listFiles();
			// listFiles gives null for a missing folder. Only plain files and empty folders are
			// deleted; a folder with content stays.
			for (int i = 0; files != null && i < files.length; i++)
			{
				files[i].delete();
			}
		}
	}

	/** A saved project of one clip, 12.5 s long: its file, thumbnail and .info. */
	public static void project(String name) throws Exception
	{
		// info() creates the projects folder, so it must run before the project file is written.
		info(name);
		Files.write(new File(StorageUtil.PROJECT_PATH, name).toPath(),
				"{\"version\":\"2.0\",\"urlist\":[{\"url\":\"/sdcard/DCIM/clip.mp4\",\"transpose\":\"none\"}]}".getBytes(StandardCharsets.UTF_8));
		try (FileOutputStream out = new FileOutputStream(new File(StorageUtil.PROJECT_PATH, name + ".png")))
		{
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The .info of an export or a save: name, duration and, unless left out, the creation time. */
	public static void info(String name, String... without)
	{
		new File(StorageUtil.PROJECT_PATH).mkdirs();
		FileUtil.put(name + ".info", "project_name", name);
		FileUtil.put(name + ".info", "duration", "12.5 ");
		// Any extra argument leaves out the creation time, whatever its value.
		if (without.length == 0)
		{
			FileUtil.put(name + ".info", "create_time", "2015/06/01 10:20:30");
		}
	}

	/** An exported video of the project name, as the export screen leaves it; its path. */
	public static String video(String name) throws Exception
	{
		File video = new File(StorageUtil.SAVE_VIDEO_PATH, name + ".mp4");
		video.getParentFile().mkdirs();
		// 1024 zero bytes stand in for the video; only the file's presence and path matter here.
		Files.write(video.toPath(), new byte[1024]);
		info(name);
		// video_path ties the .info to the exported file.
		FileUtil.put(name + ".info", "video_path", video.getPath());
		return video.getPath();
	}

	/** The main screen as the guide opens it. */
	public static MainActivity main()
	{
		return (MainActivity) StartApp.show(Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get());
	}

	/** The main screen's tab (0 videos, 1 projects). */
	public static Fragment tab(MainActivity main, int position)
	{
		// This is the tag FragmentPagerAdapter gives its pages: "android:switcher:", the container
		// id and the position.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + android.R.id.tabcontent + ":" + position);
	}

	/** The rows the list of a tab shows. */
	public static ViewGroup rows(Fragment tab)
	{
		// The list's first child holds the rows.
		return (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.listview)).getChildAt(0);
	}

	/** The row whose name is name, or null. */
	public static View row(Fragment tab, String name)
	{
		for (int i = 0; i < rows(tab).getChildCount(); i++)
		{
			// The name must match exactly; the first matching row is returned.
			if (((TextView) rows(tab).getChildAt(i).findViewById(R.id.project_name)).getText().toString().equals(name))
			{
				return rows(tab).getChildAt(i);
			}
		}
		return null;
	}

	public static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
