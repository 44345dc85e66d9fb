package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cysaza.banban.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the first launch shows the guide before the main screen, a later one goes straight
 * to it, and the main screen has its two tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	@Test
	public void firstLaunchGuidesThenLaterLaunchesGoStraightToTheMainScreen() throws Exception
	{
		Activity guide = StartApp.next(StartApp.launch());
		assertTrue(guide instanceof GuideActivity);
		assertEquals(5, ((GuideActivity) guide).viewPager.getAdapter().getCount());

		Activity main = StartApp.follow(guide);
		assertTrue(main instanceof MainActivity);
		assertTrue(StartApp.texts(main).contains("My videos"));
		assertTrue(StartApp.texts(main).contains("My projects"));

		Activity again = StartApp.next(StartApp.launch());
		assertTrue(again instanceof GuideActivity);
		assertTrue(StartApp.next(again) instanceof MainActivity);
	}
}
