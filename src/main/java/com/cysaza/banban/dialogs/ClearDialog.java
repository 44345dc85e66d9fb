/*
 * Confirmation dialog for EditProjectActivity that asks whether to cut or keep a selection, chosen
 * by the flag "cut" or "crop". On create it switches the activity's seek bar to mode 2 or 1 and
 * sets the matching title. Cancel sets it back to 0, while OK calls startCut or startCrop and
 * dismisses. Any other flag returns early, so neither button gets a listener and the dialog closes
 * only by touching outside or pressing back.
 */
package com.cysaza.banban.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.EditProjectActivity;

public class ClearDialog extends Dialog {
	EditProjectActivity editProjectActivity;

	public ClearDialog(EditProjectActivity editProjectActivity, String flag) {
		super(editProjectActivity, R.style.DialogTheme);
		this.editProjectActivity = editProjectActivity;
		this.flag = flag;
	}

	/**
	 * Matched with equals, so case counts: "Cut" is treated like any unknown flag.
	 */
	String flag;
	TextView text_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog);
		setCanceledOnTouchOutside(true);
		text_title = (TextView) this.findViewById(R.id.text_title);

		// seek bar modes: 0 = cancel, 1 = crop, 2 = cut
		if ("cut".equals(flag)) {
			editProjectActivity.updateSeekBar(2);
			text_title
					.setText(editProjectActivity.getString(R.string.delete_select));
		} else if ("crop".equals(flag)) {
			editProjectActivity.updateSeekBar(1);
			text_title
					.setText(editProjectActivity.getString(R.string.get_select));
		} else {
			// Leaves both buttons without listeners and the title as the layout sets it.
			return;
		}

		this.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel undoes the mode set in onCreate.
						editProjectActivity.updateSeekBar(0);
						dismiss();
					}
				});

		this.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// flag cannot change after construction, so this picks the same branch
						// that onCreate took.
						if ("cut".equals(flag)) {
							editProjectActivity.startCut();
						} else if ("crop".equals(flag)) {
							editProjectActivity.startCrop();
						}
						dismiss();
					}
				});
	}
}
