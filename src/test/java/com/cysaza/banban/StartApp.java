package com.cysaza.banban;

import com.cysaza.banban.application.BanbanApp;

import org.garvavo.Profile;
import org.garvavo.mlt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program in Robolectric, as a phone would start the app, and prints what it set up.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start()
	{
		BanbanApp app = (BanbanApp) RuntimeEnvironment.getApplication();
		Profile profile = app.getmProfile();
		System.out.println("MLT " + mlt.mlt_version_get_string());
		System.out.println("project profile " + profile.width() + "x" + profile.height() + " at " + profile.fps() + " fps");
		System.out.println("MLT data " + app.getFilesDir());
	}
}
