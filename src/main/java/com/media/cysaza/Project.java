/*
 * Builds and edits an editing graph from org.garvavo objects and drives playback, export,
 * thumbnails and project files through a Controller. openFiles loads the clips into mPlaylist,
 * with optional luma transitions between them. It then makes mTractor: track 0 is the video and
 * track 1 is mAudioMixer, which holds music on track 0 and recordings on track 1. Effect filters
 * sit in the mFilters slots, and each cut swaps mTractor's track 0 while stacking the old producer
 * for undo. Saving writes a JSON document, and opening replays it through openFiles, filters, cuts
 * and audio. Most editing methods dereference the graph fields, so openFiles or openProject must
 * succeed first, and close releases everything.
 */
package com.media.cysaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.WindowManager;

import com.cysaza.banban.application.BanbanApp;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.BitmapWrapper;
import com.cysaza.banban.util.CommonData;
import com.cysaza.banban.util.FileUtil;
import com.cysaza.banban.util.TransformTimeUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Stack;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.garvavo.ClipInfo;
import org.garvavo.Consumer;
import org.garvavo.Filter;
import org.garvavo.Playlist;
import org.garvavo.Producer;
import org.garvavo.Profile;
import org.garvavo.Service;
import org.garvavo.Tractor;
import org.garvavo.Transition;

public class Project {
	public static final String TAG = "com.media.cysaza.project";
	public static final int EVENT_EOS = 1;
	/**
	 * FILTER_EFFECT through FILTER_FRAME index the four mFilters slots. FILTER_MUSIC and
	 * FILTER_RECORDING never reach the array: addFilter and undo route them to the audio tracks
	 * instead.
	 */
	public static final int FILTER_EFFECT = 0;
	public static final int FILTER_TSK = 1;
	public static final int FILTER_ANIMATION = 2;
	public static final int FILTER_FRAME = 3;
	public static final int FILTER_MANCOUNT = 4;
	public static final int FILTER_MUSIC = 6;
	public static final int FILTER_RECORDING = 7;
	/**
	 * The aspect and quality codes are handed unchanged to Controller.saveMedia by startSave.
	 */
	public static final int ASPECT_4_3 = 0;
	public static final int ASPECT_16_9 = 1;
	public static final int QUALITY_GENERAL = 0;
	public static final int QUALITY_STANDARD = 1;
	public static final int QUALITY_HIGH = 2;
	/**
	 * These double as track indices inside mAudioMixer: music lives on track 0 and recordings on
	 * track 1.
	 */
	public static final int AUDIO_MUSIC = 0;
	public static final int AUDIO_SOUND = 1;
	
	/**
	 * setVolume and getVolume subtract VOLUME_MUSIC to reach a mixer track, so VOLUME_MUSIC gives
	 * track 0 and VOLUME_SOUND gives track 1. VOLUME_PROTO means the volume filter on mPlaylist.
	 */
	public static final int VOLUME_PROTO = 0;
	public static final int VOLUME_MUSIC = 1;
	public static final int VOLUME_SOUND = 2;
			
	public static final Bitmap.Config PxFormat = Bitmap.Config.ARGB_8888;
	/**
	 * saveProject_last writes this into every document. openProject_last rejects any document
	 * whose version string is not exactly equal to it.
	 */
	public static final String PROJECT_VERSION = "2.0";
	public static float mScreenDensity = 160;
	public BanbanApp mApp;
	VixLayerMgr mLayerMgr;
	public String mId;
	public String mName;
	/**
	 * Set to true by saveProject after each save.
	 */
	public boolean mNewSaved = false;
	
	Controller mController;
	/**
	 * Top-level producer handed to the controller. Track 0 is mPlaylist or the playlist left by
	 * the latest cut, and track 1 is mAudioMixer.
	 */
	Tractor mTractor;
	/**
	 * A blank track carries the "blank_playlist" flag set by blankProducer, which isBlankTrack
	 * reads to tell an empty slot.
	 */
	Tractor mAudioMixer;
	Profile mProfile;
	/**
	 * The clip playlist as opened. Effect and volume filters attach here, and cuts leave it
	 * untouched, so cancelAll can put it back on track 0.
	 */
	Playlist mPlaylist;
	/**
	 * Created lazily by getRecordingPlaylist or when a project is loaded; clips are appended to it
	 * by code outside this class.
	 */
	Playlist mSoundPlaylist;
	String mFilesDir;
	/**
	 * Both stacks are pushed together in clipCut and popped together in undoCut, so equal indices
	 * describe one cut. Each mStackCut entry is {type, start seconds, end seconds}, with type 0
	 * for cutOut and 1 for remove.
	 */
	Stack<Producer> mStackProducer = new Stack<Producer>();
	Stack<double[]> mStackCut = new Stack<double[]>();
	/**
	 * Filters in slots here are owned by this class and deleted by undo, cancelAll and close.
	 */
	Filter[] mFilters = new Filter[4];

	/**
	 * One input clip. Only url and transpose are written to a saved project, so crop values come
	 * back as 0 when a project is reopened. The default constructor uses "none" as the transpose.
	 */
	public static class InputFile implements Serializable {
		public InputFile() {
			transpose = "none";
		}
		
		public InputFile(String inUrl, String inTranspose) {
			url = inUrl;
			transpose = inTranspose;
		}
		
		public String url;
		public String transpose;
		public int cropLeft;
		public int cropRight;
		public int cropTop;
		public int cropBottom;
	}

	/**
	 * The async open methods call these from their worker thread, not from the thread that started
	 * the open.
	 */
	public interface IOpenResult {
		public void openFileSuccess();
		public void openFileFailure();
		public void openProjectSuccess();
		/**
		 * @param code
		 *  -1 open failure
		 *  -2 version incompatible 
		 *  -3 no input
		 */
		public void openProjectFailure(int code);
	}
	
	/**
	 * Filled by openFiles with the inputs that opened, in playlist order; both save methods write
	 * it out as "urlist".
	 */
	Vector<InputFile> mUrls = new Vector<InputFile>();
	boolean mTransition;
	/**
	 * mFxFilter is the name chosen in doAddFxFilter, and mFxSLID is its id from
	 * CommonData.FXSL_ID. An id of 0 means the filter is applied as an ordinary effect filter, or
	 * that none is chosen.
	 */
	String mFxFilter;
	int mFxSLID;

