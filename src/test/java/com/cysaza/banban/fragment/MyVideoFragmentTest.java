/*
 * Robolectric tests for the videos tab (index 0), which lists only entries whose exported video
 * file exists. A fake media duration lets the test check in-place playback, where the duration
 * field shows the elapsed time while the looper clock advances. Other tests cover deletion, which
 * blanks the video path in the info but keeps the project name. They also cover sharing, which
 * starts the upload screen for the site chosen in settings, or asks before opening the share
 * screen once an upload code is recorded.
 */
package com.cysaza.banban.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.activity.MainActivity;
import com.cysaza.banban.activity.SettingActivity;
import com.cysaza.banban.activity.ShareActivity;
import com.cysaza.banban.activity.UploadToTuDou;
import com.cysaza.banban.activity.UploadToYouku;
import com.cysaza.banban.util.FileUtil;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * "My videos": the exported videos listed, played in place, deleted, shared.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideoFragmentTest
{
	@Before
	public void clear()
	{
		Saved.clear();
	}

	/**
	 * Advances the main looper clock by the given milliseconds, running any timed callbacks the
	 * player posts in that span.
	 */
	private static void idle(long millis)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void exportedVideosAreListedAndPlayInPlace() throws Exception
	{
		String path = Saved.video("trip");
		Saved.video("gone");
		// Deleting the "gone" video file, plus "walk" having no video, leaves only "trip" listed,
		// hence the count of one below.
		new File(FileUtil.read("gone.info", "video_path")).delete();
		Saved.project("walk");
		// Gives the fake player a duration of 12500 ms, which the row shows truncated to "00:12".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(12500, 0));
		Fragment videos = Saved.tab(Saved.main(), 0);
		assertTrue(StartApp.until(() -> Saved.rows(videos).getChildCount() == 1));
		View trip = Saved.row(videos, "trip");
		assertEquals("2015.06.01", Saved.text(trip, R.id.tv_create));
		assertEquals("00:12", Saved.text(trip, R.id.tv_duration));

		trip.findViewById(R.id.iv_play).performClick();
		// After 2.5 s of playback the duration field shows the elapsed position, truncated to
		// "00:02".
		idle(2500);
		assertEquals(View.VISIBLE, trip.findViewById(R.id.sv_content).getVisibility());
		assertEquals("00:02", Saved.text(trip, R.id.tv_duration));
		// Tapping the surface stops progress, so the field still reads "00:02" two seconds later.
		trip.findViewById(R.id.sv_content).performClick();
		idle(2000);
		assertEquals("00:02", Saved.text(trip, R.id.tv_duration));
		// The pause icon resumes playback and hides itself; one more second moves the field to
		// "00:03".
		trip.findViewById(R.id.iv_pause).performClick();
		idle(1000);
		assertEquals(View.GONE, trip.findViewById(R.id.iv_pause).getVisibility());
		assertEquals("00:03", Saved.text(trip, R.id.tv_duration));
	}

	@Test
	public void deletingAVideoRemovesItsFileAndItsPathFromTheInfo() throws Exception
	{
		String path = Saved.video("trip");
		Fragment videos = Saved.tab(Saved.main(), 0);
		assertTrue(StartApp.until(() -> Saved.rows(videos).getChildCount() == 1));
		Saved.row(videos, "trip").findViewById(R.id.iv_deletecard).performClick();
		StartApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(path).exists());
		assertEquals(0, Saved.rows(videos).getChildCount());
		// The video path is emptied in the info while the project name survives, so the project
		// outlives its video.
		assertEquals("", FileUtil.read("trip.info", "video_path"));
		assertEquals("trip", FileUtil.read("trip.info", "project_name"));
	}

	@Test
	public void sharingUploadsToTheChosenSiteOrSharesTheUploadedVideo() throws Exception
	{
		String path = Saved.video("trip");
		MainActivity main = Saved.main();
		Fragment videos = Saved.tab(main, 0);
		assertTrue(StartApp.until(() -> Saved.rows(videos).getChildCount() == 1));
		// With no site chosen in settings, sharing starts the Youku upload, passing the video path
		// and the project name.
		Saved.row(videos, "trip").findViewById(R.id.iv_sharecard).performClick();
		Intent upload = shadowOf(main).getNextStartedActivity();
		assertEquals(UploadToYouku.class.getName(), upload.getComponent().getClassName());
		assertEquals(path, upload.getStringExtra("videoName"));
		assertEquals("trip", upload.getStringExtra("projectName"));

		// Choosing Tudou in the settings screen changes the upload target for the next share on
		// the same row.
		Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rb_tudou).performClick();
		Saved.row(videos, "trip").findViewById(R.id.iv_sharecard).performClick();
		assertEquals(UploadToTuDou.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// the upload records the video's code; back on the main screen the list is read again
		FileUtil.put("trip.info", "tudou_itemcode", "ab12cd");
		// Calling onStart reloads the list so the new item code is picked up; the wait covers the
		// asynchronous reload.
		videos.onStart();
		assertTrue(StartApp.until(() -> "ab12cd".equals(((MyVideoFragment) videos).mVideoList.get(0).getTudouItemCode())));
		Saved.row(videos, "trip").findViewById(R.id.iv_sharecard).performClick();
		// With an item code present, the click starts no activity directly; it only shows a
		// confirmation dialog.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Confirming opens the share screen with the Tudou type, the recorded item code and the
		// video's file name.
		StartApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("tudou", share.getStringExtra("uploadType"));
		assertEquals("ab12cd", share.getStringExtra("videoItemCode"));
		assertEquals("trip.mp4", share.getStringExtra("fileName"));
	}
}
