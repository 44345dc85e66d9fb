/*
 * Records one freehand stroke: its style, the raw points in mTrace and a smoothed Path built from
 * them for drawing. The path methods form the live sequence pathStart, pathWhile for each move,
 * then pathEnd, and both record points and extend the path. The draft methods only extend the
 * path, which lets openProject replay saved points. saveProject stores style and points, not the
 * path, so the curve is rebuilt on load.
 */
package com.media.cysaza;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VixScribbleInfo{
	/**
	 * mAlpha replaces the alpha of mColor when drawing; mSize is the stroke width.
	 */
	public int mSize;
	public int mAlpha;
	public int mColor;
	public boolean mErase;
	
	private ArrayList<PointF> mTrace = new ArrayList<PointF>();
	private Path mPath = new Path();
	
	public void drawPath(Canvas canvas){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// Eraser strokes use DST_OUT, clearing existing pixels under the stroke; color and alpha
		// are then unused.
		if (mErase)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		else {
			paint.setColor(mColor);
			// Called after setColor, so mAlpha overrides the color's own alpha.
			paint.setAlpha(mAlpha);
		}
		paint.setStrokeWidth(mSize);
		canvas.drawPath(mPath, paint);
	}
	
	public void pathStart(float x, float y) {
		draftStart(x, y);
		// Only the point list restarts; earlier segments stay in mPath after the moveTo.
		mTrace.clear();
		mTrace.add(new PointF(x, y));
	}
	
	public void draftStart(float x, float y) {
		mPath.moveTo(x, y);
	}

	public void pathWhile(float lastX, float lastY, float x, float y) {
		draftWhile(lastX, lastY, x, y);
		mTrace.add(new PointF(x, y));
	}
	
	public void draftWhile(float lastX, float lastY, float x, float y) {
		// The previous point is the control and the curve ends at the midpoint, e.g. last (0,0)
		// and new (10,4) add a curve ending at (5,2).
		mPath.quadTo(lastX, lastY, (lastX + x)/2, (lastY + y)/2);
	}
	
	public void pathEnd(float x, float y) {
		draftEnd(x, y);
	}
	
	public void draftEnd(float x, float y) {
		mPath.lineTo(x, y);
	}

	void saveProject(JSONObject info) throws JSONException {
		info.put("s", mSize);
		info.put("a", mAlpha);
		info.put("c", mColor);
		info.put("e", mErase);
		JSONArray trace = new JSONArray();
		
		for (PointF pt : mTrace) {
			JSONObject point = new JSONObject();
			point.put("x", pt.x);
			point.put("y", pt.y);
			trace.put(point);
		}
		info.put("pt", trace);
	}

	/**
	 * Appends to mTrace and mPath, so it expects a fresh instance, as VixLayerMgr.openProject
	 * creates.
	 */
	void openProject(JSONObject info) throws JSONException {
		mSize = info.getInt("s");
		mAlpha = info.getInt("a");
		mColor = info.getInt("c");
		mErase = info.getBoolean("e");
		JSONArray trace = info.getJSONArray("pt");
		for (int i = 0; i < trace.length(); i++) {
			JSONObject point = trace.getJSONObject(i);
			PointF pt = new PointF();
			pt.x = (float) point.getDouble("x");
			pt.y = (float) point.getDouble("y");
			mTrace.add(pt);
		}
		if (!mTrace.isEmpty()) {
			// x and y carry the previous point into draftWhile.
			float x = 0f, y = 0f;
			boolean first = true;
			for (PointF pt : mTrace) {
				if (first) {
					draftStart(pt.x, pt.y);
					first = false;
				} else {
					draftWhile(x, y, pt.x, pt.y);
				}
				x = pt.x;
				y = pt.y;
			}
			// Replay closes with a line to the last saved point.
			draftEnd(x, y);
		}
	}
}
