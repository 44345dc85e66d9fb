package com.cysaza.banban.photo;

import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

/**
 * Process-wide singleton that counts the users of one Camera. It can hold the device open briefly
 * after the last release, so a quick reopen reuses it.
 */
public class CameraManager {
	private static final int RELEASE_CAMERA = 1;
	private static final String TAG = "CameraManager";
	private static CameraManager cManager;

	private Camera mCameraDevice;
	private long mKeepBeforeTime = 0; // Keep the Camera before this time.
	private final Handler mHandler;
	private int mUsers = 0; // number of open() - number of release()
	private Camera.Parameters mParameters;

	private class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELEASE_CAMERA:
				synchronized (CameraManager.this) {
					// In case there is some open/close sequence, only release
					// the camera if there is no one using it.
					if (mUsers == 0) {
						// The delayed release arrives on the handler thread. An open() may have
						// run since it was posted, so mUsers is checked again.
						releaseCamera();
					}
					break;
				}
			}
		}
	}

	private CameraManager() {
		HandlerThread ht = new HandlerThread("CameraManager");
		ht.start();
		mHandler = new MyHandler(ht.getLooper());
	}

	public static synchronized CameraManager instance() {
		if (cManager == null) {
			cManager = new CameraManager();
		}
		return cManager;
	}

	public synchronized Camera open(int cameraId) {
		if (mCameraDevice == null) {
			try {
				mCameraDevice = Camera.open(cameraId);
			} catch (RuntimeException e) {
			}
			// A failed Camera.open returns null without counting a user.
			if (mCameraDevice == null)
				return null;
			mParameters = mCameraDevice.getParameters();
		} else {
			try {
				// Reuse path: reconnect, then restore the saved parameters. A reconnect failure
				// surfaces as IllegalStateException.
				mCameraDevice.reconnect();
			} catch (IOException e) {
				throw new IllegalStateException(e.getMessage());
			}
			mCameraDevice.setParameters(mParameters);
		}
		mUsers++;
		// A new user cancels any pending delayed release and clears the keep window.
		mHandler.removeMessages(RELEASE_CAMERA);
		mKeepBeforeTime = 0;
		return mCameraDevice;
	}

	public synchronized void release() {
		// The camera is stopped and released only when its last user releases it.
		if (mUsers > 0 && --mUsers == 0) {
			mCameraDevice.stopPreview();
			releaseCamera();
		}
	}

	private synchronized void releaseCamera() {
		if (mCameraDevice != null) {
			// Delay the release while the camera is being kept.
			long now = System.currentTimeMillis();
			if (now < mKeepBeforeTime) {
				// Retried on the handler thread once the window ends. The device is freed then
				// only if it still has no users.
				mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
			} else {
				mCameraDevice.release();
				mCameraDevice = null;
			}
		}
	}

	public synchronized void keep() {
		// Applies only with at most one user. Example: keep() at t, then the last release at
		// t+1000 defers the real release by 2000 ms.
		if (mUsers <= 1) {
			mKeepBeforeTime = System.currentTimeMillis() + 3000;
		}
	}

}
