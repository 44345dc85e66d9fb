/*
 * Checks the editor's music and font lists against files placed on shared storage. FontOnPhone
 * copies a font asset to storage before the app's own start-up runs, so the start-up scan finds
 * it. The test waits for the editor's copying thread and adds music files. It then opens the music
 * list, picks another folder through the folder screen and finally opens the font list.
 */
package com.cysaza.banban.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.cysaza.banban.InstalledApp;
import com.cysaza.banban.Phone;
import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.activity.ImportFileActivityTest;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's music list: the sound files found under the music folder, or under a folder the
 * user chooses; its font list: the fonts that the app's start-up scan of storage wrote down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SearchMusicTaskTest.FontOnPhone.class)
public class SearchMusicTaskTest
{
	/** The phone holds a font when the app starts. */
	public static class FontOnPhone extends InstalledApp
	{
		@Override
		public void onCreate()
		{
			// The font must be in place before super.onCreate, which runs the app's start-up and
			// its scan; a failed copy stops the run with the cause.
			Phone.mountStorage();
			File font = new File(Environment.getExternalStorageDirectory(), "Fonts/light.ttf");
			font.getParentFile().mkdirs();
			try (InputStream in = getAssets().open("fonts/robotolight.ttf"))
			{
				Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			super.onCreate();
		}
	}

	/** The listed files' names, sorted. */
	private static String names(ListView list)
	{
		// A TreeSet sorts the file names and drops repeats, so the result does not depend on the
		// list's order, e.g. "[a.mp3, b.wma]".
		Set<String> names = new TreeSet<String>();
		for (int i = 0; i < list.getCount(); i++)
		{
			names.add(new File((String) list.getAdapter().getItem(i)).getName());
		}
		return names.toString();
	}

	/**
	 * Creates an empty file for each name, making parent folders first so that names such as
	 * "more/e.mp3" work.
	 */
	private static void files(String folder, String... names) throws Exception
	{
		for (String name : names)
		{
			new File(folder, name).getParentFile().mkdirs();
			new File(folder, name).createNewFile();
		}
	}

	@Test
	public void musicListsSoundFilesOfTheMusicOrAChosenFolderAndFontsListTheScannedFonts() throws Exception
	{
		final FiveEditActivity editor = ImportFileActivityTest.openEditor();
		// Waiting for the private download thread to end keeps it from changing the music folder
		// while the list is built.
		final Thread copying = ReflectionHelpers.getField(editor, "downloadThread");
		Phone.until(() -> !copying.isAlive());
		// The music root gets three sound files, a text file that must not be listed, and an mp3
		// in a subfolder that must be listed. The default music folder gets an mp3 and an ogg.
		files(StorageUtil.MUSIC_ROOT_PATH, "a.mp3", "b.wma", "c.wav", "d.txt", "more/e.mp3");
		files(StorageUtil.MUSIC_DEFAULT, "f.mp3", "g.ogg");

		editor.findViewById(R.id.yinyue).performClick();
		editor.findViewById(R.id.local_music).performClick();
		final ListView music = (ListView) editor.findViewById(R.id.music_list);
		Phone.until(() -> music.getAdapter() != null);
		// the built-in songs, copied there by the editor, sort after these
		assertTrue(names(music).startsWith("[a.mp3, b.wma, c.wav, e.mp3, "));

		editor.findViewById(R.id.select_music_path).performClick();
		// The request is read before the folder screen opens, so its intent can be returned
		// together with the result.
		ShadowActivity.IntentForResult request = shadowOf(editor).peekNextStartedActivityForResult();
		Activity folders = StartApp.next(editor);
		ListView list = (ListView) folders.findViewById(R.id.folder_list);
		// Selects the default music folder in the list. Choose then finishes the folder screen
		// with a result, which is handed back to the editor by hand.
		for (int i = 0; i < list.getCount(); i++)
		{
			if (StorageUtil.MUSIC_DEFAULT.equals(list.getAdapter().getItem(i)))
			{
				list.performItemClick(null, i, i);
			}
		}
		folders.findViewById(R.id.folder_choose).performClick();
		shadowOf(editor).receiveResult(request.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		Phone.until(() -> names(music).contains("f.mp3"));
		// From that folder only f.mp3 is listed, not g.ogg.
		assertEquals("[f.mp3]", names(music));

		editor.findViewById(R.id.wenzi).performClick();
		editor.findViewById(R.id.wenzi_font).performClick();
		StartApp.show(editor);
		assertEquals("[light.ttf]", names((ListView) editor.findViewById(R.id.font_list)));
	}
}
