/*
 * Shows a dialog whose layout offers two share choices and a close button; the constructor keeps
 * the host activity, and onCreate wires the three buttons to onClick, where each one only
 * dismisses the dialog.
 */
package com.cysaza.banban.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.SaveActivity;

/**
 * 微信分享选择界面
 */
public class WeixinMenuDialog extends Dialog implements
		View.OnClickListener {

	private SaveActivity refAct;

	public WeixinMenuDialog(Context context,
                            int theme) {
		super(context, theme);
		// The context must be a SaveActivity, or this cast throws ClassCastException when the
		// dialog is built.
		refAct = (SaveActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null and the
		// listener calls fail.
		setContentView(R.layout.weixin_share_dialog);
		findViewById(R.id.pengyou).setOnClickListener(this);
		findViewById(R.id.pengyouquan).setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			this.dismiss();
			break;
		case R.id.pengyou:
			dismiss();
			break;
		case R.id.pengyouquan:
			dismiss();
			break;
		default:
			break;
		}
	}

}
