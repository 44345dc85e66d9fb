package com.cysaza.banban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cysaza.banban.activity.LogoActivity;
import com.cysaza.banban.application.BanbanApp;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.garvavo.Profile;
import org.garvavo.mlt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StandInServer;

/**
 * Starts the program in Robolectric as the launcher would, follows each screen it opens, prints
 * what each shows and saves its picture under target/screens/. It adds no behaviour. The stand-in
 * server (stubs/server) answers the app's remote calls.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	/**
	 * The counter numbers pictures across the whole run, so they sort in the order they were
	 * shown.
	 */
	private static int shots;

	@Test
	public void start() throws Exception
	{
		BanbanApp app = (BanbanApp) RuntimeEnvironment.getApplication();
		Profile profile = app.getmProfile();
		System.out.println("MLT " + mlt.mlt_version_get_string());
		System.out.println("project profile " + profile.width() + "x" + profile.height() + " at " + profile.fps() + " fps");

		// The server runs across both launches, so every screen they open can reach it.
		StandInServer.start();
		System.out.println("== first launch");
		follow(launch());
		System.out.println("== second launch");
		follow(launch());
		StandInServer.stop();
	}

	/** Starts LogoActivity with the launcher's intent. */
	public static Activity launch()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), LogoActivity.class.getName());
		return show(Robolectric.buildActivity(LogoActivity.class, intent).setup().get());
	}

	/**
	 * Follows the screens that start one after another; a splash is shown once it has come, the
	 * guide is paged through and closed by its button. Returns the last screen.
	 */
	public static Activity follow(Activity screen) throws Exception
	{
		// At most 10 screens are followed.
		for (int step = 0; step < 10; step++)
		{
			final ViewGroup content = screen.findViewById(android.R.id.content);
			final Activity shown = screen;
			// A splash may finish without ever adding content; it is pictured only if content
			// appeared.
			if (screen instanceof com.cysaza.banban.activity.LogoActivity
					&& until(() -> content.getChildCount() > 0 || shown.isFinishing()) && content.getChildCount() > 0)
			{
				show(screen);
			}
			if (screen instanceof com.cysaza.banban.activity.GuideActivity && !screen.isFinishing())
			{
				android.support.v4.view.ViewPager pager = ((com.cysaza.banban.activity.GuideActivity) screen).viewPager;
				// Paging starts at 1 because page 0 was already pictured when the screen was
				// shown.
				for (int page = 1; page < pager.getAdapter().getCount(); page++)
				{
					pager.setCurrentItem(page);
					show(screen);
				}
				pager.findViewById(R.id.start_enjoy).performClick();
			}
			Activity next = next(screen);
			if (next == null)
			{
				return screen;
			}
			screen = next;
		}
		return screen;
	}

	/**
	 * The screen that the given one started, once the app's background work has handed it on;
	 * the app's clock runs 100 ms a step (a splash shows for seconds).
	 */
	public static Activity next(Activity screen) throws Exception
	{
		for (int wait = 0; wait < 100; wait++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null)
			{
				@SuppressWarnings("unchecked")
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				return show(Robolectric.buildActivity(type, intent).setup().get());
			}
			// A screen that is not finishing and has started nothing for 62 steps (6.2 s of app
			// time) is taken as the last one. A finishing screen is waited for through all 100
			// steps.
			if (screen.isFinishing() == false && wait > 60)
			{
				return null;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Runs the app (its clock 100 ms a step, its background threads in real time) until the
	 * condition holds, for at most 10 s of its time; whether it came to hold.
	 */
	public static boolean until(Callable<Boolean> condition) throws Exception
	{
		// The condition is checked only after a 100 ms step, so even a condition that is true at
		// once costs one step.
		for (int step = 0; step < 100; step++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call())
			{
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/** The latest dialog on show, other than progress dialogs, or null. */
	public static AlertDialog dialog()
	{
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
		{
			if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog))
			{
				// ProgressDialog is itself an AlertDialog, so it is left out by its type.
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	/** Prints the screen's visible texts and buttons, and saves its picture. */
	public static Activity show(Activity screen)
	{
		// Idling first lets layout and posted work finish before the texts and picture are taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View root = screen.getWindow().getDecorView();
		System.out.println("screen " + screen.getClass().getSimpleName() + ":" + texts(screen));
		try
		{
			File dir = new File("target/screens");
			dir.mkdirs();
			// Bitmap.createBitmap rejects zero sizes, so a view not laid out gets a 1x1 picture.
			Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			// Files are named like "03-MainActivity.png".
			FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shots, screen.getClass().getSimpleName())));
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		catch (Exception e)
		{
			// A failed picture is only printed; the screen is still returned.
			e.printStackTrace();
		}
		return screen;
	}

	/** The visible texts of the screen, buttons in brackets. */
	public static String texts(Activity screen)
	{
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts)
	{
		// Hidden and gone views are skipped, children included.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Button is a TextView, so it is tested first; buttons are listed even with empty text.
		if (view instanceof Button)
		{
			texts.append(" [").append(((Button) view).getText()).append("]");
		}
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			texts.append(" \"").append(((TextView) view).getText()).append("\"");
		}
		else if (view instanceof ImageButton && view.getContentDescription() != null)
		{
			texts.append(" [").append(view.getContentDescription()).append("]");
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
