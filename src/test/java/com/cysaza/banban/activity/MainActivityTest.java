package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.service.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppApi;
import stubserver.StandInServer;

/**
 * The main screen: the update check and download, the drawer and its items, the new-project
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void serve()
	{
		StandInServer.start();
		// With the install flag cleared, the launch skips the first-install path.
		app.getSharedPreferences("banban", 0).edit().putBoolean("isFirstInstall", false).commit();
	}

	@After
	public void stop()
	{
		StandInServer.stop();
	}

	@Test
	public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception
	{
		Saved.main();
		assertTrue(StartApp.until(() -> StartApp.dialog() != null));
		// The server's offer, version 2.1, shows in the dialog's message.
		assertTrue(((TextView) StartApp.dialog().findViewById(android.R.id.message)).getText().toString().contains("2.1"));
		StartApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the service start, so the service is built from that intent and
		// given its start command by hand.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

		// the device's DownloadManager fetches the file and reports it done
		ShadowDownloadManager manager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, manager.getRequestCount());
		// The request's id is not known, so ids are scanned from 0; the count of one checked above
		// ensures the loop ends.
		long id = 0;
		while (manager.getRequest(id) == null)
		{
			id++;
		}
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(id));
		assertEquals("http://www.resource-host.example/download/banban-2.1.apk", request.getUri().toString());
		File apk = new File(request.getDestination().getPath());
		try (InputStream in = new URL(request.getUri().toString()).openStream())
		{
			Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();

		// Completion hands the downloaded file to the installer as a package archive.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void noUpdateDialogForTheSameVersionOrABrokenAnswer() throws Exception
	{
		// With version 2.0 offered, the check is made once; waiting out the full time afterwards
		// ensures no dialog appears late.
		AppApi.offer(1, "2.0");
		Saved.main();
		assertTrue(StartApp.until(() -> StandInServer.received("/api/version").size() == 1));
		StartApp.until(() -> false);
		assertNull(StartApp.dialog());

		StandInServer.start();
		// The second case expects exactly one request again, so the restart before it gives a
		// fresh count; then the version answer is cut short.
		StandInServer.cutShort("/api/version");
		Saved.main();
		assertTrue(StartApp.until(() -> StandInServer.received("/api/version").size() == 1));
		StartApp.until(() -> false);
		assertNull(StartApp.dialog());
	}

	@Test
	public void drawerOpensSettingsTheBannerLinkAndHelp() throws Exception
	{
		MainActivity main = Saved.main();
		DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
		// The toggle's arrow drawable is read by reflection: its parameter is 1 with the drawer
		// open and 0 with it closed, once the 500 ms animation time has passed.
		Object arrow = ReflectionHelpers.getField(main, "mArrowDrawable");
		main.findViewById(R.id.btnOption).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(drawer.isDrawerOpen(Gravity.START));
		assertEquals(1f, (float) ReflectionHelpers.getField(arrow, "mParameter"), 0f);
		main.findViewById(R.id.btnOption).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(drawer.isDrawerOpen(Gravity.START));
		assertEquals(0f, (float) ReflectionHelpers.getField(arrow, "mParameter"), 0f);

		// settings: the version check turned off there is not made by the next main screen
		assertTrue(StartApp.until(() -> StandInServer.received("/api/version").size() == 1));
		main.findViewById(R.id.lldrawersettings).performClick();
		Activity settings = StartApp.next(main);
		assertTrue(settings instanceof SettingActivity);
		// Turning the version check off here means the next main screen makes no request, so the
		// count stays at one after waiting out the full time.
		settings.findViewById(R.id.cb_check_version).performClick();
		Saved.main();
		StartApp.until(() -> false);
		assertEquals(1, StandInServer.received("/api/version").size());

		// The banner link needs the festival data, so the test waits for that field to be set
		// before tapping.
		assertTrue(StartApp.until(() -> ReflectionHelpers.getField(main, "festival") != null));
		main.findViewById(R.id.llgotoqiditor).performClick();
		assertEquals("http://www.resource-host.example/page/banner1.html", shadowOf(app).getNextStartedActivity().getDataString());

		main.findViewById(R.id.llhelp).performClick();
		GuideActivity help = (GuideActivity) StartApp.next(main);
		assertEquals(5, help.viewPager.getAdapter().getCount());
		help.viewPager.setCurrentItem(4);
		// Opened as help, the guide's start button only finishes it and starts no new main screen.
		help.findViewById(R.id.start_enjoy).performClick();
		assertTrue(help.isFinishing());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newProjectButtonOpensTheImportScreen() throws Exception
	{
		MainActivity main = Saved.main();
		main.findViewById(R.id.fab).performClick();
		assertEquals(ImportFileActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
