package com.cysaza.banban.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cysaza.banban.R;

/**
 * Settings kept in the "banban" preferences: whether the main screen checks for a new version at
 * start ("auto_check_version_enabled"), and which site videos are uploaded to ("youkuChecked" /
 * "tudouChecked", exactly one of them true).
 */
public class SettingActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		sp = getSharedPreferences("banban", Context.MODE_PRIVATE);

		findViewById(R.id.setting_back).setOnClickListener(this);

		// Defaults match the readers: the check is on and Youku is the target until set here.
		CheckBox cbCheckVersion = (CheckBox) findViewById(R.id.cb_check_version);
		// The stored value is set before the listener is attached, so loading it writes nothing
		// back.
		cbCheckVersion.setChecked(sp.getBoolean("auto_check_version_enabled", true));
		cbCheckVersion.setOnCheckedChangeListener(this);

		RadioGroup rgUpload = (RadioGroup) findViewById(R.id.rg_upload_target);
		// youkuChecked is read first and wins if both keys are true; with both false no button is
		// checked.
		if (sp.getBoolean("youkuChecked", true)) {
			((RadioButton) findViewById(R.id.rb_youku)).setChecked(true);
		} else if (sp.getBoolean("tudouChecked", false)) {
			((RadioButton) findViewById(R.id.rb_tudou)).setChecked(true);
		}
		// Attached after the initial check, for the same reason as the checkbox.
		rgUpload.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// commit writes before returning, so the value is stored even if the screen is left at
		// once.
		sp.edit().putBoolean("auto_check_version_enabled", isChecked).commit();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every id other than rb_youku counts as Tudou, so the two keys always hold opposite
		// values.
		boolean youku = checkedId == R.id.rb_youku;
		sp.edit().putBoolean("youkuChecked", youku)
				.putBoolean("tudouChecked", !youku).commit();
	}
}
