/*
 * Stand-in for the kuplay camera pusher (com.kuplay.ipcamera, never published): what the pusher
 * asks for and reports. See IPCamera.
 */
package com.kuplay.ipcamera;

public interface IPCameraListener {

	/** The RTMP address to publish to when started with bLive. */
	String getLiveUrl();

	void onStarted();

	void onConnected();

	void onDisconnected();

	void onStreaming();

	void onNotPushAudioPacket();

	void onError();

	void onUpdateUpSpeed(long speed, int second);

	void onStopped();

	void onVideoPacketDropout();

	void onAudioPacketDropout();
}
