/*
 * Opens the editor on the real media engine with pictures made by picture, and checks each editing
 * job through the project JSON that saved writes. idle advances the main looper and real time
 * together so the engine's own threads keep pace. open waits for the files to load before any test
 * touches the strips. imported builds the same intent as the import screen, and reopen goes
 * through My projects on the main screen after saveAs has stored a project there. drag turns a
 * list of points into one touch gesture.
 */
package com.cysaza.banban.editeffect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.activity.FolderSelectActivity;
import com.cysaza.banban.util.CommonData;
import com.cysaza.banban.util.StorageUtil;
import com.media.cysaza.Project;
import com.media.cysaza.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.garvavo.Producer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The editor's jobs on the real engine, from the intent the import screen sends.
 */
@RunWith(RobolectricTestRunner.class)
public class FiveEditActivityTest
{
	/** A picture in the camera folder: top half one colour, bottom half another. */
	public static String picture(String name, int top, int bottom) throws Exception
	{
		// The 64x48 bitmap is filled with the top colour, then rows 24 to 47 are overwritten:
		// setPixels writes 64 by 24 pixels from x 0, y 24, with a stride of 64.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(top);
		int[] half = new int[64 * 24];
		Arrays.fill(half, bottom);
		bitmap.setPixels(half, 0, 64, 0, 24, 64, 24);
		File file = new File(StorageUtil.DCIM_PATH, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality of 100 has no effect and the two colours read back
		// exactly.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** Runs the main thread for the given time, while the engine's threads run too. */
	public static void idle(long ms) throws Exception
	{
		// Each round moves the looper's clock 50 ms and sleeps 50 ms of real time. The count
		// rounds up, so idle(120) takes three rounds, 150 ms.
		for (long t = 0; t < ms; t += 50)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** The intent the import screen sends for these files. */
	public static Intent imported(String... paths)
	{
		ArrayList<Project.InputFile> files = new ArrayList<Project.InputFile>();
		for (String path : paths)
		{
			// Each file is added with the transpose "none", and transition is set true, as the
			// import screen sends it.
			files.add(new Project.InputFile(path, "none"));
		}
		return new Intent(RuntimeEnvironment.getApplication(), FiveEditActivity.class).putExtra("fileList", files).putExtra("transition", true);
	}

	/** The editor once it has its window and has opened the files and built its strips. */
	public static FiveEditActivity open(Activity editor) throws Exception
	{
		FiveEditActivity fea = (FiveEditActivity) editor;
		// Window focus is reported by hand, as a shown window would report it, before waiting for
		// the opening to end.
		fea.onWindowFocusChanged(true);
		// A screen opened from files sets pdOpenFile, and one opened as a project sets
		// pdOpenProject; the wait watches whichever is set.
		android.app.ProgressDialog opening = fea.pdOpenFile != null ? fea.pdOpenFile : fea.pdOpenProject;
		// Waits at most 100 rounds of 100 ms, about 10 s, while the download thread is alive or
		// the opening dialog shows, then waits 300 ms more for the last UI updates.
		for (int wait = 0; wait < 100 && (fea.downloadThread.isAlive() || opening.isShowing()); wait++)
		{
			idle(100);
		}
		idle(300);
		return fea;
	}

	public static FiveEditActivity open(Intent intent) throws Exception
	{
		return open(Robolectric.buildActivity(FiveEditActivity.class, intent).setup().get());
	}

	/** The project as the editor would save it now. */
	public static JSONObject saved(FiveEditActivity fea) throws Exception
	{
		// Writes the current project to a file named saved in the cache folder and parses it, so
		// the checks see what a save would store.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved");
		fea.mProject.saveProject_last(file.getPath());
		return new JSONObject(Utils.readFromFile(file.getPath()));
	}

	@Test
	public void importedFilesOpenSkippingOnesThatFail() throws Exception
	{
		// An empty file named c.png, which the editor cannot open and must skip while the two real
		// pictures open.
		String broken = new File(StorageUtil.DCIM_PATH, "c.png").getPath();
		new FileOutputStream(broken).close();
		List<String> chosen = Arrays.asList(picture("a.png", Color.RED, Color.BLUE), picture("b.png", Color.GREEN, Color.GREEN), broken);
		Activity main = StartApp.follow(StartApp.launch());
		main.findViewById(R.id.fab).performClick();
		Activity importer = StartApp.next(main);
		idle(500);
		AdapterView<?> grid = (AdapterView<?>) importer.findViewById(R.id.dgv_importpic_list);
		// Selects the three files in the import grid by matching their paths, and clicks each item
		// with its own view.
		for (int i = 0; i < grid.getCount(); i++)
		{
			if (chosen.contains(grid.getItemAtPosition(i)))
			{
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			}
		}
		importer.findViewById(R.id.menu_im).performClick();
		FiveEditActivity fea = open(StartApp.next(importer));

		// a still lasts 8 s (the first 5 s) and the luma mix between two takes 3 s
		assertEquals(10.0, fea.mProject.duration(), 0.01);
		// With the broken file skipped, the length is 5 s for the first still plus 8 s for the
		// second, less the 3 s mix, which is 10 s and shows as 00:10.
		assertEquals("00:00/00:10", fea.tvPlayTime.getText().toString());
		// Each effect strip has its expected number of items, e.g. 23 in the lvjing strip.
		int[] strips = {R.id.fx_group, R.id.lvjing_group, R.id.anime_group, R.id.border_group, R.id.card_group, R.id.talk_group};
		int[] items = {6, 23, 10, 21, 9, 7};
		for (int i = 0; i < strips.length; i++)
		{
			assertEquals(items[i], ((RadioGroup) fea.findViewById(strips[i])).getChildCount());
		}
	}

	@Test
	public void filesThatNoneOpenGiveTheFailureDialog() throws Exception
	{
		FiveEditActivity fea = open(imported(new File(StorageUtil.DCIM_PATH, "missing.png").getPath()));
		assertEquals(fea.getString(R.string.open_file_failure_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertTrue(fea.isFinishing());
	}

	@Test
	public void previewPlaysPausesSeeksAndRewindsAtTheEnd() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.RED)));
		fea.findViewById(R.id.ib_start_preview).performClick();
		idle(1000);
		// After about a second of play, tapping the preview pauses it; the position and the seek
		// bar have moved and stay put while paused.
		fea.findViewById(R.id.surfaceview).performClick();
		double paused = fea.mProject.getCurrentPos();
		assertTrue(paused > 0.5 && fea.soundSeekbar.getProgress() > 0);
		idle(500);
		assertEquals(paused, fea.mProject.getCurrentPos(), 0.05);

		// The seek bar's touch calls are made directly. Progress 90 gives 4.5 s on the 5 s still,
		// so the bar runs to 100 over the whole length, and the time shows 00:04.
		fea.onStartTrackingTouch(fea.soundSeekbar);
		fea.onProgressChanged(fea.soundSeekbar, 90, true);
		fea.onStopTrackingTouch(fea.soundSeekbar);
		idle(200);
		assertEquals(4.5, fea.mProject.getCurrentPos(), 0.05);
		assertEquals("00:04/00:05", fea.tvPlayTime.getText().toString());

		// Playing from 4.5 s for 2.5 s passes the end, and the position, the bar and the time all
		// rewind to 0.
		fea.findViewById(R.id.ib_start_preview).performClick();
		idle(2500);
		assertEquals(0.0, fea.mProject.getCurrentPos(), 0.01);
		assertEquals(0, fea.soundSeekbar.getProgress());
		assertEquals("00:00/00:05", fea.tvPlayTime.getText().toString());
	}

	@Test
	public void eachEffectAttachesItsFilterOrSetsItsShaderAndNoneRemovesIt() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.RED)));
		fea.findViewById(R.id.effect_lvjing).performClick();
		RadioGroup[] strips = {(RadioGroup) fea.findViewById(R.id.fx_group), (RadioGroup) fea.findViewById(R.id.lvjing_group)};
		String[][] types = {CommonData.fx_types, CommonData.lvjing_types};
		// Index 0 of each strip is the none item, so the types start at 1; strips and types line
		// up by index.
		for (int s = 0; s < 2; s++)
		{
			for (int i = 1; i < types[s].length; i++)
			{
				strips[s].getChildAt(i).performClick();
				JSONObject project = saved(fea);
				// A type with a shader id in FXSL_ID saves that id as slid and no effect entry;
				// any other type saves slid 0 and an effect named after the type.
				Integer shader = CommonData.FXSL_ID.get(types[s][i]);
				assertEquals(types[s][i], project.getJSONObject("fxfilter").getString("filter"));
				assertEquals(shader == null ? 0 : shader, project.getJSONObject("fxfilter").getInt("slid"));
				JSONObject effect = project.optJSONObject("effect");
				assertEquals(shader == null ? types[s][i] : null, effect == null ? null : effect.getString("filter_name"));
			}
			// Choosing none removes both the effect and the filter name.
			strips[s].getChildAt(0).performClick();
			JSONObject project = saved(fea);
			assertFalse(project.has("effect") || project.getJSONObject("fxfilter").has("filter"));
		}
	}

	@Test
	public void downloadsWhoseFolderEndsInAWordShowInTheirStripsAndAnUnreadableBubbleIsDropped() throws Exception
	{
		// For each download kind, an item folder holds a 1-byte thumb.png and a sun_big folder
		// with a 1-byte sun.png, neither of which is a decodable picture.
		for (String kind : new String[] {StorageUtil.EFS_ANIME, StorageUtil.EFS_BORDER, StorageUtil.EFS_CARD, StorageUtil.EFS_TALK})
		{
			new File(kind, "item/sun_big").mkdirs();
			Files.write(new File(kind, "item/thumb.png").toPath(), new byte[1]);
			Files.write(new File(kind, "item/sun_big/sun.png").toPath(), new byte[1]);
		}
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.RED)));
		int[] strips = {R.id.anime_linear, R.id.border_linear, R.id.card_linear, R.id.talk_linear};
		for (int i = 0; i < strips.length; i++)
		{
			// after "more", and the first built-in but for stickers
			assertEquals("sun", ((TextView) ((ViewGroup) fea.findViewById(strips[i])).getChildAt(i == 2 ? 1 : 2)).getText().toString());
		}

		fea.findViewById(R.id.wenzi).performClick();
		fea.findViewById(R.id.wenzi_border).performClick();
		RadioGroup talks = (RadioGroup) fea.findViewById(R.id.talk_group);
		// A built-in bubble is chosen first, then the download.
		talks.getChildAt(3).performClick();
		talks.getChildAt(2).performClick(); // the download, whose picture does not decode
		fea.findViewById(R.id.ibtop_ok).performClick();
		// After confirming, the saved text has no bg, so the built-in bubble chosen first is not
		// kept either.
		assertFalse(saved(fea).getJSONArray("text").getJSONObject(0).has("bg"));
	}

	/** A finger on the view: down at the first point, through the others, up at the last. */
	public static void drag(View view, float... xy)
	{
		// Points come as x, y pairs: the first pair is a down, the last an up and any pairs
		// between are moves, with the pair's index as the event time. A single pair gives only a
		// down, and two equal pairs make a tap. The main looper runs after each event.
		for (int i = 0; i < xy.length; i += 2)
		{
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xy[i], xy[i + 1], 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void animationFrameAndStickerShowOverThePreviewAndAreSaved() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.RED)));
		fea.findViewById(R.id.effect_anime).performClick();
		((RadioGroup) fea.findViewById(R.id.anime_group)).getChildAt(2).performClick();
		fea.findViewById(R.id.biankuang).performClick();
		fea.findViewById(R.id.frame_border).performClick();
		((RadioGroup) fea.findViewById(R.id.border_group)).getChildAt(2).performClick();
		// The deflayer view is drawn into a bitmap of its own size, to read what shows over the
		// preview.
		View layer = fea.findViewById(R.id.deflayer);
		Bitmap shown = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(shown));
		assertEquals(255, Color.alpha(shown.getPixel(2, 2))); // the frame's edge over the preview
		fea.findViewById(R.id.biankuang).performClick();
		fea.findViewById(R.id.frame_card).performClick();
		((RadioGroup) fea.findViewById(R.id.card_group)).getChildAt(1).performClick();
		idle(100);

		ViewGroup sticker = (ViewGroup) ((ViewGroup) fea.findViewById(R.id.card_frame)).getChildAt(0);
		// x and y are the sticker's centre in the coordinates the touch events use: the preview's
		// centre plus the top offset and the top bar's height. The sticker's own bounds are
		// relative to its frame, as the next two checks use.
		int x = fea.NEW_WIDTH / 2, y = fea.NEW_HEIGHT / 2 + fea.TOP_OFFSET + fea.top_height;
		assertEquals(x, sticker.getLeft() + sticker.getWidth() / 2, 1); // a new sticker is centred
		assertEquals(fea.NEW_HEIGHT / 2, sticker.getTop() + sticker.getHeight() / 2, 1);
		// Child 2 of the sticker is dragged from 30 px right of the centre to 60 px below it. That
		// is a quarter turn at twice the distance, which the saved rot of -270 and nw of 140
		// record.
		drag(sticker.getChildAt(2), x + 30, y, x, y + 60, x, y + 60);
		idle(100);
		// left is read after the turn, so the following move can be measured from it.
		int left = sticker.getLeft();
		// The sticker is dragged 20 px right and 10 px down, so its saved x is left + 20.
		drag(sticker, 40, 40, 50, 45, 60, 50);
		idle(100);
		fea.findViewById(R.id.ibtop_ok).performClick();
		JSONObject project = saved(fea);
		// The animation is saved as a frame-number pattern with begin=0, the frame as its png path
		// and the card with its background, each named by index in the CommonData name arrays.
		assertEquals(StorageUtil.ANIME_ROOT_PATH + "/" + CommonData.anime_names[1] + "/anime1_%03d.png?begin=0", project.getString("anime"));
		assertEquals(StorageUtil.FRAME_ROOT_PATH + "/" + CommonData.frame_names[1] + ".png", project.getString("frame"));
		JSONObject card = project.getJSONArray("card").getJSONObject(0);
		assertEquals(StorageUtil.PICTURE_ROOT_PATH + "/" + CommonData.picture_names[0] + ".png", card.getString("bg"));
		assertEquals(left + 20, card.getInt("x"));
		assertEquals(-270, card.getDouble("rot"), 1); // a quarter turn clockwise, with the finger
		assertEquals(140, card.getInt("nw"));

		// Child 1 of the sticker deletes it, so the saved card list is empty.
		fea.findViewById(R.id.biankuang).performClick();
		sticker.getChildAt(1).performClick();
		fea.findViewById(R.id.ibtop_ok).performClick();
		assertEquals(0, saved(fea).getJSONArray("card").length());
	}

	@Test
	public void textBubbleTakesItsTextColourAndFontAndIsSaved() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.RED)));
		// a phone with a font on its storage, which the start's scan listed
		File font = new File(StorageUtil.DCIM_BANBAN_PATH, "serif.ttf");
		font.getParentFile().mkdirs();
		Files.copy(fea.getAssets().open("font/times.ttf"), font.toPath());
		Files.write(new File(StorageUtil.DCIM_BANBAN_PATH, "fonts.txt").toPath(), (font.getPath() + ",;").getBytes());
		fea.mApp.hasNoFonts = false;

		fea.findViewById(R.id.wenzi).performClick();
		fea.findViewById(R.id.wenzi_border).performClick();
		((RadioGroup) fea.findViewById(R.id.talk_group)).getChildAt(2).performClick();
		idle(100);
		// Two equal points make a tap on the new text box, which opens the input dialog.
		drag(((ViewGroup) fea.findViewById(R.id.wenzi_frame)).getChildAt(0), 40, 30, 40, 30);
		Dialog input = ShadowDialog.getLatestDialog();
		// An empty input keeps the dialog open and shows a toast; with text, confirming closes it.
		input.findViewById(R.id.input_ok).performClick();
		assertEquals(fea.getString(R.string.no_input), ShadowToast.getTextOfLatestToast());
		((EditText) input.findViewById(R.id.edittext)).setText("Hello");
		input.findViewById(R.id.input_ok).performClick();
		assertFalse(input.isShowing());

		fea.findViewById(R.id.wenzi_color).performClick();
		((RadioGroup) fea.findViewById(R.id.color_top_group)).getChildAt(1).performClick();
		// A top colour sets the text control's colour at once.
		assertEquals(Color.parseColor(CommonData.top_colors[1]), fea.mCurTextCtrl.mColor);
		RadioGroup bottom = (RadioGroup) fea.findViewById(R.id.color_bottom_group);
		// The bottom group's last item opens the colour picker. A tap at the picker's bottom
		// middle is saved as hue 90 at full saturation and full value.
		bottom.getChildAt(bottom.getChildCount() - 1).performClick();
		idle(100);
		View picker = fea.findViewById(R.id.colorpicker);
		drag(picker, picker.getWidth() / 2, picker.getHeight(), picker.getWidth() / 2, picker.getHeight());
		fea.findViewById(R.id.color_choose_close).performClick();
		fea.findViewById(R.id.wenzi_font).performClick();
		ListView fonts = (ListView) fea.findViewById(R.id.font_list);
		// The first font in the list is the one written to fonts.txt.
		fonts.performItemClick(null, 0, 0);
		fea.findViewById(R.id.ibtop_ok).performClick();

		JSONObject text = saved(fea).getJSONArray("text").getJSONObject(0);
		assertEquals("Hello", text.getString("text"));
		assertEquals(Color.HSVToColor(new float[] {90, 1, 1}), text.getInt("color"));
		assertEquals(font.getPath(), text.getString("font"));
		assertEquals(StorageUtil.TALK_ROOT_PATH + "/" + CommonData.talk_names[1] + ".png", text.getString("bg"));
	}

	@Test
	public void aNewTextBoxIsCentredAndABubbleDroppedAtOnceKeepsItsSize() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.RED)));
		fea.findViewById(R.id.wenzi).performClick();
		fea.findViewById(R.id.wenzi_border).performClick();
		RadioGroup talks = (RadioGroup) fea.findViewById(R.id.talk_group);
		// Child 1 of the bubble strip is none, giving a box without a bubble, whose centre is
		// checked relative to its frame.
		talks.getChildAt(1).performClick();
		idle(100);
		ViewGroup box = (ViewGroup) ((ViewGroup) fea.findViewById(R.id.wenzi_frame)).getChildAt(0);
		assertEquals(fea.NEW_WIDTH / 2, box.getLeft() + box.getWidth() / 2, 1);
		assertEquals(fea.NEW_HEIGHT / 2, box.getTop() + box.getHeight() / 2, 1);

		// deleted; a new box with a bubble, and at once none, before the box is laid out
		box.getChildAt(1).performClick();
		// Child 1 of the box deleted it. Child 2 of the strip then adds a box with a bubble, and
		// child 1 takes the bubble off before any layout pass.
		talks.getChildAt(2).performClick();
		talks.getChildAt(1).performClick();
		idle(100);
		box = (ViewGroup) ((ViewGroup) fea.findViewById(R.id.wenzi_frame)).getChildAt(0);
		// The box's inner view must still have a height after its bubble was removed before
		// layout.
		assertTrue(((ViewGroup) box.getChildAt(0)).getChildAt(0).getHeight() > 0);
	}

	@Test
	public void scribbleDrawsWithSizeAlphaAndColourErasesAndUndoesTheLastStroke() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.RED)));
		fea.findViewById(R.id.shouhui).performClick();
		fea.findViewById(R.id.paint_style).performClick();
		((SeekBar) fea.findViewById(R.id.paintsize_seekbar)).setProgress(5);
		((SeekBar) fea.findViewById(R.id.paintalpha_seekbar)).setProgress(50);
		fea.findViewById(R.id.paint_color).performClick();
		((RadioGroup) fea.findViewById(R.id.color_middle_group)).getChildAt(2).performClick();
		fea.findViewById(R.id.color_select_close).performClick();
		View canvas = fea.findViewById(R.id.drawview);
		// A three-point stroke in the chosen middle colour, then a two-point eraser stroke.
		drag(canvas, 10, 10, 40, 40, 80, 60);
		fea.findViewById(R.id.paint_eraser).performClick();
		((SeekBar) fea.findViewById(R.id.erasersize_seekbar)).setProgress(3);
		drag(canvas, 20, 50, 60, 20);
		fea.findViewById(R.id.ibtop_ok).performClick();

		JSONArray strokes = saved(fea).getJSONArray("scribble");
		assertEquals(2, strokes.length());
		JSONObject paint = strokes.getJSONObject(0), eraser = strokes.getJSONObject(1);
		// Size progress 5 is saved as 15, alpha progress 50 as 127 (about half of 255), and the
		// eraser's progress 3 as 30; the eraser stroke is marked e.
		assertEquals(15, paint.getInt("s"));
		assertEquals(127, paint.getInt("a"));
		assertEquals(Color.parseColor(CommonData.middle_colors[2]), paint.getInt("c"));
		assertFalse(paint.getBoolean("e"));
		assertEquals(30, eraser.getInt("s"));
		assertTrue(eraser.getBoolean("e"));

		// Previous undoes only the last stroke, leaving one.
		fea.findViewById(R.id.ibtop_previous).performClick();
		assertEquals(1, saved(fea).getJSONArray("scribble").length());
	}

	@Test
	public void musicFromTheListOrAChosenFileBecomesTheTrackAndTheBarsSetTheGains() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.RED)));
		fea.findViewById(R.id.yinyue).performClick();
		fea.findViewById(R.id.local_music).performClick();
		idle(500);
		ListView songs = (ListView) fea.findViewById(R.id.music_list);
		// The list holds as many songs as CommonData.music_names, and choosing the first saves its
		// path as the music.
		assertEquals(CommonData.music_names.length, songs.getCount());
		songs.performItemClick(null, 0, 0);
		assertEquals(fea.musicLists.get(0), saved(fea).getString("music"));

		// A copy of the second song is placed at the storage root and chosen through the folder
		// screen. That screen is built directly from the request intent, and its result is
		// returned by hand.
		File song = new File(Environment.getExternalStorageDirectory(), "song.mp3");
		Files.copy(new File(fea.musicLists.get(1)).toPath(), song.toPath());
		fea.findViewById(R.id.select_music_path).performClick();
		ShadowActivity.IntentForResult picking = shadowOf(fea).getNextStartedActivityForResult();
		Activity folders = Robolectric.buildActivity(FolderSelectActivity.class, picking.intent).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.folder_list);
		for (int i = 0; i < list.getCount(); i++)
		{
			if (song.getPath().equals(list.getItemAtPosition(i)))
			{
				list.performItemClick(null, i, i);
			}
		}
		shadowOf(fea).receiveResult(picking.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		assertEquals(song.getPath(), saved(fea).getString("music"));

		fea.findViewById(R.id.original_music).performClick();
		// The original-sound button toggles the original gain between 0 and 1.
		assertEquals(0.0, fea.mProject.getVolume(Project.VOLUME_PROTO), 0);
		fea.findViewById(R.id.original_music).performClick();
		assertEquals(1.0, fea.mProject.getVolume(Project.VOLUME_PROTO), 0);
		fea.findViewById(R.id.voice_set).performClick();
		((SeekBar) fea.findViewById(R.id.original_video_seek)).setProgress(9);
		((SeekBar) fea.findViewById(R.id.background_music_seek)).setProgress(8);
		// The bars' progress values 9 and 8 give gains of 0.8 and 0.6, as the editor maps them.
		assertEquals(0.8, fea.mProject.getVolume(Project.VOLUME_PROTO), 0);
		assertEquals(0.6, fea.mProject.getVolume(Project.VOLUME_MUSIC), 0);

		fea.findViewById(R.id.no_music).performClick();
		// Choosing no music removes the music key.
		assertFalse(saved(fea).has("music"));
	}

	@Test
	public void resetAllGoesBackToTheOriginalClips() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("a.png", Color.RED, Color.RED), picture("b.png", Color.BLUE, Color.BLUE)));
		fea.findViewById(R.id.effect_lvjing).performClick();
		((RadioGroup) fea.findViewById(R.id.lvjing_group)).getChildAt(10).performClick();
		fea.findViewById(R.id.effect_anime).performClick();
		((RadioGroup) fea.findViewById(R.id.anime_group)).getChildAt(2).performClick();
		fea.findViewById(R.id.wenzi).performClick();
		fea.findViewById(R.id.wenzi_border).performClick();
		((RadioGroup) fea.findViewById(R.id.talk_group)).getChildAt(2).performClick();
		fea.findViewById(R.id.yinyue).performClick();
		fea.findViewById(R.id.local_music).performClick();
		idle(500);
		((ListView) fea.findViewById(R.id.music_list)).performItemClick(null, 0, 0);
		// A recording is appended to the project's recording playlist and recordingChanged is
		// called after it; remove(2, 4) adds the cut.
		fea.mProject.getRecordingPlaylist().append(new Producer(fea.mApp.getmProfile(), null, fea.musicLists.get(1)));
		fea.mProject.recordingChanged();
		fea.mProject.remove(2, 4);

		// The reset button drops the effect, animation, music, cut, recordings and texts, and the
		// time is back to the full 10 s.
		fea.findViewById(R.id.ibcolse).performClick();
		JSONObject project = saved(fea);
		for (String key : new String[] {"effect", "anime", "music", "cut"})
		{
			assertFalse(key, project.has(key));
		}
		assertFalse(fea.mProject.hasRecordings());
		assertEquals(0, project.getJSONArray("text").length());
		assertEquals(0, ((ViewGroup) fea.findViewById(R.id.wenzi_frame)).getChildCount());
		assertEquals("00:00/00:10", fea.tvPlayTime.getText().toString());
	}

	@Test
	public void captureSavesTheCurrentFrameAndShareSendsIt() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("p.png", Color.RED, Color.BLUE)));
		// The capture window saves the next drawn frame as captureShare.jpg in the camera folder.
		fea.findViewById(R.id.catchpicwindow).performClick();
		// the view's GL thread draws the next frame
		((GLSurfaceView.Renderer) ReflectionHelpers.getField(fea.playView, "mRenderer")).onDrawFrame(null);
		idle(200);

		File file = new File(StorageUtil.DCIM_PATH, "captureShare.jpg");
		byte[] jpeg = Files.readAllBytes(file.toPath());
		Bitmap shot = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// The shot has the profile's width. JPEG colours drift, so red and blue are checked with
		// margins, 200 and 50, near the top and bottom edges.
		assertEquals(fea.mApp.getmProfile().width(), shot.getWidth());
		int top = shot.getPixel(shot.getWidth() / 2, 5), bottom = shot.getPixel(shot.getWidth() / 2, shot.getHeight() - 5);
		assertTrue(Color.red(top) > 200 && Color.blue(top) < 50 && Color.blue(bottom) > 200 && Color.red(bottom) < 50);

		// Share sends the file as the stream of an ACTION_SEND inside a chooser intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.catchshare).performClick();
		Intent send = shadowOf(fea).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** The editor that My projects on the main screen opens for the named project. */
	public static FiveEditActivity reopen(String name) throws Exception
	{
		// Goes through the start screen to the main screen and clicks the edit button on the card
		// titled with the project name.
		Activity main = StartApp.follow(StartApp.launch());
		edit(main.getWindow().getDecorView(), name).performClick();
		return open(StartApp.next(main));
	}

	private static View edit(View view, String name)
	{
		// Searches depth first, children before the view itself. At the title TextView,
		// findViewById finds no edit button and returns null, so each parent tries in turn until
		// one holds both the title and the button.
		View found = null;
		for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++)
		{
			found = edit(((ViewGroup) view).getChildAt(i), name);
		}
		TextView title = (TextView) view.findViewById(R.id.project_name);
		return found != null || title == null || !name.equals(title.getText().toString()) ? found : view.findViewById(R.id.iv_projecteditcard);
	}

	public static void saveAs(FiveEditActivity fea, String name)
	{
		new File(StorageUtil.PROJECT_PATH).mkdirs();
		// The thumbnail is the 64x48 frame at time 0.
		fea.mProject.saveProject(StorageUtil.PROJECT_PATH, name, fea.mProject.getThumbnail(0, 64, 48));
	}

	@Test
	public void aSavedProjectOpensFromMyProjectsWithEverythingBack() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("a.png", Color.RED, Color.BLUE), picture("b.png", Color.GREEN, Color.GREEN)));
		fea.findViewById(R.id.effect_lvjing).performClick();
		((RadioGroup) fea.findViewById(R.id.lvjing_group)).getChildAt(10).performClick();
		((RadioGroup) fea.findViewById(R.id.anime_group)).getChildAt(2).performClick();
		((RadioGroup) fea.findViewById(R.id.border_group)).getChildAt(2).performClick();
		fea.findViewById(R.id.frame_card).performClick();
		((RadioGroup) fea.findViewById(R.id.card_group)).getChildAt(1).performClick();
		fea.findViewById(R.id.wenzi).performClick();
		fea.findViewById(R.id.wenzi_border).performClick();
		((RadioGroup) fea.findViewById(R.id.talk_group)).getChildAt(2).performClick();
		fea.findViewById(R.id.shouhui).performClick();
		drag(fea.findViewById(R.id.drawview), 10, 10, 40, 40, 80, 60);
		fea.findViewById(R.id.ibtop_ok).performClick();
		fea.findViewById(R.id.local_music).performClick();
		idle(500);
		((ListView) fea.findViewById(R.id.music_list)).performItemClick(null, 0, 0);
		Producer recording = new Producer(fea.mApp.getmProfile(), null, fea.musicLists.get(1));
		fea.mProject.getRecordingPlaylist().append(recording);
		fea.mProject.recordingChanged();
		// Before saving, the project holds a filter, animation, frame, card, bubble, scribble,
		// music, a recording and a cut, and each is compared after reopening.
		fea.mProject.remove(2, 4);
		JSONObject before = saved(fea);
		saveAs(fea, "Holiday");

		FiveEditActivity again = reopen("Holiday");
		JSONObject after = saved(again);
		for (String key : new String[] {"urlist", "effect", "fxfilter", "anime", "frame", "scribble", "music", "recording", "cut"})
		{
			assertEquals(key, before.get(key).toString(), after.get(key).toString());
		}
		assertEquals(before.getJSONArray("card").getJSONObject(0).getString("bg"), after.getJSONArray("card").getJSONObject(0).getString("bg"));
		assertEquals(before.getJSONArray("text").getJSONObject(0).getString("bg"), after.getJSONArray("text").getJSONObject(0).getString("bg"));
		// The text box and the sticker come back as one view each, and the cut leaves 8 s of the
		// 10.
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.wenzi_frame)).getChildCount());
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.card_frame)).getChildCount());
		assertEquals("00:00/00:08", again.tvPlayTime.getText().toString());
	}

	@Test
	public void aProjectOfAnotherVersionOrWithMissingFilesGivesTheFailureDialogWithItsReason() throws Exception
	{
		String clip = picture("gone.png", Color.RED, Color.RED);
		saveAs(open(imported(clip)), "Old");
		String path = new File(StorageUtil.PROJECT_PATH, "Old").getPath();
		String saved = Utils.readFromFile(path);
		// Changing the saved "2.0" string to "1.0" makes the reopen fail with the second reason.
		// With the file restored and the clip deleted, it fails with the third.
		Utils.saveToFile(path, saved.replace("\"2.0\"", "\"1.0\""));
		FiveEditActivity fea = reopen("Old");
		String message = fea.getString(R.string.open_project_failure_msg);
		assertEquals(String.format(message, fea.getString(R.string.project_err_two)), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Utils.saveToFile(path, saved);
		new File(clip).delete();
		fea = reopen("Old");
		assertEquals(String.format(message, fea.getString(R.string.project_err_three)), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
