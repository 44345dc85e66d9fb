package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.Saved;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.StorageUtil;
import com.media.cysaza.Project;
import com.media.cysaza.SFConsumer;
import com.media.cysaza.Utils;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.garvavo.Producer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Export from the editor's save menu: name, folder, quality, the project saved too or not; the
 * render through MLT, the drawing's image kept for it, its progress and its record in the project's
 * .info; back during an export.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveVideoActivityTest
{
	@Before
	public void clear()
	{
		Saved.clear();
	}

	/**
	 * The app goes with its project closed: the finalizers of a dropped project and of its consumer
	 * run in no set order, and a project closing an already finalized consumer crashes the VM.
	 */
	@After
	public void close()
	{
		closeProject();
	}

	static void closeProject()
	{
		((BanbanApp) RuntimeEnvironment.getApplication()).getmProject().close();
	}

	static void idle(long millis)
	{
		// Runs the main looper and moves the app's clock on by that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A red still picture on the phone, as the camera or a download leaves it. */
	private static File redStill() throws Exception
	{
		File still = new File(Environment.getExternalStorageDirectory(), "DCIM/red.png");
		still.getParentFile().mkdirs();
		BufferedImage red = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics paint = red.getGraphics();
		paint.setColor(Color.RED);
		paint.fillRect(0, 0, 64, 48);
		ImageIO.write(red, "png", still);
		return still;
	}

	/** Whether the colour is the still's red. */
	private static boolean red(int argb)
	{
		// Red above 200, green and blue below 50, which leaves room for colour shifts in the
		// rendered frame; 0xFFFF0000 gives 255, 0, 0.
		return (argb >> 16 & 0xff) > 200 && (argb >> 8 & 0xff) < 50 && (argb & 0xff) < 50;
	}

	/** The editor as the import screen opens it with the red still (5 s in a project), once open. */
	static FiveEditActivity editor() throws Exception
	{
		ArrayList<Project.InputFile> files = new ArrayList<Project.InputFile>();
		files.add(new Project.InputFile(redStill().getPath(), "none"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiveEditActivity.class).putExtra("fileList", files).putExtra("transition", true);
		// shown, its window gets the focus as on a phone
		FiveEditActivity editor = Robolectric.buildActivity(FiveEditActivity.class, intent).setup().windowFocusChanged(true).get();
		// The project loads after the screen is set up, so this waits until it holds the 5 s
		// still.
		assertTrue(StartApp.until(() -> editor.mProject.duration() == 5));
		return editor;
	}

	/** Draws a line across the picture with the editor's brush and confirms it. */
	static void draw(FiveEditActivity editor)
	{
		editor.findViewById(R.id.shouhui).performClick();
		// Gives the brush panel time to open before the drawing view is touched.
		idle(500);
		View canvas = editor.findViewById(R.id.drawview);
		long time = SystemClock.uptimeMillis();
		float y = canvas.getHeight() / 2f;
		// The stroke runs in 10 px steps: DOWN at 0, UP at the last step before the width, MOVE
		// between. A width of 95 gives DOWN at 0, MOVE at 10 to 80, and UP at 90.
		for (int x = 0; x <= canvas.getWidth(); x += 10)
		{
			int action = x == 0 ? MotionEvent.ACTION_DOWN : x + 10 > canvas.getWidth() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			canvas.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
		}
		editor.findViewById(R.id.ibtop_ok).performClick();
	}

	/** The export screen from the editor's save menu. */
	static SaveVideoActivity exportScreen(FiveEditActivity editor) throws Exception
	{
		editor.findViewById(R.id.lltop_save).performClick();
		idle(100);
		StartApp.dialog().findViewById(R.id.tvsavevideo).performClick();
		return (SaveVideoActivity) StartApp.next(editor);
	}

	/** The screen the export opens when done (within 30 s of the app's time), or null. */
	static Intent exported() throws Exception
	{
		// 300 steps of 100 ms give 30 s of app time; the short real sleep lets the render on other
		// threads move on.
		for (int step = 0; step < 300; step++)
		{
			idle(100);
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null)
			{
				return next;
			}
			Thread.sleep(10);
		}
		return null;
	}

	/** Picks the quality option in the quality dialog. */
	private static void quality(SaveVideoActivity save, int option)
	{
		save.findViewById(R.id.lldefinition).performClick();
		idle(100);
		StartApp.dialog().findViewById(option).performClick();
		StartApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	private static String project(String name) throws Exception
	{
		return new String(Files.readAllBytes(new File(StorageUtil.PROJECT_PATH, name).toPath()), StandardCharsets.UTF_8);
	}

	private static String text(SaveVideoActivity save, int id)
	{
		return ((TextView) save.findViewById(id)).getText().toString();
	}

	@Test
	public void exportRendersTheProjectWithItsDrawingAtTheChosenQuality() throws Exception
	{
		FiveEditActivity editor = editor();
		draw(editor);
		SaveVideoActivity save = exportScreen(editor);
		save.findViewById(R.id.llfilename).performClick();
		idle(100);
		((EditText) StartApp.dialog().findViewById(R.id.etinputfilename)).setText("trip");
		StartApp.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
		quality(save, R.id.rbcommon);
		assertEquals("Normal quality", text(save, R.id.tvvideodifinition));
		save.findViewById(R.id.cbsaveproject).performClick();
		save.findViewById(R.id.btnConfirm).performClick();
		assertEquals(View.VISIBLE, save.findViewById(R.id.progressSaving).getVisibility());
		// the drawing goes over the picture as an image the export reads, until it is done
		File drawing = new File(StorageUtil.TEMP_PATH, "tsk_" + editor.mProject.mId + ".pns");
		assertTrue(drawing.exists());

		Intent shown = exported();
		File video = new File(StorageUtil.SAVE_VIDEO_PATH, "trip.mp4");
		String project = editor.mProject.mName; // no project saved: the editor's
		assertEquals(SaveActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals(video.getPath(), shown.getStringExtra("videoPath"));
		assertEquals(project, shown.getStringExtra("projectName"));
		assertEquals(video.getPath(), FileUtil.read(project + ".info", "video_path"));
		// The stored duration has a trailing space.
		assertEquals("5.0 ", FileUtil.read(project + ".info", "duration"));
		// The creation time reads yyyy/MM/dd HH:mm:ss.
		assertTrue(FileUtil.read(project + ".info", "create_time").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertFalse(drawing.exists());

		// MLT opens the file: 5 s at 25 frames a second of the red still
		Producer rendered = new Producer(((BanbanApp) RuntimeEnvironment.getApplication()).getmProfile(), null, video.getPath());
		// 5 s × 25 frames = 125 frames.
		assertEquals(125, rendered.get_length());
		int[] pixels = new int[16 * 16];
		// Frame 60, about 2.4 s in.
		rendered.seek(60);
		SFConsumer.native_create_video_thumbnails2(Utils.getCPtr(rendered), 16, 16, pixels);
		// Index 2 × 16 + 8 = 40: row 2, column 8 of the 16×16 thumbnail.
		assertTrue(red(pixels[2 * 16 + 8]));
		assertEquals(384, rendered.get_int("width")); // the general quality's profile
	}

	/** Taps the row of the folder (or file) in the folder picker. */
	static void tap(FolderSelectActivity folders, File file)
	{
		ListView list = folders.findViewById(R.id.folder_list);
		for (int i = 0; i < list.getCount(); i++)
		{
			// The list's items are path strings.
			if (list.getItemAtPosition(i).equals(file.getPath()))
			{
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails with the missing path when the folder is not listed.
		throw new AssertionError(file + " not listed");
	}

	@Test
	public void backDuringAnExportIntoAChosenFolderStopsItAndDeletesThePartialFileNotTheProject() throws Exception
	{
		File trips = new File(Environment.getExternalStorageDirectory(), "Movies/Trips");
		trips.mkdirs();
		FiveEditActivity editor = editor();
		Saved.project(editor.mProject.mName); // the project open in the editor, saved before
		SaveVideoActivity save = exportScreen(editor);
		save.findViewById(R.id.llfilepath).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(save).getNextStartedActivityForResult();
		// Cleared so that exported() later sees only what the export opens, not the picker.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		FolderSelectActivity folders = Robolectric.buildActivity(FolderSelectActivity.class, pick.intent).setup().get();
		// Steps into Movies first, then into Trips.
		tap(folders, trips.getParentFile());
		tap(folders, trips);
		folders.findViewById(R.id.folder_choose).performClick();
		// Hands the picker's result back to the export screen, as the system does.
		shadowOf(save).receiveResult(pick.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		idle(100);
		assertEquals(trips.getPath(), text(save, R.id.tvvideopath));
		// The chosen folder is kept in the "banban" preferences under "savePath".
		assertEquals(trips.getPath(), save.getSharedPreferences("banban", 0).getString("savePath", null));

		save.findViewById(R.id.cbsaveproject).performClick(); // the video only
		save.findViewById(R.id.btnConfirm).performClick();
		// The default video name, written into the chosen folder.
		File partial = new File(trips, "My Story1.mp4");
		// The output file exists as soon as the export starts.
		assertTrue(partial.exists());
		save.findViewById(R.id.btnBack).performClick();
		assertFalse(partial.exists());
		// The empty suffix is the project file itself.
		for (String file : new String[] {"", ".info", ".png"})
		{
			assertTrue(new File(StorageUtil.PROJECT_PATH, editor.mProject.mName + file).exists());
		}
		assertTrue(save.isFinishing());
		// No done screen opens; this waits the full 30 s of app time.
		assertNull(exported());
	}

	@Test
	public void anExistingProjectNameIsReplacedOnlyWhenConfirmed() throws Exception
	{
		// A saved project under the name the export offers, whose file names clip.mp4.
		Saved.project("My Story1");
		SaveVideoActivity save = exportScreen(editor());
		quality(save, R.id.rbcommon);
		// NEGATIVE first, which must keep the old project, then POSITIVE, which replaces it.
		for (int which : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE})
		{
			save.findViewById(R.id.btnConfirm).performClick();
			idle(100);
			assertEquals(save.getString(R.string.this_project_has_exist), ((TextView) StartApp.dialog().findViewById(android.R.id.message)).getText().toString());
			// Still the old project when the prompt shows, both the first time and after NEGATIVE.
			assertTrue(project("My Story1").contains("clip.mp4"));
			StartApp.dialog().getButton(which).performClick();
		}
		assertEquals(SaveActivity.class.getName(), exported().getComponent().getClassName());
		// Once confirmed, the project holds the red still.
		assertTrue(project("My Story1").contains("red.png"));
	}
}
