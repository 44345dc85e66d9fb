/*
 * Drives a native "sdl_preview" consumer that renders frames into a GLSurfaceView through the
 * Renderer callbacks, which forward size changes and draw requests to native code. Static methods
 * manage a single AudioTrack shared by every instance, and events are passed on to a Callback. The
 * static native thumbnail functions are also used by Controller and Utils.
 */
package com.media.cysaza;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.garvavo.Consumer;
import org.garvavo.Profile;

public class SFConsumer extends Consumer implements GLSurfaceView.Renderer {

	private GLSurfaceView mGLView;
	public final static String TAG="com.media.cysaza";
	private Callback mCallback;
	@SuppressWarnings("unused")
	private long mNativeContext;
	/**
	 * Null until openAudio and again after closeAudio.
	 */
	public static AudioTrack mAudioTrack = null;
	
	/**
	 * channels 1 selects mono and any other value selects stereo, with 16-bit PCM at the minimum
	 * buffer size. The track is left paused and flushed, so nothing sounds until pauseAudio(0).
	 * Returns the buffer size in bytes.
	 */
	public static int openAudio(int rate, int channels)
	{
		int channelConfiguration = (channels==1)?AudioFormat.CHANNEL_CONFIGURATION_MONO:AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int bufsize=AudioTrack.getMinBufferSize(rate, channelConfiguration,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate,
				channelConfiguration, AudioFormat.ENCODING_PCM_16BIT, bufsize,
				AudioTrack.MODE_STREAM);	
		Log.i(TAG,String.format("AudioTrack getMinBufferSize:%d, sampleRate:%d, channels:%d",
				bufsize, rate, channels));
		mAudioTrack.pause();
		mAudioTrack.flush();
		return bufsize;
	}
	
	/**
	 * Needs openAudio first. Returns AudioTrack.write's count or error code.
	 */
	public static int writeAudio(byte[] data,int offset, int length)
	{
		return mAudioTrack.write(data, offset, length);
	}
	
	public static void closeAudio()
	{
		if(mAudioTrack!=null) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}
	
	/**
	 * Nonzero pauses. Zero discards buffered data before playing, so stale samples are not heard.
	 */
	public static void pauseAudio(int p)
	{
		if(mAudioTrack ==null)return;
		if (p != 0) {
			mAudioTrack.pause();
		} else {
			mAudioTrack.flush();
			mAudioTrack.play();
		}
		
	}

	
	public interface Callback{
		public void onNotify(int what, int arg0, int arg1);
	}
	/**
	 * native_init runs after super so that this consumer's native pointer already exists. The
	 * resource is null.
	 */
	public SFConsumer(GLSurfaceView glView, Callback cb, Profile profile) {
		super(profile, "sdl_preview", null);
		native_init(getCPtr(this));
		mCallback = cb;
		mGLView = glView;
	}
	
	/**
	 * Native state is released before the underlying consumer is deleted.
	 */
	@Override
	public synchronized void delete() {
		native_finalize();
		super.delete();
	}

	public void postEvent(final int what, final int arg0, final int arg1)
	{
		assert mCallback != null;
		mCallback.onNotify(what, arg0, arg1);
	}
	
	public void requestRender(){
		mGLView.requestRender();
	}
	
	
	/**
	 * The flag is set before the render request, so the next drawn frame sees it.
	 */
	public void captureRender(){
	    native_set_capture_flag();
		mGLView.requestRender();
			
	}
	public void closeRender() {
		// Locks the class, so closes from different instances run one at a time.
		synchronized (SFConsumer.class) {
			native_close_render();
		}
	}

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config){
    	Log.d("GLSurfaceViewTest", "surface created");
    	Log.d("OPENGLES version", gl.glGetString(GL10.GL_VERSION));
    	Log.d("OpenGLES extension", gl.glGetString(GL10.GL_EXTENSIONS));
    }



    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height){
    	Log.d("GLSurfaceViewTest", "surface changed: " + width + "x" + height);
    	native_surface_changed(width, height);
    }


    @Override
    public void onDrawFrame(GL10 gl){
        native_render_frame();
    }

    private final native void native_init(long producer);
    private final native void native_set_capture_flag();
    private final native void native_close_render();
    private final native void native_surface_changed(int w, int h);
    private final native void native_render_frame();
	private final native void native_finalize();
	/**
	 * Fills the caller's array, which must hold w*h ints.
	 */
	public static native void native_create_video_thumbnails2(long producer, int w, int h, int[] thumbs);
	public static native int[] native_create_video_thumbnails(long producer, int w, int h);
}
