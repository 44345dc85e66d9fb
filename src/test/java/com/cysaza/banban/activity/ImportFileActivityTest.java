package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cysaza.banban.Phone;
import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.StorageUtil;
import com.media.cysaza.Project.InputFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Import: the main screen's new-project button opens the picture and video grids of what is on
 * storage; taps, drags and the folder browser fill the strip, whose items rotate, move and leave;
 * "next" hands the selection to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportFileActivityTest
{
	private static final String CAMERA = StorageUtil.DCIM_PATH + "/Camera/";

	static ImportFileActivity openImport() throws Exception
	{
		Activity main = StartApp.follow(StartApp.launch());
		main.findViewById(R.id.fab).performClick();
		final ImportFileActivity screen = (ImportFileActivity) StartApp.next(main);
		Phone.until(() -> screen.filePicAdapter != null);
		return screen;
	}

	private static void tapStripItem(ImportFileActivity screen, int index)
	{
		View item = screen.selectedFile.getChildAt(index);
		Phone.touch(screen.selectedFile, MotionEvent.ACTION_DOWN, item.getLeft() + 5, 5);
		Phone.touch(screen.selectedFile, MotionEvent.ACTION_UP, item.getLeft() + 5, 5);
	}

	private static void dragToStrip(ImportFileActivity screen, int position)
	{
		View cell = screen.dgvPicList.getChildAt(position);
		int[] cellAt = new int[2], stripAt = new int[2];
		cell.getLocationInWindow(cellAt);
		screen.selectedFile.getLocationInWindow(stripAt);
		Phone.drag(cell, 10, 10, stripAt[0] + 2 - cellAt[0] - 10, stripAt[1] + 20 - cellAt[1] - 10);
	}

	@Test
	public void gridsStripAndBrowserFillTheSelectionThatNextHandsToTheEditor() throws Exception
	{
		Phone.clearMedia();
		String p0 = Phone.picture(CAMERA + "p0.png", Color.RED, 1000000).getPath();
		String p1 = Phone.picture(CAMERA + "p1.png", Color.GREEN, 2000000).getPath();
		String p2 = Phone.picture(CAMERA + "p2.png", Color.BLUE, 3000000).getPath();
		new File(StorageUtil.MOVIE_DEFAULT).mkdirs();
		String video = StorageUtil.MOVIE_DEFAULT + "/clip.mp4";
		Phone.record(video);
		ImportFileActivity screen = openImport();
		assertEquals(Arrays.asList(p2, p1, p0), screen.pictureList);

		screen.dgvPicList.performItemClick(screen.dgvPicList.getChildAt(0), 0, 0);
		screen.dgvPicList.performItemClick(screen.dgvPicList.getChildAt(2), 2, 2);
		StartApp.show(screen);
		assertEquals(Arrays.asList(p2, p0), screen.selectedFileList);
		assertEquals(2, screen.selectedFile.getChildCount());

		tapStripItem(screen, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tr_rotateright).performClick();
		assertEquals("clock", screen.selectedInputFile.get(1).transpose);
		tapStripItem(screen, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tr_deletefiles).performClick();
		assertEquals(Arrays.asList(p0), screen.selectedFileList);

		dragToStrip(screen, 1);
		assertEquals(Arrays.asList(p1, p0), screen.selectedFileList);
		View first = screen.selectedFile.getChildAt(0);
		Phone.drag(screen.selectedFile, first.getLeft() + 5, 5, first.getWidth() * 2, 0);
		assertEquals(Arrays.asList(p0, p1), screen.selectedFileList);
		assertEquals(first, screen.selectedFile.getChildAt(1));
		Phone.drag(screen.selectedFile, first.getLeft() + 5, 5, 0, -300);
		assertEquals(Arrays.asList(p0), screen.selectedFileList);
		assertEquals(1, screen.selectedFile.getChildCount());

		// a newer picture shows after the pictures tab is searched again
		String p3 = Phone.picture(CAMERA + "p3.png", Color.WHITE, 4000000).getPath();
		((android.support.v4.view.ViewPager) screen.findViewById(android.R.id.tabcontent)).setCurrentItem(1);
		Phone.until(() -> screen.fileVideoAdapter != null);
		assertEquals(Arrays.asList(video), screen.videoList);
		((android.support.v4.view.ViewPager) screen.findViewById(android.R.id.tabcontent)).setCurrentItem(0);
		Phone.until(() -> screen.pictureList.size() == 4);
		assertEquals(p3, screen.dgvPicList.getAdapter().getItem(0));

		// the folder browser: DCIM, then Camera, then a picture; Movies, then the video
		screen.findViewById(R.id.menu_file).performClick();
		Dialog browser = ShadowDialog.getLatestDialog();
		pick(browser, "DCIM");
		pick(browser, "Camera");
		pick(browser, "p1.png");
		pick(browser, "b1");
		pick(browser, "Movies");
		pick(browser, "clip.mp4");
		assertEquals(Arrays.asList(p0, p1, video), screen.selectedFileList);
		assertTrue(screen.selectedVideoList.contains(video));

		screen.findViewById(R.id.menu_camera).performClick();
		assertEquals(TakePhoneActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.findViewById(R.id.menu_im).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(FiveEditActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(edit.getBooleanExtra("transition", false));
		@SuppressWarnings("unchecked")
		ArrayList<InputFile> files = (ArrayList<InputFile>) edit.getSerializableExtra("fileList");
		assertEquals(3, files.size());
		assertEquals(video, files.get(2).url);
	}

	private static void pick(Dialog browser, String name)
	{
		ListView list = (ListView) browser.findViewById(R.id.file_list);
		for (int i = 0; i < list.getCount(); i++)
		{
			String path = (String) list.getAdapter().getItem(i);
			if (path.endsWith("/" + name) || name.equals("b1") && i == 0)
			{
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void nextWithNothingSelectedTheFiftyFirstFileAndADuplicateAreRefused() throws Exception
	{
		Phone.clearMedia();
		for (int i = 0; i < 51; i++)
		{
			Phone.picture(CAMERA + "p" + i + ".png", Color.RED, 1000000 + i * 1000);
		}
		ImportFileActivity screen = openImport();
		screen.findViewById(R.id.menu_im).performClick();
		assertEquals(screen.getString(R.string.select_file_toast), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		for (int i = 0; i < 51; i++)
		{
			screen.dgvPicList.setSelection(i);
			Phone.until(() -> true);
			View cell = screen.dgvPicList.getChildAt(i - screen.dgvPicList.getFirstVisiblePosition());
			screen.dgvPicList.performItemClick(cell, i, i);
		}
		assertEquals(50, screen.selectedFileList.size());
		assertEquals(screen.getString(R.string.import_limit_toast), ShadowToast.getTextOfLatestToast());

		screen.dgvPicList.setSelection(0);
		Phone.until(() -> true);
		dragToStrip(screen, 0);
		assertEquals(50, screen.selectedFileList.size());
		assertEquals(screen.getString(R.string.pic_have_toast), ShadowToast.getTextOfLatestToast());
	}
}
