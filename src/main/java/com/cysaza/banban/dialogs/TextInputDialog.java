/*
 * Dialog for entering or editing one line of text in FiveEditActivity, optionally bound to a
 * WenziManager. If setWm runs before the first show, onCreate fills the field with the manager's
 * text and puts the cursor at its end. OK rejects empty input with a toast and keeps the dialog
 * open; otherwise it writes the text to the manager, if any. Both OK and Cancel hide the keyboard
 * before dismissing.
 */
package com.cysaza.banban.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.cysaza.banban.R;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.editeffect.WenziManager;

public class TextInputDialog extends Dialog {
	WenziManager wm;
	EditText edit;
	FiveEditActivity fiveEditActivity;

	public TextInputDialog(FiveEditActivity context) {
		super(context, R.style.DialogTheme);
		fiveEditActivity = context;
	}

	/**
	 * Must be called before the dialog is first shown for the field to be prefilled; OK reads wm
	 * when clicked, so a later call still receives the text.
	 */
	public void setWm(WenziManager wm) {
		this.wm = wm;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.text_input);
		this.setCanceledOnTouchOutside(true);
		edit = (EditText) this.findViewById(R.id.edittext);
		if (wm != null) {
			edit.setText(wm.getText());
			// Puts the cursor after the last character, e.g. index 3 for "abc".
			edit.setSelection(wm.getText().length());
		}

		showSoftKeyboard();
		this.findViewById(R.id.input_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String temp_text = edit.getText().toString();
						// Only the exact empty string is rejected; input of just spaces passes and
						// is written to the manager.
						if (!"".equals(temp_text)) {
							// Without a manager the entered text is dropped, yet the dialog still
							// closes.
							if (wm != null) {
								wm.setText(temp_text);
							}
							hideSoftKeyboard();
							dismiss();
						} else {
							Toast.makeText(fiveEditActivity, R.string.no_input,
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		this.findViewById(R.id.input_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftKeyboard();
						dismiss();
					}
				});

	}

	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) fiveEditActivity
				.getSystemService(fiveEditActivity.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(edit.getWindowToken(), 0);
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) fiveEditActivity
				.getSystemService(fiveEditActivity.INPUT_METHOD_SERVICE);
		// Uses the field's window token, so it runs before dismiss removes the window.
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
}
