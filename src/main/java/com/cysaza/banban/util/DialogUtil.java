/*
 * Builds and shows a two-button dialog, styled with the app's alert theme, that asks whether to
 * leave the given activity.
 */
package com.cysaza.banban.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cysaza.banban.R;

/**
 * Common dialogs.
 */
public class DialogUtil
{
	/**
	 * Asks whether to leave the screen; confirming finishes the activity.
	 */
	public static void dialog(final Activity activity)
	{
		new AlertDialog.Builder(activity, R.style.AlertTheme)
				.setTitle(R.string.notication_title_toast)
				.setMessage(R.string.sure_to_exit)
				.setPositiveButton(R.string.determine, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Dismissing first closes the dialog window before the activity that owns
						// it finishes.
						activity.finish();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Cancelling only closes the dialog and leaves the activity running.
						dialog.dismiss();
					}
				})
				.show();
	}
}
