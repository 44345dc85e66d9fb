/*
 * Handles the result of a Tencent login for an activity. A response whose "ret" is 0 shows a
 * success toast and is passed to the host SettingActivity or ShareActivity, which saves it and
 * checks the Qzone option. Errors are shown as a toast, and cancelling does nothing.
 */
package com.cysaza.banban.listener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.SettingActivity;
import com.cysaza.banban.activity.ShareActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

	Activity activity;
	SharedPreferences sp;

	public BaseUiListener(Activity activity) {
		this.activity = activity;
		sp = activity.getSharedPreferences("banban", Context.MODE_PRIVATE);

	}

	@Override
	public void onComplete(Object o) {
		try {
			JSONObject obj = (JSONObject) o;
			// getInt throws JSONException when "ret" is missing or not numeric; that is caught
			// below and only logged, and any nonzero ret is ignored.
			int result = obj.getInt("ret");
			if (result == 0) {
				Toast.makeText(activity, R.string.login_qzone_success,
						Toast.LENGTH_SHORT).show();
				// A host that is not a SettingActivity is cast to ShareActivity.
				if (activity instanceof SettingActivity) {
					((SettingActivity) activity).saveQzoneInfo(o);
					((SettingActivity) activity).setQzoneChecked();
				} else {
					((ShareActivity) activity).saveQzoneInfo(o);
					((ShareActivity) activity).setQzoneChecked();
				}

			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(UiError ui) {
		showResult("onError:", "code:" + ui.errorCode + ", msg:"
				+ ui.errorMessage + ", detail:" + ui.errorDetail);
	}

	@Override
	public void onCancel() {
	}

	private void showResult(final String base, final String msg) {
		// new Handler() binds to the calling thread's looper, so the toast is posted to that
		// thread's queue rather than shown inline.
		new Handler().post(new Runnable() {
			public void run() {
				Toast.makeText(activity, base + ":" + msg, Toast.LENGTH_SHORT)
						.show();
			}
		});

	}
}
