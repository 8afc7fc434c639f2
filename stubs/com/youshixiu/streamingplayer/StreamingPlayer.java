/*
 * Stand-in for the youshixiu streaming player (com.youshixiu.streamingplayer, never published; a
 * video decoder and renderer are devices, not rebuilt here). It puts its own black video view into
 * the container and reports through StreamingPlayerListener on the main thread as the player does,
 * but decodes and shows no picture.
 * - play(url, isLive, logPath) reports onConnecting. A url without a scheme, or a local file that
 *   does not exist, or a network url while the device has no network, then reports
 *   onConnectionFailed; otherwise, as a connect takes a while, half a second later (on the main
 *   looper's clock) onConnected and onPlaying, then onPlayTimeChanged every second.
 * - A recorded video (isLive false) has no file to learn its length from: it lasts the system
 *   property "streamingplayer.duration" seconds (30 by default), then reports onStoppedByEOF.
 *   seek(seconds) moves within it.
 * - A live plays until stop(). When the network goes it reports onReconnecting, and if it is still
 *   gone a second later onStoppedByError.
 * - Each event is appended to the file at logPath, when one is given, as the player's log.
 */
package com.youshixiu.streamingplayer;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class StreamingPlayer {

	private static final long CONNECT_MS = 500;

	private final Context context;
	private final ViewGroup container;
	private final View videoView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private StreamingPlayerListener listener;
	private String logPath;
	private boolean live;
	private boolean playing;
	private boolean reconnecting;
	private float position;
	private float duration;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			if (live && !networkConnected()) {
				if (reconnecting) {
					finish("stopped by error");
					if (listener != null) {
						listener.onStoppedByError();
					}
					return;
				}
				reconnecting = true;
				log("reconnecting");
				if (listener != null) {
					listener.onReconnecting();
				}
				handler.postDelayed(this, 1000);
				return;
			}
			if (reconnecting) {
				reconnecting = false;
				log("connected");
				if (listener != null) {
					listener.onConnected();
					listener.onPlaying();
				}
			}
			position = live ? position + 1 : Math.min(position + 1, duration);
			if (listener != null) {
				listener.onPlayTimeChanged(position);
			}
			if (!live && position >= duration) {
				finish("end of stream");
				if (listener != null) {
					listener.onStoppedByEOF();
				}
				return;
			}
			handler.postDelayed(this, 1000);
		}
	};

	public StreamingPlayer(Context context, ViewGroup container) {
		this.context = context;
		this.container = container;
		videoView = new View(context);
		videoView.setBackgroundColor(Color.BLACK);
	}

	public void init() {
		if (videoView.getParent() == null && container != null) {
			container.addView(videoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void setStreamingPlayerListener(StreamingPlayerListener listener) {
		this.listener = listener;
	}

	public void play(final String url, boolean isLive, String logPath) {
		stop();
		init();
		this.logPath = logPath;
		live = isLive;
		playing = true;
		reconnecting = false;
		position = 0;
		duration = Float.parseFloat(System.getProperty("streamingplayer.duration", "30"));
		log("connecting " + url);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onConnecting();
				}
				if (!reachable(url)) {
					finish("connection failed");
					if (listener != null) {
						listener.onConnectionFailed();
					}
					return;
				}
				handler.postDelayed(connect, CONNECT_MS);
			}
		});
	}

	private final Runnable connect = new Runnable() {
		@Override
		public void run() {
			log("connected");
			if (listener != null) {
				listener.onConnected();
			}
			if (playing && listener != null) {
				listener.onPlaying();
			}
			if (playing) {
				handler.postDelayed(tick, 1000);
			}
		}
	};

	public boolean isPlaying() {
		return playing;
	}

	public void stop() {
		if (playing) {
			finish("stopped");
		}
	}

	public void seek(float time) {
		if (!playing || live) {
			return;
		}
		position = Math.max(0, Math.min(time, duration));
		log("seek " + position);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (playing && listener != null) {
					listener.onPlayTimeChanged(position);
				}
			}
		});
	}

	private void finish(String event) {
		playing = false;
		handler.removeCallbacksAndMessages(null);
		log(event);
	}

	private boolean reachable(String url) {
		if (url == null || url.length() == 0) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (scheme == null || "file".equals(scheme)) {
			return new File(scheme == null ? url : uri.getPath()).isFile();
		}
		return uri.getHost() != null && networkConnected();
	}

	private boolean networkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private void log(String event) {
		if (logPath == null || logPath.length() == 0) {
			return;
		}
		try {
			FileWriter writer = new FileWriter(logPath, true);
			try {
				writer.write(System.currentTimeMillis() + " " + event + "\n");
			} finally {
				writer.close();
			}
		} catch (IOException e) {
			// The log is best effort, as in the player.
		}
	}
}
