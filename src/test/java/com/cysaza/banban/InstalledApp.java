package com.cysaza.banban;

import android.os.Environment;

import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.nio.file.Files;

/**
 * The installer's part for runs: on a phone the package installer puts the native modules in the
 * app's lib folder. This links Debian's MLT modules and the built libmltsdl.so there, then starts
 * the app as it is. Each run is a fresh install on an empty phone: StorageUtil fixes its folders
 * at first use, so the runs of one JVM share that storage, which is emptied first.
 */
public class InstalledApp extends BanbanApp
{
	/**
	 * Each name becomes libmlt<name>.so, linked into the lib folder under the same name.
	 */
	static final String[] MODULES = {"core", "avformat", "qt", "frei0r", "oldfilm", "plus", "normalize", "resample", "xml"};

	@Override
	public void onCreate()
	{
		File lib = new File(getFilesDir().getParent(), "lib");
		lib.mkdirs();
		// When several /usr/lib folders hold MLT's modules, the last one listed is used.
		File debian = null;
		for (File dir : new File("/usr/lib").listFiles())
		{
			if (new File(dir, "mlt-7/libmltcore.so").exists())
			{
				debian = new File(dir, "mlt-7");
			}
		}
		try
		{
			for (String module : MODULES)
			{
				link(new File(lib, "libmlt" + module + ".so"), new File(debian, "libmlt" + module + ".so"));
			}
			// Absolute, because a relative link target would resolve against the lib folder rather
			// than the working directory.
			link(new File(lib, "libmltsdl.so"), new File("target/native/libmltsdl.so").getAbsoluteFile());
		}
		catch (Exception e)
		{
			// A failed link stops the app's start, so a run never goes ahead without its modules.
			throw new IllegalStateException(e);
		}
		// The phone's storage is there before the app starts: Robolectric makes its folder at the
		// first look, which is taken here, not by the app's font scan thread racing the test's own
		// choice of folder (Phone.mountStorage).
		Environment.getExternalStorageDirectory();
		// Two levels above ROOT_PATH is the storage root; everything in it is removed, so each run
		// starts on an empty phone.
		File[] stored = new File(StorageUtil.ROOT_PATH).getParentFile().getParentFile().listFiles();
		for (int i = 0; stored != null && i < stored.length; i++)
		{
			delete(stored[i]);
		}
		// Called last, so the app starts with its modules in place and its storage empty.
		super.onCreate();
	}

	/**
	 * Depth first, because File.delete does not remove a folder that still has entries.
	 */
	private static void delete(File file)
	{
		File[] files = file.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
		{
			delete(files[i]);
		}
		file.delete();
	}

	private static void link(File link, File target) throws Exception
	{
		// An existing link is kept, so later runs in the same JVM do not fail with
		// FileAlreadyExistsException.
		if (!Files.isSymbolicLink(link.toPath()))
		{
			Files.createSymbolicLink(link.toPath(), target.toPath());
		}
	}
}
