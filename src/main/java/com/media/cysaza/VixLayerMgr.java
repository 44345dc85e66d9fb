/*
 * Keeps the overlay layers of one project (text, scribble, sticker, animation, frame) and
 * composites them for preview and export. Text, scribble and sticker bitmaps are drawn into mTSK,
 * and compAlltsk then stacks mTSK, the current animation still and the frame image into mAll,
 * which draw2screen shows. Layer bitmaps live either in mLayer (memory mode) or as PNG files in
 * the temp folder (file mode), while the frame layer is always kept in memory. createLayers must
 * run before any compositing call, since those erase and draw into mAll and mTSK. Project state
 * round-trips as JSON through saveProject and openProject, and as PNGs through saveLayerImages and
 * openLayerImages.
 */
package com.media.cysaza;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.BitmapWrapper;
import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VixLayerMgr {
/**
 * Indices into mLayer and ids for the cache helpers; NLAYER is the array length, so the five ids
 * cover every slot.
 */
private static final int TEXT = 0, SCRIBBLE = 1, STICKER = 2, ANIME = 3, FRAME = 4, NLAYER = 5;
	private Project mProject;
	private int mWidth = 0, mHeight = 0;
	private Bitmap.Config mConfig;
	/**
	 * mAll holds the full composite shown on screen; mTSK holds only text, scribble and sticker,
	 * so the animation and frame can be recomposited without redrawing those three.
	 */
	private Bitmap mAll, mTSK;
	private Bitmap[] mLayer = new Bitmap[NLAYER];
	public ArrayList<VixTextInfo> mTextInfo = new ArrayList<VixTextInfo>();
	public ArrayList<VixScribbleInfo> mScribbleInfo = new ArrayList<VixScribbleInfo>();
	public ArrayList<VixCardInfo> mCardInfo = new ArrayList<VixCardInfo>();
    /**
     * mAnimeFilter is the path of one file inside the folder of animation stills and mFrameFilter
     * the path of the frame image; null means the layer is off. Both are handed to the project as
     * filters on export.
     */
    String mAnimeFilter, mFrameFilter;
	/**
	 * Every entry of the animation folder, indexed by frame number in compOffAnime.
	 */
	File[] mAnimeFile = null;
	/**
	 * Ratio of mAll's density to the screen density; any value other than 1 switches drawing to
	 * the rectangle form of drawBitmap.
	 */
	private float mRate = 1f;
	private Rect mRect;
    /**
     * True keeps layer bitmaps in mLayer; false writes text, scribble and sticker as PNGs under
     * StorageUtil.TEMP_PATH and decodes them on demand.
     */
    private boolean mMemMode = false;
	
	VixLayerMgr(Project p) {
		mProject = p;
	}
	
	/**
	 * True once createLayers has allocated both composites; mLayer is set at construction.
	 */
	public synchronized boolean isValid() {
		return mAll != null && mTSK != null && mLayer != null;
	}
	
	public boolean isTextEmpty() {
		return mTextInfo.isEmpty();
	}
	
	/**
	 * In file mode the cached PNG is not checked, so a non-empty text list is enough; if decoding
	 * gives no bitmap, drawLayerCache skips the layer.
	 */
	public boolean isTextValid() {
        if (mMemMode)
		    return !isTextEmpty() && mLayer[TEXT] != null;
        return !isTextEmpty();
	}
	
	public boolean isScribbleEmpty() {
		return mScribbleInfo.isEmpty();
	}
	
	public boolean isScribbleValid() {
        if (mMemMode)
		    return !isScribbleEmpty() && mLayer[SCRIBBLE] != null;
        return !isScribbleEmpty();
	}
	
	public boolean isStickerEmpty() {
		return mCardInfo.isEmpty();
	}
	
	public boolean isStickerValid() {
        if (mMemMode)
		    return !isStickerEmpty() && mLayer[STICKER] != null;
        return !isStickerEmpty();
	}

	private boolean isTSKEmpty() {
		return isTextEmpty() && isScribbleEmpty() && isStickerEmpty();
	}

	private boolean isTSKValid() {
		return !isTSKEmpty() && mTSK != null;
	}

	/**
	 * Needs both the chosen path and the folder listing; listFiles leaves mAnimeFile null when the
	 * folder cannot be listed.
	 */
	private boolean isAnimeEmpty() {
		return mAnimeFilter == null || mAnimeFile == null;
	}

	private boolean isAnimeValid() {
        if (mMemMode)
		    return !isAnimeEmpty() && mLayer[ANIME] != null;
        return !isAnimeEmpty();
	}

	private boolean isFrameEmpty() {
		return mFrameFilter == null;
	}

	/**
	 * Unlike the other layers, the frame needs its bitmap in both modes, because makeFrameCache
	 * only ever stores it in mLayer.
	 */
	private boolean isFrameValid() {
		return !isFrameEmpty() && mLayer[FRAME] != null;
	}

	/**
	 * Only text, scribble and sticker are cached as files; anime and frame ids never reach the
	 * file branches of the cache helpers.
	 */
	private static String fileCacheName(int idLayer) {
		String fname = "";
		switch(idLayer) {
		case TEXT: fname = "vix_text.png";
			break;
		case SCRIBBLE: fname = "vix_scribble.png";
			break;
		case STICKER: fname = "vix_sticker.png";
			break;
		default:
			break;
		}
		return fname;
	}

	/**
	 * Non-positive sizes leave every field unchanged, so isValid stays false. mRect spans the
	 * whole layer and is the target of every scaled draw.
	 */
	public void createLayers(int width, int height, Bitmap.Config c) {
		if (width > 0 && height > 0) {
			mWidth = width;
			mHeight = height;
			mConfig = c;
			mAll = BitmapWrapper.createBitmap(mWidth, mHeight, mConfig);
			mTSK = BitmapWrapper.createBitmap(mWidth, mHeight, mConfig);
			mRate = mAll.getDensity() / Project.mScreenDensity;
			mRect = new Rect(0, 0, mWidth, mHeight);
		}
	}
	
	/**
	 * Frees every layer's info and cache, then recycles both composites; each release checks for
	 * null, so layers that were never created are tolerated.
	 */
	@Override
	public void finalize() {
		for(int i=0; i<mLayer.length; i++)
			freeLayer(i);
		if (mAll != null) {
			mAll.recycle();
			mAll = null;
		}
		if (mTSK != null) {
			mTSK.recycle();
			mTSK = null;
		}
		mScribbleInfo.clear();
	}

	private void freeLayer(int idLayer) {
		freeLayerInfo(idLayer);
		freeLayerCache(idLayer);
	}

	/**
	 * Drops only the description of a layer (its list or path); bitmaps and files are handled by
	 * freeLayerCache.
	 */
	private void freeLayerInfo(int idLayer) {
		switch (idLayer) {
			case TEXT:
				mTextInfo.clear();
				break;
			case SCRIBBLE:
				mScribbleInfo.clear();
				break;
			case STICKER:
				mCardInfo.clear();
				break;
			case ANIME:
				if (mAnimeFile != null) {
					for (int i = 0; i < mAnimeFile.length; i++)
						mAnimeFile[i] = null;
					mAnimeFile = null;
				}
				mAnimeFilter = null;
				break;
			case FRAME:
				mFrameFilter = null;
				break;
			default:
				break;
		}
	}

	/**
	 * In file mode only the scribble file is deleted and the frame bitmap, which is kept in memory
	 * in both modes, recycled here; text and sticker files are overwritten on the next save
	 * instead.
	 */
	private void freeLayerCache(int idLayer) {
        if (mMemMode || idLayer == FRAME) {
            if (mLayer[idLayer] != null) {
                mLayer[idLayer].recycle();
                mLayer[idLayer] = null;
            }
        } else if (idLayer == SCRIBBLE) {
			String fname = fileCacheName(idLayer);
			File file = new File(StorageUtil.TEMP_PATH, fname);
			if (file.exists())
				file.delete();
        }
	}

	/**
	 * In memory mode bmp itself becomes the layer and mLayer owns it from then on; in file mode it
	 * is written out and the caller keeps it.
	 */
	private void setLayerCache(Bitmap bmp, int idLayer) {
        if (mMemMode)
            mLayer[idLayer] = bmp;
        else {
            String fname = fileCacheName(idLayer);
            BitmapUtil.saveBitmapToSdcard(bmp, 100, StorageUtil.TEMP_PATH, fname);
        }
	}

	/**
	 * Used for bitmaps the caller still needs: each doSave method passes the same bitmap on to
	 * compTSKChanged afterwards.
	 */
	private void copyLayerCache(Bitmap bmp, int idLayer) {
        if (mMemMode)
            mLayer[idLayer] = BitmapWrapper.createBitmap(bmp);
        else {
			String fname = fileCacheName(idLayer);
			BitmapUtil.saveBitmapToSdcard(bmp, 100, StorageUtil.TEMP_PATH, fname);
        }
	}

	/**
	 * Replaces the text cache, then rebuilds mTSK and mAll drawing bmp directly, so the new text
	 * is composited without reading the cache back; with a null bmp compositing falls back to
	 * getLayerCache.
	 */
	public synchronized void doSaveTextCache(Bitmap bmp) {
		freeLayerCache(TEXT);
		if (bmp != null)
			copyLayerCache(bmp, TEXT);
		compTSKChanged(bmp, null, null);
	}

    /**
     * Same sequence as doSaveTextCache; in file mode the old scribble PNG is deleted first.
     */
    public synchronized void doSaveScribbleCache(Bitmap bmp) {
        freeLayerCache(SCRIBBLE);
        makeScribbleCache(bmp);
        compTSKChanged(null, bmp, null);
    }

	/**
	 * Writes the scribble cache without recompositing; a null bitmap is ignored.
	 */
	public void makeScribbleCache(Bitmap bmp) {
		if (bmp != null)
			copyLayerCache(bmp, SCRIBBLE);
	}

	public synchronized void doSaveStickerCache(Bitmap bmp) {
		freeLayerCache(STICKER);
		if (bmp != null)
			copyLayerCache(bmp, STICKER);
		compTSKChanged(null, null, bmp);
	}

	/**
	 * Returns the path before the last separator, e.g. a/b/c.png gives a/b. A path with no
	 * separator makes lastIndexOf return -1 and substring throw.
	 */
	private static String getAnimeFolder(String filename) {
		int index = filename.lastIndexOf(File.separator);
		return filename.substring(0, index);
	}

    /**
     * In file mode freeLayerCache does nothing for ANIME, so only a memory bitmap is released
     * before the new folder is listed and mAll recomposited.
     */
    public synchronized void doSaveAnimeLayer(String filter) {
        freeLayerCache(ANIME);
        mAnimeFilter = filter;
        makeAnimeCache();
        compAlltsk();
    }

	/**
	 * With a null filter mAnimeFile keeps its previous value. In memory mode a fresh bitmap
	 * receives the still for the project's current position.
	 */
	public void makeAnimeCache() {
		if (mAnimeFilter != null) {
			String folder = getAnimeFolder(mAnimeFilter);
			File dir = new File(folder);
			mAnimeFile = dir.listFiles();
		}
        if (mMemMode) {
            if (mAnimeFile != null) {
                mLayer[ANIME] = BitmapWrapper.createBitmap(mWidth, mHeight, mConfig);
                compOffAnime(mProject.getCurrentPos());
            }
        }
	}

    /**
     * Recycles the old frame bitmap, loads the new one and recomposites; a null filter leaves the
     * frame layer off.
     */
    public synchronized void doSaveFrameLayer(String filter) {
        freeLayerCache(FRAME);
        mFrameFilter = filter;
        makeFrameCache();
        compAlltsk();
    }

	public void makeFrameCache(){
		if (mFrameFilter != null) {
			Bitmap bmp = BitmapWrapper.createBitmap(mWidth, mHeight, mConfig);
			Canvas canvas = new Canvas(bmp);
			// The image is stretched to fill mRect; if it cannot be decoded the layer stays an
			// empty bitmap, so isFrameValid still holds.
			Bitmap bmpSrc = BitmapUtil.getBitmapFromFile(mFrameFilter);
			if (bmpSrc != null) {
				canvas.drawBitmap(bmpSrc, null, mRect, null);
				bmpSrc.recycle();
			}
			mLayer[FRAME] = bmp;
		}
	}

	/**
	 * Clears the text list as well as its cache, so isTextValid is false in both modes before
	 * recompositing.
	 */
	public synchronized void doClearTextLayer() {
		freeLayer(TEXT);
		compTSKChanged();
	}

	/**
	 * Only the scribble cache is released; mScribbleInfo keeps its strokes.
	 */
	public synchronized void doClearScribbleLayer() {
        freeLayerCache(SCRIBBLE);
		compTSKChanged();
	}

    public synchronized void doClearStickerLayer() {
        freeLayer(STICKER);
        compTSKChanged();
    }

	/**
	 * Erases both composites but rebuilds nothing, so mAll stays empty until the next compositing
	 * call; createLayers must have run first.
	 */
	public synchronized void doClearAll() {
		mAll.eraseColor(Color.TRANSPARENT);
		mTSK.eraseColor(Color.TRANSPARENT);
		for(int i=0; i<mLayer.length; i++)
			freeLayer(i);
	}

	public void compAllChanged() {
		compTSKChanged();
	}

	/**
	 * Non-null bitmaps are drawn as given; null ones are read from the cache.
	 */
	private void compTSKChanged(Bitmap txtBmp, Bitmap pnsBmp, Bitmap stkBmp) {
		compOffTSK(txtBmp, pnsBmp, stkBmp);
		compAlltsk();
	}

	private void compTSKChanged() {
		compOffTSK();
		compAlltsk();
	}

	private Bitmap getLayerCache(int idLayer) {
		Bitmap bmp;
        if (mMemMode)
            bmp = mLayer[idLayer];
        else {
			String fname = fileCacheName(idLayer);
			bmp = BitmapUtil.getBitmapFromFile(StorageUtil.TEMP_PATH, fname);
        }
		return bmp;
	}

	/**
	 * A bitmap decoded from a file is owned here and recycled after drawing; passed-in and
	 * memory-mode bitmaps are left alone. When mRate is not 1, the rectangle form stops Canvas
	 * from rescaling by density, so the layer covers exactly mRect.
	 */
	private void drawLayerCache(Canvas canvas, Bitmap bmp, int idLayer) {
		boolean needRecycle = false;
		if (bmp == null) {
			bmp = getLayerCache(idLayer);
			needRecycle = !mMemMode;
		}
		if (bmp != null) {
			if (mRate == 1)
				canvas.drawBitmap(bmp, 0, 0, null);
			else
				canvas.drawBitmap(bmp, null, mRect, null);
			if (needRecycle)
				bmp.recycle();
		}
	}

	/**
	 * Drawn bottom to top as text, scribble, sticker over a cleared mTSK.
	 */
	private void compOffTSK(Bitmap txtBmp, Bitmap pnsBmp, Bitmap stkBmp) {
		mTSK.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(mTSK);
		if (isTextValid())
			drawLayerCache(canvas, txtBmp, TEXT);
		if (isScribbleValid())
			drawLayerCache(canvas, pnsBmp, SCRIBBLE);
		if (isStickerValid())
			drawLayerCache(canvas, stkBmp, STICKER);
	}

	private void compOffTSK() {
		compOffTSK(null, null, null);
	}

	/**
	 * Draws over whatever the anime bitmap already holds; compAllRefreshPlay erases it first.
	 */
	private void compOffAnime(double tmsec) {
		Canvas canvas = new Canvas(mLayer[ANIME]);
		compOffAnime(canvas, mWidth, mHeight, tmsec);
	}

	private void compOffAnime(Canvas canvas, int w, int h, double tmsec) {
		// mAnimeFile must be non-null; every caller checks isAnimeEmpty, isAnimeValid or
		// mAnimeFile first.
		int len = mAnimeFile.length;
		if (len != 0) {
			// five stills per time unit, looping over the folder
			int curFrame = (int) (tmsec * 5 + 0.5);
			// Example: tmsec 2.3 gives (int)(11.5 + 0.5) = 12, and with 8 files 12 % 8 selects
			// index 4.
			curFrame = curFrame % len;
			Bitmap bmpSrc = BitmapUtil.getBitmapFromFile(mAnimeFile[curFrame]);
			if (bmpSrc != null) {
				Rect dstRect = new Rect(0, 0, w, h);
				canvas.drawBitmap(bmpSrc, null, dstRect, null);
				bmpSrc.recycle();
			}
		}
	}

	/**
	 * Stacks TSK at the bottom, the animation still above it and the frame on top. In file mode
	 * the still is decoded from disk on every call, at the project's current position.
	 */
	private void compAlltsk() {
		mAll.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(mAll);
		if (isTSKValid())
			canvas.drawBitmap(mTSK, 0, 0, null);
        if (mMemMode) {
            if (isAnimeValid())
                canvas.drawBitmap(mLayer[ANIME], 0, 0, null);
        } else {
            if (!isAnimeEmpty())
                compOffAnime(canvas, mWidth, mHeight, mProject.getCurrentPos());
        }
        if (isFrameValid())
			canvas.drawBitmap(mLayer[FRAME], 0, 0, null);
	}
	
	/**
	 * In memory mode the cached still is erased and redrawn for the current position; in file mode
	 * compAlltsk decodes it itself.
	 */
	public synchronized void compAllRefreshPlay() {
        if (mMemMode && isAnimeValid()) {
            mLayer[ANIME].eraseColor(Color.TRANSPARENT);
            compOffAnime(mProject.getCurrentPos());
        }
		compAlltsk();
	}
	
	/**
	 * Same density rule as drawLayerCache: at rate 1 mAll is drawn at the origin, otherwise forced
	 * into mRect.
	 */
	public synchronized void draw2screen(Canvas canvas) {
		if (mRate == 1)
			canvas.drawBitmap(mAll, 0, 0, null);
		else 
			canvas.drawBitmap(mAll, null, mRect, null);
	}
	
	/**
	 * Renders at any w by h for a given time. Without animation the stored mAll is scaled; with
	 * animation the layers are redrawn here, because mAll holds the still for the project's
	 * current position, not tmsec.
	 */
	public void drawAllLayer(Canvas canvas, double tmsec, int w, int h) {
		Rect dstRect = new Rect(0, 0, w, h);
		if (isAnimeEmpty())
			canvas.drawBitmap(mAll, mRect, dstRect, null);
		else {
			if (isTSKValid())
				canvas.drawBitmap(mTSK, mRect, dstRect, null);
			compOffAnime(canvas, w, h, tmsec);
			if (isFrameValid())
				canvas.drawBitmap(mLayer[FRAME], mRect, dstRect, null);
		}
	}

	/**
	 * BeginFxSL runs before the validity check, so it is called even when nothing is registered.
	 * Each of the three filter slots is either added or passed to undo.
	 */
	public void onBeforeExport() {
		mProject.BeginFxSL();
		if (!isValid()) return;

		if (isTSKValid()) {
            // The TSK composite is written to the temp folder under a name holding the project id,
            // then registered by its full path.
            String fname = "tsk_" + mProject.mId + ".pns";
            BitmapUtil.saveBitmapToSdcard(mTSK, StorageUtil.TEMP_PATH, fname);
			String filter = StorageUtil.TEMP_PATH + File.separator + fname;
			mProject.addFilter(Project.FILTER_TSK, null, filter);
		} else
			mProject.undo(Project.FILTER_TSK);

		if (isAnimeEmpty()) {
			mProject.undo(Project.FILTER_ANIMATION);
		} else {
			mProject.addFilter(Project.FILTER_ANIMATION, null, mAnimeFilter);
		}

        if (isFrameEmpty()) {
            mProject.undo(Project.FILTER_FRAME);
		} else {
		    mProject.addFilter(Project.FILTER_FRAME, null, mFrameFilter);
		}
	}
	
	/**
	 * Ends the session and undoes all three filters, whether or not onBeforeExport added them.
	 */
	public void onExitExport() {
		mProject.EndFxSL();
		mProject.undo(Project.FILTER_TSK);
		mProject.undo(Project.FILTER_ANIMATION);
		mProject.undo(Project.FILTER_FRAME);
	}
	
	/**
	 * Only text and sticker get image files; scribbles are stored as points by saveProject.
	 * File-mode bitmaps are decoded here and recycled, while memory-mode ones belong to mLayer and
	 * stay.
	 */
	void saveLayerImages(String folder, String fname) {
		Bitmap bmp;
		if (isTextValid()) {
			bmp = getLayerCache(TEXT);
			if (bmp != null) {
				BitmapUtil.saveBitmapToSdcard(bmp, 100, folder, fname + "_text" + ".png");
                if (!mMemMode)
                    bmp.recycle();
			}
		}
		if (isStickerValid()) {
			bmp = getLayerCache(STICKER);
			if (bmp != null) {
				BitmapUtil.saveBitmapToSdcard(bmp, 100, folder, fname + "_sticker" + ".png");
                if (!mMemMode)
                    bmp.recycle();
			}
		}
	}
	
	/**
	 * Loads only layers whose lists are non-empty, so openProject must fill them first. In memory
	 * mode the decoded bitmap becomes the layer; in file mode it is written to the temp cache and
	 * recycled.
	 */
	void openLayerImages(String folder, String fname){
		Bitmap bmp;
		if (!isTextEmpty()) {
			bmp = BitmapUtil.getBitmapFromFile(folder, fname + "_text" + ".png");
			if (bmp != null) {
				setLayerCache(bmp, TEXT);
                if (!mMemMode)
                    bmp.recycle();
			}
		}
		if (!isStickerEmpty()) {
			bmp = BitmapUtil.getBitmapFromFile(folder, fname + "_sticker" + ".png");
			if (bmp != null) {
				setLayerCache(bmp, STICKER);
                if (!mMemMode)
                    bmp.recycle();
			}
		}
	}
	
	void saveProject(JSONObject doc) throws JSONException{
		JSONArray layer = new JSONArray();
		for(VixTextInfo t : mTextInfo) {
			JSONObject info = new JSONObject();
			t.saveProject(info);
			layer.put(info);
		}
		doc.put("text", layer);
		
		layer = new JSONArray();
		for(VixScribbleInfo s : mScribbleInfo) {
			JSONObject info = new JSONObject();
			s.saveProject(info);
			layer.put(info);
		}
		doc.put("scribble", layer);
		
		layer = new JSONArray();
		for(VixCardInfo c : mCardInfo){
			JSONObject info = new JSONObject();
			c.saveProject(info);
			layer.put(info);
		}
		doc.put("card", layer);
		
		// Android's JSONObject.put drops the key when the value is null, so a layer that is off is
		// stored as an absent key.
		doc.put("anime", mAnimeFilter);
		doc.put("frame", mFrameFilter);
	}

	/**
	 * The text, scribble and card arrays are required, since getJSONArray throws if any is absent;
	 * anime and frame fall back to null. Only lists and paths are restored, no bitmaps.
	 */
	void openProject(JSONObject doc) throws JSONException {
		mTextInfo.clear();
		JSONArray layer = doc.getJSONArray("text");
		for (int i = 0; i < layer.length(); i++) {
			JSONObject info = layer.getJSONObject(i);
			VixTextInfo t = new VixTextInfo();
			t.openProject(info);
			mTextInfo.add(t);
		}

		mScribbleInfo.clear();
		layer = doc.getJSONArray("scribble");
		for (int i = 0; i < layer.length(); i++) {
			JSONObject info = layer.getJSONObject(i);
			VixScribbleInfo s = new VixScribbleInfo();
			s.openProject(info);
			mScribbleInfo.add(s);
		}

		mCardInfo.clear();
		layer = doc.getJSONArray("card");
		for(int i=0; i<layer.length(); i++){
			JSONObject info = layer.getJSONObject(i);
			VixCardInfo c = new VixCardInfo();
			c.openProject(info);
			mCardInfo.add(c);
		}

		// An absent key, as saveProject writes for a null path, lands here and leaves the layer
		// off.
		try {
            mAnimeFilter = doc.getString("anime");
        } catch (JSONException e) {
            mAnimeFilter = null;
            e.printStackTrace();
        }

        try {
            mFrameFilter = doc.getString("frame");
        } catch(JSONException e) {
            mFrameFilter = null;
            e.printStackTrace();
        }
	}
}
