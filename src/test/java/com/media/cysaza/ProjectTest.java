/*
 * Robolectric tests that drive the Project held by the application: opening generated stills,
 * cutting and undoing, saving and reopening the project file, adding music, making a thumbnail and
 * exporting a GIF. Each test writes its input pictures as PNG files into the cache directory
 * through still(), hands them to openFiles, then checks durations, return codes or decoded output.
 * setUp fetches the Project and the cache directory before each test. The GIF test also reads its
 * own output back through a Producer and a native thumbnail call to check a frame's colour and
 * size.
 */
package com.media.cysaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cysaza.banban.StartApp;
import com.cysaza.banban.application.BanbanApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.garvavo.Producer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The project graph on the real engine: durations from the clip rules, cuts, the project file, the
 * thumbnail native and the GIF export (no screen calls it yet).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectTest
{
	private Project project;
	private File dir;

	@Before
	public void setUp()
	{
		project = ((BanbanApp) RuntimeEnvironment.getApplication()).getmProject();
		dir = RuntimeEnvironment.getApplication().getCacheDir();
	}

	/**
	 * Writes a 64 by 48 PNG of a single colour into the cache directory and wraps its path. The
	 * second argument "none" is what the saved project later holds as the clip's "transpose",
	 * which the round-trip test strips out.
	 */
	private Project.InputFile still(String name, int colour) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new Project.InputFile(file.getPath(), "none");
	}

	@Test
	public void stillsGetTheirLengthsAndCutsUndo() throws Exception
	{
		// 5 s for the first still, 8 s for the next, less the 3 s luma mix between them
		project.openFiles(new Project.InputFile[] {still("a.png", Color.RED), still("b.png", Color.BLUE)}, true);
		assertEquals(10.0, project.duration(), 0.001);

		project.cutOut(2.0, 4.0);
		// The test expects the cut to leave 2 s, the length of the span from 2.0 to 4.0. undoCut
		// must then bring back the whole 10 s.
		assertEquals(2.0, project.duration(), 0.001);
		project.undoCut();
		assertEquals(10.0, project.duration(), 0.001);
	}

	@Test
	public void projectFileRoundTripsAndChecksItsVersion() throws Exception
	{
		// Opened with false, the same two stills reopen as 13 s, which is 5 + 8 with nothing
		// subtracted, unlike the 10 s of the first test.
		project.openFiles(new Project.InputFile[] {still("a.png", Color.RED), still("b.png", Color.BLUE)}, false);
		File file = new File(dir, "p1");
		project.saveProject_last(file.getPath());
		// The project is closed and a filter is added before reopening, so the check that mFxSLID
		// is 0 shows that opening the file does not keep that filter.
		project.close();
		project.doAddFxFilter("milkcandy");

		// openProject_last returns 0 on success. The checks below expect other codes for broken
		// files.
		assertEquals(0, project.openProject_last(file.getPath()));
		assertEquals(13.0, project.duration(), 0.001);
		assertEquals(0, project.mFxSLID);

		// a clip entry without its transpose is left out, and the other clip opens
		String saved = Utils.readFromFile(file.getPath());
		Utils.saveToFile(file.getPath(), saved.replaceFirst(",\"transpose\":\"none\"", ""));
		assertEquals(0, project.openProject_last(file.getPath()));
		assertEquals(5.0, project.duration(), 0.001);
		// Puts back the untouched text, so the next edit starts from a valid file.
		Utils.saveToFile(file.getPath(), saved);

		// Rewriting the quoted "2.0" to "1.0" must make openProject_last return -2 instead of 0.
		Utils.saveToFile(file.getPath(), Utils.readFromFile(file.getPath()).replace("\"2.0\"", "\"1.0\""));
		assertEquals(-2, project.openProject_last(file.getPath()));
	}

	@Test
	public void musicRepeatsToCoverTheVideo() throws Exception
	{
		project.openFiles(new Project.InputFile[] {still("a.png", Color.RED)}, false);
		File song = new File(dir, "song.mp3");
		// addFilter takes a file path, so the bundled asset is first copied out to a real file.
		Files.copy(RuntimeEnvironment.getApplication().getAssets().open("musics/music01.mp3"), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
		project.addFilter(Project.FILTER_MUSIC, null, song.getPath());
		Producer music = project.mAudioMixer.track(0);
		assertTrue(music.get_playtime() >= project.mPlaylist.get_playtime());
		music.delete();
	}

	@Test
	public void thumbnailShowsTheImage() throws Exception
	{
		project.openFiles(new Project.InputFile[] {still("c.png", Color.GREEN)}, true);
		// The centre pixel (16, 12) of the 32 by 24 result must be pure green, within 8 per
		// channel.
		Bitmap thumb = project.mController.createThumbnail(10, 32, 24);
		int pixel = thumb.getPixel(16, 12);
		assertEquals(0, Color.red(pixel), 8);
		assertEquals(255, Color.green(pixel), 8);
		assertEquals(0, Color.blue(pixel), 8);
	}

	@Test
	public void saveGifWritesAnAnimationOfTheProjectAtTheGivenSizeDelayAndInterval() throws Exception
	{
		project.openFiles(new Project.InputFile[] {still("d.png", Color.RED)}, false);
		final File gif = new File(dir, "story.gif");
		project.startSaveGif(gif.getPath(), 96, 72, 0.1f, 2f);
		// Waits until the file has bytes and the project reports stopped. Only then is endSave
		// called, so the file is read after the export has finished.
		assertTrue(StartApp.until(() -> gif.length() > 0 && project.is_stopped()));
		project.endSave();

		assertEquals("GIF89a", new String(Files.readAllBytes(gif.toPath()), 0, 6, StandardCharsets.US_ASCII));
		// every second of the project's 125 frames, each shown for 10/100 s
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(gif));
		// With an interval of 2, frames 0, 2, ..., 124 of the 125 are written, giving 63 images.
		assertEquals(63, reader.getNumImages(true));
		IIOMetadataNode metadata = (IIOMetadataNode) reader.getImageMetadata(1).getAsTree("javax_imageio_gif_image_1.0");
		// The GIF delay counts hundredths of a second, so the 0.1 s passed to startSaveGif appears
		// as "10".
		assertEquals("10", ((IIOMetadataNode) metadata.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
		Producer frames = new Producer(project.mProfile, null, gif.getPath());
		int[] pixels = new int[16 * 16];
		frames.seek(60);
		SFConsumer.native_create_video_thumbnails2(Utils.getCPtr(frames), 16, 16, pixels);
		// Pixel 8 * 16 + 8 = 136 is the centre of the 16 by 16 thumbnail of frame 60. It must be
		// red like the still.
		assertEquals(255, Color.red(pixels[8 * 16 + 8]), 8);
		assertEquals(0, Color.green(pixels[8 * 16 + 8]), 8);
		assertEquals(96, frames.get_int("width"));
		assertEquals(72, frames.get_int("height"));
	}
}
