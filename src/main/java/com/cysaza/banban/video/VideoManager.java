/*
 * Records camera video into segment files held by a VideoFile. initRecorder, or setTargetNextFile
 * for a given file, configures the MediaRecorder for one output file and stores that segment's
 * rotation. startRecorder must follow to prepare and start it. pauseRecorder and stopRecorder end
 * a segment by releasing the recorder. stopRecorder also maps every segment to a Project.InputFile
 * with a rotation label and hands the list to the activity on the UI thread.
 */
package com.cysaza.banban.video;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.media.cysaza.Project;
import com.cysaza.banban.R;
import com.cysaza.banban.activity.TakeVideoActivity;
import com.cysaza.banban.application.BanbanApp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoManager {
	Camera camera;
	/**
	 * Compared against the CameraInfo facing constants to choose the rotation mapping; any other
	 * value leaves rotateOrientation unchanged.
	 */
	int camId;

	private VideoFile videoFile;
	
	// 开始录制后相机需要调整的角度
	int rotateOrientation;
	// the rotation each segment was recorded with, by its file path
	private HashMap<String, Integer> segmentRotations = new HashMap<String, Integer>();
	// if this project has no sound
	boolean isMute = false;
	
	private SurfaceHolder holder;
	
	// 创建录制视频实例
	MediaRecorder recorder;
	
	// refActivity是视频录制页面
	private TakeVideoActivity refActivity;
	private BanbanApp app;
	
	private final static String TAG = "VideoManager";
	/**
	 * 自动聚焦管理
	 */
	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			refActivity.onAutoFocus(success);
		}
	};
	
	public VideoManager(TakeVideoActivity activity, SurfaceHolder holder, Camera camera, VideoFile videoFile, int cameraId){
		refActivity = activity;
		this.holder = holder;
		this.videoFile = videoFile;
		this.camera = camera;
		this.camId = cameraId;
		// 获取Applicaiton
		app = (BanbanApp) this.refActivity.getApplication();
	}
	
	public void setIsMute(boolean isMute){
		this.isMute = isMute;
	}
	

	/**
	 * 初始化录制
	 * @param option String[0] 直接接续录入文件路径
	 */
	@SuppressLint("NewApi")
	public void initRecorder(int lastOrientation, String... option) {
		// Without a camera nothing is configured and the recorder keeps its previous state.
		if (camera != null) {
			if (recorder == null) {
				recorder = new MediaRecorder();
			} else {
				// A reused recorder must be reset to its initial state before it can be configured
				// again.
				recorder.reset();
			}
			try {
				camera.stopPreview();
				// The camera must be unlocked before MediaRecorder.setCamera can use it; failures
				// here are swallowed.
				camera.unlock();
			} catch (Exception e) {

			}
			recorder.setCamera(camera);

			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			int[] videoSize = app.getVideoSize();
			
			CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
			// Without a profile, only the video source is set and no output file, so a later
			// prepare fails and no rotation is stored.
			if(mProfile == null){
				Toast.makeText(refActivity, "Initialize CamcorderProfile failed", Toast.LENGTH_LONG).show();
			}
			else{
				// 根据视频高度设置码率
				int videoHeight = videoSize[1];
				// Example: a height of 720 falls in the second band and gets 8,000,000 bps.
				// Heights of 320 or less keep the profile's own bit rate.
				if(720 < videoHeight){
					mProfile.videoBitRate = 12 * 1000 * 1000;
				}
				else if(480 < videoHeight && videoHeight <= 720){
					mProfile.videoBitRate = 8 * 1000 * 1000;
				}
				else if(320 < videoHeight && videoHeight <= 480){
					mProfile.videoBitRate = 5 * 1000 * 1000;
				}
				
				// With no audio source the file has no audio track. Settings are applied one by
				// one instead of through setProfile, which also applies audio settings.
				if(this.isMute){	//Do not record sound
					recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
					recorder.setVideoSize(videoSize[0], videoSize[1]);
					recorder.setVideoEncodingBitRate(mProfile.videoBitRate);
				}
				else{
					// The audio source has to be set before setProfile applies the output format.
					// The profile is edited so the file is 3GP with H.264 at the app's video size.
					recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
					
					mProfile.fileFormat = MediaRecorder.OutputFormat.THREE_GPP;
					mProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
					mProfile.audioCodec = MediaRecorder.AudioEncoder.DEFAULT;
					mProfile.videoFrameHeight = videoSize[1];
					mProfile.videoFrameWidth = videoSize[0];
					recorder.setProfile(mProfile);
				}
				
				// The back camera adds 90 degrees: 270 becomes (270 + 90) % 360 = 0.
				if (camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
					lastOrientation = (lastOrientation + 90) % 360;
					rotateOrientation = lastOrientation;
				} else if (camId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// The front camera uses a fixed table, for example 90 becomes 180; values
					// other than 0, 90, 180 and 270 pass through unchanged.
					switch (lastOrientation) {
					case 90:
						lastOrientation = 180;
						break;
					case 270:
						lastOrientation = 0;
						break;
					case 180:
						lastOrientation = 90;
						break;
					case 0:
						lastOrientation = 270;
						break;
					default:
						break;
					}
					rotateOrientation = lastOrientation;
				}
				// 判断系统版本，在2.2以上的才回去设置角度
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					recorder.setOrientationHint(lastOrientation);
				}

				recorder.setVideoFrameRate(30);
				recorder.setPreviewDisplay(holder.getSurface());

				// An explicit path records into that segment. Otherwise the first listed file is
				// used, and it is created here if the list is empty.
				if (option.length > 0) {
					recorder.setOutputFile(option[0]);
				} else {
					if (videoFile.getTempFilesList() == null
							|| videoFile.getTempFilesList().size() == 0) {
						File firstFile = videoFile.generateVideoFile();
						// Without an SD card there is no file, so the recorder gets no output and
						// does not start.
						if (firstFile == null)
							return;
						videoFile.addTempFile(firstFile);
						recorder.setOutputFile(videoFile.getTempFilesList().get(0)
								.getAbsolutePath());
					} else {
						recorder.setOutputFile(videoFile.getTempFilesList().get(0)
								.getAbsolutePath());
					}
				}
				// The rotation is keyed by the same path the recorder writes to, so stopRecorder
				// can look it up for each segment.
				segmentRotations.put(option.length > 0 ? option[0]
						: videoFile.getTempFilesList().get(0).getAbsolutePath(), rotateOrientation);
			}
		}
	}
	
	/**
	 * Auto-focus is requested only when the camera supports FOCUS_MODE_AUTO, and its result
	 * reaches the activity through autoFocusCallback.
	 */
	public void takeFocus() {
		List<String> focusModes = camera.getParameters().getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * Reconfigures the recorder to write the given file; startRecorder must then be called to
	 * record into it.
	 */
	public void setTargetNextFile(int orientation, File file) {
		if(camera != null) {
			initRecorder(orientation, file.getAbsolutePath());
		}
	}

    public void startRecorder(){
    	try {
			// Errors are only logged, so a caller cannot tell from this method whether recording
			// began.
			recorder.prepare();
			recorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.i(TAG, e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i(TAG, e.getMessage());
		}catch (Exception e2){
			Log.i(TAG, e2.getLocalizedMessage() + " " + e2.getMessage() + " " + e2.getCause() + " ");
		}
    }
    
	/**
	 * When the recorder cannot be stopped cleanly, the newest segment is treated as unusable: its
	 * file is deleted and removed from the list.
	 */
	public void pauseRecorder() {
		boolean successStopped = releaseRecorder();
		if (!successStopped) {
			if(!videoFile.getTempFilesList().isEmpty()){
				int removeIndex = videoFile.getTempFilesList().size() - 1;
				File f = videoFile.getTempFilesList().get(removeIndex);
				f.delete();
				videoFile.getTempFilesList().remove(removeIndex);
			}
		}
	}
	
	/**
	 * Returns true only if both stop and release succeed. Listeners are cleared first so no
	 * callbacks arrive during teardown. On failure, recorder stays non-null.
	 */
	public boolean releaseRecorder(){
		boolean success = false;
		if (recorder != null) {
            try
            {
	        	recorder.setOnErrorListener(null);
	        	recorder.setOnInfoListener(null);
				recorder.stop();
				recorder.release();
				recorder = null;
				success = true;
            }
            catch(RuntimeException exp) 
            {
                Log.i(TAG, "stop recorder failed");
            }
		}
		return success;
	}


	/**
	 * Ends recording and decides what happens to the segments. A failed stop deletes every file
	 * and shows a toast. An empty first file is deleted and shows the same toast. In all other
	 * cases the segments go to the activity.
	 */
	public void stopRecorder() {
		boolean successStopped = releaseRecorder();
		if(!successStopped){
			for (File f : videoFile.getTempFilesList()) {
				f.delete();
			}
			
			refActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(refActivity, R.string.file_no_length, Toast.LENGTH_SHORT)
					.show();
				}
				
			});
		} else{
			// Only the first segment's length is checked here.
			File f = videoFile.getTempFilesList().get(0);

			if (f.exists() && f.length() == 0) {
				Log.i("file", "delete file");
				f.delete();
				
				refActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(refActivity, R.string.file_no_length, Toast.LENGTH_SHORT)
						.show();
					}
					
				});
				
			} else {
				// Each segment gets the rotation it was recorded with.
				final ArrayList<Project.InputFile> filePathList = new ArrayList<Project.InputFile>();
				for (File tempFile : videoFile.getTempFilesList()) {
					// Each listed path is looked up in segmentRotations, which initRecorder fills.
					// For example, 90 maps to clock and 270 to cclock, while 0 or any other value
					// maps to none.
					int rotateOrientation = segmentRotations.get(tempFile.getAbsolutePath());
					String rotate = "none";
					if(rotateOrientation == 90){
						rotate = "clock";
					}
					else if (rotateOrientation == 180){
						rotate = "flip";
					}
					else if (rotateOrientation == 270){
						rotate = "cclock";
					}
					Project.InputFile iFile = new Project.InputFile(tempFile.getAbsolutePath(), rotate);
					filePathList.add(iFile);
				}
				Log.i("file", "continue");
				// showDialog works on the UI, so it is posted to the UI thread.
				refActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refActivity.showDialog(filePathList);
					}
					
				});
			}
		}
	}
}
