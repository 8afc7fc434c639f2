/*
 * Drives a still camera inside a SurfaceView. The preview needs both an open camera and a created
 * surface, so both openCamera and the surface callback call startPreview, and whichever comes
 * second actually starts it. The chosen facing persists across releaseCamera and openCamera, and
 * switchCamera swaps it. takePicture writes each shot over the same cache file, restarts the
 * preview, then calls back.
 */
package com.ellaro.camera;

import android.content.Context;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ellaro.tools.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Still camera shown in a SurfaceView. It starts on the front camera; takePicture saves the JPEG
 * in the app's cache folder and reports its file Uri through the CallBack.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

	private static final String TAG = "CameraManager";
	private static final String PICTURE_NAME = "camera_picture.jpg";

	public interface CallBack {
		void getUri(Uri uri);
	}

	private Context mContext;
	private SurfaceView mSurfaceView;
	private CallBack mCallBack;
	private Camera mCamera;
	private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
	private boolean mSurfaceReady;

	public CameraManager(Context ctx, SurfaceView surface, CallBack cb) {
		mContext = ctx;
		mSurfaceView = surface;
		mCallBack = cb;
		// The callback is registered at construction, so the surface state is tracked even before
		// any camera is opened.
		mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mSurfaceReady = true;
				startPreview();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// The camera stays open when the surface goes away; only the preview stops, and a
				// later surfaceCreated restarts it.
				mSurfaceReady = false;
				if (mCamera != null) {
					mCamera.stopPreview();
				}
			}
		});
	}

	/**
	 * Opens the camera facing the current way (the first camera when none faces that way).
	 */
	public void openCamera() {
		int count = Camera.getNumberOfCameras();
		// Opening twice does nothing. A device with no cameras is left with mCamera null, which
		// every other method checks for.
		if (mCamera != null || count == 0) {
			return;
		}
		int id = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == mFacing) {
				id = i;
				break;
			}
		}
		mCamera = Camera.open(id);
		// Rotates the preview display by 90 degrees.
		mCamera.setDisplayOrientation(90);
		startPreview();
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	public void switchCamera() {
		mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
		// With no camera open, only the facing flips, and the next openCamera uses it.
		if (mCamera != null) {
			releaseCamera();
			openCamera();
		}
	}

	/**
	 * Lights the torch where the camera has one; a camera without flash (the front one) ignores
	 * it.
	 */
	public void setTorchOn(boolean on) {
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		if (modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
			mCamera.setParameters(parameters);
		}
	}

	public void takePicture() {
		if (mCamera == null) {
			return;
		}
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// Because the file name is fixed, each picture replaces the previous one.
				File file = new File(mContext.getCacheDir(), PICTURE_NAME);
				try {
					FileOutputStream out = new FileOutputStream(file);
					try {
						out.write(data);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					LogUtils.e(TAG, "cannot save the picture: " + e.getMessage());
					// A failed write is only logged: the callback is not called and the preview
					// stays stopped.
					return;
				}
				// Taking a picture stops the preview.
				startPreview();
				mCallBack.getUri(Uri.fromFile(file));
			}
		});
	}

	private void startPreview() {
		if (mCamera == null || !mSurfaceReady) {
			return;
		}
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
			mCamera.startPreview();
		} catch (IOException e) {
			LogUtils.e(TAG, "cannot show the preview: " + e.getMessage());
		}
	}
}