	/**
	 * ctx must be the BanbanApp instance, because it is cast directly. initProfile has to run
	 * before the Controller is built, since the controller receives mProfile.
	 */
	public Project(Context ctx) {
		mApp = (BanbanApp)ctx;
		CommonData.buildFxSLID();
		initProfile(ctx);	
		mController = new Controller(mProfile);
		mFilesDir = ctx.getFilesDir().getPath();
		mLayerMgr = new VixLayerMgr(this);
	}
	

	
	/**
	 * The frame is half the display width and three quarters of that in height, and both are
	 * rounded down to even numbers. For a 1080-pixel-wide display, width 540 and height 405 become
	 * 540x404. mId is also taken from the current time in milliseconds.
	 */
	void initProfile(Context ctx) {
		mProfile = new Profile("quarter_pal");
		WindowManager wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		int width = (int)(wm.getDefaultDisplay().getWidth() * 0.5);
		int height = (int)(width * 0.75);
		width -= width % 2;
		height -= height % 2;
		mProfile.set_width(width);
		mProfile.set_height(height);
		mId = "" + System.currentTimeMillis();
	}

	/**
	 * Finalizes the layer manager and clears the shader selection, including the id held on the
	 * native side.
	 */
	public void cleanEffects() {
		mLayerMgr.finalize();
		resetFxSL();
	}
	
	public Profile profile() {
		return mProfile;
	}
	
	public VixLayerMgr getLayerMgr() {
		return mLayerMgr;
	}

	private boolean hasFxSL() {
		return (mFxSLID != 0 && mFxFilter != null);
	}
	
	/**
	 * getThumbnail brackets its frame grab with these two methods. When a shader id is active, the
	 * selected filter is attached as a normal effect in slot FILTER_EFFECT and removed again by
	 * undo, which deletes whatever occupies that slot.
	 */
	void BeginFxSL() {
		if (hasFxSL())
			addFilter(FILTER_EFFECT, mFxFilter, null);
	}
	
	void EndFxSL() {
		if (hasFxSL())
			undo(FILTER_EFFECT);
	}
	

	/**
	 * Passes the cleared id 0 to the native side as well, so rendering stops using the old shader.
	 */
	private void resetFxSL() {
		mFxFilter = null;
		mFxSLID = 0;
		 mlt_sdl_slid(mFxSLID);
	}
	
	/**
	 * Passes the current fx shader id to the native side.
	 */
	public void buildFxSL() {
		 mlt_sdl_slid(mFxSLID);
	}
	
	/**
	 * @param fx - the selected fx filter
	 */
	public void doAddFxFilter(String fx) {
		
		mFxFilter = fx;
		Integer slid = CommonData.FXSL_ID.get(mFxFilter);
		mFxSLID = (slid == null)? 0 : slid;
		mlt_sdl_slid(mFxSLID);
		
		if (fx == null) {
			undo(FILTER_EFFECT);
		} else if (mFxSLID == 0)	{
			addFilter(FILTER_EFFECT, fx, null);
		} else {
			undo(FILTER_EFFECT);
		}
	}
	

	/**
	 * Rebuilds the session from scratch: close() releases the old graph first. Inputs that fail to
	 * open, and empty slots, are skipped and left out of mUrls, so a saved project lists only the
	 * clips that loaded. Returns false when no clip is usable.
	 */
	public boolean openFiles(InputFile[] urls, boolean transition) {
		close();
		mUrls.clear();
		mTransition = transition;
		Playlist pl = new Playlist(mProfile);
		// fps is truncated to a whole number. At 25 fps, a still image lasts 200 frames and a
		// transition overlap 75 frames.
		int fps = (int)mProfile.fps();
		int duration = fps * 8; // image duration is 8s
		int transtime = fps * 3;
		for (int i = 0; i < urls.length; i++) {
			if (urls[i] == null)
				continue;
			Producer p = new Producer(mProfile, null, urls[i].url);
			if (!p.is_valid()) {
				p.delete();
				continue;
			}
			
			setCrop(p, urls[i].cropLeft, urls[i].cropRight, urls[i].cropTop, urls[i].cropBottom);
			setTranspose(p, urls[i].transpose);
			
			mUrls.add(urls[i]);
			// Only still images ("qimage") get fixed lengths, whether or not transitions are on.
			// When the image is the first clip that loaded, it gets duration minus transtime. At
			// 25 fps that is length 125 and out 124; later images get length 200 and out 199.
			if (p.get("mlt_service").equalsIgnoreCase("qimage")) {
				if (mUrls.size() == 1) {
					p.set("length", duration - transtime);
					p.set("out", duration - transtime - 1);
				} else {
					p.set("length", duration);
					p.set("out", duration - 1);
				}
			}

			pl.append(p);
			p.delete();

			// After the append, count() - 2 is the previous clip, so the luma mix spans the join
			// between it and the new clip for transtime frames.
			if (transition && mUrls.size() > 1) {
				Transition t = new Transition(mProfile, "luma");
				pl.mix(pl.count() - 2, transtime, t);
				t.delete();
			}
		}
		
		if (pl.count() < 1 || !pl.is_valid()) {
			pl.delete();
			return false;
		} else {
			pl.optimise();
			// A gain-1.0 volume filter without fade goes on the video playlist so
			// setVolume(VOLUME_PROTO) finds one to adjust.
			attachVolumeFilter(pl, false);
		}
		
		mPlaylist = pl;
		// The mixer starts with two flagged blank playlists, so isBlankTrack reports both audio
		// tracks as empty until addAudio replaces one.
		mAudioMixer = addTractor(blankProducer(), blankProducer());
		mTractor = addTractor(pl, mAudioMixer);
		producerChanged(mTractor);
		return true;
	}
	
