/*
 * Robolectric tests that drive the projects tab (index 1) of the main screen against project files
 * written by the Saved helpers. Each test clears saved state first, writes the fixture files,
 * opens the tab, and waits for the list to fill, since the list fills asynchronously. The tests
 * then check the rows shown, the edit intent, deletion after the confirmation dialog, the
 * empty-list toast with its new-project button, and a row whose info lacks a date.
 */
package com.cysaza.banban.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.activity.ImportFileActivity;
import com.cysaza.banban.activity.MainActivity;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * "My projects": the saved projects listed, opened in the editor, deleted; none saved.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProjectFragmentTest
{
	/**
	 * Runs before every test so that files left by an earlier test cannot change the row counts
	 * asserted here.
	 */
	@Before
	public void clear()
	{
		Saved.clear();
	}

	@Test
	public void savedProjectsAreListedOpenedInTheEditorAndDeleted() throws Exception
	{
		Saved.project("trip");
		Saved.project("walk");
		MainActivity main = Saved.main();
		Fragment projects = Saved.tab(main, 1);
		// The list loads asynchronously, so rows are read only after the count reaches the two
		// projects written above.
		assertTrue(StartApp.until(() -> Saved.rows(projects).getChildCount() == 2));
		View trip = Saved.row(projects, "trip");
		// The date and the duration of twelve seconds come from the fixture written by
		// Saved.project.
		assertEquals("2015.06.01", Saved.text(trip, R.id.tv_create));
		assertEquals("00:12", Saved.text(trip, R.id.tv_duration));
		assertNotNull(trip.findViewById(R.id.iv_content).getBackground());

		trip.findViewById(R.id.iv_projecteditcard).performClick();
		// The activity records the start made through the fragment, so the intent is read from the
		// activity's shadow.
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FiveEditActivity.class.getName(), edit.intent.getComponent().getClassName());
		assertTrue(edit.intent.getBooleanExtra("openProject", false));
		assertEquals("trip", edit.intent.getStringExtra("projectName"));
		// A request started from a support fragment carries the fragment's own code only in the
		// low 16 bits, so the mask isolates the code 30.
		assertEquals(30, edit.requestCode & 0xffff);

		trip.findViewById(R.id.iv_projectdeletecard).performClick();
		// Deletion happens only after the dialog's positive button is pressed; the card click
		// alone only opens the dialog.
		StartApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Flushes work posted to the main thread before the files and the row count are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(StorageUtil.PROJECT_PATH, "trip").exists());
		assertFalse(new File(StorageUtil.PROJECT_PATH, "trip.png").exists());
		// Only the deleted row goes; "walk" stays listed.
		assertEquals(1, Saved.rows(projects).getChildCount());
		assertNotNull(Saved.row(projects, "walk"));
	}

	@Test
	public void aProjectWithNoFilesIsListedUnderItsNameAndItsDeleteDeletesIt() throws Exception
	{
		Saved.project("trip");
		Saved.project("bare");
		// Overwrites the project file with nothing but a version field, so "bare" has no file
		// entries at all.
		Files.write(new File(StorageUtil.PROJECT_PATH, "bare").toPath(), "{\"version\":\"2.0\"}".getBytes());
		Fragment projects = Saved.tab(Saved.main(), 1);
		assertTrue(StartApp.until(() -> Saved.row(projects, "bare") != null));
		Saved.row(projects, "bare").findViewById(R.id.iv_projectdeletecard).performClick();
		StartApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(StorageUtil.PROJECT_PATH, "bare").exists());
		// Deleting "bare" leaves the other project's file in place.
		assertTrue(new File(StorageUtil.PROJECT_PATH, "trip").exists());
	}

	@Test
	public void withNoProjectTheToastAndTheNewButtonShow() throws Exception
	{
		MainActivity main = Saved.main();
		View add = Saved.tab(main, 1).getView().findViewById(R.id.btnNew);
		// The button appears only after the empty list has loaded, so the test waits for it.
		assertTrue(StartApp.until(() -> add.getVisibility() == View.VISIBLE));
		assertEquals(main.getString(R.string.no_project_toast), ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.btnNewContent).performClick();
		assertEquals(ImportFileActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aProjectWhoseInfoLacksItsCreationTimeIsListedWithoutADate() throws Exception
	{
		Saved.project("trip");
		// Removes the info written by Saved.project, so the info is then written again by
		// Saved.info.
		new File(StorageUtil.PROJECT_PATH, "trip.info").delete();
		Saved.info("trip", "create_time");
		Fragment projects = Saved.tab(Saved.main(), 1);
		assertTrue(StartApp.until(() -> Saved.row(projects, "trip") != null));
		// The date field is left empty rather than the row being dropped.
		assertEquals("", Saved.text(Saved.row(projects, "trip"), R.id.tv_create));
	}
}
