/*
 * Robolectric tests for SaveActivity opened with a 5 s video of a chosen size. open registers that
 * size and duration with the shadow metadata retriever and media player, starts the screen with
 * the intent extras, and calls surfaceCreated on every callback of the fake surface holder, as a
 * phone would once the surface exists. The tests check that the picture area keeps the video's
 * shape, and check play, pause and seek through the time label. They also check the top buttons,
 * the WeChat share before and after the app is installed, and the upload screen picked by the
 * settings, blocked when no network is connected.
 */
package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The exported-video screen: playing the video, home, settings and back, the WeChat share and
 * the upload to the site chosen in the settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest
{
	/**
	 * The application carries the shadows the tests read: started activities, toasts and the
	 * package manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private String video;
	private SaveActivity save;

	@Before
	public void open() throws Exception
	{
		// 384 x 288 is a 4:3 video; tests needing another shape call open again.
		open("384", "288");
	}

	/** The screen as the export opens it, for a 5 s video of that size; the phone gives it its surface. */
	private void open(String width, String height) throws Exception
	{
		Saved.clear();
		video = Saved.video("trip");
		DataSource source = DataSource.toDataSource(video);
		// Duration is given in milliseconds, 5000 for 5 s, the same length given to the player's
		// MediaInfo below.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(5000, 0));
		Intent intent = new Intent(app, SaveActivity.class).putExtra("videoPath", video).putExtra("projectName", "trip");
		// The screen reads the video from "videoPath" and the project from "projectName", as the
		// export passes them.
		save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
		SurfaceView surface = save.findViewById(R.id.play_view);
		// The screen's surface callbacks only run when called, so each registered one is told the
		// surface exists.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
		{
			callback.surfaceCreated(surface.getHolder());
		}
	}

	/** The picture's area: a 4:3 video in a 4:3 area, a 16:9 one in a 16:9 area. */
	@Test
	public void theAreaFollowsTheVideosShape() throws Exception
	{
		View area = save.findViewById(R.id.play_view);
		// For 384 x 288 the height must be three quarters of the width in integer arithmetic, e.g.
		// a width of 720 needs a height of 540.
		assertEquals(area.getLayoutParams().width * 3 / 4, area.getLayoutParams().height);
		// Reopening clears the saved files and builds a fresh screen with a 1280 x 720 video, so
		// the area is read again.
		open("1280", "720");
		area = save.findViewById(R.id.play_view);
		assertEquals(area.getLayoutParams().width * 9 / 16, area.getLayoutParams().height);
	}

	private String time()
	{
		return ((TextView) save.findViewById(R.id.play_total_time)).getText().toString();
	}

	private String started()
	{
		// getNextStartedActivity takes the intent off the queue, so each call sees the next screen
		// started.
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theVideoPlaysPausesAndSeeksAndTheTopButtonsLead() throws Exception
	{
		// The label reads elapsed/total as mm:ss; before playing it is 0 of 5 s.
		assertEquals("00:00/00:05", time());
		save.findViewById(R.id.start_preview).performClick();
		// 2.5 s of looper time after start shows 00:02, the half second dropped.
		SaveVideoActivityTest.idle(2500);
		assertEquals("00:02/00:05", time());
		// Tapping the playing picture pauses it: a further second leaves the label at 00:02 and
		// brings back the start button.
		save.findViewById(R.id.play_view).performClick();
		SaveVideoActivityTest.idle(1000);
		assertEquals("00:02/00:05", time());
		assertEquals(View.VISIBLE, save.findViewById(R.id.start_preview).getVisibility());
		SeekBar bar = save.findViewById(R.id.video_seekbar);
		// A user change to 80 on the seek bar moves the video to 4 s of its 5, as the label shows.
		save.onProgressChanged(bar, 80, true);
		assertEquals("00:04/00:05", time());

		save.findViewById(R.id.top_home).performClick();
		assertEquals(MainActivity.class.getName(), started());
		save.findViewById(R.id.top_setting).performClick();
		assertEquals(SettingActivity.class.getName(), started());
		save.findViewById(R.id.top_back).performClick();
		assertTrue(save.isFinishing());
	}

	@Test
	public void weChatGetsTheFileWhenInstalled() throws Exception
	{
		// With no WeChat package installed the share only shows the not-installed toast.
		save.findViewById(R.id.toWeixin).performClick();
		assertEquals(app.getString(R.string.weixin_not_install), ShadowToast.getTextOfLatestToast());

		// installed as on a phone: the package and its share screen for videos
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(weChat);
		ComponentName share = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("video/*");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
		save.findViewById(R.id.toWeixin).performClick();
		// The started intent carries the actual send in EXTRA_INTENT, as a chooser does; that
		// inner intent is aimed at the WeChat package and streams the video's file Uri.
		Intent sent = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(Uri.fromFile(new File(video)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void uploadGoesToTheChosenSiteAndNeedsANetwork() throws Exception
	{
		// With no site chosen, upload opens the Youku screen.
		save.findViewById(R.id.saving_success).performClick();
		assertEquals(UploadToYouku.class.getName(), started());
		// Picking Tudou in a separately built settings screen changes the site this screen uses
		// next.
		Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.rb_tudou).performClick();
		save.findViewById(R.id.saving_success).performClick();
		Intent upload = shadowOf(app).getNextStartedActivity();
		assertEquals(UploadToTuDou.class.getName(), upload.getComponent().getClassName());
		// The upload screen receives the full video path as "videoName".
		assertEquals(video, upload.getStringExtra("videoName"));

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are set to disconnected, so no network type is connected.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
		{
			shadowOf(network).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		save.findViewById(R.id.saving_success).performClick();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// Without a network only the toast appears and no upload screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
