package com.media.cysaza;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Preview surface of the editor screens. Its renderer is an SFConsumer, whose native side draws
 * the frames with OpenGL ES 2 shaders, so the context version is set here, before the callers
 * call setRenderer.
 */
public class MyGLSurfaceView extends GLSurfaceView {

	public MyGLSurfaceView(Context context) {
		super(context);
		// Must come before setRenderer: GLSurfaceView throws IllegalStateException when the
		// version is set after a renderer.
		setEGLContextClientVersion(2);
	}

	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
	}
}
