package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.api.ResAPI;
import com.cysaza.banban.bean.FestivalInfo;
import com.cysaza.banban.sqlite.DBService;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ResourceHost;
import stubserver.StandInServer;

/**
 * The festival screen as a festival promotion opens it: its four grids, an item's download, a
 * kind's pack and the pack of all.
 */
@RunWith(RobolectricTestRunner.class)
public class FestivalActivityTest
{
	/**
	 * The checks count files on storage and ask the database about ids, so each test must begin
	 * with the server up and no effects left by an earlier test.
	 */
	@Before
	public void serve() throws Exception
	{
		StandInServer.start();
		EffectListActivityTest.clear();
	}

	@After
	public void stop()
	{
		StandInServer.stop();
	}

	@Test
	public void festivalItemsAndPacksAreDownloadedParsedAndMarked() throws Exception
	{
		FestivalInfo festival = ResAPI.getFestivalInfo(480);
		FestivalActivity screen = open(festival);
		// Two items per grid, joined in cell order: animations, frames, cards and talk.
		assertEquals("Lantern Dragon", names(screen, R.id.anim_grid));
		assertEquals("Couplet Blossom", names(screen, R.id.border_grid));
		assertEquals("Envelope Knot", names(screen, R.id.card_grid));
		assertEquals("Blessing Greeting", names(screen, R.id.talk_grid));

		// one item
		Button lantern = button(screen, R.id.anim_grid, 0);
		lantern.performClick();
		// The lantern animation counts as done once its folder holds exactly three pictures; the
		// assert relies on until reporting whether the condition came true before it gave up.
		assertTrue(StartApp.until(() -> parsed(StorageUtil.EFS_ANIME, "Lantern 501/Lantern_501", 3)));
		assertEquals("Downloaded", lantern.getText().toString());
		assertTrue(new DBService(screen).isAnimeExistById(501));

		// the frames' pack
		Button frames = screen.findViewById(R.id.border_all_download);
		// The frames' pack fetches both border items; afterwards the pack button is disabled and
		// each frame's own button reads "Downloaded".
		frames.performClick();
		assertTrue(StartApp.until(() -> parsed(StorageUtil.EFS_BORDER, "Couplet 601/_601", 1) && parsed(StorageUtil.EFS_BORDER, "Blossom 602/_602", 1)));
		assertFalse(frames.isEnabled());
		assertEquals("Downloaded", button(screen, R.id.border_grid, 1).getText().toString());

		// shown again, the frames are downloaded, the animations not all
		screen = open(festival);
		assertEquals("Downloaded", ((Button) screen.findViewById(R.id.border_all_download)).getText().toString());
		assertFalse(screen.findViewById(R.id.border_all_download).isEnabled());
		assertFalse(button(screen, R.id.border_grid, 0).isEnabled());
		assertTrue(screen.findViewById(R.id.anim_all_download).isEnabled());
		assertTrue(button(screen, R.id.anim_grid, 1).isEnabled());

		// the pack of all
		screen.findViewById(R.id.download_all).performClick();
		assertTrue(StartApp.until(() -> parsed(StorageUtil.EFS_ANIME, "Dragon 502/_502", 3) && parsed(StorageUtil.EFS_CARD, "Knot 702/_702", 1)
				&& parsed(StorageUtil.EFS_TALK, "Blessing 801/_801", 1) && parsed(StorageUtil.EFS_TALK, "Greeting 802/_802", 1)));
		for (int id : new int[] {R.id.download_all, R.id.anim_all_download, R.id.card_all_download, R.id.talk_all_download})
		{
			assertFalse(screen.findViewById(id).isEnabled());
		}
		assertEquals("Downloaded", button(screen, R.id.talk_grid, 1).getText().toString());
		// Talk items are recorded as pictures in the database.
		assertTrue(new DBService(screen).isPictureExistById(802));
	}

	@Test
	public void anItemWhoseButtonIsReboundBeforeItsDownloadEndsIsStillRecordedAndParsed() throws Exception
	{
		FestivalActivity screen = open(ResAPI.getFestivalInfo(480));
		Button lantern = button(screen, R.id.anim_grid, 0);
		lantern.performClick();
		// Rebinding the tag under R.string.fileIndex to 502 right after the click, as a reused
		// cell would be, checks that the finished download is recorded under the item it started
		// with, 501, not the tag's value at its end.
		lantern.setTag(R.string.fileIndex, 502L);
		assertTrue(StartApp.until(() -> parsed(StorageUtil.EFS_ANIME, "Lantern 501/Lantern_501", 3)));
		assertTrue(new DBService(screen).isAnimeExistById(501));
	}

	@Test
	public void festivalDataThatDoesNotParseListsNothing() throws Exception
	{
		// The answer for /festival.php is cut short, so the festival data does not parse.
		StandInServer.cutShort("/festival.php");
		FestivalActivity screen = open(ResAPI.getFestivalInfo(480));
		assertEquals("", names(screen, R.id.anim_grid));
		screen.findViewById(R.id.download_all).performClick();
		// A condition that never holds makes until wait its full time, so any late download work
		// has run before the button is checked.
		StartApp.until(() -> false);
		assertTrue(screen.findViewById(R.id.download_all).isEnabled());
	}

	@Test
	public void festivalDataWithAnEmptyIdListListsNothing() throws Exception
	{
		FestivalInfo festival = ResAPI.getFestivalInfo(480);
		// The real festival data with its "ids" field emptied is served in place of the original,
		// so the screen sees an empty id list.
		String data = ResAPI.getRequest(festival.festival_interface + "&language=2").replaceFirst("\"ids\":\"[^\"]*\"", "\"ids\":\"\"");
		StandInServer.route(ResourceHost.HOST, "/festival.php", exchange -> StandInServer.reply(exchange, 200, "application/json", data));
		assertEquals("", names(open(festival), R.id.anim_grid));
	}

	private static FestivalActivity open(FestivalInfo festival) throws Exception
	{
		// The festival travels as an extra, as a festival promotion would pass it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FestivalActivity.class).putExtra("festival", festival);
		FestivalActivity screen = Robolectric.buildActivity(FestivalActivity.class, intent).setup().get();
		// The wait's result is ignored, since with broken data the talk grid may never get an
		// adapter; the extra round after it lets the grid lay out its children before names or
		// buttons are read.
		StartApp.until(() -> ((GridView) screen.findViewById(R.id.talk_grid)).getAdapter() != null);
		StartApp.until(() -> true);
		return screen;
	}

	private static boolean parsed(String folder, String item, int pictures)
	{
		// list returns null when the folder does not exist, which counts as not parsed; an exact
		// count keeps a partly extracted item from passing.
		String[] files = new File(folder, item).list();
		return files != null && files.length == pictures;
	}

	private static Button button(FestivalActivity screen, int grid, int position)
	{
		// Only laid-out cells are children, so position is a child index; it equals the adapter
		// position while the grid is not scrolled.
		return ((GridView) screen.findViewById(grid)).getChildAt(position).findViewById(R.id.download_res);
	}

	private static String names(FestivalActivity screen, int grid)
	{
		GridView view = screen.findViewById(grid);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < view.getChildCount(); i++)
		{
			View cell = view.getChildAt(i);
			// Names are separated by single spaces, so a grid without children gives "".
			names.append(i == 0 ? "" : " ").append(((TextView) cell.findViewById(R.id.download_name)).getText());
		}
		return names.toString();
	}
}
