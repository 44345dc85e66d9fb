package com.cysaza.banban;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;

import com.cysaza.banban.photo.CameraManager;
import com.cysaza.banban.util.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone for runs, on Robolectric's shadows: a back and a front camera with 4:3 and 16:9 sizes,
 * zoom (smooth if asked), flash and autofocus, whose pictures are JPEGs (name {@link PhoneCamera} in
 * {@code @Config(shadows)} and call {@link #install()}); a recorder that leaves a recorded 1 s
 * clip in its output file ({@link Recorder}); its storage, display and the user's fingers.
 */
public class Phone
{
	/** the zoom of the cameras opened from now on: its maximum (0: none) and whether it is smooth */
	public static int maxZoom = 30;
	/**
	 * Both fields are read only the first time an opened camera describes its parameters, so set
	 * them before the app opens the camera.
	 */
	public static boolean smoothZoom;

	/** The phone's cameras, profiles and accelerometer; the app holds no camera yet, as when it starts. */
	public static void install()
	{
		// The app's camera manager is nulled so the app starts holding no camera, whatever an
		// earlier test left in this static.
		ReflectionHelpers.setStaticField(CameraManager.class, "cManager", null);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// With facing = id, camera 0 faces back (CAMERA_FACING_BACK is 0) and camera 1 faces
		// front.
		for (int id = 0; id < 2; id++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			ShadowCamera.addCameraInfo(id, info);
			// Each camera's high-quality profile is 10 s of MPEG-4 video: H.264 1280x720 at 30 fps
			// and 8 Mbit/s, with AAC mono audio at 96 kbit/s and 44.1 kHz.
			ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH,
					MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		}
	}

	/** Idles the main looper until the condition holds (for at most 10 s). */
	public static void until(BooleanSupplier condition) throws Exception
	{
		// The condition is checked before each step. Each step moves the looper's clock 50 ms and
		// also sleeps 50 ms of real time so background threads can progress; 200 steps make at
		// most 10 s.
		for (int wait = 0; wait < 200 && !condition.getAsBoolean(); wait++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// One more step runs even once the condition holds, so work posted while it came true also
		// runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Mounts the storage, whose root holds the media folders. */
	public static void mountStorage()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The storage root is the parent of the DCIM folder, so the media folders lie directly
		// under it.
		ShadowEnvironment.setExternalStorageDirectory(new File(StorageUtil.DCIM_PATH).getParentFile().toPath());
	}

	/** Mounts the storage and empties the media folders (the app's paths stay those of the JVM's first test). */
	public static void clearMedia() throws Exception
	{
		mountStorage();
		for (String folder : new String[] {StorageUtil.DCIM_PATH, StorageUtil.MOVIE_DEFAULT, StorageUtil.MUSIC_ROOT_PATH})
		{
			if (new File(folder).exists())
			{
				try (Stream<Path> files = Files.walk(new File(folder).toPath()))
				{
					// Reverse order puts each file before the folder holding it, so every folder
					// is empty when it is deleted; the media folder itself goes last.
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
	}

	/** Writes a PNG picture of that colour, changed at the given time (ms). */
	public static File picture(String path, int color, long modified) throws Exception
	{
		File file = new File(path);
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The time is set after writing, because writing would set it to now.
		file.setLastModified(modified);
		return file;
	}

	/** Writes the recorded clip (1 s, 160x120, red) to the path; decoders see its red frame. */
	public static void record(String path) throws Exception
	{
		// The clip is a resource beside this class, in the same package.
		try (InputStream in = Phone.class.getResourceAsStream("clip.3gp"))
		{
			Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFFFF0000);
		ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
	}

	/** A gallery app's address of the file, as it shares it (its provider has the _data column). */
	public static Uri galleryUri(final String path)
	{
		// Every call uses the same address, so setting a cursor replaces the previous one; only
		// the last path given is answered.
		Uri uri = Uri.parse("content://gallery/video/1");
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, new BaseCursor()
		{
			@Override
			public int getColumnIndexOrThrow(String column)
			{
				// Every column name maps to index 0, and getString returns the path for any
				// column, so a _data lookup finds the file.
				return 0;
			}

			@Override
			public boolean moveToFirst()
			{
				return true;
			}

			@Override
			public String getString(int column)
			{
				return path;
			}
		});
		return uri;
	}

	/** The display gives the surface view its surface. */
	public static void showSurface(SurfaceView view)
	{
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		// The callbacks are iterated over a copy, so a callback that adds or removes callbacks
		// does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
		{
			callback.surfaceCreated(holder);
			// Creation comes before the size change, as on a display; the size is the view's
			// current one, which is 0x0 if it has not been laid out.
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
		}
	}

	/** A finger's action at (x, y) of the view, handed to its window. */
	public static void touch(View view, int action, float x, float y)
	{
		int[] at = new int[2];
		// (x, y) are relative to the view; adding its place in the window gives the coordinates
		// the root view expects.
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0));
		// Idling lets whatever the touch posted run before the next event.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press on (x, y) of the view, dragged by (dx, dy) and let go. */
	public static void drag(View view, float x, float y, float dx, float dy)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// The finger is held 200 ms past the long-press timeout, so the long press has fired
		// before any move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// There are four moves, each a quarter of the way. With dx = 100, the finger is at x + 25,
		// 50, 75 and 100.
		for (int step = 1; step <= 4; step++)
		{
			touch(view, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Two fingers on the view, spread from one distance apart to another. */
	public static void pinch(View view, float from, float to)
	{
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// The first finger goes down, then the second at pointer index 1, then one move. The first
		// finger stays at (0, 0), so the distance is the second finger's x: from, then to.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
		for (int step = 0; step < 3; step++)
		{
			at[1].x = step == 2 ? to : from;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[step], step == 0 ? 1 : 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera
	{
		@RealObject
		Camera real;
		/**
		 * The sizes, modes and zoom are added once per camera, on the first getParameters. From
		 * then on they persist in the parameters object that ShadowCamera keeps.
		 */
		private boolean described;
		private boolean zooming;

		@Implementation
		@Override
		protected Camera.Parameters getParameters()
		{
			Camera.Parameters parameters = super.getParameters();
			if (!described)
			{
				described = true;
				ShadowParameters shadow = Shadow.extract(parameters);
				shadow.initSupportedPreviewSizes();
				shadow.addSupportedPreviewSize(640, 480);
				shadow.addSupportedPreviewSize(1280, 720);
				shadow.setSupportedFlashModes("off", "on", "torch");
				shadow.setSupportedFocusModes("auto");
				// When maxZoom is 0, zoom is reported as unsupported.
				parameters.set("zoom-supported", String.valueOf(maxZoom > 0));
				parameters.set("max-zoom", maxZoom);
				parameters.set("smooth-zoom-supported", String.valueOf(smoothZoom));
			}
			// The app gets a copy, so its changes reach the camera only through setParameters, as
			// on a device.
			return copy(parameters);
		}

		@Implementation
		@Override
		protected void setParameters(Camera.Parameters parameters)
		{
			// A copy is stored, so later edits to the app's object do not change the camera.
			super.setParameters(copy(parameters));
		}

		/** A device hands out and takes in copies of its parameters. */
		private Camera.Parameters copy(Camera.Parameters parameters)
		{
			// Parameters has no public constructor, so it is built by reflection for this camera.
			// Flattening and unflattening copies every key.
			Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class, ReflectionHelpers.ClassParameter.from(Camera.class, real));
			copy.unflatten(parameters.flatten());
			return copy;
		}

		@Implementation
		protected void startSmoothZoom(int value)
		{
			zooming = true;
			zoomStep(value);
		}

		@Implementation
		protected void stopSmoothZoom()
		{
			zooming = false;
		}

		/** One zoom step toward the value, told to the zoom listener; the last one says it stopped. */
		private void zoomStep(final int value)
		{
			new Handler(Looper.getMainLooper()).post(() -> {
				Camera.Parameters parameters = super.getParameters();
				// Each step moves the zoom one toward the value. Once stopped, the zoom stays
				// where it is. From 0 to 3, the listener hears 1, 2 and 3, and only 3 says it
				// stopped.
				int zoom = parameters.getZoom() + (zooming ? Integer.signum(value - parameters.getZoom()) : 0);
				parameters.setZoom(zoom);
				// If the zoom already equals the value, the first step stops at once.
				boolean stopped = !zooming || zoom == value;
				zooming = !stopped;
				((Camera.OnZoomChangeListener) ReflectionHelpers.getField(real, "mZoomListener")).onZoomChange(zoom, stopped, real);
				if (!stopped)
				{
					// Each step is posted on its own, so the main looper must run once per step.
					zoomStep(value);
				}
			});
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
		{
			// The picture takes the picture size currently set. The raw callback is never called;
			// the shutter callback is called before the JPEG one.
			Camera.Size size = getParameters().getPictureSize();
			Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF3366CC);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			shutter.onShutter();
			jpeg.onPictureTaken(out.toByteArray(), real);
		}
	}

	@Implements(MediaRecorder.class)
	public static class Recorder extends ShadowMediaRecorder
	{
		/** the recorder prepared last */
		public static Recorder last;

		@Implementation
		@Override
		protected void prepare()
		{
			super.prepare();
			// Tests reach the app's recorder through this field.
			last = this;
		}

		@Implementation
		@Override
		protected void stop()
		{
			super.stop();
			try
			{
				// Stopping leaves the clip in the output file. A failure is wrapped unchecked,
				// since stop() declares no checked exception.
				record(getOutputPath());
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
