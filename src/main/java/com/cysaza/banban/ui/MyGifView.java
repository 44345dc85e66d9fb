package com.cysaza.banban.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plays an animated GIF file in a loop, scaled to fit the view and centred. Shows nothing until
 * setGifPath is given a file, or after clearMovie.
 */
public class MyGifView extends View {

	private Movie mMovie;
	// Uptime at which the current loop was started; 0 until the first frame is drawn.
	private long mMovieStart;

	public MyGifView(Context context) {
		super(context);
		// Movie draws only on a software canvas.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setGifPath(String path) {
		// decodeFile gives null for a file it cannot decode, and then nothing is drawn.
		mMovie = Movie.decodeFile(path);
		// 0 makes the next draw restart the loop from the first frame.
		mMovieStart = 0;
		invalidate();
	}

	public void clearMovie() {
		mMovie = null;
		mMovieStart = 0;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMovie == null)
			return;
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		// A single-frame GIF has no duration; it is shown still.
		mMovie.setTime(duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);

		int movieWidth = mMovie.width();
		int movieHeight = mMovie.height();
		// The smaller ratio fits the whole movie. A 100x50 GIF in a 300x300 view gets scale 3 and
		// is drawn 300x150, 75 px from the top.
		float scale = Math.min((float) getWidth() / movieWidth, (float) getHeight() / movieHeight);
		canvas.save();
		canvas.translate((getWidth() - movieWidth * scale) / 2f,
				(getHeight() - movieHeight * scale) / 2f);
		canvas.scale(scale, scale);
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			// Next frame.
			postInvalidateOnAnimation();
		}
	}
}
