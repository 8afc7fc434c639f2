package com.ellaro.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ellaro.R;
import com.ellaro.fragment.YSXDialogFragment;
import com.ellaro.tools.AndroidUtils;
import com.ellaro.tools.GPreferencesUtils;
import com.youshixiu.streamingplayer.StreamingPlayer;
import com.youshixiu.streamingplayer.StreamingPlayerListener;

import java.io.File;

/**
 * Base of the player screens (live and recorded). It sets the subclass's layout, whose
 * R.id.videoPlayerView holds the player, keeps the player's state from its callbacks, pauses
 * playback while the screen is in the background, and on a mobile network without the
 * "3gcanplayvideo" setting asks before playing: continuing calls allowPlay, declining shows the
 * tip through setPlayerTips. Subclasses create the player and start it.
 */
public abstract class BasePlayerActivity extends BaseActivity implements StreamingPlayerListener {

	protected StreamingPlayer mStreamingPlayer;
	protected String mPlayerLogPath;
	/** True while no stream plays: before the first play, after a pause, an error or the end. */
	protected boolean mIsPlayerStoped = true;
	/** Playback on the mobile network was allowed for this screen. */
	protected boolean m3GPlayerContinue;
	protected FrameLayout mVideoPlayerView;
	protected View mLiveUserInfoView;

	private float mCurrentTime;
	private float mResumeTime;
	private boolean mPausedInBackground;
	private Dialog m3GDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getMainLayout());
		mVideoPlayerView = (FrameLayout) findViewById(R.id.videoPlayerView);
		mLiveUserInfoView = findViewById(R.id.rl_live_user_info_view);
		mPlayerLogPath = new File(getCacheDir(), "player.log").getPath();
	}

	protected abstract int getMainLayout();

	@Override
	protected void onResume() {
		super.onResume();
		if (mPausedInBackground) {
			mPausedInBackground = false;
			onPlayPause();
		} else if (isPlayerStoped() && !m3GPlayerContinue && AndroidUtils.isMobileNetwork(this)
				&& !GPreferencesUtils.getBoolean(this, "3gcanplayvideo")) {
			show3GDialog();
		}
	}

	@Override
	protected void onPause() {
		if (mStreamingPlayer != null && mStreamingPlayer.isPlaying()) {
			pausePlayer();
			mPausedInBackground = true;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (m3GDialog != null && m3GDialog.isShowing()) {
			m3GDialog.dismiss();
		}
		if (mStreamingPlayer != null) {
			mStreamingPlayer.stop();
		}
		super.onDestroy();
	}

	private void show3GDialog() {
		if (m3GDialog != null && m3GDialog.isShowing()) {
			return;
		}
		m3GDialog = new YSXDialogFragment.Builder(mContext)
				.setTitle("提示")
				.setContent("当前为2G/3G/4G网络,继续播放将消耗流量")
				.setConfirmStr("继续播放")
				.setConfirmListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						allowPlay();
					}
				})
				.setCancelListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPlayerTips();
					}
				}).create().createDialog(mContext, null, false);
		m3GDialog.show();
	}

	protected boolean isPlayerStoped() {
		return mIsPlayerStoped;
	}

	/**
	 * Pauses a playing stream: it is stopped and its position kept, so the next start continues
	 * there (getResumeTime). Subclasses restart a stopped player themselves.
	 */
	protected void onPlayPause() {
		if (mStreamingPlayer != null && mStreamingPlayer.isPlaying()) {
			pausePlayer();
		}
	}

	private void pausePlayer() {
		mResumeTime = mCurrentTime;
		mStreamingPlayer.stop();
		mIsPlayerStoped = true;
	}

	/** Playback on the mobile network is not allowed; subclasses show the tip. */
	protected void setPlayerTips() {
	}

	/** The user allowed playback on the mobile network for this screen. */
	public void allowPlay() {
		m3GPlayerContinue = true;
	}

	/** The position (seconds) to continue from after a pause; 0 plays from the start. */
	protected float getResumeTime() {
		return mResumeTime;
	}

	/** A stream restarted from the beginning: the position starts again at 0. */
	protected void initSeekBarDura() {
		mCurrentTime = 0;
	}

	@Override
	public void onConnecting() {
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onPlaying() {
		mIsPlayerStoped = false;
		// The kept position has been used by the subclass's onConnected by now.
		mResumeTime = 0;
	}

	@Override
	public void onConnectionFailed() {
		mIsPlayerStoped = true;
	}

	@Override
	public void onReconnecting() {
	}

	@Override
	public void onStoppedByError() {
		mIsPlayerStoped = true;
	}

	@Override
	public void onStoppedByEOF() {
		mIsPlayerStoped = true;
		mCurrentTime = 0;
		mResumeTime = 0;
	}

	@Override
	public void onPlayTimeChanged(float currentTime) {
		mCurrentTime = currentTime;
	}
}
