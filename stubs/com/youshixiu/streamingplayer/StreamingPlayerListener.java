/*
 * Stand-in for the youshixiu streaming player (never published): what the player reports. See
 * StreamingPlayer.
 */
package com.youshixiu.streamingplayer;

public interface StreamingPlayerListener {

	void onConnecting();

	void onConnected();

	void onPlaying();

	void onConnectionFailed();

	void onReconnecting();

	void onStoppedByError();

	void onStoppedByEOF();

	/** Seconds from the start of a recorded video; seconds played for a live. */
	void onPlayTimeChanged(float currentTime);
}
