package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.cysaza.banban.Phone;
import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.util.StorageUtil;
import com.media.cysaza.Project;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Voice-over: from the editor's record button, holding the button records from the microphone
 * onto the strip and into the project's recording playlist, each recording to a file of its own;
 * a press too short is dropped; delete mode takes a sound and its file away; play previews; the
 * editor gets the recordings back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.Recorder.class})
public class SoundActivityTest
{
	/** Holds the button down for about the given time, as the recording's timer runs. */
	private static void hold(View button, int millis) throws Exception
	{
		// With 0 the loop never runs, so down and up come back to back: the press the screen drops
		// as too short.
		Phone.touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		for (int waited = 0; waited < millis; waited += 50)
		{
			// Real time has to pass for the recording's timer; idling the main looper then runs
			// what it posted meanwhile.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Phone.touch(button, MotionEvent.ACTION_UP, 5, 5);
	}

	@Test
	public void heldButtonRecordsOntoTheStripAndIntoTheProject() throws Exception
	{
		Activity editor = ImportFileActivityTest.openEditor();
		final Project project = ((BanbanApp) editor.getApplication()).getmProject();
		editor.findViewById(R.id.luzhi).performClick();
		final SoundActivity sound = (SoundActivity) StartApp.next(editor);
		sound.onWindowFocusChanged(true);
		// The strip's six pictures are built only after the window has focus; the touches below
		// need them in place.
		Phone.until(() -> sound.linePicContainer.getChildCount() == 6);
		Button button = (Button) sound.findViewById(R.id.sound_btn);

		hold(button, 0);
		assertEquals(sound.getString(R.string.record_too_short), ShadowToast.getTextOfLatestToast());
		assertEquals(0, sound.soundBgLists.size());
		// Kept to show that the next recording, started within the same second, gets another file.
		String tooShort = Phone.Recorder.last.getOutputPath();

		hold(button, 1000);
		StartApp.show(sound);
		assertEquals(MediaRecorder.AudioSource.MIC, Phone.Recorder.last.getAudioSource());
		assertEquals(1, sound.soundBgLists.size());
		assertTrue(sound.soundBgLists.get(0).getWidth() > 0);
		assertTrue(project.hasRecordings());
		File recorded = new File(Phone.Recorder.last.getOutputPath());
		assertEquals(StorageUtil.SOUND_PATH, recorded.getParent());
		assertNotEquals(tooShort, recorded.getPath()); // started in the same second, a file of its own

		sound.findViewById(R.id.start_preview).performClick();
		// Play is taken up on the preview's own thread, so wait for it rather than assert at once.
		Phone.until(() -> !project.is_paused());
		assertFalse(project.is_paused());
		assertEquals(View.GONE, sound.findViewById(R.id.start_preview).getVisibility());
		sound.findViewById(R.id.play_view).performClick();
		assertTrue(project.is_paused());

		// the cursor dragged back onto the sound turns the button to delete
		Phone.touch(sound.tvSoundPoint, MotionEvent.ACTION_DOWN, 2, 5);
		// At -300 the cursor is carried well past the strip's left end; the seek lands at 0.
		Phone.touch(sound.tvSoundPoint, MotionEvent.ACTION_MOVE, -300, 5);
		Phone.touch(sound.tvSoundPoint, MotionEvent.ACTION_UP, -300, 5);
		Phone.until(() -> project.getCurrentPos() == 0.0); // the preview takes the seek on its thread
		assertEquals(0.0, project.getCurrentPos(), 0.001); // the cursor's left edge at the start
		assertEquals(sound.getString(R.string.sound_delete), button.getText().toString());
		// In delete mode a press takes the sound under the cursor away instead of recording.
		hold(button, 0);
		assertEquals(0, sound.soundBgLists.size());
		assertFalse(recorded.exists());
		assertFalse(project.hasRecordings());

		hold(button, 1000);
		// OK with a recording in place finishes the screen, and the project keeps the recording
		// for the editor.
		sound.findViewById(R.id.top_ok).performClick();
		assertTrue(sound.isFinishing());
		assertTrue(project.hasRecordings());
	}
}
