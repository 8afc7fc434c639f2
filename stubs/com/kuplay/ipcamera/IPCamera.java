/*
 * Stand-in for the kuplay camera pusher (com.kuplay.ipcamera, never published; a camera and an
 * RTMP pusher are devices, not rebuilt here). It keeps the pusher's state and reports through
 * IPCameraListener on the main thread as the pusher does, but captures and sends no video.
 * - The permission checks answer from the app's granted CAMERA and RECORD_AUDIO permissions.
 * - startPreview needs the camera permission; camera type 1 is the front camera, 2 the back one.
 *   The torch lights only on the back camera with the preview on.
 * - start() reports onStarted. With bRecord it creates filePath (and its folders) as a recorder
 *   does; no path or an unwritable one reports onError instead. With bLive it asks getLiveUrl():
 *   no rtmp address reports onError instead; otherwise it is connected while the device has a
 *   network (onConnected, then every second onStreaming and onUpdateUpSpeed(0, seconds), plus
 *   onNotPushAudioPacket when audioEnable is off), reports onDisconnected when the network goes
 *   and onConnected when it returns. Nothing is sent, so no frame is dropped (rate 0).
 * - pause()/resume() hold and continue the ticks; stop() reports onStopped.
 */
package com.kuplay.ipcamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

public class IPCamera {

	public static final class VideoSize {
		public int width = 640;
		public int height = 480;
	}

	private static IPCamera sInstance;

	public final VideoSize videoSize = new VideoSize();
	public boolean bLive;
	public boolean bRecord;
	public String filePath;
	public boolean audioEnable;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private IPCameraListener listener;
	private int cameraType = 1;
	private boolean preview;
	private boolean started;
	private boolean paused;
	private boolean connected;
	private boolean torchOn;
	private int seconds;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started || paused) {
				return;
			}
			seconds++;
			if (bLive) {
				checkConnection();
				if (connected) {
					IPCameraListener l = listener;
					if (l != null) {
						l.onStreaming();
						l.onUpdateUpSpeed(0, seconds);
						if (!audioEnable) {
							l.onNotPushAudioPacket();
						}
					}
				}
			}
			handler.postDelayed(this, 1000);
		}
	};

	public static synchronized IPCamera getInstance() {
		if (sInstance == null) {
			sInstance = new IPCamera();
		}
		return sInstance;
	}

	public static boolean checkCameraAuthorization() {
		return granted(Manifest.permission.CAMERA);
	}

	public boolean checkAudioAuthorization() {
		return granted(Manifest.permission.RECORD_AUDIO);
	}

	public void setListener(IPCameraListener listener) {
		this.listener = listener;
	}

	public void startPreview(SurfaceHolder holder, int cameraType, int cameraOrientation) {
		if (holder == null || !checkCameraAuthorization()) {
			preview = false;
			return;
		}
		this.cameraType = cameraType;
		preview = true;
	}

	public void stopPreview() {
		preview = false;
		torchOn = false;
	}

	public void start() {
		if (started) {
			return;
		}
		String url = bLive && listener != null ? listener.getLiveUrl() : null;
		if ((bLive && (url == null || !url.startsWith("rtmp"))) || (bRecord && !createRecordFile())) {
			report(ERROR);
			return;
		}
		started = true;
		paused = false;
		connected = false;
		seconds = 0;
		report(STARTED);
		if (bLive) {
			checkConnection();
		}
		handler.postDelayed(tick, 1000);
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		paused = false;
		connected = false;
		handler.removeCallbacks(tick);
		report(STOPPED);
	}

	public void pause() {
		if (started && !paused) {
			paused = true;
			handler.removeCallbacks(tick);
		}
	}

	public void resume() {
		if (started && paused) {
			paused = false;
			handler.postDelayed(tick, 1000);
		}
	}

	public boolean isStart() {
		return started;
	}

	public boolean isPause() {
		return paused;
	}

	public boolean isPreview() {
		return preview;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setCameraTorchOn(boolean on) {
		torchOn = on && preview && cameraType == 2;
	}

	public void rotateCamera() {
		cameraType = cameraType == 1 ? 2 : 1;
		if (cameraType == 1) {
			torchOn = false;
		}
	}

	public int getCameraType() {
		return cameraType;
	}

	public float getVideoFrameDropRate() {
		return 0f;
	}

	private boolean createRecordFile() {
		if (filePath == null || filePath.length() == 0) {
			return false;
		}
		File file = new File(filePath);
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return false;
		}
		try {
			return file.isFile() || file.createNewFile();
		} catch (IOException e) {
			return false;
		}
	}

	private void checkConnection() {
		boolean online = networkConnected();
		if (online != connected) {
			connected = online;
			report(online ? CONNECTED : DISCONNECTED);
		}
	}

	private static final int STARTED = 1, CONNECTED = 2, DISCONNECTED = 3, STOPPED = 4, ERROR = 5;

	/** Delivers on the main thread, to the listener set at that time. */
	private void report(final int event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				IPCameraListener l = listener;
				if (l == null) {
					return;
				}
				switch (event) {
				case STARTED:
					l.onStarted();
					break;
				case CONNECTED:
					l.onConnected();
					break;
				case DISCONNECTED:
					l.onDisconnected();
					break;
				case STOPPED:
					l.onStopped();
					break;
				default:
					l.onError();
					break;
				}
			}
		});
	}

	private static boolean networkConnected() {
		Context context = application();
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static boolean granted(String permission) {
		Context context = application();
		return context != null && context.checkPermission(permission, Process.myPid(), Process.myUid())
				== PackageManager.PERMISSION_GRANTED;
	}

	/** The pusher takes no Context, so it finds the running application as the SDK does. */
	private static Context application() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication")
					.invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
