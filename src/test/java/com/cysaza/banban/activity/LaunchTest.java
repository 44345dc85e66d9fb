package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.ResourceHost;
import stubserver.StandInServer;

/**
 * The start: the first launch shows the server's splash, then the guide, then the main screen and
 * registers; a later one goes straight to the main screen and reports the day's login.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void serve()
	{
		StandInServer.start();
		// This id is expected later inside the register and login request bodies.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	@After
	public void stop()
	{
		StandInServer.stop();
	}

	@Test
	public void firstLaunchShowsTheSplashThenTheGuideThenTheMainScreenAndRegisters() throws Exception
	{
		// The server's splash is set to last two seconds.
		ResourceHost.splashSeconds(2);
		LogoActivity logo = (LogoActivity) StartApp.launch();
		assertTrue(StartApp.until(() -> logo.imageView != null));
		logo.imageView.performClick();
		// Tapping the splash opens its page address.
		assertEquals("http://www.resource-host.example/page/splash.html", shadowOf(app).getNextStartedActivity().getDataString());

		// shown at most 200 ms before it was seen: gone between 2.7 and 3.1 s later
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
		assertNull(shadowOf(app).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertNotNull(shadowOf(app).peekNextStartedActivity());
		// peek leaves the started intent in place, so next can still take the guide from it.
		GuideActivity guide = (GuideActivity) StartApp.next(logo);
		assertEquals(5, guide.viewPager.getAdapter().getCount());

		// On the last of the five pages, a swipe past the end opens the main screen.
		guide.viewPager.setCurrentItem(4);
		swipeLeft(guide.viewPager);
		Activity main = StartApp.next(guide);
		assertTrue(main instanceof MainActivity);
		assertTrue(StartApp.texts(main).contains("My projects"));
		// Registration is sent once, after the main screen appears.
		assertTrue(StartApp.until(() -> StandInServer.received("/api/register").size() == 1));
		assertTrue(StandInServer.received("/api/register").get(0).contains("\"imei\":\"356938035643809\""));
	}

	@Test
	public void splashImageAtAnHttpsAddressIsShown() throws Exception
	{
		ResourceHost.splashOverHttps();
		LogoActivity logo = (LogoActivity) StartApp.launch();
		// A splash image served over https still reaches the image view.
		assertTrue(StartApp.until(() -> logo.imageView != null));
	}

	@Test
	public void laterLaunchGoesStraightToTheMainScreenAndReportsTheDaysLogin() throws Exception
	{
		// With the first-install and first-launch flags cleared, the launch passes through a guide
		// that finishes itself at once.
		app.getSharedPreferences("banban", 0).edit().putBoolean("isFirstInstall", false).putBoolean("is_first_launche", false)
				.putString("uploadTime", "20150601").commit();
		Activity logo = StartApp.launch();
		Activity guide = StartApp.next(logo);
		assertTrue(guide.isFinishing());
		assertTrue(StartApp.next(guide) instanceof MainActivity);
		assertTrue(StartApp.until(() -> StandInServer.received("/api/login").size() == 1));
		assertTrue(StandInServer.received("/api/login").get(0).contains("\"imei\":\"356938035643809\""));
		// A later launch reports a login and never registers.
		assertTrue(StandInServer.received("/api/register").isEmpty());
	}

	@Test
	public void anAssetThatFailsToCopyLeavesTheVersionUnwritten() throws Exception
	{
		// The ".assets" file in the files folder exists after start-up; this test shows it is not
		// written when a copy fails.
		File version = new File(app.getFilesDir(), ".assets");
		assertTrue(version.exists());
		File profile = new File(app.getFilesDir(), "profiles/" + app.getAssets().list("profiles")[0]);
		profile.delete();
		// Replacing the first profile's file with a non-empty folder of the same name makes
		// copying that asset fail.
		new File(profile, "in-the-way").mkdirs();
		version.delete();
		// mltInit is run again through reflection, so the copy happens with the folder in the way.
		ReflectionHelpers.callInstanceMethod(app, "mltInit");
		assertFalse(version.exists());
	}

	@Test
	public void splashIsSkippedWhenTheServerIsDownOrItsAnswerBroken() throws Exception
	{
		// With the server down there is no splash: the logo goes straight to the guide, whose
		// start button on the last page opens the main screen.
		StandInServer.down();
		LogoActivity logo = (LogoActivity) StartApp.launch();
		GuideActivity guide = (GuideActivity) StartApp.next(logo);
		assertNull(logo.imageView);
		guide.viewPager.setCurrentItem(4);
		guide.findViewById(R.id.start_enjoy).performClick();
		assertTrue(StartApp.next(guide) instanceof MainActivity);

		StandInServer.start();
		// With the server back but its /active.php answer cut short, a first install again reaches
		// the guide without a splash.
		StandInServer.cutShort("/active.php");
		app.getSharedPreferences("banban", 0).edit().putBoolean("isFirstInstall", true).commit();
		logo = (LogoActivity) StartApp.launch();
		assertTrue(StartApp.next(logo) instanceof GuideActivity);
		assertNull(logo.imageView);
	}

	/** A finger dragging from right to left across the view and letting go. */
	static void swipeLeft(View view)
	{
		// The finger goes down at 90% of the width and moves eight times, 10 ms and 10% apart,
		// down to 10%; it lifts there at 100 ms, crossing 80% of the width in that time.
		long down = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() * 0.9f, y, 0));
		for (int step = 1; step <= 8; step++)
		{
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, view.getWidth() * (0.9f - step * 0.1f), y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, view.getWidth() * 0.1f, y, 0));
	}
}
