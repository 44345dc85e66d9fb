/*
 * Robolectric test of saving a project from the editor through SaveEditProject, driven by
 * FiveEditActivityTest's helpers. The editor opens with an imported picture and gets a bordered
 * text, then its save menu starts SaveEditProject. The test walks the default name, an empty name,
 * a save that writes four files, a second save that asks before replacing, an unusable name that
 * keeps the old file, and the main screen listing the project. name opens the name dialog, types
 * the name, confirms it and idles 50 ms.
 */
package com.cysaza.banban.activity;

import static com.cysaza.banban.editeffect.FiveEditActivityTest.idle;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.imported;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.open;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.StartApp;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Saving the project from the editor: the name, the files, the overwrite prompt, and the main
 * screen's list.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveEditProjectTest
{
	private static void name(SaveEditProject save, String name) throws Exception
	{
		save.findViewById(R.id.llsaveproject).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etinputfilename)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	@Test
	public void savesUnderItsNameAsksBeforeReplacingAndTheMainScreenListsIt() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("a.png", Color.RED, Color.BLUE)));
		// A bordered text with the third speech option is added, so the save also has a text
		// picture to write.
		fea.findViewById(R.id.wenzi).performClick();
		fea.findViewById(R.id.wenzi_border).performClick();
		((RadioGroup) fea.findViewById(R.id.talk_group)).getChildAt(2).performClick();
		fea.findViewById(R.id.lltop_save).performClick();
		idle(100);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvsaveproject).performClick();
		// The save screen is built from the intent the editor started, so it gets the editor's
		// extras.
		SaveEditProject save = Robolectric.buildActivity(SaveEditProject.class, shadowOf(fea).getNextStartedActivity()).setup().get();
		assertEquals("My Project1", ((TextView) save.findViewById(R.id.tveditproject)).getText().toString());

		// An empty name is refused with the project-name toast.
		name(save, "");
		save.findViewById(R.id.iv_saveprojectok).performClick();
		assertEquals(save.getString(R.string.project_name_toast), ShadowToast.getTextOfLatestToast());

		name(save, "Trip");
		save.findViewById(R.id.iv_saveprojectok).performClick();
		assertEquals(save.getString(R.string.save_project_success), ShadowToast.getTextOfLatestToast());
		// A saved project is four files: the project itself, its picture, its .info and its text
		// picture.
		for (String file : new String[] {"Trip", "Trip.png", "Trip.info", "Trip_text.png"})
		{
			assertTrue(file, new File(StorageUtil.PROJECT_PATH, file).isFile());
		}

		// Toasts are reset so the success check after replacing cannot pass on the toast of the
		// first save.
		ShadowToast.reset();
		save.findViewById(R.id.iv_saveprojectok).performClick();
		AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(save.getString(R.string.this_project_has_exist), shadowOf(replace).getMessage().toString());
		// Confirming the replace prompt saves over the existing project.
		replace.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(50);
		assertEquals(save.getString(R.string.save_project_success), ShadowToast.getTextOfLatestToast());

		// the project opened again and saved under a name that cannot be made keeps its file
		fea.mProject.mName = "Trip";
		save = Robolectric.buildActivity(SaveEditProject.class, new Intent().putExtra("isOpenProject", true).putExtra("mName", "Trip")).setup().get();
		// The slash puts the name's file into a subfolder, and the save reports a name error.
		name(save, "no/such");
		save.findViewById(R.id.iv_saveprojectok).performClick();
		assertEquals(save.getString(R.string.name_error), ShadowToast.getTextOfLatestToast());
		assertTrue(new File(StorageUtil.PROJECT_PATH, "Trip").isFile());

		// The app is launched and followed to its main screen, where the saved project is listed
		// by its quoted name.
		assertTrue(StartApp.texts(StartApp.follow(StartApp.launch())).contains("\"Trip\""));
	}
}
