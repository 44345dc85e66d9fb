/*
 * Drives the editor music panel's folder picker from start to end. It writes a silent WAV into
 * Music/Songs on external storage and opens the editor through SaveVideoActivityTest. It then asks
 * for a local song, builds the picker from the intent the editor started for a result, taps down
 * to the song and feeds the picker's result back to the editor. The saved project's "music" field
 * must then hold the song's path.
 */
package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import com.cysaza.banban.R;
import com.cysaza.banban.editeffect.FiveEditActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The folder picker from the editor's music panel: it walks the folders and hands back a song.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderSelectActivityTest
{
	@After
	public void close()
	{
		SaveVideoActivityTest.closeProject();
	}

	@Test
	public void theMusicPanelTakesASongFromThePicker() throws Exception
	{
		File songs = new File(Environment.getExternalStorageDirectory(), "Music/Songs");
		songs.mkdirs();
		File song = new File(songs, "tune.wav");
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// 16000 bytes of 16-bit mono samples are 8000 frames, one second at 8000 Hz.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), format, 8000), AudioFileFormat.Type.WAVE, song);

		FiveEditActivity editor = SaveVideoActivityTest.editor();
		editor.findViewById(R.id.yinyue).performClick();
		editor.findViewById(R.id.local_music).performClick();
		editor.findViewById(R.id.select_music_path).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
		// Robolectric only records the started activity, so the picker is built from that intent
		// and its result is handed back by hand further on.
		FolderSelectActivity folders = Robolectric.buildActivity(FolderSelectActivity.class, pick.intent).setup().get();
		SaveVideoActivityTest.tap(folders, songs.getParentFile());
		SaveVideoActivityTest.tap(folders, songs);
		SaveVideoActivityTest.tap(folders, song);
		assertTrue(folders.isFinishing());
		shadowOf(editor).receiveResult(pick.intent, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
		// The music selection panel hides once a song has been taken.
		assertEquals(View.GONE, editor.findViewById(R.id.music_select_layout).getVisibility());

		File saved = new File(editor.getCacheDir(), "project");
		// Saving the project to a file in the cache folder and reading it back as JSON shows the
		// song actually reached the project.
		editor.mProject.saveProject_last(saved.getPath());
		assertEquals(song.getPath(), new JSONObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)).getString("music"));
	}
}
