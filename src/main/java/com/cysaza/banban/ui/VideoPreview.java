package com.cysaza.banban.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Surface the camera preview is shown on. The capture screens size it in code (RelativeLayout
 * params, centred) to the preview's aspect ratio and hand its holder to the camera.
 */
public class VideoPreview extends SurfaceView {

	/**
	 * The constructors only pass through; inflating from layout XML uses the one with attributes.
	 */
	public VideoPreview(Context context) {
		super(context);
	}

	public VideoPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
