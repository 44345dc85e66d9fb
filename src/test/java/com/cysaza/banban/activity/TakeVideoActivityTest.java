/*
 * Drives the video screen in three ways: a timed, muted take started from the photo screen, a
 * video shared by another app, and a take with no storage card. The take goes through pause, turn,
 * resume and the near-end dialog to the review dialog and on to the editor. Time passes on the
 * main looper through idle and runUntil, so the countdown text serves as the clock the tests read.
 * share builds the ACTION_SEND intent that opens the screen with a video, and the review dialog's
 * buttons decide what the editor's intent carries.
 */
package com.cysaza.banban.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.TextView;

import com.cysaza.banban.Phone;
import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.dialogs.VideoRotateDialog;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.StorageUtil;
import com.media.cysaza.Project.InputFile;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/**
 * Video: from the photo screen's video switch, a muted take of 30 s is paused, turned, resumed,
 * extended near its end and stops by itself; the review dialog turns, crops and hands the
 * segments to the editor; a second take is a file of its own. A shared video opens the same dialog,
 * which turns it even when its first frame cannot be read. Zoom steps by the volume key and goes
 * smoothly on a camera that can; a take without a storage card is discarded; a paused screen stops
 * following the orientation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class, Phone.Recorder.class})
public class TakeVideoActivityTest
{
	// Moves the main looper's virtual clock on by whole seconds, running the delayed work that
	// falls due, such as each countdown tick.
	private static void idle(int seconds)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets the take run until the countdown shows the time left (mm:ss). */
	private static void runUntil(TextView countdown, String left)
	{
		// Tries at most 60 one-second steps and stops as soon as the text matches; if it never
		// matches, the assertion fails on the last text shown. For example, "00:20" on a 30 s take
		// is reached after about 10 steps.
		for (int second = 0; second < 60 && !countdown.getText().toString().equals(left); second++)
		{
			idle(1);
		}
		assertEquals(left, countdown.getText().toString());
	}

	@Test
	public void segmentsOfATimedMutedTakeGoThroughTheReviewDialogToTheEditor() throws Exception
	{
		TakePhoneActivity photo = TakePhoneActivityTest.openCamera();
		photo.findViewById(R.id.camera_switch).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(photo); // as the video screen opens
		TakeVideoActivity screen = (TakeVideoActivity) StartApp.next(photo);
		Phone.showSurface(screen.videoView);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// On this screen too, one volume-up key press gives zoom step 1.
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, up);
		assertEquals(1, screen.camera.getParameters().getZoom());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, screen.camera.getParameters().getFlashMode()); // set up for the surface
		// Smooth zoom is on only while the switch opens the other camera, so that camera zooms
		// smoothly and the plus button needs idle time to reach 30.
		Phone.smoothZoom = true;
		screen.findViewById(R.id.iv_switch_camera).performClick();
		Phone.smoothZoom = false;
		screen.findViewById(R.id.iv_plus).performClick();
		idle(1);
		assertEquals(30, screen.camera.getParameters().getZoom());
		// The countdown menu shows the length choices; half_min picks the 30 s take and the sound
		// toggle mutes it.
		screen.findViewById(R.id.riv_countdown).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rg_min_set).getVisibility());
		screen.findViewById(R.id.half_min).performClick();
		screen.findViewById(R.id.riv_soundajust).performClick();
		TextView left = (TextView) screen.findViewById(R.id.tvShowLeftTime);

		screen.findViewById(R.id.sb_take).performClick();
		StartApp.show(screen);
		// The take's recorder uses audio source 0 and the camera as its video source, and writes
		// under the video folder.
		assertEquals(0, Phone.Recorder.last.getAudioSource());
		assertEquals(MediaRecorder.VideoSource.CAMERA, Phone.Recorder.last.getVideoSource());
		assertTrue(Phone.Recorder.last.getOutputPath().startsWith(StorageUtil.VIDEO_PATH));
		runUntil(left, "00:20");
		// While the take is paused, the countdown stays at 00:20 through 5 s of idle time.
		screen.findViewById(R.id.riv_pause).performClick();
		idle(5);
		assertEquals("00:20", left.getText().toString());
		// turned to landscape while paused: the next segment is recorded so
		Field turns = TakeVideoActivity.class.getDeclaredField("mOrientationListener");
		turns.setAccessible(true);
		((OrientationEventListener) turns.get(screen)).onOrientationChanged(90);
		screen.findViewById(R.id.sb_take).performClick();
		// With 5 s left the screen shows a dialog. Accepting it is expected to give the take more
		// time, since the countdown then reads 00:19 before running down to 00:00 and the finish
		// toast.
		runUntil(left, "00:05");
		Dialog delay = ShadowDialog.getLatestDialog();
		assertTrue(delay.isShowing());
		delay.findViewById(R.id.btn_ok).performClick();
		runUntil(left, "00:19");
		runUntil(left, "00:00");
		assertEquals(screen.getString(R.string.take_finish), ShadowToast.getTextOfLatestToast());

		// The review dialog holds both segments. Two right turns and the 16:9 crop apply to them,
		// and the one-second idle runs the dialog's delayed work before confirming.
		VideoRotateDialog review = (VideoRotateDialog) ShadowDialog.getLatestDialog();
		StartApp.show(screen);
		review.findViewById(R.id.rotate_right).performClick();
		review.findViewById(R.id.rotate_right).performClick();
		review.findViewById(R.id.crop_16_9).performClick();
		idle(1);
		review.findViewById(R.id.rotate_success).performClick();
		// Confirming opens the editor without the transition and with one InputFile per segment,
		// each a separate non-empty file. The crop sets a nonzero left or right margin on the
		// first segment.
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(FiveEditActivity.class.getName(), edit.getComponent().getClassName());
		assertFalse(edit.getBooleanExtra("transition", true));
		@SuppressWarnings("unchecked")
		ArrayList<InputFile> take = (ArrayList<InputFile>) edit.getSerializableExtra("fileList");
		assertEquals(2, take.size());
		assertEquals("clock", take.get(0).transpose); // recorded "cclock" by the front camera, turned twice
		assertEquals("none", take.get(1).transpose); // recorded "flip" in landscape
		assertNotEquals(take.get(0).url, take.get(1).url);
		assertTrue(take.get(0).cropLeft + take.get(0).cropRight > 0);
		assertTrue(new File(take.get(0).url).length() > 0 && new File(take.get(1).url).length() > 0);

		// A second take of about 2 s gets its own output file. Deleting it in its review removes
		// only that file and keeps the first take's file.
		screen.findViewById(R.id.sb_take).performClick();
		idle(2);
		screen.findViewById(R.id.sb_take).performClick();
		review = (VideoRotateDialog) ShadowDialog.getLatestDialog();
		assertNotEquals(take.get(0).url, Phone.Recorder.last.getOutputPath());
		review.findViewById(R.id.video_delete).performClick();
		assertFalse(new File(Phone.Recorder.last.getOutputPath()).exists());
		assertTrue(new File(take.get(0).url).length() > 0);
	}

	/** Opens the video screen as another app's share of the video at that path does. */
	private static TakeVideoActivity share(String shared)
	{
		// Built as another app's send would be: type video/mp4, the stream as the gallery URI of
		// the path, and this app's video screen as the target. setup runs the screen through
		// create, start and resume.
		Intent send = new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Phone.galleryUri(shared))
				.setClassName("com.cysaza.banban", TakeVideoActivity.class.getName());
		return Robolectric.buildActivity(TakeVideoActivity.class, send).setup().get();
	}

	@Test
	public void aSharedVideoOpensTheReviewDialogWhoseDeleteKeepsTheOriginal() throws Exception
	{
		// The shared file is recorded into the movie folder first. Deleting it in the review only
		// closes the dialog, and the file itself stays.
		Phone.install();
		Phone.clearMedia();
		new File(StorageUtil.MOVIE_DEFAULT).mkdirs();
		String shared = StorageUtil.MOVIE_DEFAULT + "/shared.mp4";
		Phone.record(shared);
		StartApp.show(share(shared));
		VideoRotateDialog review = (VideoRotateDialog) ShadowDialog.getLatestDialog();
		review.findViewById(R.id.video_delete).performClick();
		assertFalse(review.isShowing());
		assertTrue(new File(shared).exists());
	}

	@Test
	public void aTakeWithoutAStorageCardIsDiscardedAndThePausedScreenLeavesTheSensors() throws Exception
	{
		Phone.install();
		// With external storage reported as removed, starting a take and stopping it at once
		// leaves nothing to keep, and the screen's toast reports a file with no length.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		ActivityController<TakeVideoActivity> video = Robolectric.buildActivity(TakeVideoActivity.class).setup();
		Phone.showSurface(video.get().videoView);
		video.get().findViewById(R.id.sb_take).performClick();
		video.get().findViewById(R.id.sb_take).performClick();
		assertEquals(video.get().getString(R.string.file_no_length), ShadowToast.getTextOfLatestToast());
		// Pausing through the controller must leave no sensor listener registered.
		video.pause();
		assertTrue(shadowOf(video.get().getSystemService(SensorManager.class)).getListeners().isEmpty());
	}

	@Test
	public void aSharedVideoWhoseFrameCannotBeReadIsStillTurned() throws Exception
	{
		Phone.install();
		Phone.clearMedia();
		new File(StorageUtil.MOVIE_DEFAULT).mkdirs();
		String shared = StorageUtil.MOVIE_DEFAULT + "/unread.mp4";
		// A 3GP clip is copied under an .mp4 name; going by the test's name, its first frame
		// cannot be read. One right turn still gives the "clock" transpose.
		Files.copy(Phone.class.getResourceAsStream("clip.3gp"), new File(shared).toPath());
		TakeVideoActivity screen = share(shared);
		VideoRotateDialog review = (VideoRotateDialog) ShadowDialog.getLatestDialog();
		review.findViewById(R.id.rotate_right).performClick();
		review.findViewById(R.id.crop_16_9).performClick();
		review.findViewById(R.id.rotate_success).performClick();
		@SuppressWarnings("unchecked")
		ArrayList<InputFile> take = (ArrayList<InputFile>) shadowOf(screen).getNextStartedActivity().getSerializableExtra("fileList");
		assertEquals("clock", take.get(0).transpose);
	}
}
