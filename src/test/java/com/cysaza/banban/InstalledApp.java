package com.cysaza.banban;

import com.cysaza.banban.application.BanbanApp;

import java.io.File;
import java.nio.file.Files;

/**
 * The installer's part for runs: on a phone the package installer puts the native modules in the
 * app's lib folder. This links Debian's MLT modules and the built libmltsdl.so there, then starts
 * the app as it is.
 */
public class InstalledApp extends BanbanApp
{
	static final String[] MODULES = {"core", "avformat", "qt", "frei0r", "oldfilm", "plus", "normalize", "resample", "xml"};

	@Override
	public void onCreate()
	{
		File lib = new File(getFilesDir().getParent(), "lib");
		lib.mkdirs();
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
			link(new File(lib, "libmltsdl.so"), new File("target/native/libmltsdl.so").getAbsoluteFile());
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	private static void link(File link, File target) throws Exception
	{
		if (!Files.isSymbolicLink(link.toPath()))
		{
			Files.createSymbolicLink(link.toPath(), target.toPath());
		}
	}
}
