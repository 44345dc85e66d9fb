/*
 * Drives the cut screen, opened from a two-picture editor, through keep, delete, undo and redo,
 * reading the editor's Project after each step. The cut screen changes that same Project object,
 * so its duration shows each edit at once. The test then checks the refused actions, hands the
 * result back to the editor, and saves and reopens the project.
 */
package com.cysaza.banban.activity;

import static com.cysaza.banban.editeffect.FiveEditActivityTest.idle;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.imported;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.open;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.picture;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.reopen;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.saveAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.CommonData;
import com.cysaza.banban.util.StorageUtil;
import com.media.cysaza.Project;

import org.garvavo.Producer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cut screen: keep or delete the selection between the marks, undo and redo in their order,
 * and the cases it refuses; the editor's duration follows, and a saved project keeps only the
 * cuts not undone.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProjectActivityTest
{
	@Test
	public void keepsOrDeletesTheSelectionUndoesRedoesAndRefuses() throws Exception
	{
		FiveEditActivity fea = open(imported(picture("a.png", Color.RED, Color.RED), picture("b.png", Color.BLUE, Color.BLUE)));
		Project project = fea.mProject;
		fea.findViewById(R.id.cut).performClick();
		// The started intent is kept so that the same one can be passed back with the cut screen's
		// result when the editor receives it.
		Intent trim = shadowOf(fea).getNextStartedActivity();
		EditProjectActivity cut = Robolectric.buildActivity(EditProjectActivity.class, trim).setup().get();
		idle(500);

		// the marks stand at 40 % and 60 %: keep 4-6 s of 10 s
		cut.findViewById(R.id.line_crop).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle(1500);
		// Keeping 4 to 6 s of 10 s leaves 6 - 4 = 2 s.
		assertEquals(2.0, project.duration(), 0.01);
		cut.findViewById(R.id.riv_undo).performClick();
		idle(1500);
		assertEquals(10.0, project.duration(), 0.01);
		cut.findViewById(R.id.riv_redo).performClick();
		idle(1500);
		assertEquals(2.0, project.duration(), 0.01);

		// delete 0.8-1.2 s of 2 s, both boundary frames with it
		cut.findViewById(R.id.line_cut).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle(1500);
		// Deleting 0.8 to 1.2 s of 2 s leaves 2 - 0.4 = 1.6 s.
		assertEquals(1.6, project.duration(), 0.01);
		cut.findViewById(R.id.line_crop).performClick();
		// The toast is read straight after the click, with no idle, so the keep at 1.6 s is
		// refused on the click itself.
		assertEquals(cut.getString(R.string.video_short_to_cut), ShadowToast.getTextOfLatestToast());

		// undo both, then redo replays the keep, the older step
		for (double expected : new double[] {2.0, 10.0})
		{
			cut.findViewById(R.id.riv_undo).performClick();
			idle(1500);
			assertEquals(expected, project.duration(), 0.01);
		}
		cut.findViewById(R.id.riv_redo).performClick();
		idle(1500);
		assertEquals(2.0, project.duration(), 0.01);

		// Once a music producer is appended to the recording playlist, undo is refused with its
		// toast and the duration stays at 2 s.
		project.getRecordingPlaylist().append(new Producer(project.profile(), null, StorageUtil.MUSIC_ROOT_PATH + "/" + CommonData.music_names[0] + ".mp3"));
		cut.findViewById(R.id.riv_undo).performClick();
		assertEquals(cut.getString(R.string.cantcut), ShadowToast.getTextOfLatestToast());
		assertEquals(2.0, project.duration(), 0.01);

		cut.findViewById(R.id.riv_certain).performClick();
		// The result carries hasEdit, and once the editor receives it, its total time shows the 2
		// s as 00:02.
		assertTrue(shadowOf(cut).getResultIntent().getBooleanExtra("hasEdit", false));
		shadowOf(fea).receiveResult(trim, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
		assertEquals("00:00/00:02", ((TextView) fea.findViewById(R.id.play_total_time)).getText().toString());

		saveAs(fea, "Cuts");
		// 2 s is the redone keep; the undone delete, which would have left 1.6 s, is not in the
		// saved project.
		assertEquals(2.0, reopen("Cuts").mProject.duration(), 0.01);
	}
}
