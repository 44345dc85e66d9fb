/*
 * Tests the import screen reached through the main screen's new-project button. Pictures and a
 * video are placed under the camera folder and the default movies folder, with times that fix the
 * grid order, newest first. Taps, drags and the folder browser fill the strip, and the tests check
 * the selection lists, the strip's children and the intent that "next" starts. Helpers open the
 * screen, tap or drag strip and grid items, and pick browser entries by name. openEditor is also
 * offered to other tests that need an editor holding one picture.
 */
package com.cysaza.banban.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cysaza.banban.Phone;
import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.StorageUtil;
import com.media.cysaza.Project;
import com.media.cysaza.Project.InputFile;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Import, from the main screen's new-project button: the grids list what is on storage; taps,
 * drags and the folder browser fill the strip, whose items turn, move and leave; "next" hands
 * the selection to the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportFileActivityTest
{
	/**
	 * Ends in a slash so that file names can be appended directly.
	 */
	private static final String CAMERA = StorageUtil.DCIM_PATH + "/Camera/";

	static ImportFileActivity openImport() throws Exception
	{
		Activity main = StartApp.follow(StartApp.launch());
		main.findViewById(R.id.fab).performClick();
		final ImportFileActivity screen = (ImportFileActivity) StartApp.next(main);
		// The picture adapter is set some time after the screen opens, so callers only get the
		// screen once its grid can be clicked.
		Phone.until(() -> screen.filePicAdapter != null);
		return screen;
	}

	/** The editor that "next" opens with a new picture, once it has opened the picture. */
	public static FiveEditActivity openEditor() throws Exception
	{
		// The current time makes this the newest picture, so it is grid cell 0 even when other
		// pictures are on storage.
		Phone.picture(CAMERA + "new.png", Color.BLUE, System.currentTimeMillis());
		ImportFileActivity importer = openImport();
		importer.dgvPicList.performItemClick(importer.dgvPicList.getChildAt(0), 0, 0);
		importer.findViewById(R.id.menu_im).performClick();
		FiveEditActivity editor = (FiveEditActivity) StartApp.next(importer);
		editor.onWindowFocusChanged(true); // the window system's part: the editor opens its files then
		final Project project = ((BanbanApp) editor.getApplication()).getmProject();
		// The project reports a duration only once the picture has been opened, so a positive
		// duration marks the editor as ready.
		Phone.until(() -> project.duration() > 0);
		return editor;
	}

	private static void tapStripItem(ImportFileActivity screen, int index)
	{
		// Pressing 5 px inside the item's left edge and 5 px down, then releasing at the same spot
		// with no move in between, counts as a tap on that item.
		int x = screen.selectedFile.getChildAt(index).getLeft() + 5;
		Phone.touch(screen.selectedFile, MotionEvent.ACTION_DOWN, x, 5);
		Phone.touch(screen.selectedFile, MotionEvent.ACTION_UP, x, 5);
	}

	/** Drags the grid cell to the strip's left end. */
	private static void dragToStrip(ImportFileActivity screen, int position)
	{
		View cell = screen.dgvPicList.getChildAt(position);
		int[] cellAt = new int[2], stripAt = new int[2];
		cell.getLocationInWindow(cellAt);
		screen.selectedFile.getLocationInWindow(stripAt);
		// The offsets carry the grid touch point across by the difference of the two window
		// positions: starting 10 px into the cell, the finger ends 2 px right of and 20 px below
		// the strip's top-left corner.
		Phone.drag(cell, 10, 10, stripAt[0] - cellAt[0] - 8, stripAt[1] - cellAt[1] + 10);
	}

	private static void pick(Dialog browser, String name)
	{
		ListView list = (ListView) browser.findViewById(R.id.file_list);
		for (int i = 0; i < list.getCount(); i++)
		{
			// Browser entries are path strings, matched by their last part; the name b1 picks the
			// first entry instead.
			if (((String) list.getAdapter().getItem(i)).endsWith("/" + name) || name.equals("b1") && i == 0)
			{
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A step whose name is not listed fails here rather than leaving the walk in the wrong
		// folder.
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void gridsStripAndBrowserFillTheSelectionThatNextHandsToTheEditor() throws Exception
	{
		Phone.clearMedia();
		String p0 = Phone.picture(CAMERA + "p0.png", Color.RED, 1000000).getPath();
		String p1 = Phone.picture(CAMERA + "p1.png", Color.GREEN, 2000000).getPath();
		String p2 = Phone.picture(CAMERA + "p2.png", Color.BLUE, 3000000).getPath();
		String video = StorageUtil.MOVIE_DEFAULT + "/clip.mp4";
		new File(StorageUtil.MOVIE_DEFAULT).mkdirs();
		Phone.record(video);
		ImportFileActivity screen = openImport();
		// Times of 3, 2 and 1 million put p2 first and p0 last.
		assertEquals(asList(p2, p1, p0), screen.pictureList);

		screen.dgvPicList.performItemClick(screen.dgvPicList.getChildAt(0), 0, 0);
		screen.dgvPicList.performItemClick(screen.dgvPicList.getChildAt(2), 2, 2);
		// Showing the screen lays out the strip, so its children can be counted and touched.
		StartApp.show(screen);
		assertEquals(asList(p2, p0), screen.selectedFileList);
		assertEquals(2, screen.selectedFile.getChildCount());
		tapStripItem(screen, 1);
		// Rotating right records the transpose "clock" on the second strip item, p0.
		ShadowDialog.getLatestDialog().findViewById(R.id.tr_rotateright).performClick();
		assertEquals("clock", screen.selectedInputFile.get(1).transpose);
		tapStripItem(screen, 0);
		// Deleting the first strip item, p2, leaves only p0.
		ShadowDialog.getLatestDialog().findViewById(R.id.tr_deletefiles).performClick();
		assertEquals(asList(p0), screen.selectedFileList);

		// Dropping grid cell 1, p1, at the strip's left end puts it in front.
		dragToStrip(screen, 1);
		assertEquals(asList(p1, p0), screen.selectedFileList);
		View first = screen.selectedFile.getChildAt(0);
		// first keeps pointing at p1's view, so two widths to the right moves p1 behind p0, and
		// 300 px upward then takes it off the strip.
		Phone.drag(screen.selectedFile, first.getLeft() + 5, 5, first.getWidth() * 2, 0);
		assertEquals(asList(p0, p1), screen.selectedFileList);
		Phone.drag(screen.selectedFile, first.getLeft() + 5, 5, 0, -300);
		assertEquals(asList(p0), screen.selectedFileList);
		assertEquals(1, screen.selectedFile.getChildCount());

		// a picture newer than the first search shows once the pictures tab is searched again
		String p3 = Phone.picture(CAMERA + "p3.png", Color.WHITE, 4000000).getPath();
		ViewPager tabs = (ViewPager) screen.findViewById(android.R.id.tabcontent);
		tabs.setCurrentItem(1);
		// The videos tab fills its adapter only once it is shown; the only video found is the
		// clip.
		Phone.until(() -> screen.fileVideoAdapter != null);
		assertEquals(asList(video), screen.videoList);
		tabs.setCurrentItem(0);
		// Back on the pictures tab, the new search finds four pictures with p3 first.
		Phone.until(() -> screen.pictureList.size() == 4);
		assertEquals(p3, screen.dgvPicList.getAdapter().getItem(0));

		// the folder browser, on the pictures tab: a picture, then a video
		screen.findViewById(R.id.menu_file).performClick();
		Dialog browser = ShadowDialog.getLatestDialog();
		// The browser walk adds p1 from the camera folder, then the clip from the movies folder,
		// after the current p0.
		for (String name : new String[] {"DCIM", "Camera", "p1.png", "b1", "Movies", "clip.mp4"})
		{
			pick(browser, name);
		}
		assertEquals(asList(p0, p1, video), screen.selectedFileList);
		assertTrue(screen.selectedVideoList.contains(video));

		screen.findViewById(R.id.menu_im).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(FiveEditActivity.class.getName(), edit.getComponent().getClassName());
		// "next" starts the editor with the transition flag and the selected files as InputFile
		// objects, the video third.
		assertTrue(edit.getBooleanExtra("transition", false));
		@SuppressWarnings("unchecked")
		ArrayList<InputFile> files = (ArrayList<InputFile>) edit.getSerializableExtra("fileList");
		assertEquals(video, files.get(2).url);
	}

	@Test
	public void tellingPicturesLeavesNoFileOpen() throws Exception
	{
		File picture = Phone.picture(CAMERA + "shot.png", Color.BLUE, System.currentTimeMillis());
		// /proc/self/fd lists the process's open descriptors; allowing fewer than 50 more absorbs
		// descriptors opened elsewhere meanwhile, while one kept open per call would add 200.
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 200; i++)
		{
			assertTrue(FileUtil.isPicture(picture));
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 50);
	}

	@Test
	public void aPictureWithoutThumbnailAndBrowserPicksAcrossTabsKeepTheListsInStep() throws Exception
	{
		Phone.clearMedia();
		File broken = Phone.picture(CAMERA + "broken.png", Color.RED, 1000000);
		Files.write(broken.toPath(), Arrays.copyOf(Files.readAllBytes(broken.toPath()), 8)); // no thumbnail
		new File(StorageUtil.MOVIE_DEFAULT).mkdirs();
		Phone.record(StorageUtil.MOVIE_DEFAULT + "/clip.mp4");
		ImportFileActivity screen = openImport();
		// Even without a thumbnail the picture is selected and gets its strip item.
		dragToStrip(screen, 0);
		assertEquals(asList(broken.getPath()), screen.selectedFileList);
		assertEquals(1, screen.selectedFile.getChildCount());

		// a video picked in the browser before the videos tab was opened: all deleted, picked again
		screen.findViewById(R.id.menu_file).performClick();
		Dialog browser = ShadowDialog.getLatestDialog();
		pick(browser, "Movies");
		pick(browser, "clip.mp4");
		StartApp.show(screen);
		// The strip item's dialog deletes everything, including the video picked before the videos
		// tab was ever opened.
		tapStripItem(screen, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tr_deleteall).performClick();
		pick(browser, "clip.mp4");
		// Picking the clip again yields exactly one input file, so nothing of the deleted
		// selection is left behind.
		assertEquals(1, screen.selectedInputFile.size());

		// a picture picked in the browser and taken off again while the videos tab is shown
		for (String name : new String[] {"b1", "DCIM", "Camera", "broken.png"})
		{
			// Taking the first entry leads back to DCIM, and broken.png is selected again.
			pick(browser, name);
		}
		((ViewPager) screen.findViewById(android.R.id.tabcontent)).setCurrentItem(1);
		Phone.until(() -> screen.fileVideoAdapter != null);
		// A second pick of the same picture, made while the videos tab is shown, takes it off the
		// picture selection.
		pick(browser, "broken.png");
		assertTrue(screen.selectedPicList.isEmpty());
	}

	@Test
	public void nextWithNothingSelectedTheFiftyFirstFileAndADuplicateAreRefused() throws Exception
	{
		Phone.clearMedia();
		for (int i = 0; i < 51; i++)
		{
			// Each picture gets a later time than the one before, so the grid order is fixed.
			Phone.picture(CAMERA + "p" + i + ".png", Color.RED, 1000000 + i * 1000);
		}
		ImportFileActivity screen = openImport();
		screen.findViewById(R.id.menu_im).performClick();
		// "next" with nothing selected only shows a toast and starts no activity.
		assertEquals(screen.getString(R.string.select_file_toast), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		for (int i = 0; i < 51; i++)
		{
			screen.dgvPicList.setSelection(i);
			Phone.until(() -> true);
			// setSelection scrolls cell i into view; its child index is the position minus the
			// first visible one, for example child 5 for position 45 when 40 is first.
			screen.dgvPicList.performItemClick(screen.dgvPicList.getChildAt(i - screen.dgvPicList.getFirstVisiblePosition()), i, i);
		}
		// Fifty files are the limit; the fifty-first is refused with its toast.
		assertEquals(50, screen.selectedFileList.size());
		assertEquals(screen.getString(R.string.import_limit_toast), ShadowToast.getTextOfLatestToast());

		screen.dgvPicList.setSelection(0);
		Phone.until(() -> true);
		// Cell 0 is already selected, so dropping it on the strip is refused as a duplicate and
		// the count stays 50.
		dragToStrip(screen, 0);
		assertEquals(50, screen.selectedFileList.size());
		assertEquals(screen.getString(R.string.pic_have_toast), ShadowToast.getTextOfLatestToast());
	}
}
