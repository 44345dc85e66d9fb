/*
 * Drives the photo screen, reached through the import screen's camera button, with the camera and
 * recorder shadows from Phone, and checks each control against the Camera parameters it changes.
 * openCamera is the shared entry point, and the video tests reuse it, so it must hand back the
 * screen with its preview surface already shown. The static zoom switches on Phone let one test
 * describe a camera without zoom or with smooth zoom. usualZoom puts those switches back after
 * every test, so each test starts with a 30-step camera again.
 */
package com.cysaza.banban.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cysaza.banban.Phone;
import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.photo.CameraManager;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Photo, from the import screen's camera button: focus, zoom, flash, aspect and camera switch
 * work on the camera; the shutter saves a PNG that the thumbnail opens in import. A camera
 * without zoom ignores the zoom buttons and a smooth zoom reaches each target; the orientation is
 * followed only while the screen is shown; the camera stays open until its last user releases it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.PhoneCamera.class, Phone.Recorder.class})
public class TakePhoneActivityTest
{
	// Each call starts from a fresh install with no media and reaches the photo screen through the
	// import screen's camera button. Showing the preview surface comes last, so the tests find the
	// camera already set up for it.
	static TakePhoneActivity openCamera() throws Exception
	{
		Phone.install();
		Phone.clearMedia();
		ImportFileActivity importer = ImportFileActivityTest.openImport();
		importer.findViewById(R.id.menu_camera).performClick();
		TakePhoneActivity screen = (TakePhoneActivity) StartApp.next(importer);
		Phone.showSurface(screen.videoView);
		return screen;
	}

	@Test
	public void focusZoomFlashAspectAndShutterWorkOnTheCameraAndThePhotoOpensInImport() throws Exception
	{
		final TakePhoneActivity screen = openCamera();
		Camera camera = screen.camera;
		ShadowCamera device = shadowOf(camera);
		assertEquals(100, camera.getParameters().getJpegQuality()); // set up for the surface

		// A tap is a down and an up at the same point. It must request auto focus and put a focus
		// frame with a background on screen, and reporting success to the callback lets the focus
		// end before the zoom steps.
		Phone.touch(screen.videoView, MotionEvent.ACTION_DOWN, 100, 150);
		Phone.touch(screen.videoView, MotionEvent.ACTION_UP, 100, 150);
		assertTrue(device.hasRequestedAutoFocus());
		View indicator = screen.mFocusFrame.getChildAt(0);
		assertNotNull(indicator.getBackground());
		device.invokeAutoFocusCallback(true, camera);
		StartApp.show(screen);

		// Zoom starts at 0: the volume key adds one step (1) and a pinch one more (2). The plus
		// button jumps to the maximum of 30, the seek bar at 50 gives half of 30, which is 15, and
		// minus returns to 0.
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(1, camera.getParameters().getZoom());
		Phone.pinch(screen.videoView, 100, 200);
		assertEquals(2, camera.getParameters().getZoom());
		screen.findViewById(R.id.iv_plus).performClick();
		assertEquals(30, camera.getParameters().getZoom());
		screen.verticalSeekBar.setProgress(50);
		assertEquals(15, camera.getParameters().getZoom());
		screen.findViewById(R.id.iv_minius).performClick();
		assertEquals(0, camera.getParameters().getZoom());

		screen.findViewById(R.id.riv_flashmode).performClick();
		assertTrue(screen.app.getPhotoFlashMode());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

		// The aspect button picks the 1280-wide preview size and gives the view an upright 16:9
		// shape, e.g. 720 wide gives 720 * 16 / 9 = 1280 high.
		screen.findViewById(R.id.camera_scale).performClick();
		assertEquals(1280, camera.getParameters().getPreviewSize().width);
		assertEquals(screen.videoView.getLayoutParams().width * 16 / 9, screen.videoView.getLayoutParams().height);

		// the shutter focuses while pressed and snaps when the camera has focused; two shots in
		// one second are two files
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		View shutter = screen.findViewById(R.id.shutter_button);
		// Each shot is a press and a release, then a successful focus report. The wait ends only
		// when the thumbnail is enabled again and the photo manager reports the save done, so the
		// second shot never starts on top of the first.
		for (int shot = 0; shot < 2; shot++)
		{
			Phone.touch(shutter, MotionEvent.ACTION_DOWN, 5, 5);
			Phone.touch(shutter, MotionEvent.ACTION_UP, 5, 5);
			device.invokeAutoFocusCallback(true, camera);
			Phone.until(() -> screen.findViewById(R.id.pic_thumb).isEnabled() && screen.photoMgr.isSaveFinished());
		}
		// With the 17-digit names, sorting by name puts the later shot second; its first four
		// bytes must be the PNG signature.
		File[] photos = new File(StorageUtil.PIC_PATH).listFiles();
		Arrays.sort(photos);
		assertEquals(2, photos.length);
		assertTrue(photos[1].getName().matches("IMG_\\d{17}\\.png"));
		try (InputStream in = new FileInputStream(photos[1]))
		{
			byte[] magic = new byte[4];
			in.read(magic);
			assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, magic);
		}
		StartApp.show(screen);

