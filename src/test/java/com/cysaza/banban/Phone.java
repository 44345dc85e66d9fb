package com.cysaza.banban;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import java.util.ArrayList;
import org.robolectric.shadows.ShadowSurfaceView;
import android.view.ViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import com.cysaza.banban.util.StorageUtil;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone for runs. Its camera and recorder are Robolectric's shadows (name them in
 * {@code @Config(shadows = ...)} and call {@link #install()}): a back and a front camera with 4:3
 * and 16:9 sizes, zoom, flash and autofocus, whose pictures are JPEGs of the picture size; a
 * recorder that leaves a recorded 1 s clip (video and sound) in its output file when stopped.
 * Also: media files on its storage, the user's touches, and waiting for the app's background work.
 */
public class Phone
{
	/** Idles the main looper until the condition holds (for at most 10 s). */
	public static void until(BooleanSupplier condition) throws Exception
	{
		for (int wait = 0; wait < 200 && !condition.getAsBoolean(); wait++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/**
	 * Empties the media folders (the app keeps its storage paths from the first run of the test
	 * JVM, so files of earlier tests are still there) and makes the folder that holds them the
	 * storage root, mounted, as on a phone.
	 */
	public static void clearMedia() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(new File(StorageUtil.DCIM_PATH).getParentFile().toPath());
		for (String folder : new String[] {StorageUtil.DCIM_PATH, StorageUtil.MOVIE_DEFAULT, StorageUtil.PICTURE_DEFAULT, StorageUtil.MUSIC_ROOT_PATH})
		{
			if (new File(folder).exists())
			{
				try (Stream<Path> files = Files.walk(new File(folder).toPath()))
				{
					files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
		}
	}

	/** Writes a picture of that colour, changed at the given time (ms). */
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
		file.setLastModified(modified);
		return file;
	}

	/** A finger's action at (x, y) of the view, as the screen hands it to the view's window. */
	public static void touch(View view, int action, float x, float y)
	{
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + y, 0);
		view.getRootView().dispatchTouchEvent(event);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The display gives the surface view its surface, at the view's size. */
	public static void showSurface(SurfaceView view)
	{
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks()))
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
		}
	}

	/** Two fingers on the view, spread from one distance apart to another. */
	public static void pinch(View view, float from, float to)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		fingers[1].id = 1;
		MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		at[0].x = at[0].y = 100;
		at[1].y = 100;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		at[1].x = 100 + from;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		at[1].x = 100 + to;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A long press on (x, y) of the view, dragged by (dx, dy) and let go. */
	public static void drag(View view, float x, float y, float dx, float dy)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		for (int step = 1; step <= 4; step++)
		{
			touch(view, MotionEvent.ACTION_MOVE, x + dx * step / 4, y + dy * step / 4);
		}
		touch(view, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	public static void install()
	{
		for (int id = 0; id < 2; id++)
		{
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = 90;
			ShadowCamera.addCameraInfo(id, info);
			ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_HIGH,
					MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 8000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		}
	}

	/** Copies the recorded clip (160x120, red) to the path; its first frame is what decoders see. */
	public static void record(String path) throws Exception
	{
		try (InputStream in = Phone.class.getResourceAsStream("clip.3gp"))
		{
			Files.copy(in, new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Bitmap frame = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
		frame.eraseColor(Color.RED);
		ShadowMediaMetadataRetriever.addFrame(path, 1, frame);
	}

	/** The media store's address of the file, as a gallery shares it. */
	public static Uri mediaUri(final String path)
	{
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider()
		{
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
			{
				MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
				cursor.addRow(new Object[] {path});
				return cursor;
			}

			@Override
			public boolean onCreate()
			{
				return true;
			}

			@Override
			public String getType(Uri uri)
			{
				return "video/mp4";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values)
			{
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args)
			{
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args)
			{
				return 0;
			}
		});
		return Uri.parse("content://media/external/video/media/1");
	}

	@Implements(Camera.class)
	public static class PhoneCamera extends ShadowCamera
	{
		@RealObject
		Camera real;
		private boolean described;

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
				parameters.set("zoom-supported", "true");
				parameters.set("max-zoom", 30);
			}
			return parameters;
		}

		@Implementation
		@Override
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg)
		{
			Camera.Size size = getParameters().getPictureSize();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
			picture.eraseColor(0xFF3366CC);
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
			last = this;
		}

		@Implementation
		@Override
		protected void stop()
		{
			super.stop();
			try
			{
				record(getOutputPath());
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
	}
}
