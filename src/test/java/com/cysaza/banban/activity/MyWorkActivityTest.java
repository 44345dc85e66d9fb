package com.cysaza.banban.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;
import com.cysaza.banban.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertTrue(StartApp.until(() -> StartApp.texts(work).contains("\"trip\"")));
		assertFalse(StartApp.texts(work).contains("\"walk\""));

		work.findViewById(R.id.rb_video).performClick();
		assertTrue(StartApp.until(() -> StartApp.texts(work).contains("\"walk\"")));
		assertFalse(StartApp.texts(work).contains("\"trip\""));
	}
}
