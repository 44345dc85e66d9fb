package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.bean.ResInfo;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.util.StorageUtil;
import com.media.cysaza.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.EffectFiles;
import stubserver.StandInServer;

/**
 * Downloadable effects: the editor strips' "more" lists, their download into the editor, their
 * categories; and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectListActivityTest
{
	/**
	 * The application whose shadow records the activities started, and the context that DBService
	 * reads the download records through.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void serve() throws Exception
	{
		StandInServer.start();
		clear();
	}

	/** Empties the downloads and parsed effects (StorageUtil keeps the first test's folders). */
	static void clear() throws Exception
	{
		for (String folder : new String[] {StorageUtil.EFS_PATH, StorageUtil.DOWNLOAD_PATH})
		{
			if (new File(folder).exists())
			{
				try (Stream<java.nio.file.Path> files = Files.walk(new File(folder).toPath()))
				{
					// Files.walk includes the folder itself, and reverse order puts each child
					// before its parent, so each directory is already empty when its turn to be
					// deleted comes.
					files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
		}
	}

	@After
	public void stop()
	{
		// Runs after each test, even one that fails, and only once, although some tests start the
		// server again midway.
		StandInServer.stop();
	}

	@Test
	public void moreOpensPagedListsOfEachKindWithPreviews() throws Exception
	{
		FiveEditActivity editor = editor();
		int[] strips = {R.id.anime_group, R.id.border_group, R.id.card_group, R.id.talk_group};
		String[] titles = {"Animations", "Frames", "Stickers", "Speech bubbles"};
		Intent[] lists = new Intent[4];
		// Kinds 1 to 4 follow the strips array in order, so kind 2 opens from the border strip
		// with the title Frames.
		for (int kind = 1; kind <= 4; kind++)
		{
			((ViewGroup) editor.findViewById(strips[kind - 1])).getChildAt(0).performClick();
			lists[kind - 1] = shadowOf(app).getNextStartedActivity();
			assertEquals(kind, lists[kind - 1].getIntExtra("type", 0));
			assertEquals(titles[kind - 1], lists[kind - 1].getStringExtra("effectTitle"));
		}

		// animations: popular first, with GIF previews, even when the newest tab is chosen before
		// the popular page has come; the end of the grid brings the next page
		List<Runnable> fetches = new ArrayList<Runnable>();
		// AsyncTasks are queued in fetches instead of run, so the newest tab is chosen while no
		// page has been fetched; reset then restores the executor and the queued fetches run.
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		EffectListActivity list = (EffectListActivity) StartApp.show(Robolectric.buildActivity(EffectListActivity.class, lists[0]).setup().get());
		((ViewGroup) list.findViewById(android.R.id.tabs)).getChildAt(1).performClick();
		ShadowPausedAsyncTask.reset();
		fetches.forEach(Runnable::run);
		assertEquals("Animations", ((TextView) list.findViewById(R.id.effect_title)).getText().toString());
		GridView popular = grid(list, R.id.gridview_hotest);
		GridView newest = grid(list, R.id.gridview_newest);
		assertTrue(StartApp.until(() -> popular.getCount() == 6 && newest.getCount() == 6));
		assertEquals("Hearts Stars Rain Snow Bubbles Confetti", names(popular));
		assertEquals("Petals Sparks Confetti Bubbles Snow Rain", names(newest));
		((ViewGroup) list.findViewById(android.R.id.tabs)).getChildAt(0).performClick();
		// each binding of the cell may start a download of the same file: wait for a whole one
		assertTrue(StartApp.until(() -> new DBService(app).getGifPathById(101).endsWith(".gif")
				&& new File(new DBService(app).getGifPathById(101)).length() >= 6));
		// The stored file begins with the six-byte GIF signature.
		assertEquals("GIF89a", new String(Files.readAllBytes(new File(new DBService(app).getGifPathById(101)).toPath()), 0, 6));
		fetches.clear();
		ShadowPausedAsyncTask.overrideExecutor(fetches::add);
		// State 0 is the idle scroll state; two of these before the page arrives must queue only
		// one fetch.
		list.onScrollStateChanged(popular, 0);
		list.onScrollStateChanged(popular, 0); // settled again before the page came
		ShadowPausedAsyncTask.reset();
		assertEquals(1, fetches.size());
		fetches.forEach(Runnable::run);
		assertTrue(StartApp.until(() -> popular.getCount() == 8));
		assertEquals("Hearts Stars Rain Snow Bubbles Confetti Sparks Petals", names(popular));

		// frames: PNG thumbnails
		Activity frames = Robolectric.buildActivity(EffectListActivity.class, lists[1]).setup().get();
		// The frames list is built without StartApp.show; the wait ends when the record for id 201
		// has a .png path, and then the first cell's thumbnail gets a drawable.
		assertTrue(StartApp.until(() -> new DBService(app).getPicturePathById(201).endsWith(".png")));
		ImageView thumb = cell(grid(frames, R.id.gridview_hotest), 0).findViewById(R.id.download_image);
		assertTrue(StartApp.until(() -> thumb.getDrawable() != null));
	}

	@Test
	public void downloadedAnimationIsParsedAndAddedToTheEditor() throws Exception
	{
		FiveEditActivity editor = editor();
		ViewGroup strip = editor.findViewById(R.id.anime_group);
		int items = strip.getChildCount();
		// The animation tab is chosen first; StartApp.next returns the list that the strip click
		// started.
		editor.findViewById(R.id.effect_anime).performClick();
		strip.getChildAt(0).performClick();
		EffectListActivity list = (EffectListActivity) StartApp.next(editor);
		GridView popular = grid(list, R.id.gridview_hotest);
		Button download = cell(popular, 0).findViewById(R.id.download_res);
		download.performClick();
		assertFalse(download.isEnabled());

		assertTrue(StartApp.until(() -> "Animation added".equals(ShadowToast.getTextOfLatestToast())));
		// The button's private progress field is read through reflection and must have reached
		// 100.
		assertEquals(100, (int) ReflectionHelpers.getField(download, "progress"));
		assertEquals("Downloaded", download.getText().toString());
		assertTrue(new DBService(app).isAnimeExistById(101));
		// The download is kept under its name, and the parsed folder, named from the name and the
		// id, holds three entries.
		assertTrue(new File(StorageUtil.DOWNLOAD_ANIME, "Hearts").isFile());
		assertEquals(3, new File(StorageUtil.EFS_ANIME, "Hearts 101/Hearts_101").list().length);
		// The strip gains one child, and the new item's label joins name and id as Hearts101.
		assertEquals(items + 1, strip.getChildCount());
		assertEquals("Hearts101", ((TextView) ((ViewGroup) editor.findViewById(R.id.anime_linear)).getChildAt(2)).getText().toString());

		// the list shown again has it downloaded
		list = (EffectListActivity) StartApp.show(Robolectric.buildActivity(EffectListActivity.class, list.getIntent()).setup().get());
		Button again = cell(grid(list, R.id.gridview_hotest), 0).findViewById(R.id.download_res);
		assertEquals("Downloaded", again.getText().toString());
		assertFalse(again.isEnabled());
	}

	@Test
	public void categoryOpensItsListUnderItsTitle() throws Exception
	{
		EffectListActivity list = list(3, "Stickers");
		list.findViewById(R.id.iv_type).performClick();
		Activity categories = StartApp.next(list);
		assertEquals("Stickers", ((TextView) categories.findViewById(R.id.effecttype_title)).getText().toString());
		ListView rows = categories.findViewById(R.id.lv_effecttype);
		assertTrue(StartApp.until(() -> rows.getCount() == 2));
		assertEquals("Party", ((TextView) rows.getChildAt(1).findViewById(R.id.effect_type_name)).getText().toString());

		rows.performItemClick(rows.getChildAt(1), 1, 1);
		EffectListActivity party = (EffectListActivity) StartApp.next(categories);
		assertEquals("Party", ((TextView) party.findViewById(R.id.effect_title)).getText().toString());
		GridView popular = grid(party, R.id.gridview_hotest);
		assertTrue(StartApp.until(() -> popular.getCount() == 4));
		assertEquals("Glasses Hat Cat Moon", names(popular));
	}

	@Test
	public void badAnswersAndFailedDownloadsAreReported() throws Exception
	{
		// a list that does not parse: its toast; refresh loads it once it comes whole
		StandInServer.cutShort("/banbanfodder1.php");
		EffectListActivity list = list(2, "Frames");
		assertTrue(StartApp.until(() -> "Could not load the data".equals(ShadowToast.getTextOfLatestToast())));
		GridView popular = grid(list, R.id.gridview_hotest);
		assertEquals(0, popular.getCount());
		StandInServer.start();
		list.findViewById(R.id.iv_refresh).performClick();
		assertTrue(StartApp.until(() -> popular.getCount() == 6));

		// a download cut off: its toast, and the button is back
		StandInServer.down();
		Button download = cell(popular, 1).findViewById(R.id.download_res);
		download.performClick();
		assertTrue(StartApp.until(() -> "Download failed".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("Download", download.getText().toString());
		assertTrue(download.isEnabled());
		// The second cell is id 202, and no record of it is kept after the failure.
		assertFalse(new DBService(app).isPictureExistById(202));

		// categories that do not parse list none
		StandInServer.start();
		StandInServer.cutShort("/banbancate1.php");
		list.findViewById(R.id.iv_type).performClick();
		Activity categories = StartApp.next(list);
		// A condition that never holds runs until its whole course, 100 steps of 100 ms or 10 s of
		// app time, so a late answer would have come before the empty count is read.
		StartApp.until(() -> false);
		assertEquals(0, ((ListView) categories.findViewById(R.id.lv_effecttype)).getCount());
	}

	@Test
	public void aDownloadWhoseButtonIsReboundMeanwhileIsStillRecorded() throws Exception
	{
		Button download = cell(grid(list(2, "Frames"), R.id.gridview_hotest), 0).findViewById(R.id.download_res);
		download.performClick();
		// The button is retagged with id 202 as a Long while its download runs; the record still
		// lands for 201, the item that was clicked.
		download.setTag(R.string.fileIndex, 202L);
		assertTrue(StartApp.until(() -> new DBService(app).isPictureExistById(201)));
	}

	@Test
	public void effectWithAWrongHeaderIsNotAddedAndNoNetworkIsToldOf() throws Exception
	{
		FiveEditActivity editor = editor();
		ViewGroup strip = editor.findViewById(R.id.border_group);
		int items = strip.getChildCount();
		strip.getChildAt(0).performClick();
		EffectListActivity list = (EffectListActivity) StartApp.next(editor);
		EffectFiles.wrongHeader(201);
		Button download = cell(grid(list, R.id.gridview_hotest), 0).findViewById(R.id.download_res);
		download.performClick();
		assertTrue(StartApp.until(() -> "Downloaded".equals(download.getText().toString())));
		// The full 10 s wait lets a late toast, strip item or parsed folder appear before the
		// checks.
		StartApp.until(() -> false);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertEquals(items, strip.getChildCount());
		assertFalse(new File(StorageUtil.EFS_BORDER).exists());

		// With no active network, both the download click and the strip click give the toast at
		// once, and the strip opens no list; reset clears the first toast so the second check
		// reads a new one.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cell(grid(list, R.id.gridview_hotest), 1).findViewById(R.id.download_res).performClick();
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		strip.getChildAt(0).performClick();
		assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}

	/** The editor as the import screen opens it, on one picture, once its strips are built. */
	private FiveEditActivity editor() throws Exception
	{
		// A 64x48 PNG in the app's external files folder is the only input, passed as fileList
		// with "none" and with transition set to true.
		File picture = new File(app.getExternalFilesDir(null), "picture.png");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ArrayList<Project.InputFile> files = new ArrayList<>();
		files.add(new Project.InputFile(picture.getPath(), "none"));
		Intent intent = new Intent(app, FiveEditActivity.class).putExtra("fileList", files).putExtra("transition", true);
		FiveEditActivity editor = Robolectric.buildActivity(FiveEditActivity.class, intent).setup().get();
		// The editor is returned only once its speech-bubble and animation strips have children;
		// otherwise the assertion fails.
		assertTrue(StartApp.until(() -> ((ViewGroup) editor.findViewById(R.id.talk_group)).getChildCount() > 0
				&& ((ViewGroup) editor.findViewById(R.id.anime_group)).getChildCount() > 0));
		return editor;
	}

	/** The list of a kind as the editor's strip opens it, once its first page is shown. */
	private EffectListActivity list(int type, String title) throws Exception
	{
		Intent intent = new Intent(app, EffectListActivity.class).putExtra("type", type).putExtra("flag", 2).putExtra("effectTitle", title);
		EffectListActivity list = Robolectric.buildActivity(EffectListActivity.class, intent).setup().get();
		// The wait's result is not asserted, so a list whose first page fails to load is still
		// returned, empty, as the bad-answer test needs.
		StartApp.until(() -> grid(list, R.id.gridview_hotest).getCount() > 0);
		return list;
	}

	private static GridView grid(Activity list, int id) throws Exception
	{
		// A condition that holds at once makes until idle the main looper for one 100 ms step and
		// return, so the grid is read after pending work has run.
		StartApp.until(() -> true);
		return list.findViewById(id);
	}

	private static View cell(GridView grid, int position) throws Exception
	{
		StartApp.until(() -> grid.getChildCount() > position);
		// The wait is not asserted; an adapter position becomes a child index by subtracting the
		// first visible position, e.g. position 1 with position 0 first visible is child 1.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static String names(GridView grid)
	{
		StringBuilder names = new StringBuilder();
		// Names come from the adapter's items, all getCount of them, joined by single spaces,
		// whether their cells are laid out or not.
		for (int i = 0; i < grid.getCount(); i++)
		{
			names.append(i == 0 ? "" : " ").append(((ResInfo) grid.getItemAtPosition(i)).name);
		}
		return names.toString();
	}
}
