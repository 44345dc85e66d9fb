package com.cysaza.banban.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StandInServer;
import stubserver.TudouHost;
import stubserver.YoukuHost;

/**
 * Upload of an exported video to Youku and to Tudou after the sign-in page, then the share screen
 * with the video's link; duplicates and failures.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest
{
	/**
	 * Path of the exported video for the project "trip"; it is written again before each test.
	 */
	private String video;
	/**
	 * The last upload screen opened, kept so a test can read its progress text after the screen
	 * has finished.
	 */
	private Activity screen;

	@Before
	public void serve() throws Exception
	{
		StandInServer.start();
		Saved.clear();
		video = Saved.video("trip");
		// Seed 7 gives the same bytes on each run; in all the file is 2 * 1048576 + 5000 = 2102152
		// bytes.
		byte[] bytes = new byte[2 * 1024 * 1024 + 5000]; // two slices on Youku
		new Random(7).nextBytes(bytes);
		Files.write(new File(video).toPath(), bytes);
	}

	@After
	public void stop()
	{
		StandInServer.stop();
	}

	/**
	 * The upload screen as the exported-video screen opens it, after the sign-in page (not served
	 * here: the run plays the browser) redirected with the code; the screen it then opens, or null.
	 */
	private Intent upload(Class<? extends Activity> site, String redirect, String code) throws Exception
	{
		// The extras are the video path and the project name, as the exported-video screen passes
		// them.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), site).putExtra("videoName", video).putExtra("projectName", "trip");
		screen = Robolectric.buildActivity(site, intent).setup().get();
		WebView web = screen.findViewById(R.id.webview);
		WebViewClient browser = shadowOf(web).getWebViewClient();
		// The URL the screen loaded first is taken as the sign-in page, and the page is reported
		// as started and finished.
		String signIn = shadowOf(web).getLastLoadedUrl();
		browser.onPageStarted(web, signIn, null);
		browser.onPageFinished(web, signIn);
		// The redirect is the site's return address with the code and a state.
		// shouldOverrideUrlLoading must return false so the WebView loads it, and the page events
		// for it hand the code to the screen.
		String back = redirect + "/?code=" + code + "&state=1";
		assertFalse(browser.shouldOverrideUrlLoading(web, back)); // the page loads
		browser.onPageStarted(web, back, null);
		browser.onPageFinished(web, back);
		// Waits for the screen to finish, then asks the application for the next started activity,
		// which is null when the upload failed.
		StartApp.until(screen::isFinishing);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void youkuTakesTheVideoInSlicesAndTheLinkIsShared() throws Exception
	{
		Intent share = upload(UploadToYouku.class, "http://www.videoshare.example", "a1");
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		// The item code that the upload stored under youku_itemcode in trip.info is the one the
		// share screen receives, and the host holds exactly the file's bytes under that code.
		String id = FileUtil.read("trip.info", "youku_itemcode");
		assertEquals(id, share.getStringExtra("videoItemCode"));
		assertEquals("100%", ((TextView) screen.findViewById(R.id.progressText)).getText().toString());
		assertArrayEquals(Files.readAllBytes(new File(video).toPath()), YoukuHost.video(id));

		// The share screen shows the Youku page link for that code and sends the same text through
		// a chooser intent.
		Activity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		assertEquals("http://v.youku.com/v_show/id_" + id, ((TextView) shown.findViewById(R.id.share_url)).getText().toString());
		shown.findViewById(R.id.share_send).performClick();
		Intent sent = shadowOf(shown).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://v.youku.com/v_show/id_" + id, sent.getStringExtra(Intent.EXTRA_TEXT));

		// the same file again is a duplicate: back to the editor
		Intent editor = upload(UploadToYouku.class, "http://www.videoshare.example", "a2");
		assertEquals(FiveEditActivity.class.getName(), editor.getComponent().getClassName());
		// The duplicate upload goes back to the editor and shows the duplicate toast.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.duplicated_uploade), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tudouTakesTheVideoAndTheLinkIsShared() throws Exception
	{
		Intent share = upload(UploadToTuDou.class, "http://www.videomaker.example", "b1");
		assertEquals("tudou", share.getStringExtra("uploadType"));
		String itemCode = share.getStringExtra("videoItemCode");
		assertEquals(itemCode, FileUtil.read("trip.info", "tudou_itemcode"));
		assertArrayEquals(Files.readAllBytes(new File(video).toPath()), TudouHost.video(itemCode));
		Activity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
		assertEquals("http://www.tudou.com/programs/view/" + itemCode, ((TextView) shown.findViewById(R.id.share_url)).getText().toString());
	}

	@Test
	public void aTudouUploadRefusedOrCutOffEndsTheScreenWithItsToast() throws Exception
	{
		String fail = RuntimeEnvironment.getApplication().getString(R.string.upload_fail);
		TudouHost.busy();
		assertNull(upload(UploadToTuDou.class, "http://www.videomaker.example", "e1"));
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		StandInServer.down();
		ShadowToast.reset();
		assertNull(upload(UploadToTuDou.class, "http://www.videomaker.example", "e2"));
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aSpentSignInCodeFailsTheUpload() throws Exception
	{
		// Both sites accept code c1 once here; the loop then reuses the code on each site and
		// expects failure.
		upload(UploadToYouku.class, "http://www.videoshare.example", "c1");
		upload(UploadToTuDou.class, "http://www.videomaker.example", "c1");
		String fail = RuntimeEnvironment.getApplication().getString(R.string.upload_fail);
		for (Class<? extends Activity> site : new Class[] {UploadToYouku.class, UploadToTuDou.class})
		{
			// Resetting here means the toast read next comes from this site's attempt.
			ShadowToast.reset();
			assertNull(upload(site, site == UploadToYouku.class ? "http://www.videoshare.example" : "http://www.videomaker.example", "c1"));
			assertEquals(fail, ShadowToast.getTextOfLatestToast());
		}
	}
}