	/**
	 * The open runs on a new thread with no locking against other calls on this Project. The
	 * callback fires on that thread.
	 */
	public void openFilesAsync(final InputFile[] files, 
			                   final boolean transition, 
			                   final IOpenResult openFile) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				if (openFiles(files, transition))
					openFile.openFileSuccess();
				else
					openFile.openFileFailure();
			}
		});
		t.start();
	}
	
	/**
	 * Any code other than 0 goes to openProjectFailure with the values listed on openProject_last.
	 */
	public void openProjectAsync(final String folder, 
			                     final String project,
			                     final IOpenResult openProject) {
		new Thread() {
			@Override
			public void run() {
				int openProjectCode = openProject(folder, project);
				if (openProjectCode == 0)
					openProject.openProjectSuccess();
				else
					openProject.openProjectFailure(openProjectCode);
			}
		}.start();
	}
	
	/**
	 * Layer images are loaded even when openProject_last returned an error code.
	 */
	public int openProject(String folder, String project) {
		String path = folder + File.separator + project;
		int ret = openProject_last(path);
		mLayerMgr.openLayerImages(folder, project);
		return ret;
	}
	
	/**
	 * Writes the JSON document to folder/project, then the layer images, then a PNG thumbnail at
	 * quality 100 named project.png. Finally it stores name, duration in seconds and creation time
	 * in a per-project ".info" store through FileUtil.
	 */
	public void saveProject(String folder, String project, Bitmap thumb) {
		String path = folder + File.separator + project;
		saveProject_last(path);
		mLayerMgr.saveLayerImages(folder, project);
		mNewSaved = true;
		BitmapUtil.saveBitmapToSdcard(thumb, 
								  100, 
								  folder, 
								  project + ".png");
		FileUtil.put(project + ".info", "project_name", project);
		FileUtil.put(project + ".info", "duration", duration() + " ");
		FileUtil.put(project + ".info", "create_time", TransformTimeUtil.transformDate2String());
	}

	/**
	 * Only slot FILTER_EFFECT is saved here; layer content is added to the document by
	 * mLayerMgr.saveProject. Whatever was put into doc before a JSONException is still written
	 * out.
	 */
	public void saveProject_last(String projPath) {
		JSONObject doc = new JSONObject();
		JSONArray urlist = new JSONArray(); 
		try {
			doc.put("version", PROJECT_VERSION);
			doc.put("transition", mTransition);
			for (int i = 0; i < mUrls.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("url", mUrls.get(i).url);
				obj.put("transpose", mUrls.get(i).transpose);
				urlist.put(obj);
			}
			doc.put("urlist", urlist);
			
			Filter filter = mFilters[FILTER_EFFECT];
			if (filter != null) {
				JSONObject attr = new JSONObject();
				String service = filter.get("mlt_service");
				if (service != null) {
					// Blender-based filters are stored by their preset name, because createFilter
					// rebuilds their resource path from that name. Other filters store their
					// service id and resource.
					if (service.equalsIgnoreCase("blender")) { // shader serie
						attr.put("filter_name", filter.get("filter_name"));
					} else {
						attr.put("filter_name", service);
						attr.put("resource", filter.get("resource"));
					}
					doc.put("effect", attr);
				}
			}

			// The fxfilter object is always written. With org.json, putting a null mFxFilter
			// leaves out the "filter" key, and optString then reads it back as null.
			JSONObject obj = new JSONObject();
			obj.put("filter", mFxFilter);
			obj.put("slid", mFxSLID);
			doc.put("fxfilter", obj);
			
			mLayerMgr.saveProject(doc);
			// music properties
			if (!isBlankTrack(Project.AUDIO_MUSIC)) {
				Producer p = mAudioMixer.track(0);
				Playlist a_track = new Playlist(p);
				p.delete();
				ClipInfo clip = a_track.clip_info(0);
				String resource = clip.getResource();
				clip.delete();
				doc.put("music", resource);
	            a_track.delete();
			}
			// recording properties
			if (!isBlankTrack(Project.AUDIO_SOUND)) {
			    JSONArray recArr = new JSONArray();
				Producer p = mAudioMixer.track(1);
				Playlist b_track = new Playlist(p);
				p.delete();
				for (int i = 0; i < b_track.count(); i++) {
					ClipInfo clip = b_track.clip_info(i);
					JSONObject obj1 = new JSONObject();
					int start = clip.getProducer().get_int("virtual_start");
					int length = clip.getProducer().get_int("virtual_length");
					String resource = clip.getResource();
					clip.delete();
					if (!resource.equalsIgnoreCase("blank")) {
						obj1.put("virtual_start", start);
						obj1.put("virtual_length", length);
						obj1.put("resource", resource);
						recArr.put(obj1);
					}
				}
				doc.put("recording", recArr);
		        b_track.delete();
			}
			// cut properties
			JSONArray cutArr = new JSONArray(); 
			for (int x = 0; x < mStackCut.size(); x++) {
				String[] k = {"type", "in", "out"};
				double[] cut = mStackCut.get(x);
				JSONObject attr = new JSONObject();
				for (int i = 0; i < k.length; i++) {
					attr.put(k[i], cut[i]);
				}
				cutArr.put(attr);
			}
			if (cutArr.length() > 0) {
				doc.put("cut", cutArr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.saveToFile(projPath, doc.toString());
	}
	
	/**
	 * @return
	 * 0 success;
	 * -1 open failure
	 * -2 version incompatible 
	 * -3 no input
	 */
	public int openProject_last(String projPath) {
		// Returns 0 for success, and -1, -2 or -3 as documented above. The current session is
		// closed before anything is read, so on any failure the project is left empty.
		int result = 0;
		close();
		try {
			// Reconnect stays off while the graph is rebuilt. The finally block turns it back on
			// and reconfigures the controller, including after each early return.
			mController.setReconnect(false);
			String buf = Utils.readFromFile(projPath);
			JSONTokener tokener = new JSONTokener(buf);
			JSONObject doc;
			try {
				// Catching Exception also covers a top-level value that is not an object, since
				// the cast then fails and gives -1.
				doc = (JSONObject) tokener.nextValue();
			} catch (Exception e) {
				e.printStackTrace();
				result = -1;
				return result;
			}
			
			try {
				if (doc.getString("version").compareTo(PROJECT_VERSION) != 0) {
					result = -2;
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -2;
				return result;
			}
			
			// open files in playlist
			JSONArray urlist;
			// The transition flag defaults to true when the key is absent, but a missing "urlist"
			// gives -1.
			boolean transition = true;
			try {
				urlist = doc.getJSONArray("urlist");
				try {
					transition = doc.getBoolean("transition");
				} catch (JSONException e) { // if not found, we think transition = true
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
				return result;
			}
			// An entry that fails to parse leaves a null slot, which openFiles skips.
			InputFile[] urls = new InputFile[urlist.length()];
			for (int i = 0; i < urlist.length(); i++) {
				try {
					JSONObject obj = urlist.getJSONObject(i); 
					String url = obj.getString("url");
					String transpose = obj.getString("transpose");
					urls[i] = new InputFile(url, transpose);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!openFiles(urls, transition)) {
				result = -3;
				return result;
			}
			// add effect
			try {
				JSONObject attr = doc.getJSONObject("effect");
				String filter_name = attr.getString("filter_name");
				String resource = null;
				try {
				resource = attr.getString("resource");
				} catch (JSONException e) {
				}
				addFilterInner(FILTER_EFFECT, filter_name, resource);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
			try {
				JSONObject obj = doc.getJSONObject("fxfilter");
				// Only the fields are restored here; the native side gets the id when buildFxSL is
				// called.
				mFxFilter = obj.optString("filter", null);
				mFxSLID = obj.getInt("slid");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			try {
				mLayerMgr.openProject(doc);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// apply cut properties
			try {
			// Each cut acts on track 0 as left by the previous one, matching how they were
			// recorded. Any positive type replays as remove, and any other value replays as
			// cutOut.
			JSONArray cutArr = doc.getJSONArray("cut"); 
			for (int i = 0; i < cutArr.length(); i++) {
				JSONObject cut = cutArr.getJSONObject(i);
				double type = cut.getDouble("type");
				double in = cut.getDouble("in");
				double out = cut.getDouble("out");

					if (type > 0)	
						remove(in, out);
					else
						cutOut(in, out);
				}
			} catch(JSONException e){
				e.printStackTrace();
			}

			// add music
			try {
				// Music is re-added against the current playlist playtime, so its repeat count
				// follows the reloaded video length.
				String music = doc.getString("music");
				addAudio(Project.AUDIO_MUSIC, music);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// add recording
			try {
				JSONArray recArr = doc.getJSONArray("recording");
				// Gaps are padded with blanks so each clip starts near its saved virtual_start.
				// With an empty playlist (length 0) and start 50, blank(49) is added first.
				// Producers that fail to load are left out of the playlist.
				mSoundPlaylist = new Playlist();
				for (int i = 0; i < recArr.length(); i++) {
					JSONObject obj1 = recArr.getJSONObject(i); 
					int start = obj1.getInt("virtual_start");
					int length = obj1.getInt("virtual_length");
					String resource = obj1.getString("resource");
					if (!resource.equalsIgnoreCase("blank")) {
						int curEnd = mSoundPlaylist.get_length();
						if (curEnd < start)
							mSoundPlaylist.blank(start - curEnd - 1);
						Producer p = new Producer(mProfile, null, resource);
						if (p.is_valid())
							mSoundPlaylist.append(p);
						p.set("virtual_length", length); 
						p.set("virtual_start", start); 
						p.delete();
					}
				}
				addAudio(Project.AUDIO_SOUND, null);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} finally {
			mController.setReconnect(true);
			mController.reconfigure();
		}
		
		return result;
	}
	
	/**
	 * Writes an older layout in which each filled mFilters slot is stored under its own key.
	 * mFilters has four slots, so only "effect", "text", "drawn" and "paster" can be written.
	 */
	public void saveProject_1_x(String projPath) {
		JSONObject doc = new JSONObject();
		JSONArray urlist = new JSONArray(); 
		try {
			doc.put("version", PROJECT_VERSION);
			doc.put("transition", mTransition);
			for (int i = 0; i < mUrls.size(); i++) {
				JSONObject obj = new JSONObject();
				obj.put("url", mUrls.get(i).url);
				obj.put("transpose", mUrls.get(i).transpose);
				urlist.put(obj);
			}
			doc.put("urlist", urlist);
			
			String[] keys = {"effect", "text", "drawn", "paster", "animation", "frame"};
			for (int i = 0; i < mFilters.length; i++) {
				if (mFilters[i] != null) {
					JSONObject attr = new JSONObject();
					String service = mFilters[i].get("mlt_service");
					if (service != null) {
						if (service.equalsIgnoreCase("blender")) { // shader serie
							attr.put("filter_name", mFilters[i].get("filter_name"));
						} else {
							attr.put("filter_name", service);
							attr.put("resource", mFilters[i].get("resource"));
						}
						doc.put(keys[i], attr);
					}
				}
			}
			
			// music properties
			if (!isBlankTrack(AUDIO_MUSIC)) {
				Producer p = mAudioMixer.track(0);
				Playlist a_track = new Playlist(p);
				p.delete();
				ClipInfo clip = a_track.clip_info(0);
				String resource = clip.getResource();
				clip.delete();
				doc.put("music", resource);
	            a_track.delete();
			}
			// recording properties
			if (!isBlankTrack(AUDIO_SOUND)) {
			    JSONArray recArr = new JSONArray();
				Producer p = mAudioMixer.track(1);
				Playlist b_track = new Playlist(p);
				p.delete();
				for (int i = 0; i < b_track.count(); i++) {
					ClipInfo clip = b_track.clip_info(i);
					JSONObject obj = new JSONObject();
					int start = clip.getProducer().get_int("virtual_start");
					int length = clip.getProducer().get_int("virtual_length");
					String resource = clip.getResource();
					clip.delete();
					if (!resource.equalsIgnoreCase("blank")) {
						obj.put("virtual_start", start);
						obj.put("virtual_length", length);
						obj.put("resource", resource);
						recArr.put(obj);
					}
				}
				doc.put("recording", recArr);
		        b_track.delete();
			}
			// cut properties
			JSONArray cutArr = new JSONArray(); 
			for (int x = 0; x < mStackCut.size(); x++) {
				String[] k = {"type", "in", "out"};
				double[] cut = mStackCut.get(x);
				JSONObject attr = new JSONObject();
				for (int i = 0; i < k.length; i++) {
					attr.put(k[i], cut[i]);
				}
				cutArr.put(attr);
			}
			if (cutArr.length() > 0) {
				doc.put("cut", cutArr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Utils.saveToFile(projPath, doc.toString());
	}
	

	/**
	 * Differs from openProject_last in three ways: it accepts any version that compares at or
	 * above PROJECT_VERSION as a string, it reads filters per key into the matching slot index,
	 * and it ignores errors in optional sections without printing them.
	 */
	public int openProject_1_x(String projPath) {
		int result = 0;
		close();
		try {
			mController.setReconnect(false);
			String buf = Utils.readFromFile(projPath);
			JSONTokener tokener = new JSONTokener(buf);
			JSONObject doc;
			try {
				doc = (JSONObject) tokener.nextValue();
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
				return result;
			}
			
			try {
				if (doc.getString("version").compareTo(PROJECT_VERSION) < 0) {
					result = -2;
					return result;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -2;
				return result;
			}
			
			// open files in playlist
			JSONArray urlist;
			boolean transition = true;
			try {
				urlist = doc.getJSONArray("urlist");
				try {
					transition = doc.getBoolean("transition");
				} catch (JSONException e) { // if not found, we think transition = true
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
				return result;
			}
			InputFile[] urls = new InputFile[urlist.length()];
			for (int i = 0; i < urlist.length(); i++) {
				try {
					JSONObject obj = urlist.getJSONObject(i); 
					String url = obj.getString("url");
					String transpose = obj.getString("transpose");
					urls[i] = new InputFile(url, transpose);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (!openFiles(urls, transition)) {
				result = -3;
				return result;
			}
	
			// add effect
			String[] keys = {"effect", "text", "drawn", "paster", "animation", "frame"};
			for (int i = 0; i < keys.length; i++) {
				try {
					JSONObject attr = doc.getJSONObject(keys[i]);
					String filter_name = attr.getString("filter_name");
					String resource = null;
					try {
						resource = attr.getString("resource");
					} catch (JSONException e) {
					}
					addFilterInner(i, filter_name, resource);
				} catch (JSONException e) {
				}
			}
	
			// apply cut properties
			try {
			JSONArray cutArr = doc.getJSONArray("cut"); 
			for (int i = 0; i < cutArr.length(); i++) {
				JSONObject cut = cutArr.getJSONObject(i);
				double type = cut.getDouble("type");
				double in = cut.getDouble("in");
				double out = cut.getDouble("out");

					if (type > 0)	
						remove(in, out);
					else
						cutOut(in, out);
				}
			} catch(JSONException e){
			}
	
			// add music
			try {
				String music = doc.getString("music");
				addAudio(AUDIO_MUSIC, music);
			} catch (JSONException e) {
			}
			
			// add recording
			try {
				JSONArray recArr = doc.getJSONArray("recording");
				mSoundPlaylist = new Playlist();
				for (int i = 0; i < recArr.length(); i++) {
					JSONObject obj = recArr.getJSONObject(i); 
					int start = obj.getInt("virtual_start");
					int length = obj.getInt("virtual_length");
					String resource = obj.getString("resource");
					if (!resource.equalsIgnoreCase("blank")) {
						int curEnd = mSoundPlaylist.get_length();
						if (curEnd < start)
							mSoundPlaylist.blank(start - curEnd - 1);
						Producer p = new Producer(mProfile, null, resource);
						if (p.is_valid())
							mSoundPlaylist.append(p);
						p.set("virtual_length", length); 
						p.set("virtual_start", start); 
						p.delete();
					}
				}
				addAudio(AUDIO_SOUND, null);
			} catch (JSONException e) {
			}
		} finally {
			mController.setReconnect(true);
			mController.reconfigure();
		}
		
		return result;
	}
	
	/**
	 * The controller receives a new Consumer that wraps the native consumer of the given preview.
	 */
	public void startPreview(Consumer preview) {
		mController.consumerChanged(new Consumer(preview.get_consumer()));
	}
	
	public void startSave(String savePath, int quality, int aspect) {
		mController.saveMedia(savePath, quality, aspect);
	}

	public void startSaveGif(String savePath, int width, int height, float delay, float interval) {
		mController.saveGif(savePath, width, height, delay, interval);
	}
	
	public void endSave() {
		mController.closeConsumer();
	}
	
	/**
	 * The watermark image is expected under the app's files directory, in core/vix.png.
	 */
	public String getWatermarkPath() {
		return mFilesDir + "/core/vix.png";
	}
	
	/**
	 * The watermark attaches to mTractor, so it overlays the whole mix, including cut tracks. The
	 * geometry gives its position and size as percentages of the frame.
	 */
	public void addWatermark() {
		Filter f = new Filter(mProfile, "watermark", getWatermarkPath());
		f.set("composite.geometry", "87%/91%:12%x7%");
		mTractor.attach(f);
		f.delete();
	}
	
	/**
	 * Only the first "watermark" filter found is detached; the loop ends right after the detach,
	 * so the index shift does not matter. The handle is released on every iteration.
	 */
	public void removeWatermark() {
		if (mTractor == null)
			return;
		for (int i = 0; i < mTractor.filter_count(); i++) {
			Filter f = mTractor.filter(i);
			String service = f.get("mlt_service");
			if (service == null || !service.equalsIgnoreCase("watermark")) {
				f.delete();
				continue;
			}
			mTractor.detach(f);
			f.delete();
			break;
		}
	}
	
	/**
	 * For any slot other than FILTER_EFFECT, filter_name is ignored and a "watermark" filter is
	 * built with arg as its resource. Attaching goes through the controller, which receives the
	 * whole mFilters array and the slot before the slot is overwritten.
	 */
	public void addFilter(int filter_type, String filter_name, String arg) {
		if (filter_type == FILTER_MUSIC)
			addAudio(AUDIO_MUSIC, arg);
		else if (filter_type == FILTER_RECORDING)
			addAudio(AUDIO_SOUND, null);
		else {
			Filter f = createFilter(filter_type ==  FILTER_EFFECT ? 
						filter_name : "watermark", arg);
			if (mPlaylist == null || f == null)
				return;
			mController.attach(mPlaylist, f, mFilters, filter_type);
			mFilters[filter_type] = f;
		}
	}
	
	/**
	 * Used while a project loads, with reconnect off: the filter attaches straight to mPlaylist
	 * without the controller, so openFiles must have succeeded. The frame slot also gets
	 * composite.distort.
	 */
	void addFilterInner(int filter_type, String filter_name, String arg) {
		Filter f = createFilter(filter_name, arg);
		if (f == null)
			return;
		if (filter_type == FILTER_FRAME)
			f.set("composite.distort", 1);
		mFilters[filter_type] = f;
		mPlaylist.attach(f);
	}

	/**
	 * Returns "" when the slot is empty, or otherwise the filter's "resource" property.
	 */
	String getFilterResource(int filter_type) {
		String resource = "";
		if (mFilters[filter_type] != null) {
			resource =  mFilters[filter_type].get("resource");
		}
		return resource;
	}
	
	/**
	 * Creates a filter, sets one numeric parameter, attaches it to srvc and releases the local
	 * handle.
	 */
	void attachFilter(Service srvc, String filter_name, 
			String param_name, double value) {
		Filter filter = new Filter(mProfile, filter_name);
		filter.set(param_name, value);
		srvc.attach(filter);
		filter.delete();		
	}

	void attachVolumeFilter(Service srvc, boolean fade) {
		Filter filter = new Filter(mProfile, "volume");
		filter.set("gain", 1.0);
		if (fade)
			filter.set("fade.inout", 1);
		srvc.attach(filter);
		filter.delete();		
	}
	
	/**
	 * The five named presets become the "blender" service, with arg replaced by a .pns file under
	 * filter-effects named after the preset. filter_name is recorded so the save methods can write
	 * the preset name. Any other name is used directly as the service id with arg. The branches
	 * below only set preset parameters or attach sub-filters.
	 */
	Filter createFilter(String filter_name, String arg) {
		String id = filter_name;
		if (filter_name.equalsIgnoreCase("huayangnianhua") ||
			filter_name.equalsIgnoreCase("nuandong") ||
			filter_name.equalsIgnoreCase("guangmang") ||
			filter_name.equalsIgnoreCase("huanghun") ||
			filter_name.equalsIgnoreCase("xiaowenyi")) 	{
			arg = mFilesDir + "/filter-effects/" + filter_name + ".pns";
			id = "blender";
		}
			
		Filter f = new Filter(mProfile, id, arg);
		if (id.equalsIgnoreCase("blender")) {
			f.set("composite.distort", 1);
			f.set("filter_name", filter_name);
		}
		if (filter_name.equalsIgnoreCase("watermark")) {
			f.set("composite.distort", 1);
		} else if (filter_name.equalsIgnoreCase("huayangnianhua")) {
			attachFilter(f, "frei0r.brightness", "Brightness", 0.45);

		} else if (filter_name.equalsIgnoreCase("nuandong")) {
			
		} else if (filter_name.equalsIgnoreCase("guangmang")) {
			
		} else if (filter_name.equalsIgnoreCase("huanghun")) {
			attachFilter(f, "frei0r.brightness", "Brightness", 0.45);

		} else if (filter_name.equalsIgnoreCase("xiaowenyi")) {
			f.set("frei0r.mixer", "frei0r.multiply");
			attachFilter(f, "frei0r.brightness", "Brightness", 0.6);

		} else if (filter_name.equalsIgnoreCase("frei0r.vignette")) {
			f.set("aspect", 0.2);
			f.set("clearCenter", 0.2);
			f.set("soft", 0.6);
		} else if (filter_name.equalsIgnoreCase("frei0r.contrast0r")) {
			f.set("Contrast", 0.9);
		} else if (filter_name.equalsIgnoreCase("frei0r.hueshift0r")) {
			f.set("Hue", 0.35);
		} else if (filter_name.equalsIgnoreCase("frei0r.balanc0r")) {
			f.set("Neutral Color", "0xFF101000");
			f.set("Green Tint", 0.01);
		} else if (filter_name.equalsIgnoreCase("frei0r.coloradj_RGB")) {
			f.set("R", 0.4);
			f.set("G", 0.1);
			f.set("B", 0.4);
			f.set("Action", 0.2);
			f.set("Keep luma", 1); // ON
			f.set("Alpha controlled", 1); // ON
			f.set("Luma formula", 0.2);
		} else if (filter_name.equalsIgnoreCase("frei0r.g")) {
		} else if (filter_name.equalsIgnoreCase("frei0r.dither")) {
			f.set("levels", 0.2);
			f.set("matrixid", 0.05);
		} else if (filter_name.equalsIgnoreCase("frei0r.gamma")) {
			f.set("Gamma", 0.6);
		} else if (filter_name.equalsIgnoreCase("frei0r.sharpness")) {
			f.set("Amount", 1.0);
			f.set("Size", 0.0);
		} else if (filter_name.equalsIgnoreCase("frei0r.sigmoidaltransfer")) { 
			f.set("brightness", 0.6);
			f.set("sharpness", 0.5);
		} else if (filter_name.equalsIgnoreCase("dust")) {
			f.set("maxdiameter", 2);
			f.set("maxcount", 200);
		} else if (filter_name.equalsIgnoreCase("grain")) {
			f.set("noise", 40);
			f.set("contrast", 160);
			f.set("brightness", 70);
		} else if (filter_name.equalsIgnoreCase("lines")) {
			f.set("line_width", 2);
			f.set("num", 10);
			f.set("darker", 20);
			f.set("lighter", 30);
		} else if (filter_name.equalsIgnoreCase("oldfilm")) {
	    	// oldfilm builds a "lines" filter through this same method and attaches it as a
	    	// sub-filter before setting its own parameters.
	    	Filter flt = createFilter("lines", null);
			f.attach(flt);
			flt.delete();
			f.set("delta", 8);
			f.set("every", 20);
			f.set("brightnessdelta_up", 20);
			f.set("brightnessdelta_down", 30);
			f.set("brightnessdelta_every", 70);
			f.set("unevendevelop_down", 20);
			f.set("unevendevelop_duration", 70);
		} else if (filter_name.equalsIgnoreCase("tcolor")) {
			f.set("oversaturate_cr", 190);	
			f.set("oversaturate_cb", 190);	
		} else if (filter_name.equalsIgnoreCase("charcoal")) {
		} else if (filter_name.equalsIgnoreCase("sepia")) {
			
		}

		return f;
	}
	
	/**
	 * Returns true only when something was removed: an audio track that was not blank, or an
	 * occupied effect slot. The slot's filter is detached through the controller, deleted and
	 * cleared.
	 */
	public boolean undo(int filter_type) {
		boolean result = false;
		if (filter_type == FILTER_MUSIC)
			result = undoAudio(AUDIO_MUSIC);
		else if (filter_type == FILTER_RECORDING)
			result = undoAudio(AUDIO_SOUND);
		else if (mFilters[filter_type] != null) {
			mController.detach(mPlaylist, mFilters[filter_type]);
			mFilters[filter_type].delete();
			mFilters[filter_type] = null;
			result = true;
		} 
		return result;
	}

	/**
	 * A "mix" transition is planted on the two-track tractor so both tracks are heard. The caller
	 * owns the returned tractor and must delete it, as close does.
	 */
	Tractor addTractor(Producer a_track, Producer b_track) {
		Tractor tr = new Tractor();
		tr.set_profile(mProfile);
		tr.set_track(a_track, 0);
		tr.set_track(b_track, 1);
		Transition t = new Transition (mProfile, "mix");
		tr.plant_transition(t);		
		t.delete();
		tr.optimise();
		return tr;
	}
	
	/**
	 * On first use this creates the recording playlist and installs it as mixer track 1. If no
	 * clips are open, addAudio returns early, but the playlist is still created.
	 */
	public Playlist getRecordingPlaylist() {
		if (mSoundPlaylist == null) {
			mSoundPlaylist = new Playlist();
			addAudio(AUDIO_SOUND, null);
		}
		return mSoundPlaylist;
	}
	
	public boolean hasRecordings() {
		return mSoundPlaylist != null && mSoundPlaylist.count() > 0;
	}

	public void recordingChanged() {
		syncTrackLength();
	}
	
	/**
	 * The 25-frame blank carries the "blank_playlist" flag that isBlankTrack and undoAudio depend
	 * on.
	 */
	Producer blankProducer() {
		Playlist pl = new Playlist();
		pl.blank(25);
		pl.set("blank_playlist", 1);
		return pl;
	}
	
	/**
	 * Also reports blank when no mixer exists, so audio save and undo steps do nothing before a
	 * project is open.
	 */
	boolean isBlankTrack(int track) {
		boolean result = mAudioMixer == null;
		if (!result) {
			Producer a_track = mAudioMixer.track(track);
			if (a_track.get_int("blank_playlist") > 0)
				result = true;
			a_track.delete();
		}
		return result;
	}
	
	/**
	 * Returns false without a clip playlist or when the music file is not valid. Whichever audio
	 * producer is built replaces mixer track 0 or track 1, then the mixer is trimmed to the video
	 * length.
	 */
	boolean addAudio(int type, String arg) {
		if (mPlaylist == null)
			return false;
		Producer p;
		if (type == AUDIO_MUSIC) {
			Producer producer = new Producer(mProfile, null, arg);
			if (!producer.is_valid()) {
				producer.delete();
				return false;
			}
	
			// repeat the music so it covers the whole video
			Playlist pl = new Playlist();
			pl.append(producer);
			int total_len = mPlaylist.get_playtime();
			int clip_len = producer.get_playtime();
			// The repeat count is the ceiling of video length over music length. For a 500-frame
			// video and a 120-frame song, (500 + 119) / 120 = 5.
			pl.repeat(0, (total_len + clip_len - 1) / clip_len);
			p = pl;
			p.set("hide", 1);
			attachVolumeFilter(pl, true);
			producer.delete();
		} else {
			// Recordings come from mSoundPlaylist, which must already exist, as
			// getRecordingPlaylist ensures.
			p = new Producer(mSoundPlaylist.get_producer());
		}
		// Music already has its fading volume filter here, so only recordings can get a new
		// gain-1.0 filter, which gives setVolume something to adjust.
		if (getFilter(p, "volume") == null)
			attachFilter(p, "volume", "gain", 1.0);
		
		if (type == AUDIO_MUSIC)
			mAudioMixer.set_track(p, 0);
		else
			mAudioMixer.set_track(p, 1);
		
        syncTrackLength();
        p.delete();
        mTractor.refresh();
        return true;
	}
	
	/**
	 * Trims the mixer to the current video track, which may be a cut playlist, so audio ends with
	 * the picture. A 300-frame video gives in 0 and out 299.
	 */
	void syncTrackLength() {
		Producer a_track = mTractor.track(0);
		int a_len = a_track.get_playtime();
		a_track.delete();
		if (mAudioMixer.get_playtime() != a_len) {
			mAudioMixer.set_in_and_out(0, a_len - 1);
		}
	}
	
	/**
	 * Recordings are cleared in place, so mSoundPlaylist stays on mixer track 1. Music is replaced
	 * with a new blank producer.
	 */
	boolean undoAudio(int type) {
		boolean result = false;
		if (mTractor == null || mAudioMixer == null || isBlankTrack(type))
			return result;

		if (type == AUDIO_SOUND) {
			if (mSoundPlaylist != null)
				mSoundPlaylist.clear();
		} else {
			mAudioMixer.set_track(blankProducer(), type);
		}
		return true;
	}
	
	/**
	 * cutOut keeps only the range from start to end; remove deletes that range and keeps the rest.
	 */
	public void cutOut(double start, double end) {
		clipCut(start, end, 0);
	}
	
	public void remove(double start, double end) {
		clipCut(start, end, 1);
	}	
	
	/**
	 * Seconds become frames by truncation, and the end is exclusive. At 25 fps, start 2 and end 4
	 * on a 300-frame track give in 50 and out 99. cutOut keeps frames 50 to 99, and remove keeps 0
	 * to 49 plus 100 to 299. If nothing would remain, the cut is neither applied nor recorded.
	 */
	void clipCut(double start, double end, int type) {
		Producer original = mTractor.track(0);
		int in = (int)(mProfile.fps() * start);
		int out = (int)(mProfile.fps() * end) - 1;
		int length = original.get_playtime();
		if (in < 0)
			in = 0;
		if (out > length - 1)
			out = length - 1;
		Playlist pl = new Playlist();
		
		if (type == 0) {
			pl.append(original, in, out);
		} else {
			if (in != 0)
				pl.append(original, 0, in - 1);
			if (out != length - 1)
				pl.append(original, out + 1, length -1);
		}
		if (pl.count() == 0) {
			original.delete();
			pl.delete();
		} else {
			double[] cut = {type, start, end};
			mStackCut.push(cut);
			// The previous track is kept, not deleted, so undoCut can restore it; the stack owns
			// this handle from here on.
			mStackProducer.push(original);
		    mTractor.set_track(pl, 0);
			syncTrackLength();
			mTractor.refresh();
			pl.delete();
		}
	}
	
	/**
	 * Restores the track from before the most recent cut and drops that cut from mStackCut.
	 */
	public boolean undoCut() {
		boolean result = false;
		if (mStackProducer.size() > 0) {
			Producer cur = mStackProducer.pop();
			mStackCut.pop();
			mTractor.set_track(cur, 0);
			cur.delete();
			syncTrackLength();
			mTractor.refresh();
			result = true;
		}
		return result;
	}
	
	/**
	 * Returns the session to its freshly opened state. The original playlist goes back on track 0,
	 * both undo stacks and both audio tracks are cleared, and every effect filter is detached
	 * straight from mPlaylist. Source volume returns to 1.0.
	 */
	public void cancelAll() {
		resetFxSL();
		mController.stop();
		if (mStackProducer.size() > 0)
			mTractor.set_track(mPlaylist, 0);
		while (mStackProducer.size() > 0) {
			Producer p = mStackProducer.pop();
			p.delete();
		}
		mStackCut.clear();
		undoAudio(AUDIO_MUSIC);
		undoAudio(AUDIO_SOUND);
		for (int i = 0; i < mFilters.length; i++) {
			if (mFilters[i] != null) {
				mPlaylist.detach(mFilters[i]);
				mFilters[i].delete();
				mFilters[i] = null;
			}
		}
		setVolume(VOLUME_PROTO, 1.0);
		mController.play(0);
	}
	
	/**
	 * The controller receives a new handle wrapping the producer's native object.
	 */
	void producerChanged(Producer producer) {
		mController.producerChanged(new Producer(producer.get_producer()));
	}
	
	/**
	 * Returns the first attached filter whose service equals filter_name exactly, case-sensitive.
	 * The caller must delete the returned handle.
	 */
	Filter getFilter(Service srvc, String filter_name) {
		Filter result = null;
		if (srvc != null) {
			for (int i = 0; i < srvc.filter_count(); i++) {
				Filter filter = srvc.filter(i);
				String service = filter.get("mlt_service");
				if (service.equals(filter_name)) {
					result = filter;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Relies on the producer already carrying a "crop" filter. When all four edges are 0, that
	 * filter is switched off instead of being set.
	 */
	void setCrop(Producer producer, int left, int right, int top, int bottom) {
		Filter f = getFilter(producer, "crop");
		if (left == 0 && right == 0 && top == 0 && bottom == 0) {
			f.set("active", 0);
		} else {
			f.set("left", left);
			f.set("top", top);
			f.set("right", right);
			f.set("bottom", bottom);
		}
		f.delete();
	}
	
	void setTranspose(Producer producer, String transpose) {
		Filter transposeFilter = getFilter(producer, "transpose");
		if (transposeFilter != null) {
			transposeFilter.set("dir", transpose);
			transposeFilter.delete();
		}
	}
	
	/**
	 * Counts as muted only when the gain is exactly 0.0, which is the value setProtoMute writes.
	 */
	public boolean isProtoMute() {
		return getVolume(VOLUME_PROTO) == 0.0;
	}
	
	public void setProtoMute(boolean mute) {
		setVolume(VOLUME_PROTO, mute ? 0.0 : 1.0);
	}
	
	/**
	 * Does nothing until a project is open. Adds a volume filter if the target has none. The mixer
	 * track handle is deleted afterwards, but mPlaylist is not, since it is the field itself.
	 */
	public void setVolume(int volume_type, double volume) {
		if (mPlaylist == null || mAudioMixer == null)
			return;
		Producer producer;
		if (volume_type == VOLUME_PROTO)
			producer = mPlaylist;
		else {
			int type = volume_type - VOLUME_MUSIC;
			producer = mAudioMixer.track(type);
		}
		Filter volumeFilter = getFilter(producer, "volume");
		if (volumeFilter == null) {
			volumeFilter = new Filter(mProfile, "volume");
			producer.attach(volumeFilter);
		}
		volumeFilter.set("gain", volume);
		volumeFilter.delete();
		if (volume_type != VOLUME_PROTO)
			producer.delete();
	}

	/**
	 * Returns 1.0 when no project is open or the target carries no volume filter.
	 */
	public double getVolume(int volume_type) {
		double result = 1.0;
		if (mPlaylist == null || mAudioMixer == null)
			return result;
		Producer producer;
		if (volume_type == VOLUME_PROTO)
			producer = mPlaylist;
		else {
			int type = volume_type - VOLUME_MUSIC;
			producer = mAudioMixer.track(type);
		}
		Filter volumeFilter = getFilter(producer, "volume");
		if (volumeFilter != null) {
			result = volumeFilter.get_double("gain");
			volumeFilter.delete();
		}
		if (volume_type != VOLUME_PROTO)
			producer.delete();
		return result;
	}
	
	public double getCurrentPos() {
		return pos2time(mController.position());
	}
	
	/**
	 * Adds one frame to the zero-based position, so frame 24 at 25 fps reports 1.0 second.
	 */
	public double getCurrentPosNonIndex() {
		return pos2time(mController.position() + 1);
	}
	
	public double duration() {
		return pos2time(mController.duration());
	}
	
	public void start() {
		mController.play(0);
	}
	
	public void play() {
		mController.play(1.0);
	}
	
	public void stop() {
		mController.stop();
	}

	public void pause() {
		mController.pause();
	}

	public void seek(int position) {
		mController.seek(position);
	}
	
	public void seek_time(double sec) {
		seek((int)time2pos(sec));
	}

	public boolean is_stopped() {
		return mController.is_stopped();
	}
	
	public boolean is_paused() {
		return mController.is_paused();
	}
	
	/**
	 * Truncates to a whole frame even though it returns a double. At 25 fps, 1.99 s gives 49.
	 */
	public double time2pos(double tmSec) {
		double pos = (int)(mProfile.fps() * tmSec);
		return pos;
	}
	
	public double pos2time(double pos) {
		double tmSec = pos / mProfile.fps();
		return tmSec;
	}
	
	/**
	 * The frame is grabbed with the shader effect briefly attached, then all layers are drawn over
	 * it at tmsec. If the controller returns no frame, the layers are drawn on the empty bitmap.
	 */
	public Bitmap getThumbnail(double tmsec, int width, int height) {
		Bitmap thumb = BitmapWrapper.createBitmap(width, height, PxFormat);
		Canvas canvas = new Canvas(thumb);
		BeginFxSL();
		Bitmap base = mController.createThumbnail((int)time2pos(tmsec), width, height);
		EndFxSL();
		
		if (base != null) {
			canvas.drawBitmap(base, 0, 0, null); 
			base.recycle();
		}
		
		mLayerMgr.drawAllLayer(canvas, tmsec, width, height);
		return thumb;
	}
	
	/**
	 * Releases the controller's session first, then the cut stack, filters, tractors and both
	 * playlists. Each field is set to null, so a later close or open starts from an empty state.
	 */
	public void close() {
		mController.close();
		while (mStackProducer.size() > 0) {
			Producer p = mStackProducer.pop();
			p.delete();
		}
		mStackCut.clear();
		for (int i = 0; i < mFilters.length; i++) {
			if (mFilters[i] != null) {
				mFilters[i].delete();
				mFilters[i] = null;
			}
		}
		if (mTractor != null) {
			mTractor.delete();
			mTractor = null;
		}
		if (mAudioMixer != null) {
			mAudioMixer.delete();
			mAudioMixer = null;
		}
		if (mSoundPlaylist != null){
			mSoundPlaylist.delete();
			mSoundPlaylist = null;
		}	
		if (mPlaylist != null) {
			mPlaylist.delete();
			mPlaylist = null;
		}
	}
	

	/**
	 * Hands the shader id to native code; 0 is the value resetFxSL uses for none.
	 */
	public static final native void mlt_sdl_slid(int slid);
	
	/**
	 * Closes the session and deletes the controller. mController is null afterwards, so this
	 * Project can't be used again.
	 */
	@Override
	public void finalize() {
		close();
		mController.delete();
		mController = null;
	}
}
