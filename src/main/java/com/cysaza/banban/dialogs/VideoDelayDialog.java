package com.cysaza.banban.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.TakeVideoActivity;

/**
 * Offered by the video screen when a few seconds of the recording time are left: OK adds 15
 * seconds to the take, cancel (or a tap outside) lets it end at the set time.
 */
public class VideoDelayDialog extends Dialog {
	TakeVideoActivity takeVideoActivity;
	TextView text_title;

	public VideoDelayDialog(TakeVideoActivity takeVideoActivity) {
		super(takeVideoActivity, R.style.DialogTheme);
		this.takeVideoActivity = takeVideoActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog);
		// A tap outside only closes the dialog, like cancel, and the take ends at the set time.
		setCanceledOnTouchOutside(true);
		text_title = (TextView) this.findViewById(R.id.text_title);
		text_title.setText(R.string.video_delay);

		this.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The activity keeps this dialog, so it is not offered again for this take.
						dismiss();
					}
				});

		this.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The time is added before dismiss, so the activity already has the longer
						// take when the dialog closes.
						takeVideoActivity.increaseVideoTime();
						dismiss();
					}
				});
	}
}
