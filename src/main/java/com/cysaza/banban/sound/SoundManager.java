package com.cysaza.banban.sound;

import android.media.MediaRecorder;

import com.cysaza.banban.util.StorageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Records one voice-over from the microphone into StorageUtil.SOUND_PATH
 * (Sound_yyyyMMddHHmmssSSS.3gp). Make a new one for every recording.
 */
public class SoundManager {

	private MediaRecorder recorder;
	private String soundFilePath;
	private boolean recorderStopped = true;

	public void startRecord() {
		File dir = new File(StorageUtil.SOUND_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Every start makes a new file name, and getSoundFilePath then returns that new path.
		soundFilePath = StorageUtil.SOUND_PATH + File.separator + StorageUtil.constructSoundName();
		recorder = new MediaRecorder();
		// MediaRecorder needs this order: source, output format, encoder, output file, then
		// prepare and start.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(soundFilePath);
		try {
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Counts as running until stopRecord, even if the start failed, so the caller's stop path
		// still runs and ends its timer.
		recorderStopped = false;
	}

	public void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stop() throws when nothing was recorded yet (released at once after start).
				e.printStackTrace();
			}
			// The recorder is released even when stop threw, and it is nulled so a second
			// stopRecord only sets the flag.
			recorder.release();
			recorder = null;
		}
		recorderStopped = true;
	}

	/** False from startRecord until stopRecord. */
	public boolean isRecorderStopped() {
		return recorderStopped;
	}

	public String getSoundFilePath() {
		return soundFilePath;
	}
}
