/*
 * Wraps an open Camera for TakePhoneActivity. takeFocus starts autofocus when auto mode is
 * supported, and takePhoto captures while the shutter callback plays a sound. The picture callback
 * decodes the bytes, rotates them by the stored degree and camera facing, saves a PNG on a
 * background thread and hands the bitmap to the activity. isSaveFinished reports whether that save
 * has ended, and freeResource releases the player and the last bitmap.
 */
package com.cysaza.banban.photo;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaPlayer;

import com.cysaza.banban.R;
import com.cysaza.banban.activity.TakePhoneActivity;
import com.cysaza.banban.util.BitmapUtil;
import com.cysaza.banban.util.BitmapWrapper;
import com.cysaza.banban.util.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PhotoManager {

	private TakePhoneActivity refActivity;

	private Camera camera;
	private int camId;

	public PhotoManager(Camera camera, TakePhoneActivity act,int id) {
		this.camera = camera;
		this.refActivity = act;
		this.camId=id;
	}

	private Bitmap lastBitmap;
	private int lastDegree;
	private SaveBitmapThread saveBitmapThread;

	/**
	 * 用于进行文件的后台存储。
	 */
	class SaveBitmapThread extends Thread {

		private Bitmap data;
		private String pictureFile;

		public SaveBitmapThread(Bitmap data, String pictureFile) {
			super();
			this.data = data;
			this.pictureFile = pictureFile;
		}

		@Override
		public void run() {
			super.run();
			try {
				// PNG is lossless, so the quality of 100 has no effect; write errors end the
				// thread without a report.
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pictureFile));
				data.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			} catch (FileNotFoundException e) {
				return;
			} catch (IOException e) {
				return;
			}
		}
	}

	public boolean isSaveFinished() {
		// True when no save has started yet or the most recent save thread has ended.
		return (saveBitmapThread != null && !saveBitmapThread.isAlive()) || (saveBitmapThread == null);
	}
	
	public void freeResource(){
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
        }
		if (lastBitmap!=null && !lastBitmap.isRecycled()) {
			lastBitmap.recycle();
		}
	}

	/**
     *聚焦。
     */
    public void takeFocus() {
        List<String> focusModes = camera.getParameters().getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException runtimeException) {
                runtimeException.printStackTrace();
            }
        }
    }
	
	/**
     * 拍摄照片。
     * @param degree 图片旋转的角度。
     */
    public void takePhoto(int degree) {
        // Stored for the picture callback, which runs later than this call.
        this.lastDegree = degree;
		camera.takePicture(playSound, null, picCallback);
    }
	
	private Camera.PictureCallback picCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			File pictureFile = StorageUtil.generatePicFile();
			if (pictureFile == null) {
				return;
			}
			 // The previous photo is recycled first, so only the latest bitmap is held.
			 if (lastBitmap != null && !lastBitmap.isRecycled()) {
					lastBitmap.recycle();
				}
			String strPicFile = pictureFile.getAbsolutePath();
			// A null decode skips rotation, saving and the activity update.
			Bitmap tempBitmap = BitmapUtil.makeBitmap(data, 1024 * 1024);
			// rotate the photo according to the degree and camera.
			if (tempBitmap != null) {
					try {
						Matrix matrix = new Matrix();
						matrix.reset();

					// Back camera turns by the degree plus 90, front by 270 minus the degree: for
					// example, 180 gives 270 for back and 90 for front. Any other degree leaves
					// the image unrotated.
					if (lastDegree == 0) {
						if (camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
							matrix.postRotate(90);
						} else if (camId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							matrix.postRotate(270);
						}
					} else if (lastDegree == 90) {
						if (camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
							matrix.postRotate(180);
						} else if (camId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							matrix.postRotate(180);
						}
					} else if (lastDegree == 180) {
						if (camId == Camera.CameraInfo.CAMERA_FACING_BACK) {
							matrix.postRotate(270);
						} else if (camId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
							matrix.postRotate(90);
						}
					} else {
						matrix.postRotate(0);
					}
				// If the rotated copy runs out of memory, the unrotated bitmap is kept and used
				// below.
				tempBitmap = BitmapWrapper.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(),
                            tempBitmap.getHeight(), matrix, true);
					} catch (OutOfMemoryError e) {
						// swallow the error
					}

				// The same bitmap is saved and shown, and is recycled on the next capture or in
				// freeResource.
				saveBitmapThread = new SaveBitmapThread(tempBitmap, strPicFile);
				saveBitmapThread.start();

				refActivity.retakePic(tempBitmap);
				lastBitmap = tempBitmap;
			}
		}
	};
	
	MediaPlayer mPlayer;
    private Camera.ShutterCallback playSound = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            refActivity.onShutter();
            // Created on the first shutter and reused; if create returns null, no sound plays.
            if (mPlayer == null) {
                mPlayer = MediaPlayer.create(refActivity, R.raw.photo_take);
            }
            if (mPlayer != null) {
                mPlayer.start();
            }
        }
    };
	
    private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean result, Camera camera) {
            refActivity.onAutoFocus(result);
        }
    };
}
