package com.cysaza.banban.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cysaza.banban.R;
import com.cysaza.banban.util.UploadUtil;

/**
 * Shows the page address of an uploaded video and shares it as text. Extras: "uploadType"
 * ("youku" or "tudou"), "videoItemCode" (the site's id of the video), "fileName" and
 * "projectName".
 */
public class ShareActivity extends Activity implements View.OnClickListener {

	private String videoUrl;
	private String projectName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		Intent intent = getIntent();
		// Any uploadType other than "youku", null included, gives the Tudou address.
		String uploadType = intent.getStringExtra("uploadType");
		String videoItemCode = intent.getStringExtra("videoItemCode");
		String fileName = intent.getStringExtra("fileName");
		projectName = intent.getStringExtra("projectName");

		// The page address is the site's base address followed by the video's id.
		if ("youku".equals(uploadType)) {
			// The id is appended as given; a missing extra makes the address end in "null".
			videoUrl = UploadUtil.YoukuBaseUrl + videoItemCode;
		} else {
			videoUrl = UploadUtil.TudouBaseUrl + videoItemCode;
		}

		((TextView) findViewById(R.id.share_project_name)).setText(projectName);
		((TextView) findViewById(R.id.share_file_name)).setText(fileName);
		((TextView) findViewById(R.id.share_url)).setText(videoUrl);

		findViewById(R.id.share_back).setOnClickListener(this);
		findViewById(R.id.share_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_back:
			finish();
			break;
		case R.id.share_send:
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			// Apps that ignore the subject get only the address.
			send.putExtra(Intent.EXTRA_SUBJECT, projectName);
			send.putExtra(Intent.EXTRA_TEXT, videoUrl);
			// The chooser is shown every time, even when the user has a default app for sharing
			// text.
			startActivity(Intent.createChooser(send, getString(R.string.share_chooser_title)));
			break;
		default:
			break;
		}
	}
}
