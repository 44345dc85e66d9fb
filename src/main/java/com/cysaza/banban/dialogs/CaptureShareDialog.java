/*
 * Full-screen dialog that shows a captured bitmap and lets the user share it or go back. Both
 * buttons end in closeDialog, which detaches the bitmap from the view, passes it to
 * BitmapWrapper.recycleBitmap and dismisses. The caller should not use the bitmap after closing.
 */
package com.cysaza.banban.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cysaza.banban.R;
import com.cysaza.banban.editeffect.FiveEditActivity;
import com.cysaza.banban.util.BitmapWrapper;

public class CaptureShareDialog extends Dialog{
	private String mBitmapPath;
	private Bitmap mBitmap;
	private FiveEditActivity mActivity;
	private ImageView loadView;

	public CaptureShareDialog(FiveEditActivity context,String bitmapPath,Bitmap bitmap) {
		super(context, R.style.FullDialogTheme);
		mActivity = context;
		mBitmapPath = bitmapPath;
		mBitmap = bitmap;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screenimage);

		this.findViewById(R.id.btnBack).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closeDialog();
					}
				});
		
		this.findViewById(R.id.catchshare).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Shares by file path rather than by bitmap, so the share does not depend
						// on the bitmap that closeDialog hands off next.
						mActivity.shareMsg("Selects", "share", mBitmapPath);
						closeDialog();
					}
				});

		loadView = (ImageView) this.findViewById(R.id.screenload);
		loadView.setImageBitmap(mBitmap);
	}
	
	private void closeDialog(){
		// Detaches the bitmap from the view before it is handed off, so the view no longer draws
		// it.
		loadView.setImageBitmap(null);
		BitmapWrapper.recycleBitmap(mBitmap);
		dismiss();
	}

}
