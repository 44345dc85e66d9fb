/*
 * Robolectric tests that start MyWorkActivity directly, with projects and videos set up through
 * Saved. They check the project and video tabs, deleting a project that holds only a version
 * field, and the video rows' behaviour when a player fails to prepare, is paused and released, or
 * has its row reused. Each test calls Saved.clear() first, so no earlier files reach the lists.
 * videoRow switches to the video tab, waits for "walk" and hands back the first row of my_video.
 */
package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The older main screen, which nothing starts: started directly, it lists the same projects and
 * videos.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWorkActivityTest
{
	@Test
	public void startedDirectlyItListsTheSavedProjectsAndVideos() throws Exception
	{
		Saved.clear();
		Saved.project("trip");
		Saved.video("walk");
		MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
		// The project tab shows first: names appear quoted among the screen's texts, "trip" listed
		// and the video "walk" not.
		assertTrue(StartApp.until(() -> StartApp.texts(work).contains("\"trip\"")));
		assertFalse(StartApp.texts(work).contains("\"walk\""));

		// The video tab swaps the list, so only the video's name is shown now.
		work.findViewById(R.id.rb_video).performClick();
		assertTrue(StartApp.until(() -> StartApp.texts(work).contains("\"walk\"")));
		assertFalse(StartApp.texts(work).contains("\"trip\""));
	}

	@Test
	public void aProjectWithNoFilesIsListedUnderItsNameAndItsDeleteDeletesIt() throws Exception
	{
		Saved.clear();
		Saved.project("trip");
		Saved.project("bare");
		// The project file is overwritten with a document that has nothing but a version, so the
		// screen must list it by its file name alone.
		Files.write(new File(StorageUtil.PROJECT_PATH, "bare").toPath(), "{\"version\":\"2.0\"}".getBytes());
		MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
		assertTrue(StartApp.until(() -> StartApp.texts(work).contains("\"bare\"")));
		ViewGroup list = work.findViewById(R.id.my_project);
		// Every row is scanned and only the one named "bare" gets its delete button clicked.
		for (int i = 0; i < list.getChildCount(); i++)
		{
			if (Saved.text(list.getChildAt(i), R.id.project_name).equals("bare"))
			{
				list.getChildAt(i).findViewById(R.id.btn_delete).performClick();
			}
		}
		// Deleting asks first; the positive button confirms, and idling the main looper runs any
		// work it posted before the files are checked.
		StartApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(StorageUtil.PROJECT_PATH, "bare").exists());
		// The other project's file survives, so only the chosen project is deleted.
		assertTrue(new File(StorageUtil.PROJECT_PATH, "trip").exists());
	}

	@Test
	public void aVideoThatCannotBePreparedLeavesItsRowIdle() throws Exception
	{
		Saved.clear();
		// Saved.video returns the video's path; registering an IOException for that data source
		// makes the player's preparation of it fail.
		ShadowMediaPlayer.addException(DataSource.toDataSource(Saved.video("walk")), new IOException("no decoder"));
		View row = videoRow(Robolectric.buildActivity(MyWorkActivity.class).setup().get());
		row.findViewById(R.id.iv_play).performClick();
		// After the failed start the play icon is still shown and the surface stays invisible, the
		// row's idle look.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_play).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.sv_content).getVisibility());
	}

	@Test
	public void aPausedVideosPlayerIsReleasedWithTheList() throws Exception
	{
		Saved.clear();
		// MediaInfo(12500, 0) gives the video a 12.5 s duration and no preparation delay, so one
		// idle of the looper lets it start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Saved.video("walk")), new ShadowMediaPlayer.MediaInfo(12500, 0));
		MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
		View row = videoRow(work);
		row.findViewById(R.id.iv_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the surface of a playing row pauses it.
		row.findViewById(R.id.sv_content).performClick();
		// The adapter's player is read by reflection from its mPlayer field to check the shadow's
		// state.
		MediaPlayer player = ReflectionHelpers.getField(work.videoAdapter, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		// the adapter's part of onDestroy (destroying the screen here would free the preview's
		// consumer under the app's project)
		work.videoAdapter.releaseRes();
		// END is the state a MediaPlayer enters once released, so releaseAll frees even a paused
		// player.
		work.videoAdapter.releaseAll();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void thePlayTimeStaysOffARowRecycledForAnotherVideo() throws Exception
	{
		Saved.clear();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Saved.video("walk")), new ShadowMediaPlayer.MediaInfo(12500, 0));
		Saved.video("swim");
		MyWorkActivity work = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
		ViewGroup list = (ViewGroup) videoRow(work).getParent();
		// Row order is not assumed: walk is the index (0 or 1) of the row named "walk", and 1 -
		// walk is the row for "swim".
		int walk = Saved.text(list.getChildAt(0), R.id.project_name).equals("walk") ? 0 : 1;
		View row = list.getChildAt(walk);
		row.findViewById(R.id.iv_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Passing walk's playing row as the convertView for the other position rebinds it to swim,
		// as a list does when it recycles a row.
		work.videoAdapter.getView(1 - walk, row, list);
		// The time label is read, then 2 s of main-looper time pass; an unchanged label shows no
		// timer from walk's playback still writes to the reused row.
		String shown = Saved.text(row, R.id.tv_lefttime);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(shown, Saved.text(row, R.id.tv_lefttime));
	}

	private static View videoRow(MyWorkActivity work) throws Exception
	{
		work.findViewById(R.id.rb_video).performClick();
		assertTrue(StartApp.until(() -> StartApp.texts(work).contains("\"walk\"")));
		return ((ViewGroup) work.findViewById(R.id.my_video)).getChildAt(0);
	}
}