		// The thumbnail opens the import screen, whose first picture, once its adapter exists,
		// must be the newest shot.
		screen.findViewById(R.id.pic_thumb).performClick();
		final ImportFileActivity importer = (ImportFileActivity) StartApp.next(screen);
		Phone.until(() -> importer.filePicAdapter != null);
		assertEquals(photos[1].getPath(), importer.pictureList.get(0));

		// Switching cameras opens camera id 1; the mode switch then starts the video screen and
		// finishes this one.
		screen.findViewById(R.id.iv_switch_camera).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		screen.findViewById(R.id.camera_switch).performClick();
		assertEquals(TakeVideoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theCameraStaysOpenUntilItsLastUserReleasesIt()
	{
		// CameraManager counts its users. A second open of camera 0 returns the same Camera, the
		// first release leaves it open, and only the second release closes it.
		Phone.install();
		Camera camera = CameraManager.instance().open(0);
		assertEquals(camera, CameraManager.instance().open(0));
		CameraManager.instance().release();
		assertFalse(shadowOf(camera).isReleased());
		CameraManager.instance().release();
		assertTrue(shadowOf(camera).isReleased());
	}

	@After
	public void usualZoom()
	{
		// Tests in this class change these statics of Phone; resetting them after every test gives
		// the next one the default 30-step camera without smooth zoom.
		Phone.maxZoom = 30;
		Phone.smoothZoom = false;
	}

	@Test
	public void zoomWithoutZoomOrWithSmoothZoomAndTheOrientationListenerOnlyWhileShown() throws Exception
	{
		// With a maximum zoom of 0, the plus button leaves the zoom at 0.
		Phone.maxZoom = 0;
		TakePhoneActivity screen = openCamera();
		screen.findViewById(R.id.iv_plus).performClick();
		assertEquals(0, screen.camera.getParameters().getZoom());

		// the front camera zooms smoothly: each step, a new target while zooming, the flash kept
		Phone.maxZoom = 30;
		// These settings apply to the camera that the following switch opens, so they are set
		// before it; each zoom change then lands only once the main looper runs.
		Phone.smoothZoom = true;
		screen.findViewById(R.id.iv_switch_camera).performClick();
		Camera camera = screen.camera;
		screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, camera.getParameters().getZoom());
		screen.findViewById(R.id.riv_flashmode).performClick();
		// Plus and then minus before the looper runs set two targets, and the zoom ends at the
		// second, 0. A later plus reaches 30 with the flash, turned on during the zooming, still
		// on.
		screen.findViewById(R.id.iv_plus).performClick();
		screen.findViewById(R.id.iv_minius).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, camera.getParameters().getZoom());
		screen.findViewById(R.id.iv_plus).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(30, camera.getParameters().getZoom());
		assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.getParameters().getFlashMode());

		ShadowSensorManager sensors = shadowOf(screen.getSystemService(SensorManager.class));
		// Pausing removes every sensor listener and resuming registers exactly one again.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		assertTrue(sensors.getListeners().isEmpty());
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
		assertEquals(1, sensors.getListeners().size());
	}
}
