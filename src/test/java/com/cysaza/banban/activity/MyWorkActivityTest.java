package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.bean.ProjectInfo;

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
		ListView projects = work.findViewById(R.id.my_project);
		assertTrue(StartApp.until(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 1));
		assertEquals("trip", ((ProjectInfo) projects.getAdapter().getItem(0)).getName());
		assertTrue(StartApp.texts(work).contains("\"trip\""));

		work.findViewById(R.id.rb_video).performClick();
		ListView videos = work.findViewById(R.id.my_video);
		assertTrue(StartApp.until(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1));
		assertEquals("walk", ((ProjectInfo) videos.getAdapter().getItem(0)).getName());
		assertTrue(StartApp.texts(work).contains("\"walk\""));
	}
}
