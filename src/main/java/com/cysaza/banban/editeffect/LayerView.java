/*
 * Shows a layer manager's output on screen: onDraw hands the canvas to the manager set through
 * setLayerView, and a mode set by setLVMode decides, for each draw, whether layers are composited
 * first, drawn as they are, or skipped. Until a valid manager is set, only the FrameLayout's own
 * drawing happens. Each special mode is a one-shot flag that the draw using it resets to
 * LVMODE_UNDEFINED.
 */
package com.cysaza.banban.editeffect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.media.cysaza.VixLayerMgr;

public class LayerView extends FrameLayout{
	public static final int LVMODE_UNDEFINED = 0; // 默认模式，屏幕刷新
	public static final int LVMODE_BUILDDRAWINGCACHE = 1; // 重新创建绘图cache模式，本次绘制跳过
	public static final int LVMODE_REFRESHPLAY = 2; // 帧刷新播放：合成所有层并显示
	
	protected VixLayerMgr mLayerMgr; // 由调用者设置
	private int mMode = LVMODE_UNDEFINED;
	
	public LayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}
	public void setLayerView(VixLayerMgr layers){
		mLayerMgr = layers;
	}
	
	public synchronized int setLVMode(int mode){
		int old = mMode;
		mMode = mode;
		return old;
	}
	
    /**
     * Setting the build mode first makes the onDraw triggered by buildDrawingCache return before
     * draw2screen, so the returned bitmap of width x height holds only what super.onDraw painted.
     */
    public Bitmap beginDrawingCache(int width, int height) {
    	setLVMode(LVMODE_BUILDDRAWINGCACHE);
    	layout( 0, 0, width, height );
    	buildDrawingCache(); // 创建一个draw到此View的Bitmap cash对象
    	Bitmap bitmap = getDrawingCache(); // 拿到此View的Bitmap cash对象    	
    	return bitmap;
    }
    
    public void endDrawingCache(){
    	destroyDrawingCache();
    }
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
				
		if(mLayerMgr != null && mLayerMgr.isValid() ){
			switch(mMode){
				case LVMODE_BUILDDRAWINGCACHE:
					// The mode is consumed only when the manager is set and valid; otherwise it
					// waits for a later draw.
					mMode = LVMODE_UNDEFINED;
					return;
				case LVMODE_REFRESHPLAY:
					mLayerMgr.compAllRefreshPlay();
					mMode = LVMODE_UNDEFINED;
					break;
				default:
					break;
			}
			
			mLayerMgr.draw2screen(canvas);
		}
		
	}
	
}
