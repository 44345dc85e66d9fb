package com.cysaza.banban.activity;

import static com.cysaza.banban.editeffect.FiveEditActivityTest.idle;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.imported;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.open;
import static com.cysaza.banban.editeffect.FiveEditActivityTest.picture;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cut screen: keep or delete the selection between the marks, undo and redo, and the cases it
 * refuses; the editor's duration follows.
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
		ShadowActivity.IntentForResult trim = shadowOf(fea).getNextStartedActivityForResult();
		EditProjectActivity cut = Robolectric.buildActivity(EditProjectActivity.class, trim.intent).setup().get();
		idle(500);

		// the marks stand at 40 % and 60 %: keep 4-6 s of 10 s
		cut.findViewById(R.id.line_crop).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle(1500);
		assertEquals(2.0, project.duration(), 0.01);
		cut.findViewById(R.id.riv_undo).performClick();
		idle(1500);
		assertEquals(10.0, project.duration(), 0.01);
		cut.findViewById(R.id.riv_redo).performClick();
		idle(1500);
		assertEquals(2.0, project.duration(), 0.01);

		// delete 0.8-1.2 s of 2 s
		cut.findViewById(R.id.line_cut).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		idle(1500);
		assertEquals(1.68, project.duration(), 0.01);
		cut.findViewById(R.id.line_crop).performClick();
		assertEquals(cut.getString(R.string.video_short_to_cut), ShadowToast.getTextOfLatestToast());

		project.getRecodingPlaylist().append(new Producer(project.profile(), null, StorageUtil.MUSIC_ROOT_PATH + "/" + CommonData.music_names[0] + ".mp3"));
		cut.findViewById(R.id.riv_undo).performClick();
		assertEquals(cut.getString(R.string.cantcut), ShadowToast.getTextOfLatestToast());
		assertEquals(1.68, project.duration(), 0.01);

		cut.findViewById(R.id.riv_certain).performClick();
		shadowOf(fea).receiveResult(trim.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
		assertEquals("00:00/00:01", ((TextView) fea.findViewById(R.id.play_total_time)).getText().toString());
	}
}
