package com.cysaza.banban.application;

import android.content.Context;
import android.util.Log;

import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Installed at start as the process's uncaught-exception handler: it appends the exception to
 * crash.log under the app's storage, then hands it on to the handler that was there before.
 */
public class AppLogHandler implements Thread.UncaughtExceptionHandler
{
	private static final AppLogHandler INSTANCE = new AppLogHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private AppLogHandler()
	{
	}

	public static AppLogHandler getInstance()
	{
		return INSTANCE;
	}

	public void init(Context context)
	{
		mContext = context;
		// Without this test a second init would record this handler as the one before it, and
		// every crash would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this)
		{
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		File dir = new File(StorageUtil.ROOT_PATH);
		dir.mkdirs();
		try
		{
			// Opened for appending, so crash.log keeps every crash until it is deleted.
			PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "crash.log"), true));
			// Each entry starts with one line: the name from constructProjectDefaultName, the
			// package and the thread, then the stack trace.
			pw.println(StorageUtil.constructProjectDefaultName() + " " + mContext.getPackageName() + " " + thread.getName());
			ex.printStackTrace(pw);
			pw.close();
		}
		catch (Exception e)
		{
			Log.e("AppLogHandler", "crash log not written", e);
		}
		// Handing on lets the earlier handler end the process as usual; with none, nothing more is
		// done.
		if (mDefaultHandler != null)
		{
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
